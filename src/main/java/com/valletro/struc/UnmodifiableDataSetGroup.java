package com.valletro.struc;

import access.AccessPolicy;

/**
 * Read-only wrapper. Adding or removing data sets is rejected, but reads still reach the wrapped
 * group, and so do the compact threshold and group data type setters.
 */
class UnmodifiableDataSetGroup extends UnmodifiableDataSet<IDataSet<?>[]> implements IDataSetGroup {
    private IDataSetGroup group;

    public UnmodifiableDataSetGroup(IDataSetGroup group, AccessPolicy policy) {
        super(group, policy);
        this.group = group;
    }

    @Override
    public int[] getDataSetIndices(int index, boolean strict) {
        return group.getDataSetIndices(index, strict);
    }

    @Override
    public void addDataSet(IDataSet<?> dataSet, boolean strict) {
        DataSetUtil.throwReadOnly("addDataSet#(I,B)");
    }

    @Override
    public void addDataSet(int index, IDataSet<?> dataSet) {
        DataSetUtil.throwReadOnly("addDataSet#(I,IDataSet)");
    }

    @Override
    public int getDataSetCount() {
        return group.getDataSetCount();
    }

    @Override
    public void addDataSet(IDataSet<?> dataSet) {
        DataSetUtil.throwReadOnly("addDataSet#(I,IDataSet)");
    }

    @Override
    public void setCompactThreshold(int threshold) {
        // Passed through, not blocked: the threshold can still be changed through this wrapper.
        group.setCompactThreshold(threshold);
    }

    @Override
    public IDataSet<?> getDataSet(int index) {
        return group.getDataSet(index);
    }

    @Override
    public int getDataSetIndex(int index) {
        return group.getDataSetIndex(index);
    }

    @Override
    protected void beforeConstructor(Object source) {
        super.beforeConstructor(source);
        group = (IDataSetGroup) source;
    }

    @Override
    public int getCapacity() {
        return group.getCapacity();
    }

    @Override
    public void setGroupDataType(byte dataType) {
        group.setGroupDataType(dataType);
    }

    @Override
    public void removeAllDataSet() {
        DataSetUtil.throwReadOnly("removeAllDataSet#()");
    }

    @Override
    public byte getGroupDataType() {
        return group.getGroupDataType();
    }
}
