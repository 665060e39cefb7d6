package com.valletro.struc;

/**
 * Read-only cursor over a data set: a resampled view whose leading offset, padding, padding group
 * size and data type can be set again afterwards through setRange.
 */
class ScalableDataSet<E> extends ResampledDataSet<E> implements CursorDataSet<E> {

	ScalableDataSet(final ObservableDataSet<E> dsReference, final int iLeadingOffset, final int iOffset, final int iPadding,
			final int iPaddingGroupSize, final int iLimit, final int iCapacity) {
		super(dsReference, iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit, iCapacity, dsReference.getDataType(), 0, 0, null, null);
	}

	/**
	 * New capacity is old capacity divided by (new/old padding) and multiplied by (new/old group
	 * size). Leading offset, padding and group size are given in logical units.
	 */
	@Override
	public void setRange(final int iLeadingOffset, final int iPadding, final int iPaddingGroupSize, final byte bDataType) {
		double dRatio2 = (double) iPaddingGroupSize / (double) m_iPaddingGroupSize;
		double dRatio = (double) iPadding / (double) m_iPadding;
		dRatio /= dRatio2;
		m_iCapacity = (int) ((double) m_iCapacity / dRatio);
		m_iLdOffset = getPaddingUnit() * iLeadingOffset;
		m_iPadding = iPadding;
		m_iPaddingGroupSize = iPaddingGroupSize;

		final int[] aiIRConfig = {getPaddingUnit() * iLeadingOffset, getPaddingUnit() * iPadding, getPaddingUnit() * iPaddingGroupSize, getPaddingUnit()};
		m_oIdxResolver = DataSetUtil.classifyMapping(aiIRConfig);
		m_iPaddingInPU = aiIRConfig[1];
		m_iPaddingGroupSizeInPU = aiIRConfig[2];

		dataType = bDataType;
	}

	/**
	 * A cursor is read-only; deriving is not supported.
	 */
	@Override
	public ObservableDataSet<E> deriveImpl(int iOffset, int iLimit, int iCapacity) {
		DataSetUtil.throwReadOnly("deriveImpl");
		return null;
	}
}
