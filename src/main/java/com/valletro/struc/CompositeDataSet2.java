/*
 * Presents several child data-sets as one contiguous data-set. An offsets array of running child
 * lengths maps each collection index to a child and a position inside it, through a resolver
 * chosen by child count and optionally wrapped by a sort mapping. Reads and writes resolve the
 * index into a per-thread two-slot buffer, then delegate to the owning child, while appends grow
 * capacity through the ChildProvider, which also creates merged children during compaction. Each
 * change to the child array is followed by rebuildOffsets, and by recalculateCapacity when lengths
 * change, and child events are re-fired shifted by the child's start offset.
 */
package com.valletro.struc;

import com.valletro.calculator.Functions;
import app.filter.FieldFilter;

import java.util.Arrays;

public class CompositeDataSet2 extends AbstractDataSet<ObservableDataSet<?>[]> implements CompositeDataSet {

    /**
     * Shared zero-length array used for an empty collection and restored by releaseDataSets, so
     * the child array is never null after a release.
     */
    private static final ObservableDataSet<?>[] emptyData = new ObservableDataSet[0];
    /**
     * Provider used when the constructor receives null; it derives new children from the last
     * existing child, so it needs at least one child to work.
     */
    static CompositeDataSet.ChildProvider defaultHandler = new DefaultDataSetFactory();

    /**
     * Stateless resolvers shared by all instances; selectResolver picks one of these four by child
     * count.
     */
    private static final ChildIndexResolver emptyResolver = new EmptyIndexResolver();
    private static final ChildIndexResolver singleResolver = new SingleSetIndexResolver();
    private static final ChildIndexResolver pairResolver = new TwoSetIndexResolver();
    private static final ChildIndexResolver multiResolver = new RangeSearchIndexResolver();
    /**
     * Per-thread two-slot result buffers, created lazily; resolveIndex and resolveAbsIndex share
     * the first, resolveAltIndex uses the second, so an external lookup does not overwrite a
     * buffer an internal caller is still reading.
     */
    private static ThreadLocal<int[]> indexBuffer;
    private static ThreadLocal<int[]> altIndexBuffer;

    private final CompositeDataSet.ChildProvider handler;
    /**
     * Base resolver, or a DelegatingIndexResolver subclass wrapping it while a sorted view is
     * active; resizeDataSets relies on that wrapper shape when m_bSortedView is set.
     */
    private ChildIndexResolver indexResolver;
    /**
     * Running start positions of the children, one entry longer than the child count: lengths 3,
     * 5, 2 give {0, 3, 8, 10}. A new array is built and assigned in one step, so a reader on
     * another thread sees either the old or the new array whole.
     */
    private volatile int offsets[];
    /**
     * Number of slots in dataSets; resizeDataSets always sets it to the new array length.
     */
    private int dataSetCount;
    private ObservableDataSet<?>[] dataSets;
    /**
     * Resource free mode set by setAllDataType: 0 detaches children and clears their resources on
     * release, 1 only detaches them and also turns compaction off.
     */
    private byte freeMode = 0;
    /**
     * Child type remembered once a provider probe has been made while the collection had no
     * children; -1 means not yet probed.
     */
    private byte cachedDataType = -1;
    private double maxValue;
    private double minValue;
    /**
     * Resolver stored by saveIndexResolver and put back by restoreSavedIndexResolver.
     */
    private ChildIndexResolver savedResolver;
    /**
     * Child count at which compaction starts; -1 disables automatic compaction, and removeChildAt
     * sets it.
     */
    private int compactThreshold = -1;
    private int compactIndex = 0;

    private final int[] scratchOne = new int[2];

    private final int[] scratchTwo = new int[2];

    /**
     * Index of the last occupied slot in dataSets, -1 when empty; append grows the array only when
     * this reaches the final slot.
     */
    private int lastIndex;

    protected CompositeDataSet2(CompositeDataSet.ChildProvider factory) {
        // Empty collection with padding and padding group size of 1, so capacity deltas divide by
        // 1.
        this(emptyData, 0, 0, 1, 1, 0, 0.0, 0.0, factory);
    }

    /**
     * Picks the cheapest lookup for the child count: none, one, two, or a linear scan for three or
     * more. The one- and two-child resolvers read offsets[1] and offsets[2], so offsets must be
     * rebuilt for the same count.
     */
    static ChildIndexResolver selectResolver(final ObservableDataSet<?>[] dataSets) {
        if (dataSets == null || dataSets.length == 0) {
            return emptyResolver;
        }
        switch (dataSets.length) {
            case 1:
                return singleResolver;
            case 2:
                return pairResolver;
            default:
                return multiResolver;
        }
    }

    /**
     * Wraps the current resolver in a sort mapping read from iDataSet: isAbsolute selects a
     * whole-index mapping, otherwise a mapping of padding groups. Both apply their mapping only to
     * non-absolute lookups.
     */
    static final ChildIndexResolver wrapResolver(final ObservableDataSet<?> iDataSet, ChildIndexResolver iRoot, boolean isAbsolute) {
        if (isAbsolute) {
            return new DatumMappedIndexResolver(iRoot, iDataSet);
        } else {
            return new PaddedIndexResolver(iRoot, iDataSet);
        }
    }

    // LAST_DATUM requests the capacity to be derived from the wrapped data-sets
    static final int resolveCapacity(ObservableDataSet<?>[] set, final int iLdOffset, int iCapacity, int iPadding, int iPaddingGroupSize) {
        // The derived capacity is the child data past the leading offset divided into padding
        // groups: total length 100, offset 4, padding 8, group size 2 gives 96 / 4 = 24; a
        // negative remainder is floored at 0.
        return iCapacity == IDataSet.LAST_DATUM ? Math.max(0, DataSetUtil.totalLength(set) - iLdOffset) / (iPadding / iPaddingGroupSize) : iCapacity;
    }

    private final void appendDataSetInternal(final ObservableDataSet<?> iDs, boolean iExtendCapacity, final boolean iFireEvent, final boolean iAddToObservers) {
        if (iDs == null) {
            throw new NullPointerException("Missing 'dataSet' to expand");
        }
        // Capacity contribution of the new child in padding units, or 0 when padding is 0, which
        // also avoids dividing by zero.
        final int iCapDelta = super.getPadding() == 0 ? 0 : iDs.getLength() / (super.getPadding() / super.getPaddingGroupSize());
        if (lastIndex == dataSetCount - 1) {
            // no choice now, we need to resize
            resizeDataSets(getChildCount() + 1, 0, 0, -1);
        }
        // Stores the child in the slot after the last one, then rebuilds offsets so the resolver
        // sees its length before any lookup.
        dataSets[++lastIndex] = iDs;
        m_iCapacity += iCapDelta;
        rebuildOffsets();
        if (iAddToObservers) {
            iDs.addObserver(this);
        }
        // Appending may push the child count to the compaction threshold.
        compactIfNeeded(false);

        if (iExtendCapacity) {
            // Extending moves the limit to the end of the grown capacity, so the appended data is
            // visible.
            setLimit(IDataSet.LAST_DATUM);
        }
        if (iFireEvent) {
            // Reports the range just added, from the old capacity to the new one.
            fireDataAdded(this, m_iCapacity - iCapDelta, m_iCapacity, m_iCapacity);
        }

    }

    /**
     * Returns the same per-thread array on each call from one thread, so its contents are only
     * valid until the next alternate lookup there.
     */
    private final int[] getAltIndexBuffer() {
        if (altIndexBuffer == null) {
            altIndexBuffer = new ThreadLocal<int[]>() {
                @Override
                protected int[] initialValue() {
                    return new int[2];
                }
            };
        }
        return altIndexBuffer.get();
    }

    private final int[] getIndexBuffer() {
        if (indexBuffer == null) {
            indexBuffer = new ThreadLocal<int[]>() {
                @Override
                protected int[] initialValue() {
                    return new int[2];
                }
            };
        }
        return indexBuffer.get();
    }

    /**
     * Identity search, so only the exact child instance matches; -1 tells the observer callbacks
     * that the source is not a child.
     */
    private int indexOfDataSet(final ObservableDataSet<?> iDs) {
        for (int i = 0, l = dataSets.length; i < l; ++i) {
            if (dataSets[i] == iDs) {
                return i;
            }
        }
        return -1;
    }

    static final void logDebug(String iName, String iLog) {
        DataSetUtil.logMessage(iName + " " + iLog, 0);
    }

    /**
     * Copies into a new array of iTargetSize, either opening a gap or closing one at iFrom: a
     * positive iTo shifts later children right by iTo, a negative one pulls children from iFrom -
     * iTo down to iFrom. Inserting at 2 among 4 children copies slots 0..1, then slots 2..3 to
     * 3..4, leaving slot 2 empty.
     */
    private final void resizeDataSets(final int iTargetSize, int iFrom, final int iTo, final int iMvLen) {
        ObservableDataSet<?>[] tmpDss = new ObservableDataSet[iTargetSize];
        // With iMvLen -1 the moved count is the smaller of old and new size: all children when
        // growing, one fewer per removed slot when shrinking.
        final int len = (iMvLen == -1 ? Math.min(dataSetCount, iTargetSize) : iMvLen);
        final int actualFrom = iFrom - (iTo > 0 ? 0 : iTo);
        final int actualTo = (iTo < 0 ? 0 : iTo) + iFrom;
        // Starting at 0 there is no unmoved prefix, so one copy shifts everything.
        if (iFrom == 0) {
            System.arraycopy(dataSets, actualFrom, tmpDss, actualTo, len);
        } else {
            System.arraycopy(dataSets, 0, tmpDss, 0, iFrom);
            System.arraycopy(dataSets, actualFrom, tmpDss, actualTo, len - iFrom);
        }
        dataSets = tmpDss;
        dataSetCount = tmpDss.length; // keep the two in sync all the time
        ChildIndexResolver idxRsn = selectResolver(tmpDss);
        // In a sorted view the sort wrapper is kept and only the resolver beneath it is replaced,
        // so the sort mapping survives the resize.
        if (m_bSortedView) {
            ((DelegatingIndexResolver) indexResolver).setDelegate(idxRsn);
        } else {
            indexResolver = idxRsn;
        }
    }

    /**
     * On any failure the lookup is logged and the buffer is set to -1, -1, the same marker
     * resolvers return for an out-of-range index.
     */
    private final int[] resolveAltIndex(final int iDsIdx, boolean isAbsolute) {
        final int[] idx = getAltIndexBuffer();
        try {
            return indexResolver.resolve(this, iDsIdx, idx, offsets, isAbsolute);
        } catch (Throwable e) {
            logDebug(getDebugKey(), "Unable to resolve external V2DSIdx: " + iDsIdx);
            idx[1] = -1;
            idx[0] = -1;
            return idx;
        }
    }

    /**
     * Resolves a flat collection index without the absolute flag, so a sort wrapper applies its
     * mapping; results go into the shared per-thread buffer.
     */
    private final int[] resolveIndex(final int iAbsCtxIdx) {
        final int[] idx = getIndexBuffer();
        try {
            return indexResolver.resolve(this, iAbsCtxIdx, idx, offsets, false);
        } catch (Throwable e) {
            logDebug(getDebugKey(), "Unable to resolve V2DSIdx: " + iAbsCtxIdx);
            e.printStackTrace();
            idx[1] = -1;
            idx[0] = -1;
            return idx;
        }
    }

    /**
     * Same as resolveIndex but passes isAbsolute, which makes sort wrappers skip their mapping
     * when true.
     */
    private final int[] resolveAbsIndex(final int iAbsCtxIdx, boolean isAbsolute) {
        final int[] idx = getIndexBuffer();
        try {
            return indexResolver.resolve(this, iAbsCtxIdx, idx, offsets, isAbsolute);
        } catch (Throwable e) {
            logDebug(getDebugKey(), "Unable to resolve V2DSIdx: " + iAbsCtxIdx);
            e.printStackTrace();
            idx[1] = -1;
            idx[0] = -1;
            return idx;
        }
    }

    /**
     * Used by observer callbacks: a change in one of the children only needs the capacity and
     * offsets refreshed, otherwise the caller falls back to the superclass handling.
     */
    private boolean refreshIfOwned(final ObservableDataSet<?> iDataSet) {
        if (indexOfDataSet(iDataSet) != -1) {
            recalculateCapacity();
            return true;
        }
        return false;
    }

    private void compactIfNeeded(final boolean iForceCompact) {
        if (freeMode == 1) {
            return;
        }
        // Compacts from compactIndex to the last child once the count reaches the threshold, or at
        // once when forced.
        if ((compactThreshold != -1 && dataSetCount >= compactThreshold) || iForceCompact) {
            compactRange(compactIndex, dataSetCount - 1);
        }
    }

    /**
     * iClearFrozen decides whether the last child also releases its resources; both shown callers
     * pass true. Afterwards the collection is empty with offset, limit and capacity at 0 and no
     * sort view.
     */
    private void releaseDataSets(boolean iClearFrozen) {
        if (dataSets == null) {
            return;
        }
        for (int i = 0; i < dataSetCount; ++i) {
            final ObservableDataSet<?> ds = dataSets[i];
            if (ds == null) {
                continue;
            }

            switch (freeMode) {
                case 0:
                    ds.deleteObserver(this);
                    // the last data-set keeps its resources unless asked otherwise
                    if (iClearFrozen || i != dataSetCount - 1) {
                        dataSets[i].clearResource();
                    }
                    break;
                case 1:
                    ds.deleteObserver(this);
            }
        }
        setOffset(0);
        setLimit(0);
        m_iCapacity = 0;
        dataSets = emptyData;
        lastIndex = -1;
        dataSetCount = 0;
        m_bSortedView = false;
        indexResolver = emptyResolver;
    }

    /**
     * Merges the children in [iFromIdx, iToIdx] into one new child from the provider, removes the
     * range, and appends the merged child after the remaining children. Child order is therefore
     * only kept when the range runs to the last child, as in compactIfNeeded.
     */
    private void compactRange(int iFromIdx, int iToIdx) {
        DataSetUtil.printFormatted("DSColl", "Compacting data-set by range [" + iFromIdx + "," + iToIdx + "]: compact index [" + compactIndex + "]", 0);
        for (int i = 0; i < dataSets.length; ++i) {
            DataSetUtil.printFormatted("DSColl", "DataSet-" + i + " size " + dataSets[i].getCapacity(), 0);
        }
        final long lStartTime = System.currentTimeMillis();
        // The range is clamped to the existing children.
        iFromIdx = Math.max(0, iFromIdx);
        iToIdx = Math.min(dataSets.length - 1, iToIdx);

        final int iSavedLimit = getLimit();
        int iComactLen = 0;
        for (int i = iFromIdx; i <= iToIdx; ++i) {
            iComactLen += dataSets[i].getLength();
        }
        // The merged child is sized for the summed lengths of the range, in the collection's
        // padding layout.
        final int tarCapacity = DataSetUtil.computeCapacity(m_iLdOffset, iComactLen, m_iPadding, m_iPaddingGroupSize, 1);
        final ObservableDataSet<?> compactMem = handler.getChildAt(this, tarCapacity);
        // Starting at limit 0 lets addAll fill the child from its beginning.
        compactMem.setLimit(0);
        for (int i = iFromIdx; i <= iToIdx; ++i) {
            // copy content
            compactMem.addAll(dataSets[i], false);
        }

        DataSetUtil.printFormatted("DSColl", "Compacting data-set Done, taken: " + (System.currentTimeMillis() - lStartTime) / (double) 1000, 0);
        // remove the compacted range
        removeDataSetRange(iFromIdx, (iToIdx + 1));
        // append the compacted data-set
        appendDataSetInternal(compactMem, false, false, true);
        recalculateCapacity();
        // restore the previous limit
        setLimit(iSavedLimit);
        DataSetUtil.printFormatted("DSColl", "Complete Compacting data-set Done, taken: " + (System.currentTimeMillis() - lStartTime) / (double) 1000, 0);
    }

    /**
     * Capacity is recomputed from the summed child lengths. A limit that sat exactly at the old
     * capacity follows the new one: old 10 with limit 10 becoming 14 gives limit 14, while limit 6
     * stays 6.
     */
    private void recalculateCapacity() {
        final int iOldCapacity = m_iCapacity;
        m_iCapacity = DataSetUtil.computeCapacity(m_iLdOffset, DataSetUtil
                .totalLength(dataSets), m_iPadding, m_iPaddingGroupSize, 1);
        correctOffsetAndLimit(m_iCapacity);
        if (m_iLimit == iOldCapacity) {
            m_iLimit = m_iCapacity;
        }
        rebuildOffsets();
    }

    @Override
    public final int[] getIndexArray(final int iDsIdx, boolean isAbsolute) {
        // Resolves into the alternate per-thread buffer, so the returned array is reused by the
        // next call on the same thread.
        return resolveAltIndex(iDsIdx, isAbsolute);
    }

    @Override
    public void addChild(final ObservableDataSet<?> iDS, final boolean iAddToObservers) {
        // With no room left the child is appended as new storage; otherwise its data is copied
        // into the existing free space and offsets rebuilt.
        if (getRemaining() == 0) {
            // no choice to do now, we need appending
            appendDataSetInternal(iDS, true, iAddToObservers, true);
        } else {
            int iOldLimit = getLimit();
            super.addAll(iDS, false);
            rebuildOffsets();
            if (iAddToObservers) {
                fireDataAdded(this, iOldLimit, m_iCapacity, m_iCapacity);
            }
        }
    }

    @Override
    public void setChild(final int iDsIdx, final ObservableDataSet<?> iDS) {
        if (iDsIdx == lastIndex + 1) {
            // ok, no resizes required.
            removeChild(iDS);
        } else {
            // Opens a slot at iDsIdx, shifting later children right by one, then stores the child
            // and adds its padded length to the capacity.
            resizeDataSets(getChildCount() + 1, iDsIdx, 1, -1);
            dataSets[iDsIdx] = iDS;
            lastIndex++;
            m_iCapacity += iDS.getLength() / (super.getPadding() / super.getPaddingGroupSize());
            compactIfNeeded(false);
            // Offsets are rebuilt after compactIfNeeded, which may have changed the child array.
            rebuildOffsets();
            iDS.addObserver(this);
        }
    }

    @Override
    public int getChildCount() {
        return dataSetCount;
    }

    @Override
    public ObservableDataSet<?>[] getData() {
        return dataSets;
    }

    @Override
    public void removeChild(final ObservableDataSet<?> iDS) {
        // hand this over to addChild, firing the added event
        addChild(iDS, true);
    }

    @Override
    public void removeChildAt(int iRangeSize) {
        // Only sets the compaction threshold, which compactIfNeeded checks on the next append or
        // insert.
        compactThreshold = iRangeSize;
    }

    @Override
    public ObservableDataSet<?> getChild(int iIdx) {
        return dataSets[iIdx];
    }

    /**
     * Running sums of child lengths, with offsets[i] the first collection index of child i and the
     * last entry the total length; read by every resolver and by event rebasing.
     */
    final void rebuildOffsets() {
        offsets = new int[dataSetCount + 1];
        offsets[0] = 0;
        for (int i = 1, l = dataSetCount + 1; i < l; ++i) {
            offsets[i] = offsets[i - 1] + dataSets[i - 1].getLength();
        }
    }

    public ObservableDataSet<?> removeDataSetAt(int iIdx) {
        // Rejects negative indexes and indexes above the child count before the slot is closed.
        if (iIdx > dataSetCount) {
            throw new IllegalArgumentException("Illegal data set 'iIdx' > " + dataSetCount);
        }
        if (iIdx < 0) {
            throw new IllegalArgumentException("Illegal data set 'iIdx' < 0");
        }
        ObservableDataSet<?> mVal = dataSets[iIdx];
        // Closing the gap shifts later children left by one and re-selects the resolver for the
        // smaller count.
        resizeDataSets(dataSetCount - 1, iIdx, -1, -1);
        lastIndex--;
        rebuildOffsets();
        mVal.deleteObserver(this);
        return mVal;
    }

    @Override
    public int indexOfChild(int iDSArrIdx) {
        // Returns the start position of a child index, clamped to the total length: with offsets
        // {0, 3, 8, 10}, 1 gives 3 and 7 gives 10.
        iDSArrIdx = iDSArrIdx >= offsets.length ? offsets.length - 1 : iDSArrIdx;
        return offsets[iDSArrIdx];
    }

    public ObservableDataSet<?>[] removeDataSetRange(int iFromIdx, int iToIdx) {
        // Range: [from, to)
        if (iToIdx == iFromIdx) {
            return new ObservableDataSet[0];
        }
        if (iFromIdx + 1 == iToIdx) {
            return new ObservableDataSet[]{removeDataSetAt(iFromIdx)};
        }
        if (iToIdx < iFromIdx) {
            throw new IllegalArgumentException("Illegal end index < start index : (" + iFromIdx + "," + iToIdx + ")");
        }
        // Bounds are checked after the empty and single-child cases, which return or delegate
        // first.
        if (iFromIdx > dataSetCount) {
            throw new IllegalArgumentException("Illegal start data set 'iIdx' " + iFromIdx + " > " + dataSetCount);
        }
        if (iToIdx > dataSetCount) {
            throw new IllegalArgumentException("Illegal end data set 'iIdx' " + iToIdx + " > " + dataSetCount);
        }
        if (iFromIdx < 0) {
            throw new IllegalArgumentException("Illegal start data set 'iIdx' " + iFromIdx + " < 0 ");
        }
        if (iToIdx < 0) {
            throw new IllegalArgumentException("Illegal end data set 'iIdx' " + iToIdx + " < 0 ");
        }
        int rmLen = iToIdx - iFromIdx;
        int newSize = dataSetCount - rmLen;
        ObservableDataSet<?>[] mVal = new ObservableDataSet[rmLen];
        for (int i = iFromIdx; i < iToIdx; ++i) {
            ObservableDataSet<?> mDs = dataSets[i];
            mVal[i - iFromIdx] = mDs;
            // Children are detached before the slots are closed; the removed ones are returned in
            // their original order.
            mDs.deleteObserver(this);
        }
        resizeDataSets(newSize, iFromIdx, -rmLen, -1);
        lastIndex -= rmLen;
        rebuildOffsets();
        return mVal;
    }

    /**
     * Reports the index and the failed mapping together with the offsets; the -1 is cast by
     * callers to their own return type.
     */
    final int reportOutOfScope(final int iDsIdx, final int idx[]) throws ArrayIndexOutOfBoundsException {
        DataSetUtil.throwIllegalArgument(this, getKey() + "out of viewable scope:" + iDsIdx + "(map->{" + idx[0] + "," + idx[1] + "}, accum->{"
                + Arrays.toString(offsets) + "})");
        return -1;
    }

    @Override
    public final void addDatum(double iDatum, boolean iFireEvent) {
        addDatum(iDatum, getChildDataType(), iFireEvent);
    }

    @Override
    public final double getDatum(int i) {
        return getDatum(i, getChildDataType());
    }

    @Override
    public byte getDatum2B(int i) {
        // !! we do not need padding scaling
        int[] idx = resolveIndex(i);
        if (idx[0] == -1) {
            return (byte) reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2B(idx[1]);
    }

    @Override
    public byte getDatum2BAbs(int i) {
        // The absolute flag makes sort wrappers skip their mapping, so i addresses storage order.
        int[] idx = resolveAbsIndex(i, true);
        if (idx[0] == -1) {
            return (byte) reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2B(idx[1]);
    }

    @Override
    public double getDatum2D(int i) {
        // The view index is first mapped through the superclass, which applies its own offset and
        // padding, then resolved to a child.
        int[] idx = resolveIndex(super.mapToGetIndex(i));
        if (idx[0] == -1) {
            return reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2D(idx[1]);
    }

    @Override
    public float getDatum2F(int i) {
        int[] idx = resolveIndex(super.mapToGetIndex(i));
        if (idx[0] == -1) {
            return reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2F(idx[1]);
    }

    @Override
    public CharSequence getDatum2C(int i, int maxLen) {
        return getDatum2C(i, maxLen, false);
    }

    @Override
    public CharSequence getDatum2CAbs(int i, int maxLen) {
        return getDatum2CAbs(i, maxLen, false);
    }

    @Override
    public double getDatum2DAbs(int i) {
        return getDatum2DAbs(i, false);
    }

    @Override
    public float getDatum2FAbs(int i) {
        return getDatum2FAbs(i, false);
    }

    @Override
    public final int getDatum2I(int i) {
        return getDatum2I(i, false);
    }

    @Override
    public int getDatum2IAbs(int i) {
        return getDatum2IAbs(i, false);
    }

    @Override
    public final long getDatum2L(int i) {
        return getDatum2L(i, false);
    }

    @Override
    public long getDatum2LAbs(int i) {
        return getDatum2LAbs(i, false);
    }

    @Override
    public final short getDatum2S(int i) {
        return getDatum2S(i, false);
    }

    @Override
    public short getDatum2SAbs(int i) {
        return getDatum2SAbs(i, false);
    }

    @Override
    public double getMax() {
        return maxValue;
    }

    @Override
    public double getMin() {
        return minValue;
    }

    @Override
    public final int getPaddingUnit() {
        // A single unit, since padding is already resolved by each child.
        return 1;
    }

    @Override
    protected ObservableDataSet<?>[] createOrphanData(int capacity) {
        DataSetUtil.throwIllegalState(this, "createOrphanData(I)");
        return null;
    }

    @Override
    public int mapToUnsortedGetIndex(int i) {
        // Absolute resolution bypasses any sort mapping; adding the child's start offset turns the
        // child-local index back into a flat, unsorted position.
        int[] idx = resolveAbsIndex(i, true);
        return offsets[idx[0]] + idx[1];
    }

    @Override
    public CompositeDataSet deriveView(FieldFilter iFilter) {
        // Without a filter this is a plain derived view; with one, a filtering delegate is
        // registered as a final observer so it receives this collection's events.
        if (iFilter == null) {
            return (CompositeDataSet) deriveView();
        }
        DelegatingDataSet deleg = new DelegatingDataSet(this, iFilter);
        addFinalObserver(deleg);
        return deleg;
    }

    @Override
    public final byte getDataType() {
        // Composite type code; getChildDataType uses it to recognize nested composites.
        return 7;
    }

    @Override
    public void setAllDataType(byte mode) {
        // Only modes 0 and 1 exist, as described at freeMode.
        if (mode == 0 || mode == 1) {
            this.freeMode = mode;
        } else {
            throw new IllegalArgumentException("Invalid resource free mode:" + (int) mode);
        }
    }

    @Override
    public void dataAdded(final ObservableDataSet<?> src, final int fistadded, final int lastadded, final int newCapacity) {
        // A change in a child alters total length, so capacity and offsets are recomputed and the
        // limit moved to the new end.
        if (indexOfDataSet(src) != -1) {
            // one of the wrapped data-sets changed, recalculate everything
            @SuppressWarnings("unused")
            final int iOldCapacity =
                    getCapacity();
            recalculateCapacity();
            setLimit(IDataSet.LAST_DATUM);
        } else {
            super.dataAdded(src, fistadded, lastadded, newCapacity);
        }
    }

    @Override
    public void dataInserted(final ObservableDataSet<?> iSrc, final int iStartIdx, final int iAtIdx, final int iDataEnd) {
        if (!refreshIfOwned(iSrc)) {
            super.dataInserted(iSrc, iStartIdx, iAtIdx, iDataEnd);
        }
    }

    @Override
    public void dataUpdated(final ObservableDataSet<?> src, final int startIdx, final int totalCount, final int occupied) {
        if (!refreshIfOwned(src)) {
            super.dataUpdated(src, startIdx, totalCount, occupied);
        }
    }

    @Override
    public void datumAdded(final ObservableDataSet<?> src, final int iAbsCtxIdx, final double iDatum, final int iCapacity) {
        if (indexOfDataSet(src) != -1) {
            recalculateCapacity();
            setLimit(IDataSet.LAST_DATUM);
        } else {
            super.datumAdded(src, iAbsCtxIdx, iDatum, iCapacity);
        }
    }

    @Override
    protected void clearDataImpl() {
        releaseDataSets(true);
    }

    @Override
    public boolean addDatum2B(byte iDatum, boolean iFireEvent) {
        // The byte size of one entry comes from the first child's layout, so growth and limit
        // steps match the child storage.
        int len = determineSize(1);
        if ((getRemaining() - len) < 0) {
            // Grows by the provider's step, 10 with the default provider, when the entry does not
            // fit.
            ensureCapacity(getCapacity() + handler.getSize(this));
        }
        int iOldLimit = getLimit();
        int iNewLimit = iOldLimit + len;
        try {
            // The limit is advanced first and the datum written at the old limit, the first free
            // position; failures are printed and true is still returned.
            setLimit(iNewLimit);
            setDatum2B(iOldLimit, iDatum);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (iFireEvent) {
            fireDatumAdded(this, iOldLimit, iDatum, m_iCapacity);
        }
        return true;
    }

    @Override
    public int addDatum2C(CharSequence iSeq, int iMinLen, int iMaxLen, boolean iFireEvent) {
        if (iMaxLen < 0) {
            DataSetUtil.throwIllegalArgument(this, "Unable to #addDatum2C for iMaxLen < 0");
        }
        int iOldLimit = getLimit();
        // Null or empty text writes nothing and returns the current limit.
        if (iSeq == null || iSeq.length() == 0) {
            return iOldLimit;
        }
        byte dType = getChildDataType();
        // Clamped between the minimum and maximum lengths: length 3 with min 5 and max 20 gives 5;
        // child type 0 doubles it to 10.
        int iTextLen = Math.min(Math.max(iMinLen, iSeq.length()), iMaxLen);
        if (dType == 0) {
            iTextLen *= 2;
        }
        // Text is only written when it fits; unlike the numeric appends this does not grow
        // capacity, and returns the old limit otherwise.
        if ((getRemaining() - iTextLen) >= 0) {
            setLimit(iOldLimit + iTextLen);
            int written = setDatum2C(iOldLimit, iSeq, iMinLen, iMaxLen);
            if (iFireEvent) {
                fireDataAdded(this, iOldLimit, written, m_iCapacity);
            }
            return written;
        }
        return iOldLimit;
    }

    @Override
    public boolean addDatum2D(double iDatum, boolean iFireEvent) {
        // Same growth, limit and write steps as addDatum2B, with the entry size for 8 bytes.
        int len = determineSize(8);
        if ((getRemaining() - len) < 0) {
            ensureCapacity(getCapacity() + handler.getSize(this));
        }
        int iOldLimit = getLimit();
        setLimit(iOldLimit + len);
        setDatum2D(iOldLimit, iDatum);
        if (iFireEvent) {
            fireDatumAdded(this, iOldLimit, iDatum, m_iCapacity);
        }
        return true;
    }

    @Override
    public boolean addDatum2F(float iDatum, boolean iFireEvent) {
        // Same steps as addDatum2D, with the entry size for 4 bytes.
        int len = determineSize(4);
        if ((getRemaining() - len) < 0) {
            ensureCapacity(getCapacity() + handler.getSize(this));
        }
        int iOldLimit = getLimit();
        setLimit(iOldLimit + len);
        setDatum2F(iOldLimit, iDatum);
        if (iFireEvent) {
            fireDatumAdded(this, iOldLimit, iDatum, m_iCapacity);
        }
        return true;
    }

    @Override
    public boolean addDatum2I(int iDatum, boolean iFireEvent) {
        // Same steps as addDatum2B for a 4-byte entry, including printing and ignoring write
        // failures.
        int len = determineSize(4);
        if ((getRemaining() - len) < 0) {
            ensureCapacity(getCapacity() + handler.getSize(this));
        }
        int iOldLimit = getLimit();
        int iNewLimit = iOldLimit + len;
        try {
            setLimit(iNewLimit);
            setDatum2I(iOldLimit, iDatum);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (iFireEvent) {
            fireDatumAdded(this, iOldLimit, iDatum, m_iCapacity);
        }
        return true;
    }

    @Override
    public boolean addDatum2S(short iDatum, boolean iFireEvent) {
        // Same steps as addDatum2D, with the entry size for 2 bytes.
        int len = determineSize(2);
        if ((getRemaining() - len) < 0) {
            ensureCapacity(getCapacity() + handler.getSize(this));
        }
        int iOldLimit = getLimit();
        setLimit(iOldLimit + len);
        setDatum2S(iOldLimit, iDatum);
        if (iFireEvent) {
            fireDatumAdded(this, iOldLimit, iDatum, m_iCapacity);
        }
        return true;
    }

    @Override
    public CharSequence getDatum2C(int i, int maxLen, boolean iExtended) {
        // never ever append '\0' here
        int[] idx = resolveAbsIndex(super.mapToGetIndex(i, iExtended), iExtended);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return null;
        }
        return dataSets[idx[0]].getDatum2C(idx[1], maxLen, iExtended);
    }

    @Override
    public CharSequence getDatum2CAbs(int i, int maxLen, boolean bAbsolute) {
        // never ever append '\0' here
        int[] idx = resolveAbsIndex(i, bAbsolute);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return "";
        }
        return dataSets[idx[0]].getDatum2C(idx[1], maxLen, bAbsolute);
    }

    @Override
    public double getDatum2DAbs(int i, boolean bAbsolute) {
        int[] idx = resolveAbsIndex(i, bAbsolute);
        if (idx[0] == -1) {
            return reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2D(idx[1]);
    }

    @Override
    public float getDatum2FAbs(int i, boolean bAbsolute) {
        int[] idx = resolveAbsIndex(i, bAbsolute);
        if (idx[0] == -1) {
            return reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2F(idx[1]);
    }

    @Override
    public final int getDatum2I(int i, boolean bAbsolute) {
        // Maps the view index through the superclass first, then resolves; the Abs variants skip
        // that mapping.
        int[] idx = resolveAbsIndex(super.mapToGetIndex(i, bAbsolute), bAbsolute);
        if (idx[0] == -1) {
            return reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2I(idx[1], bAbsolute);
    }

    @Override
    public int getDatum2IAbs(int i, boolean bAbsolute) {
        int[] idx = resolveAbsIndex(i, bAbsolute);
        if (idx[0] == -1) {
            return reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2I(idx[1], bAbsolute);
    }

    @Override
    public final long getDatum2L(int i, boolean bAbsolute) {
        int[] idx = resolveAbsIndex(super.mapToGetIndex(i, bAbsolute), bAbsolute);
        if (idx[0] == -1) {
            return reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2L(idx[1], bAbsolute);
    }

    @Override
    public long getDatum2LAbs(int i, boolean bAbsolute) {
        int[] idx = resolveAbsIndex(i, bAbsolute);
        if (idx[0] == -1) {
            // This variant throws directly instead of going through reportOutOfScope.
            throw new ArrayIndexOutOfBoundsException("out of viewable scope:" + i);
        }
        return dataSets[idx[0]].getDatum2L(idx[1], bAbsolute);
    }

    @Override
    public final short getDatum2S(int i, boolean bAbsolute) {
        int[] idx = resolveAbsIndex(super.mapToGetIndex(i, bAbsolute), bAbsolute);
        if (idx[0] == -1) {
            return (short) reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2S(idx[1], bAbsolute);
    }

    @Override
    public short getDatum2SAbs(int i, boolean bAbsolute) {
        int[] idx = resolveAbsIndex(i, bAbsolute);
        if (idx[0] == -1) {
            return (short) reportOutOfScope(i, idx);
        }
        return dataSets[idx[0]].getDatum2S(idx[1], bAbsolute);
    }

    @Override
    public final void setDatum(int i, double iDatum, boolean iAbsolute) {
        setDatum(i, iDatum, this.getChildDataType(), iAbsolute);
    }

    @Override
    public void viewSort(int offset, byte dataformat, int length) {
        viewSort(offset, dataformat, length, null);
    }

    @Override
    public void viewSort(final int offset, final byte dataformat, final int len, final ObservableDataSet<?> iDs) {
        // Sorts through an index data-set, then wraps the current resolver with it; an offset of
        // -1 selects whole-index mapping, otherwise group mapping as in wrapResolver.
        ObservableDataSet<?> ds = Functions.QSORT(this, iDs, offset, dataformat, true, len);
        indexResolver = wrapResolver(ds, indexResolver, offset == -1);
        m_dsIndexing = ds;
        m_bSortedView = true;
    }

    @Override
    public final void restoreSavedIndexResolver() {
        // Nothing to do when nothing was saved or the saved resolver is already active; the sorted
        // flag follows whether the saved resolver is a sort wrapper.
        if (indexResolver == null || savedResolver == null || indexResolver == savedResolver) {
            return;
        }
        indexResolver = savedResolver;
        m_bSortedView = savedResolver instanceof DelegatingIndexResolver;
    }

    @Override
    public final void restoreSortedIndexResolver() {
        if (!m_bSortedView) {
            return;
        }
        // A sorted view must be a delegating wrapper; unwrapping removes one level and returns to
        // the resolver beneath it.
        if (!(indexResolver instanceof DelegatingIndexResolver)) {
            DataSetUtil.throwIllegalState(this, "Inconsistent collection index resolver for sorted view, unable to restore to normal state");
        } else {
            indexResolver = ((DelegatingIndexResolver) indexResolver).getDelegate();
        }
        m_bSortedView = false;
    }

    @Override
    public void clearChildren() {
        releaseDataSets(true);
    }

    @Override
    public final void saveIndexResolver() {
        // Keeps the active resolver, sort wrapper included, for restoreSavedIndexResolver.
        this.savedResolver = indexResolver;
    }

    @Override
    public void setDatum2B(int i, byte iDatum) {
        // !! we do not need padding scaling
        int[] idx = resolveIndex(i);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return;
        }
        dataSets[idx[0]].setDatum2B(idx[1], iDatum);
    }

    @Override
    public int setDatum2C(int i, CharSequence iSeq, int iMinLen, int iMaxLen) {
        //correct the index first, and then delegate the call
        int[] idx = resolveIndex(i);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return -1;
        }
        return dataSets[idx[0]].setDatum2C(idx[1], iSeq, iMinLen, iMaxLen);
    }

    @Override
    public void setDatum2D(int i, double iDatum) {
        // Setters resolve the flat index without superclass view mapping, then write into the
        // owning child.
        int[] idx = resolveIndex(i);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return;
        }
        dataSets[idx[0]].setDatum2D(idx[1], iDatum);
    }

    @Override
    public void setDatum2F(int i, float iDatum) {
        int[] idx = resolveIndex(i);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return;
        }
        dataSets[idx[0]].setDatum2F(idx[1], iDatum);
    }

    @Override
    public void setDatum2I(int i, int iDatum) {
        int[] idx = resolveIndex(i);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return;
        }
        dataSets[idx[0]].setDatum2I(idx[1], iDatum);
    }

    @Override
    public void setDatum2L(int i, long iDatum) {
        int[] idx = resolveIndex(i);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return;
        }
        dataSets[idx[0]].setDatum2L(idx[1], iDatum);
    }

    @Override
    public void setDatum2S(int i, short iDatum) {
        int[] idx = resolveIndex(i);
        if (idx[0] == -1) {
            reportOutOfScope(i, idx);
            return;
        }
        dataSets[idx[0]].setDatum2S(idx[1], iDatum);
    }

    @Override
    public void setMax(double m) {
        // The superclass is only told when the value changes.
        if (maxValue != m) {
            this.maxValue = m;
            super.setMax(m);
        }
    }

    @Override
    public void setMin(double iMin) {
        if (minValue != iMin) {
            this.minValue = iMin;
            super.setMin(iMin);
        }
    }

    @Override
    protected int shiftImpl(int iFrom, int iTo, int iShift) {
        // A negative shift copies ascending and a positive one descending, so each source is read
        // before it is overwritten: shifting [3, 6) by +2 writes 7 from 5, then 6 from 4, then 5
        // from 3.
        if (iShift < 0) {
            for (; iFrom < iTo; iFrom++) {
                setDatum(iFrom + iShift, getDatum(iFrom));
            }
        } else {
            for (int i = iTo - 1; i >= iFrom; i--) {
                setDatum(i + iShift, getDatum(i));
            }
        }
        return -1; // trigger normal adding
    }

    @Override
    public void sizeChanged(int newsize, byte type) {

        // Distance between the requested size and the capacity the children currently provide; no
        // children are added when they match.
        int delta = Math.abs(newsize - DataSetUtil.computeCapacity(getLeadingOffset(), DataSetUtil.totalLength(dataSets), getPadding(), getPaddingGroupSize(), 1));
        if (delta > 0) {
            switch (type) {
                // Type 1 inserts a new child of that size at the front via setChild, type 0
                // appends it at the end without events; other types are ignored.
                case 1:
                    ObservableDataSet<?> mSubs = handler.getChildAt(this, delta);
                    mSubs.setLimit(IDataSet.LAST_DATUM);
                    setChild(0, mSubs);
                    break;
                case 0:
                    mSubs = handler.getChildAt(this, delta);
                    mSubs.setLimit(IDataSet.LAST_DATUM);
                    appendDataSetInternal(mSubs, false, false, true);
            }
        }
    }

    @Override
    public Object swap(int From, int To, int end, int idx, Object newobj) {
        return null;
    }

    @Override
    public byte getChildDataType() {
        // The first child decides the type; a nested composite, reporting type 7, is asked for its
        // own child type.
        if (dataSets != null && dataSets.length != 0) {
            byte res = dataSets[0].getDataType();
            return res == 7 ? ((CompositeDataSet) dataSets[0]).getChildDataType() : res;
        } else if (cachedDataType == -1) {
            // With no children, a one-entry probe from the provider gives the type, which is then
            // cached; without a provider the composite type is returned.
            return handler == null ? getDataType()
                    : (cachedDataType = handler.getChildAt(this, 1).getDataType());
        } else {
            return cachedDataType;
        }
    }

    protected CompositeDataSet2(ObservableDataSet<?>[] dataSets, int offset, int numDraw, int padding, int paddingGroupSize, int capacity, double iMax, double iMin, ChildProvider handler) {
        // Capacity comes from resolveCapacity, which derives it from the children when LAST_DATUM
        // is given; the second size is computed from the children's total capacity.
        super(offset, numDraw, padding, paddingGroupSize, resolveCapacity(dataSets, offset, capacity, padding, paddingGroupSize),
                DataSetUtil.computeCapacity(offset, DataSetUtil.totalCapacity(dataSets), padding, paddingGroupSize, 1), dataSets, null, null);
        this.maxValue = iMax;
        this.minValue = iMin;
        this.dataSets = dataSets;
        this.handler = handler == null ? defaultHandler : handler;
        if (dataSets != null) {
            dataSetCount = dataSets.length;
            lastIndex = dataSets.length - 1;
        } else {
            dataSetCount = 0;
            lastIndex = -1;
        }
        // Resolver and offsets are set up from the initial children before any lookup; a null
        // array gives offsets {0}.
        indexResolver = selectResolver(dataSets);
        rebuildOffsets();
    }

    @Override
    protected ResampledDataSet<ObservableDataSet<?>[]> deriveViewImpl(int offset, int numDraw, int newPadding, int newPaddingGroupSize, int size, int padding, byte dataformat, double max, double min, IndexResolver irsvr, DatumReader reader) {
        return new WrappedDataSet(this, offset, numDraw, newPadding, newPaddingGroupSize, size, padding, dataformat, max, min, irsvr, reader);
    }

    @Override
    public ObservableDataSet<ObservableDataSet<?>[]> deriveImpl(int offset, int numDraw, int paddingIndex) {
        ObservableDataSet<?>[] subs = emptyData;
        // New padding is the group step times paddingIndex: padding 8, group size 2 and index 3
        // give 12.
        int newPadding = (super.getPadding() / super.getPaddingGroupSize()) * paddingIndex;
        // With the default provider the new collection is seeded with a derived copy of the first
        // child, so the provider has a last child to derive from later.
        if (handler == defaultHandler) {
            subs = new ObservableDataSet<?>[]{getChild(0).derive(offset, numDraw, newPadding)};
        }
        CompositeDataSet2 ds = new CompositeDataSet2(subs, 0, 0, getPadding(), getPaddingGroupSize(), 0, Double.MAX_VALUE, Double.MIN_VALUE, handler);
        ds.ensureCapacity(newPadding);
        ds.setOffsetAndLimit(offset, numDraw);
        // Each padding group keeps its data type in the derived collection.
        for (int i = 0; i < getPaddingGroupSize(); i++) {
            ds.setPaddingGroupDataType(i, getPaddingGroupDataType(i));
        }
        return ds;
    }

    @Override
    public int determineSize(int iEntrySize) {
        ObservableDataSet<?> backstore;
        if (dataSets != null && dataSets.length != 0) {
            backstore = dataSets[0];
        } else {
            // The default provider derives from the last child, so with no children there is
            // nothing to size from.
            if (handler == defaultHandler) {
                DataSetUtil.throwUnsupported(this,
                        "Unable to determine size when using default handler with-out wrapping any data-set");
                return 0;
            }
            backstore = handler.getChildAt(this, 1);
        }
        return ((AbstractDataSet<?>) backstore).determineSize(iEntrySize);
    }

    @Override
    public void fireDataAddedFromObserved(ObservableDataSet<?> src, final int start, final int end, final int iCapacity) {
        // events from wrapped data-sets are re-based onto this collection
        final int idx = indexOfDataSet(src);
        if (idx != -1) {
            final int base = offsets[idx];
            final int iNewCapacity = getCapacity();
            // An event from the first child starting at 0 is fired as an insert with its own
            // range; the last child's events are adds, other children's are also adds but printed
            // to the error stream.
            if (idx == 0 && start == 0) {
                // it comes from 1st dataset, we only pick one as base
                super.fireDataInserted(this, start, end, iNewCapacity);
            } else if (idx == lastIndex) {
                super.fireDataAdded(this, start + base, base + end, iNewCapacity);
            } else {
                System.err.printf("Data Added: %d, %d, %d", base, start, end);
                super.fireDataAdded(this, start + base, base + end, iNewCapacity);
            }
        } else {
            super.fireDataAddedFromObserved(src, start, end, iCapacity);
        }
    }

    @Override
    public void fireDataInsertedFromObserved(ObservableDataSet<?> src, final int start, final int end, final int iCapacity) {
        // insertions into wrapped data-sets are reported as updates
        final int idx = indexOfDataSet(src);
        if (idx != -1) {
            final int base = offsets[idx];
            final int iNewCapacity = getCapacity();
            // The first child starting at 0 again becomes an unshifted insert; any other insert
            // becomes an update over the rebased range.
            if (idx == 0 && start == 0) {
                // it comes from 1st dataset, we only pick one as base
                super.fireDataInserted(this, start, end, iNewCapacity);
            } else {
                super.fireDataUpdated(this, start + base, base + end, iNewCapacity);
            }
        } else {
            super.fireDataInsertedFromObserved(src, start, end, iCapacity);
        }
    }

    @Override
    public void fireDataUpdatedFromObserved(ObservableDataSet<?> src, final int start, final int len, final int iCapacity) {
        final int idx = indexOfDataSet(src);
        if (idx != -1) {
            final int base = offsets[idx];
            final int iNewCapacity = getCapacity();
            // Same rebasing: the first child from 0 fires an insert, others an update shifted by
            // their start offset.
            if (idx == 0 && start == 0) {
                // it comes from 1st dataset, we only pick one as base
                super.fireDataInserted(this, start, len, iNewCapacity);
            } else {
                super.fireDataUpdated(this, start + base, base + len, iNewCapacity);
            }
        } else {
            super.fireDataUpdatedFromObserved(src, start, len, iCapacity);
        }
    }

    @Override
    public void fireDatumAddedFromObserved(ObservableDataSet<?> src, final int iAbsCtxIdx, final double iDatum, final int iCapacity) {
        final int idx = indexOfDataSet(src);
        if (idx != -1) {
            final int base = offsets[idx];
            final int iNewCapacity = getCapacity();
            // A datum added to the last child extends the collection and is fired as an add; a
            // datum added to an earlier child is fired as an update at its rebased position.
            if (idx == lastIndex) {
                super.fireDatumAdded(this, base + iAbsCtxIdx, iDatum, iCapacity);
            } else {
                super.fireDatumUpdated(this, base + iAbsCtxIdx, iDatum, iCapacity);
            }
        } else {
            super.fireDatumAddedFromObserved(src, iAbsCtxIdx, iDatum, iCapacity);
        }
    }

    @Override
    public void fireDatumUpdatedFromObserved(ObservableDataSet<?> src, final int iAbsCtxIdx, final double iDatum, final int iCapacity) {
        // Forwarded without rebasing, with the child as source.
        fireDatumUpdated(src, iAbsCtxIdx, iDatum, iCapacity);
    }

    @Override
    public void fireLimitChangedFromObserved(ObservableDataSet<?> src, int iDiff) {
        final int idx = indexOfDataSet(src);
        // A limit change in a child shifts later offsets, so the whole capacity is reported as
        // updated.
        if (idx != -1) {
            // major change need high light it!
            super.fireDataUpdated(this, 0, getCapacity(), getCapacity());
        } else {
            fireLimitChanged(getLimit(), getLimit());
        }
    }

    @Override
    public void fireOffsetChangedFromObserved(ObservableDataSet<?> src, int iDiff) {
        final int idx = indexOfDataSet(src);
        // Same as the limit case: a child offset change is reported as an update of the whole
        // range.
        if (idx != -1) {
            // major change need high light it!
            super.fireDataUpdated(this, 0, getCapacity(), getCapacity());
        } else {
            fireOffsetChanged(getOffset());
        }
    }

    @Override
    public void limitChanged(ObservableDataSet<?> src, int iDiff) {
        // A child's limit change refreshes capacity and offsets; any other source goes to the
        // superclass.
        if (!refreshIfOwned(src)) {
            super.limitChanged(src, iDiff);
        }
    }

    @Override
    public void offsetChanged(ObservableDataSet<?> src, int iDiff) {
        if (!refreshIfOwned(src)) {
            super.offsetChanged(src, iDiff);
        }
    }

    /**
     * Default provider: each new child is derived from the current last child with the requested
     * capacity, and growth steps are 10.
     */
    static class DefaultDataSetFactory implements CompositeDataSet.ChildProvider {

        @Override
        public ObservableDataSet<?> getChildAt(CompositeDataSet dataSets, int capacity) {
            // Reads the last child, so the collection must already hold at least one.
            ObservableDataSet<?> master = dataSets.getChild(dataSets.getChildCount() - 1);
            return master.derive(0, 0, capacity);
        }

        @Override
        public int getSize(CompositeDataSet pData) {
            return 10;
        }

    }

    // maps a collection index onto {data-set index, index within that data-set}
    interface ChildIndexResolver {

        /**
         * Writes {child index, index inside the child} into outpos and returns it, or -1, -1 when
         * the index is past the end; idx_array is the offsets array.
         */
        int[] resolve(CompositeDataSet2 vlet, int iDsIdx, int outpos[], int idx_array[], boolean isAbsolute);
    }

    /**
     * Base of the sort wrappers; setDelegate lets resizeDataSets swap the underlying resolver
     * while keeping the sort mapping.
     */
    private static class DelegatingIndexResolver implements ChildIndexResolver {

        ChildIndexResolver delegate;

        DelegatingIndexResolver(ChildIndexResolver delegate) {
            this.delegate = delegate;
        }

        @Override
        public int[] resolve(CompositeDataSet2 t1, int iDsIdx, int[] outpos, int[] idx_array, boolean isAbsolute) {
            return delegate.resolve(t1, iDsIdx, outpos, idx_array, isAbsolute);
        }

        ChildIndexResolver getDelegate() {
            return delegate;
        }

        void setDelegate(ChildIndexResolver idsr) {
            this.delegate = idsr;
        }

    }

    /**
     * Remaps whole padding groups: for a non-absolute index the group number is looked up in the
     * sort data-set and the position inside the group kept.
     */
    private static class PaddedIndexResolver extends DelegatingIndexResolver {

        private final ObservableDataSet<?> datum;

        PaddedIndexResolver(ChildIndexResolver delegate, ObservableDataSet<?> datum) {
            super(delegate);
            this.datum = datum;
        }

        @Override
        public int[] resolve(CompositeDataSet2 t1, int iDsIdx, int[] outpos, int[] idx_array, boolean isAbsolute) {
            if (!isAbsolute) {
                final int padding = t1.getPadding();
                // With padding 4, index 9 is group 2, position 1; if the sort data-set holds 5 at
                // 2, the index becomes 1 + 5 * 4 = 21.
                int grp = iDsIdx / padding;
                iDsIdx = iDsIdx % padding + (int) datum.getDatum(grp) * padding;
            }
            return super.resolve(t1, iDsIdx, outpos, idx_array, isAbsolute);
        }

    }

    /**
     * Replaces a non-absolute index by the value stored at that index in the sort data-set: with
     * values {2, 0, 1}, index 0 resolves as index 2.
     */
    private static class DatumMappedIndexResolver extends DelegatingIndexResolver {

        private final ObservableDataSet<?> datum;

        DatumMappedIndexResolver(ChildIndexResolver delegate, ObservableDataSet<?> datum) {
            super(delegate);
            this.datum = datum;
        }

        @Override
        public int[] resolve(CompositeDataSet2 t1, int iDsIdx, int[] outpos, int[] idx_array, boolean isAbsolute) {
            if (!isAbsolute) {
                iDsIdx = (int) datum.getDatum(iDsIdx);
            }
            return super.resolve(t1, iDsIdx, outpos, idx_array, isAbsolute);
        }

    }

    /**
     * Used when there are no children; every index is outside.
     */
    private static class EmptyIndexResolver implements ChildIndexResolver {

        @Override
        public int[] resolve(CompositeDataSet2 t1, int iDsIdx, int[] outpos, int[] idx_array, boolean isAbsolute) {
            outpos[1] = -1;
            outpos[0] = -1;
            return outpos;
        }

    }

    /**
     * One child: any index below its length maps to the same index in child 0.
     */
    private static class SingleSetIndexResolver implements ChildIndexResolver {

        @Override
        public int[] resolve(CompositeDataSet2 t1, int iDsIdx, int[] outpos, int[] idx_array, boolean isAbsolute) {
            int[] offsets = idx_array;
            if (iDsIdx >= offsets[1]) {
                outpos[1] = -1;
                outpos[0] = -1;
                return outpos;
            }


            outpos[0] = 0;
            outpos[1] = iDsIdx;
            return outpos;


        }

    }

    /**
     * Two children: the start of child 1 splits the range. With lengths 3 and 5 the offsets are
     * {0, 3, 8}, so index 5 gives child 1, position 2.
     */
    private static class TwoSetIndexResolver implements ChildIndexResolver {

        @Override
        public int[] resolve(CompositeDataSet2 t1, int iDsIdx, int[] outpos, int[] idx_array, boolean isAbsolute) {
            int[] offsets = idx_array;
            if (iDsIdx >= offsets[2]) {
                outpos[1] = -1;
                outpos[0] = -1;
                return outpos;
            }
            int m = offsets[1];
            if (iDsIdx >= m) {
                outpos[0] = 1;
                outpos[1] = iDsIdx - m;
            } else {
                outpos[0] = 0;
                outpos[1] = iDsIdx;
            }
            return outpos;
        }

    }

    /**
     * Three or more children: scans the offsets for the first child whose end is past the index.
     * With offsets {0, 3, 8, 10}, index 6 fails 6 < 3, then passes 6 < 8, giving child 1, position
     * 3.
     */
    static class RangeSearchIndexResolver implements ChildIndexResolver {

        @Override
        public int[] resolve(CompositeDataSet2 t1, int iDsIdx, int[] outpos, int[] idx_array, boolean isAbsolute) {
            int[] offsets = idx_array;
            int iFixedLaterIndex = 0;
            for (int i = 0, l = offsets.length - 1; i < l; ++i) {
                int n = i + 1;
                if (iDsIdx < offsets[n]) {
                    outpos[0] = i;
                    outpos[1] = iDsIdx - (i != 0 ? offsets[i] : iFixedLaterIndex);
                    return outpos;
                }
            }

            // Past the last end, so the index lies outside all children.
            outpos[1] = -1;
            outpos[0] = -1;

            return outpos;
        }

    }
}
