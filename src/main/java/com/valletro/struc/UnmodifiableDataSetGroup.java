package com.valletro.struc;

import app.filter.FieldFilter;

/**
 * Wraps a CompositeDataSet in a FilteredView driven by a FieldFilter. Child lookups, child count,
 * capacity and data type queries go to the wrapped group. Adding, replacing, removing or clearing
 * children goes to throwReadOnly. removeChildAt and setAllDataType are forwarded, however, so they
 * still change the underlying group.
 */
class UnmodifiableDataSetGroup extends FilteredView<ObservableDataSet<?>[]> implements CompositeDataSet {
    private CompositeDataSet group;

    public UnmodifiableDataSetGroup(CompositeDataSet group, FieldFilter policy) {
        super(group, policy);
        this.group = group;
    }

    @Override
    public int[] getIndexArray(int index, boolean strict) {
        // The index reaches the group unchanged, without any remapping.
        return group.getIndexArray(index, strict);
    }

    @Override
    public void addChild(ObservableDataSet<?> dataSet, boolean strict) {
        DataSetUtil.throwReadOnly("addDataSet#(I,B)");
    }

    @Override
    public void setChild(int index, ObservableDataSet<?> dataSet) {
        DataSetUtil.throwReadOnly("addDataSet#(I,IDataSet)");
    }

    @Override
    public int getChildCount() {
        return group.getChildCount();
    }

    @Override
    public void removeChild(ObservableDataSet<?> dataSet) {
        DataSetUtil.throwReadOnly("addDataSet#(I,IDataSet)");
    }

    @Override
    public void removeChildAt(int threshold) {
        // Forwarded instead of refused, so this call does alter the wrapped group.
        group.removeChildAt(threshold);
    }

    @Override
    public ObservableDataSet<?> getChild(int index) {
        return group.getChild(index);
    }

    @Override
    public int indexOfChild(int index) {
        return group.indexOfChild(index);
    }

    @Override
    protected void beforeConstructor(Object source) {
        super.beforeConstructor(source);
        group = (CompositeDataSet) source;
    }

    @Override
    public int getCapacity() {
        return group.getCapacity();
    }

    @Override
    public void setAllDataType(byte dataType) {
        group.setAllDataType(dataType);
    }

    @Override
    public void clearChildren() {
        DataSetUtil.throwReadOnly("removeAllDataSet#()");
    }

    @Override
    public byte getChildDataType() {
        return group.getChildDataType();
    }
}
