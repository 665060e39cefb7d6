package com.valletro.struc;

/**
 * Exposes a CompositeDataSet through ResampledDataSet, so the view's data type, bounds and range
 * come from the constructor arguments rather than from the group. getIndexArray translates the
 * view index through mapIndex before asking the group. Child count, child lookup and indexOfChild
 * pass straight through. Every call that would add, replace, remove or retype children goes to
 * DataSetUtil.throwReadOnly, so the group can only be changed through the group itself.
 */
public class DataSetGroupView extends ResampledDataSet<ObservableDataSet<?>[]> implements CompositeDataSet {
    private final CompositeDataSet group;

    protected DataSetGroupView(CompositeDataSet group, int start, int end, int leadingOffset, int padding,
            int paddingGroupSize, int capacity, byte dataType, double max, double min, IndexResolver listener,
            DatumReader resolver) {
        super(group, start, end, leadingOffset, padding, paddingGroupSize, capacity, dataType, max, min, listener,
                resolver);
        this.group = group;
    }

    @Override
    public int[] getIndexArray(int index, boolean strict) {
        return group.getIndexArray(mapIndex(index), strict);
    }

    @Override
    public void addChild(ObservableDataSet<?> dataSet, boolean strict) {
        DataSetUtil.throwReadOnly("addDataSet(ds,boolean)");
    }

    @Override
    public final void setChild(int index, ObservableDataSet<?> dataSet) {
        DataSetUtil.throwReadOnly("addDataSet(int,ds)");
    }

    @Override
    public final int getChildCount() {
        return group.getChildCount();
    }

    @Override
    public final void removeChild(ObservableDataSet<?> dataSet) {
        DataSetUtil.throwReadOnly("addDataSet(ds)");
    }

    @Override
    public void removeChildAt(int threshold) {
        // The view rejects changing the compact threshold, as it rejects changing the group
        // data type below.
        DataSetUtil.throwReadOnly("setCompactThreshold()");
    }

    @Override
    public final ObservableDataSet<?> getChild(int index) {
        return group.getChild(index);
    }

    @Override
    public int indexOfChild(int index) {
        return group.indexOfChild(index);
    }

    @Override
    public void setAllDataType(byte dataType) {
        DataSetUtil.throwReadOnly("setAllDataType(byte)");
    }

    @Override
    public void clearChildren() {
        DataSetUtil.throwReadOnly("removeAllDataSet()");
    }

    @Override
    public final byte getChildDataType() {
        return super.getDataType();
    }
}
