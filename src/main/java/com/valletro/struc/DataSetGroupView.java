package com.valletro.struc;

/**
 * View over a group. Only getDataSetIndices maps the index through the view; getDataSet and
 * getDataSetIndex pass the index to the group unchanged.
 */
public class DataSetGroupView extends DataSetView<IDataSet<?>[]> implements IDataSetGroup {
    private final IDataSetGroup group;

    protected DataSetGroupView(IDataSetGroup group, int start, int end, int leadingOffset, int padding,
            int paddingGroupSize, int capacity, byte dataType, double max, double min, IDataSetListener listener,
            IDatumResolver resolver) {
        super(group, start, end, leadingOffset, padding, paddingGroupSize, capacity, dataType, max, min, listener,
                resolver);
        this.group = group;
    }

    @Override
    public int[] getDataSetIndices(int index, boolean strict) {
        return group.getDataSetIndices(mapIndex(index), strict);
    }

    @Override
    public void addDataSet(IDataSet<?> dataSet, boolean strict) {
        DataSetUtil.throwReadOnly("addDataSet(ds,boolean)");
    }

    @Override
    public final void addDataSet(int index, IDataSet<?> dataSet) {
        DataSetUtil.throwReadOnly("addDataSet(int,ds)");
    }

    @Override
    public final int getDataSetCount() {
        return group.getDataSetCount();
    }

    @Override
    public final void addDataSet(IDataSet<?> dataSet) {
        DataSetUtil.throwReadOnly("addDataSet(ds)");
    }

    @Override
    public void setCompactThreshold(int threshold) {
        // The view rejects changing the compact threshold, yet setGroupDataType below still
        // changes the underlying group.
        DataSetUtil.throwReadOnly("setCompactThreshold()");
    }

    @Override
    public final IDataSet<?> getDataSet(int index) {
        return group.getDataSet(index);
    }

    @Override
    public int getDataSetIndex(int index) {
        return group.getDataSetIndex(index);
    }

    @Override
    public void setGroupDataType(byte dataType) {
        group.setGroupDataType(dataType);
    }

    @Override
    public void removeAllDataSet() {
        DataSetUtil.throwReadOnly("removeAllDataSet()");
    }

    @Override
    public final byte getGroupDataType() {
        // Reports the data type this view was constructed with, not whatever the group currently
        // holds.
        return super.getDataType();
    }
}
