/*
 * A fixed-size, read-only cursor over part of a data set. It is built with the reference set's own
 * data type, zero max and min, and no custom resolvers. reset re-points it in place by changing
 * the leading offset, padding, group size and type. It rescales capacity to match and picks a
 * fresh index resolver. deriveImpl throws.
 */
package com.valletro.struc;

/**
 * A DataSet cursor is a sub-cursor of a DataSet that has a fixed
 * size.
 *
 */
class DataSetCursor<E> extends DataSetViewR<E> implements IDataSetCursor<E>{

	protected DataSetCursor(
			final IDataSet<E> dsReference, 
			final int iLeadingOffset,
			final int iOffset, 
			final int iPadding,
			final int iPaddingGroupSize,
			final int iLimit,
			final int iCapacity) {
		super(
				dsReference,
				iLeadingOffset, 
				iOffset,
				iPadding,
				iPaddingGroupSize,
				iLimit,
				iCapacity, 
				dsReference.getDataType(), 
				0, 
				0, 
				null, 
				null);
	}
	
	/**
	 * The capacity is scaled by (old padding / new padding) * (new group size / old group size).
	 * For example, capacity 100 with padding going from 2 to 4 and the group size staying at 1
	 * gives a ratio of 2, so the new capacity is 50.
	 */
	@Override
	public void reset(final int iLeadingOffset, final int iPadding, final int iPaddingGroupSize, final byte bDataType) {
		double iRatio2 = (double)iPaddingGroupSize / (double)m_iPaddingGroupSize;
		double iRatio = (double)iPadding / (double) m_iPadding;
		iRatio /= iRatio2; 
		int iNewCapacity = (int) ((double)m_iCapacity / iRatio);
		m_iCapacity = iNewCapacity;
		//Always think in LU
		m_iLdOffset=super.getPaddingUnit()*iLeadingOffset;
		m_iPadding = iPadding;
		m_iPaddingGroupSize = iPaddingGroupSize;
		
		
		// The resolver config holds the leading offset, padding and group size, each multiplied by
		// the padding unit, followed by the unit itself. Entries 1 and 2 are read back after the
		// call, so whatever the array holds then is what the cursor keeps as its PU padding
		// values.
		final int[] aiIRConfig = {getPaddingUnit()*iLeadingOffset,getPaddingUnit()*iPadding,getPaddingUnit()*iPaddingGroupSize,getPaddingUnit()};
		m_oIdxResolver = DataSetUtilities.determineBestPerformedIR(aiIRConfig);
		m_iPaddingInPU=aiIRConfig[1];
		m_iPaddingGroupSizeInPU=aiIRConfig[2];

		m_bDataType = bDataType;
	}
	
	/**
	 * A cursor is read-only; deriving is not supported.
	 */
	@Override
	public IDataSet<E> deriveImpl(int iOffset, int iLimit, int iCapacity) {
		DataSetUtilities.throwReadOnlyException("sizeChanged(I)");
		return null;
	}
	
}
