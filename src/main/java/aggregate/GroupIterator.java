package aggregate;

import app.core.Clearable;
import app.core.Duplicable;
import com.valletro.struc.ObservableDataSet;

import java.util.Iterator;

/**
 * Walks groups of a data set. Each next() returns the source with its range moved to one group.
 * Subclasses define the group count and the boundaries.
 */
public abstract class GroupIterator implements Iterator<ObservableDataSet<?>>, Cloneable, Duplicable<GroupIterator>, Clearable
{
    protected ObservableDataSet<?> source;       // The data set being grouped.

    /**
     * Specify the current position of the iterator
     */
    protected int position = 0;

    /**
     * Creates an iterator that has the same map but start from the beginning of the group set.
     * @return  an iterator with the same map but start from the beginning of the group set.
     */
    public GroupIterator copyReset()
    {
        // copy() is a shallow clone, so the copy shares the fields of the original; only its
        // position is rewound.
        GroupIterator copy = copy();
        copy.reset();
        return copy;
    }

    public GroupIterator copy()
    {
        return (GroupIterator) clone();
    }

    /**
     * Duplicable's name for copy().
     */
    @Override
    public GroupIterator duplicate()
    {
        return copy();
    }

    /**
     * Releases the attached source, so it belongs to this iterator.
     */
    public void clearResource()
    {
        if(source != null)
        {
            source.clearResource();
        }
    }

    protected Object clone()
    {
        try
        {
            return super.clone();
        }
        catch ( CloneNotSupportedException ex )
        {
            return null;
        }
    }

    /**
     * Returns true if the iteration has more elements. (In other words, returns true if next() would return an element rather than throwing an exception.)
     *
     * @return <tt>true</tt> if the iterator has more elements.
     * @see Iterator#hasNext()
     */
    public boolean hasNext()
    {
        // Compares against the current size, so groups collected during iteration become visible
        // at once.
        return position < size();
    }

    protected void begin(ObservableDataSet<?> aInput, int aEndChecker)
    {
        // Any value other than -32144 keeps the current position, so collection continues from the
        // group the iterator stands on.
        if(aEndChecker == -32144)      // Restart from the beginning.
        {
            reset();
        }

        attach(aInput, aInput.getOffset(), aInput.getLimit(), aEndChecker);
    }

    protected void attach(ObservableDataSet<?> aInput, int aOffset, int aLimit, int aEndChecker)
    {
        if(aInput == null)
            return;

        final int length = aInput.getLength();
        source = aInput;

        // An empty input still becomes the source, but the existing groups are left as they are.
        if(length != 0)         // Collect only from a non-empty input
        {
            collect(aInput, aEndChecker);
        }
    }

    /**
     * Returns the number of groups.
     * @return  a size of set of groups
     */
    public abstract int size();

    protected void setPosition(int aPos)
    {
        position = aPos;
    }

    /**
     * Returns the id of the group that contains the given offset.
     * @param aOffset  the offset
     * @return  the id of the group that contains the offset, or -1.
     */
    public abstract int indexOfOffset(int aOffset);


    /**
     * Evaluates the end offset of a group based on the given aGroupId
     * @param aGroupId the group id
     * @return  the end offset of the group.
     */
    public abstract int endOf ( int aGroupId );

    /**
     * Evaluates the start offset of a group base upon the given aGroupId.
     * @param aGroupId  the group id
     * @return  the start offset of the group.
     */
    public abstract int startOf ( int aGroupId );


    /**
     * Collects all range to be mapped (If any).
     * @param aSource The source data base on which to collect
     * @param aEndChecker The start offset of the collection, or -32144 to start from the first boundary found
     */
    public abstract void collect(ObservableDataSet<?> aSource, int aEndChecker);

    /**
     * Removal is not supported.
     *
     * @throws UnsupportedOperationException always.
     */
    public void remove()
    {
        throw new UnsupportedOperationException("Does not support removal");
    }

    public void reset()
    {
        position = 0;
    }
}
