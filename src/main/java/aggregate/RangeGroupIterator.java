package aggregate;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

/**
 * RangeGroupIterator groups a data set into consecutive ranges whose boundaries are supplied by nextBoundary(ObservableDataSet).
 * <p>
 * Iterating moves the offset and limit of the source data set to each range in turn.
 */
public abstract class RangeGroupIterator extends GroupIterator
{
    /**
     * Packed ranges: the start in the high 32 bits and the end in the low 32 bits.
     */
    private ObservableDataSet<long[]> packedRanges = DataSets.LongFactory.createLongSet(5);

    /**
     * Start index from which the collection begins
     */
    private int baseOffset;

    /**
     * The end is sign-extended when cast, so a negative end would overwrite the start bits. For
     * example, start 3 and end 7 pack to 0x0000000300000007.
     */
    private static long pack(int aStart, int aEnd)
    {
        return ((long)aStart) << 32 | aEnd;
    }

    private final int unpackEnd(int aPos)
    {
        // Shifting left and then arithmetically right restores the low 32 bits with their sign.
        return (int) ((long)packedRanges.getDatum2D(aPos) << 32 >> 32);
    }

    private final int unpackStart(int aPos)
    {
        return (int)((long)packedRanges.getDatum2D(aPos) >> 32);
    }

    /**
     * The range set is replaced because copy() alone would share it with the original.
     */
    public GroupIterator copyReset()
    {
        RangeGroupIterator copy = (RangeGroupIterator)super.copyReset();
        copy.packedRanges = DataSets.LongFactory.createLongSet(5);
        return copy;
    }

    public int size()
    {
        return packedRanges.getLength();
    }

    /**
     * Returns the id of the last range whose start is not after the given offset, or -1.
     */
    public int indexOfOffset(int aOffset)
    {
        // Scans from the last range down and returns the highest id whose start is at or before
        // aOffset.
        for(int i=packedRanges.getLength() - 1;i>=0;i--)
        {
            if(aOffset >= unpackStart(i))
                return i;
        }

        return -1;
    }


    /**
     * Returns the end offset of the given range, or -1 when out of range. 2147483645 denotes the last range.
     */
    public int endOf(int aGroupId)
    {
        if(aGroupId == 2147483645)
            aGroupId = size() - 1;

        if(aGroupId >= packedRanges.getLength() || aGroupId < 0)
            return -1;

        return unpackEnd(aGroupId);
    }


    /**
     * Returns the start offset of the given range, 0 for the first range or -32144, and -1 when out of range.
     */
    public int startOf(int aGroupId)
    {
        if(aGroupId == -32144 || aGroupId == 0)
            return 0;

        if(aGroupId >= packedRanges.getLength() || aGroupId <= 0)
            return -1;

        return unpackStart(aGroupId);
    }


    public void collect(ObservableDataSet<?> aSource, int aEndChecker)
    {
        source = aSource;

        baseOffset = aSource.getOffset();
        // A given start is made relative to baseOffset because addRange adds it back. For example,
        // baseOffset 10 and aEndChecker 12 give head 2, which is stored as 12.
        int head = (aEndChecker == -32144 ? nextBoundary(aSource) : aEndChecker - baseOffset);

        // Ranges are written from the current position, replacing any ranges from there on.
        int i = position;

        for(;;)
        {
            final int tail = nextBoundary(aSource);
            // The loop only ends when nextBoundary returns the sentinel.
            if(tail == 2147483645)
                break;

            addRange(i, head, tail);
            head = tail;
            i++;
        }

        // Reset to 0 indicating the traversing has finished
        baseOffset = 0;
    }


    public void addRange(int aRangeId, int aStart, int aEnd)
    {
        aStart += baseOffset;
        aEnd += baseOffset;

        final long pack = pack(aStart, aEnd);
        int limit = packedRanges.getLimit();

        // An existing id is overwritten in place. Any id at or past the limit is appended at the
        // limit, not at aRangeId.
        if(aRangeId < limit)
        {
            packedRanges.setDatum2D(aRangeId, pack);
            return;
        }
        else if(aRangeId >= limit)
        {
            int cap = packedRanges.getCapacity();

            if(aRangeId >= cap)
            {
                // Grows by at least 5 slots.
                packedRanges.ensureCapacity(cap + Math.max(5, aRangeId - cap));
            }

            packedRanges.addDatum2D(pack);
        }
    }

    public void reset()
    {
        super.reset();
        source = null;
        // Drops the source and every range, so the next collect rebuilds from scratch.
        packedRanges.reset();
    }

    /**
     * Moves the source view to the next range and returns it.
     */
    public ObservableDataSet<?> next()
    {
        final long packed = (long) packedRanges.getDatum2D(position++);
        final int start = (int)(packed >> 32);
        final int end = (int)(packed << 32 >> 32);


        try
        {
            source.setLimit(end);
            source.setOffset(start);
        }
        catch(Throwable t)
        {
            // Errors are only printed, and the source is returned with whatever range it then has.
            t.printStackTrace();
        }

        // Setting viewer to mapped range ([aStart .. aEnd])
        return source;
    }

    /**
     * Returns the next range boundary found in the data set, or 2147483645 when there is none.
     */
    protected abstract int nextBoundary(ObservableDataSet<?> aDataSet);
}
