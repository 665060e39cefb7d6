/*
 * Presents a read-only, filtered view of an observable data set. A FieldFilter keeps a result set
 * of source row numbers, and each datum read maps a view index through that result to a source
 * index. Construction captures the source, then refresh runs the filter and sets the limit from
 * the result length. As an observer, the view re-filters when the source changes: most events
 * trigger a full refresh, while an addition one padding wide that ends at the source capacity is
 * filtered alone. fireDataAddedFromObserved then reports only the range this view grew by. Writes,
 * shifts and reallocation are rejected, since the view holds no storage of its own.
 */
package com.valletro.struc;

import app.filter.FieldFilter;

class FilteredView<E> extends AbstractDataSet<E> implements DataObserver {
    /**
     * Its result set lists, one entry per view row, the source row number kept; assigned after the
     * chained constructor and nulled by clearDataImpl.
     */
    protected FieldFilter filter;
    protected ObservableDataSet<E> source;
    /**
     * Set when an addition cannot be filtered incrementally; refresh clears it.
     */
    private boolean dirty = false;
    /**
     * Recorded in dataAdded before the limit is recomputed, so fireDataAddedFromObserved can
     * report only the rows added since.
     */
    private int lastLimit = 0;
    /**
     * Offset, limit and capacity start as the source's; refresh must come last because it reads
     * the filter.
     */
    protected FilteredView(ObservableDataSet<E> dsSource, FieldFilter filter) {
        this(dsSource, dsSource.getOffset(), dsSource.getLimit(), dsSource.getCapacity());
        this.filter = filter;
        this.source = dsSource;
        refresh();
    }
    /**
     * The source supplies leading offset, padding and padding group size and is also passed up as
     * the generic data object.
     */
    protected FilteredView(ObservableDataSet<E> dsSource, int iOffset, int iLimit, int iCap) {
        super(dsSource.getLeadingOffset(), iOffset, dsSource.getPadding(), dsSource.getPaddingGroupSize(), iLimit, iCap, dsSource, null, null);
    }

    @Override
    protected void beforeConstructor(Object oGenericData) {
        // The cast requires the generic data object to be an ObservableDataSet, as the source
        // passed up by the second constructor is.
        this.source = (ObservableDataSet<E>)oGenericData;
    }

    public void refresh() {
        // Re-filters from scratch, then derives the limit from the new result; clearing dirty lets
        // the next dataAdded take the incremental path again.
        filter.filter(null);

        updateLimit();
        dirty = false;
    }

    @Override
    protected void clearDataImpl() {
        // Unregisters so the source stops notifying this view; afterwards filter and source are
        // null, and any datum read or refresh would throw NullPointerException.
        if (this.source != null) {
            this.source.deleteObserver(this);
            this.source = null;
        }
        filter = null;
    }

    @Override
    protected E createOrphanData(int iCap) {
        DataSetUtil.throwReadOnly("createOrphanData(I)");
        return null;
    }

    @Override
    public ObservableDataSet<E> deriveImpl(int iInitOffset, int iLimit, int iCapacity) {
        DataSetUtil.throwReadOnly("deriveImpl(I,I,I)");
        return null;
    }

    @Override
    protected ResampledDataSet<E> deriveViewImpl(int leadingOffset, int offset, int padding, int paddingGroupSize, int paddingInPU, int paddingGroupSizeInPU, byte type, double max, double min, IndexResolver indexResolver, DatumReader datumReader) {
        // The resampled set wraps this view, not the source, and takes this view's limit and
        // capacity, so it sees only filtered rows.
        int iCap = getCapacity(), iLimit = getLimit();
        return new ResampledDataSet<>(this, leadingOffset, offset, padding, paddingGroupSize, iLimit, iCap, type, max, min, indexResolver, datumReader);
    }

    @Override
    public void dataAdded(ObservableDataSet<?> dsSrc, int iOffset, int iLimit, int iCap) {
        // Example with padding 4: offset 36, limit 40, cap 40 stays incremental, while limit 44
        // with cap 48 marks the view dirty and forces a full refresh.
        if ((iLimit-iOffset != this.getPadding()) || iLimit != iCap) {
            System.err.println("[Filter SSFX] dataAdded: offset "+ iOffset + " limit " + iLimit + " cap " + iCap + " padding " + this.getPadding());
            dirty = true;
        }
        lastLimit = this.getLimit();
        // On the incremental path the span equals one padding, so iRec is 1, e.g. (40-36)/4. A
        // padding of 0 throws ArithmeticException here.
        int iRec = (iLimit-iOffset) / this.getPadding();
        if (dirty) {
            System.err.println("[Filter SSFX] dataAdded: offset "+ iOffset + " limit " + iLimit + " cap " + iCap + " padding " + this.getPadding());
            refresh();
        } else {
            System.err.println("[Filter SSFX] dataAddedPartially: offset "+ iOffset + " limit " + iLimit + " cap " + iCap + " padding " + this.getPadding());
            // Filters only the new source range; the limit is then recomputed from the filter's
            // full result, and iAdded is only logged.
            ObservableDataSet<?> res = filter.filterRange(dsSrc, iOffset, iLimit, iRec);
            int iAdded = res.getLength();
            updateLimit();
            System.err.println("Added after filtering: " + iAdded);
            System.err.println("------------filter executeAdded-------------");
        }
    }

    @Override
    public void dataInserted(ObservableDataSet<?> dsSrc, int iOffset, int iLimit, int iCap) {
        // An insert or update can move or change any row, so the whole filter is rerun.
        refresh();
        System.err.println("dataInserted: " + iOffset + " limit: " + iLimit + " cap:" + iCap);
    }

    @Override
    public void dataUpdated(ObservableDataSet<?> dsSrc, int iOffset, int iLimit, int iCap) {
        refresh();
        System.err.println("dataUpdated: " + iOffset + " limit: " + iLimit + " cap:" + iCap);
    }

    @Override
    public void datumAdded(ObservableDataSet<?> dsSrc, int iOffset, double dValue, int iCap) {
        refresh();
    }

    @Override
    public void datumUpdated(ObservableDataSet<?> dsSrc, int iOffset, double dValue) {
        refresh();
    }

    @Override
    public final void ensureCapacity(int iCap) {
        DataSetUtil.throwReadOnly("ensureCapacity(I)");
    }

    @Override
    public void fireDataAddedFromObserved(ObservableDataSet<?> dsObservable, int iOffset, int iLimit, int iCap) {
        // Ignores the passed range and uses this view's own: lastLimit 12 and a new limit of 15
        // fire 12 to 15 with this view's capacity, while no growth, as when the new row was
        // rejected, fires nothing.
        int iDiff = getLimit()-lastLimit;
        if (iDiff <= 0) {
            return;
        }
        super.fireDataAddedFromObserved(dsObservable, lastLimit, getLimit(), getCapacity());
    }

    @Override
    public E getData() {
        // Returns the source's backing data unfiltered; type, max, min and padding unit below are
        // likewise the source's, not computed over the kept rows.
        return source.getData();
    }

    @Override
    public byte getDataType() {
        return source.getDataType();
    }

    @Override
    public byte getDatum2B(int iPadIdx) {
        // Every datum accessor maps its index through mapToSourceIndex and reads the source there.
        return source.getDatum2B(mapToSourceIndex(iPadIdx));
    }

    @Override
    public byte getDatum2BAbs(int iIdx) {
        return source.getDatum2BAbs(mapToSourceIndex(iIdx));
    }

    @Override
    public CharSequence getDatum2C(int iPadIdx, int iLen) {
        return source.getDatum2C(mapToSourceIndex(iPadIdx), iLen);
    }

    @Override
    public CharSequence getDatum2CAbs(final int iIdx, int iLen) {
        return source.getDatum2CAbs(mapToSourceIndex(iIdx), iLen);
    }

    @Override
    public double getDatum2D(int iPadIdx) {
        return source.getDatum2D(mapToSourceIndex(iPadIdx));
    }

    @Override
    public double getDatum2DAbs(final int iIdx) {
        return source.getDatum2DAbs(mapToSourceIndex(iIdx));
    }

    @Override
    public float getDatum2F(int iPadIdx) {
        return source.getDatum2F(mapToSourceIndex(iPadIdx));
    }

    @Override
    public float getDatum2FAbs(final int iIdx) {
        return source.getDatum2FAbs(mapToSourceIndex(iIdx));
    }

    @Override
    public final int getDatum2I(int iPadIdx) {
        return getDatum2I(iPadIdx, false);
    }

    @Override
    public int getDatum2IAbs(final int iIdx) {
        return getDatum2IAbs(iIdx, false);
    }

    @Override
    public long getDatum2L(int iPadIdx) {
        return source.getDatum2L(mapToSourceIndex(iPadIdx));
    }

    @Override
    public long getDatum2LAbs(final int iIdx) {
        return source.getDatum2LAbs(mapToSourceIndex(iIdx));
    }

    @Override
    public short getDatum2S(int iPadIdx) {
        return getDatum2S(iPadIdx, false);
    }

    @Override
    public short getDatum2SAbs(final int iIdx) {
        return source.getDatum2SAbs(mapToSourceIndex(iIdx));
    }

    @Override
    public double getMax() {
        return source.getMax();
    }

    @Override
    public double getMin() {
        return source.getMin();
    }

    @Override
    public int getPaddingUnit() {
        return source.getPaddingUnit();
    }

    public void updateLimit() {
        // Limit follows the filter result, capped at the capacity
        m_iLimit = Math.min(filter.getResult().getLength() * getPaddingGroupSize(), getCapacity());
    }

    @Override
    public final void setDatum2B(int iPadIdx, byte bData) {
        // All setters refuse writes, since the view only exposes rows of the source.
        DataSetUtil.throwReadOnly("setDatum2I(I,B)");
    }

    @Override
    public int setDatum2C(int iPadIdx, CharSequence cs, int iOffset, int iLen) {
        DataSetUtil.throwReadOnly("setDatum2C(I,CharSequence,I)");
        return -1;
    }

    @Override
    public final void setDatum2D(int iPadIdx, double dData) {
        DataSetUtil.throwReadOnly("setDatum2D(I,D)");
    }

    @Override
    public final void setDatum2F(int iPadIdx, float fData) {
        DataSetUtil.throwReadOnly("setDatum2F(I,F)");
    }

    @Override
    public final void setDatum2I(int iPadIdx, int iData) {
        DataSetUtil.throwReadOnly("setDatum2I(I,I)");
    }

    @Override
    public void setDatum2L(int iPadIdx, long lData) {
        DataSetUtil.throwReadOnly("setDatum2L(I,D)");
    }

    @Override
    public final void setDatum2S(int iPadIdx, short sData) {
        DataSetUtil.throwReadOnly("setDatum2S(I,S)");
    }

    @Override
    protected int shiftImpl(int iLd, int iOffset, int iMode) {
        // Shifting and resizing act on storage, which the view lacks, so they are refused as well.
        DataSetUtil.throwReadOnly("shiftImpl(I,I,I)");
        return -1;
    }

    @Override
    public final void sizeChanged(int iNewPUCap, byte iMode) {
        DataSetUtil.throwReadOnly("ensureCapacity(I)");
    }

    @Override
    public CharSequence getDatum2C(int iRowId, int i, boolean bIdx) {
        return source.getDatum2C(mapToSourceIndex(iRowId), i, bIdx);
    }

    @Override
    public CharSequence getDatum2CAbs(final int iIdx, int i, boolean bPadIdx) {
        return source.getDatum2CAbs(mapToSourceIndex(iIdx), i, bPadIdx);
    }

    @Override
    public double getDatum2DAbs(final int iIdx, boolean bIdx) {
        return source.getDatum2DAbs(mapToSourceIndex(iIdx), bIdx);
    }

    @Override
    public float getDatum2FAbs(final int iIdx, boolean bIdx) {
        return source.getDatum2FAbs(mapToSourceIndex(iIdx), bIdx);
    }

    @Override
    public final int getDatum2I(int iRowId, boolean bIdx) {
        return source.getDatum2I(mapToSourceIndex(iRowId), bIdx);
    }

    @Override
    public int getDatum2IAbs(final int iIdx, boolean bIdx) {
        return source.getDatum2IAbs(mapToSourceIndex(iIdx), bIdx);
    }

    @Override
    public long getDatum2L(int iRowId, boolean bIdx) {
        return source.getDatum2L(mapToSourceIndex(iRowId), bIdx);
    }

    @Override
    public long getDatum2LAbs(final int iIdx, boolean bIdx) {
        return source.getDatum2LAbs(mapToSourceIndex(iIdx), bIdx);
    }

    @Override
    public short getDatum2S(int iRowId, boolean bIdx) {
        return source.getDatum2S(mapToSourceIndex(iRowId), bIdx);
    }

    @Override
    public short getDatum2SAbs(final int iIdx, boolean bIdx) {
        return source.getDatum2SAbs(mapToSourceIndex(iIdx), bIdx);
    }

    // Translates an index of this view into the source index via the row numbers in the filter result
    private int mapToSourceIndex(int iPadIdx) {
        // Example: group size 3 and view index 7 give view row 2 and column 1; if result row 2
        // holds source row 5, the source index is 5*3+1 = 16. The view row must lie within the
        // result length.
        ObservableDataSet<?> ds = this.filter.getResult();
        int pgSize = this.source.getPaddingGroupSize();
        int prvIdx = iPadIdx / pgSize;
        int ret = ds.getDatum2I(prvIdx);
        return ret * pgSize + iPadIdx % pgSize;
    }
}
