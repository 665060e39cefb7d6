package com.valletro.struc;

import app.filter.FieldFilter;

/**
 * Read-only filtered view over a composite data set: only the rows the filter keeps. Structural
 * changes are refused, while child lookups go to the referenced composite.
 */
class DelegatingDataSet extends FilteredView<ObservableDataSet<?>[]> implements CompositeDataSet {

	/**
	 * The same object handed to super as the source, kept with the composite type so child calls
	 * need no cast.
	 */
	private final CompositeDataSet composite;

	DelegatingDataSet(final CompositeDataSet src, final FieldFilter oFilter) {
		super(src, oFilter);
		composite = src;
	}

	@Override
	public void addChild(ObservableDataSet<?> root, boolean strictObserver) {
		DataSetUtil.throwReadOnly("addChild");
	}

	@Override
	public void clearChildren() {
		DataSetUtil.throwReadOnly("clearChildren");
	}

	@Override
	public ObservableDataSet<?> getChild(int dataIndex) {
		return composite.getChild(dataIndex);
	}

	@Override
	public int getChildCount() {
		return composite.getChildCount();
	}

	@Override
	public byte getChildDataType() {
		return composite.getChildDataType();
	}

	@Override
	public int[] getIndexArray(int ch, boolean reverse) {
		return composite.getIndexArray(ch, reverse);
	}

	@Override
	public int indexOfChild(int delta) {
		return composite.indexOfChild(delta);
	}

	@Override
	public void removeChild(ObservableDataSet<?> root) {
		DataSetUtil.throwReadOnly("removeChild");
	}

	@Override
	public void removeChildAt(int dataIndex) {
		DataSetUtil.throwReadOnly("removeChildAt");
	}

	@Override
	public void setAllDataType(byte dataType) {
		DataSetUtil.throwReadOnly("setAllDataType");
	}

	@Override
	public void setChild(int dataIndex, ObservableDataSet<?> root) {
		DataSetUtil.throwReadOnly("setChild");
	}
}
