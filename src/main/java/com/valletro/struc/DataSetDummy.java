/*
 * Reports the same constant value at every index. Every numeric getter, logical or Abs, casts the
 * one stored double, and getMax and getMin return it as well. Setters ignore their values, and
 * swap, shiftImpl and clearDataImpl do nothing. The methods that would allocate or resize backing
 * data call the read-only exception helper instead, while ensureCapacity only records the
 * requested size. getData and deriveImpl both return null.
 */
package com.valletro.struc;

public class DataSetDummy<E> extends AbstractDataSet<E> {

	/**
	 * Built on the first getDatum2C call and reused afterwards. The same StringBuffer instance is
	 * returned on every call, so a caller that edits it changes what later calls see.
	 */
	private StringBuffer m_sbDummyVal;
	private final double m_dDummyVal;
	private final byte m_bDataType;
	
	/**
	 * Starts with offset and limit both 0.
	 */
	public DataSetDummy(final double dDummyVal, final byte bDataType, final int iCapacity) {
		this(dDummyVal, bDataType, 0, 0, iCapacity);
	}
	protected DataSetDummy(final double dDummyVal, final byte bDataType, final int iOffset, final int iLimit,
			final int iCapacity) {
		super(iOffset, iLimit, iCapacity);
		m_dDummyVal = dDummyVal;
		m_bDataType = bDataType;
	}
	
	@Override
	public IDataSet<E> deriveImpl(final int iOffset, final int iLimit, final int iCapacityInPDU) {
		return null;
	}

	@Override
	protected E createCompatibleDataInPGPU(final int iSizeInPGPU) {
		DataSetUtilities.throwReadOnlyException("createCompatibleDataInPGPU");
		return null;
	}
	
	@Override
	protected E createOrphanData(final int iSizeInPU) {
		DataSetUtilities.throwReadOnlyException("createOrphanData");
		return null;
	}
	
	@Override
	public void ensureCapacity(final int iSize, final byte bCapMode) {
		// Only the capacity field changes. No data is allocated and bCapMode is ignored.
		m_iCapacity = iSize;
	}
	
	@Override
	protected void sizeChanged(final int iSizeInPU, final byte bCapMode) {
		DataSetUtilities.throwReadOnlyException("sizeChanged");
	}
	
	@Override
	public E getData() {
		return null;
	}

	@Override
	public byte getDataType() {
		return m_bDataType;
	}

	@Override
	public double getDatum2D(final int iIdx) {
		return m_dDummyVal;
	}

	@Override
	public float getDatum2F(final int iIdx) {
		return (float) m_dDummyVal;
	}

	@Override
	public int getDatum2I(final int iIdx) {
		return (int) m_dDummyVal;
	}
	
	@Override
	public int getDatum2I(int iIdx, boolean bUnsorted) {
		return (int) m_dDummyVal;
	}

	@Override
	public byte getDatum2B(final int iIdx) {
		return (byte) m_dDummyVal;
	}

	@Override
	public short getDatum2S(final int iIdx) {
		return (short) m_dDummyVal;
	}
	
	@Override
	public short getDatum2S(int iIdx, boolean bUnsorted) {
		return (short) m_dDummyVal;
	}
	
	@Override
	public long getDatum2L(final int iIdx) {
		return (long) m_dDummyVal;
	}
	
	@Override
	public long getDatum2L(int iIdx, boolean bUnsorted) {
		return (long) m_dDummyVal;
	}

	@Override
	public CharSequence getDatum2C(final int iIdx, final int iLen) {
		// The index and length are ignored, because every position yields the same text.
		return this.getDatum2C(iIdx, iLen, false);
	}

	@Override
	public CharSequence getDatum2C(int iIdx, int iLen, boolean bUnsorted) {
		if (m_sbDummyVal == null) {
			m_sbDummyVal = new StringBuffer(5);
			// append(double) uses the Double.toString form, for example 1.0 becomes "1.0". The
			// initial capacity of 5 grows as needed.
			m_sbDummyVal.append(m_dDummyVal);
		}
		return m_sbDummyVal;
	}

	@Override
	public long getDatum2LAbs(final int iPhysicalIdx) {
		return (long) m_dDummyVal;
	}
	
	@Override
	public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) {
		return (long) m_dDummyVal;
	}
	
	@Override
	public double getDatum2DAbs(final int iPhysicalIdx) {
		return m_dDummyVal;
	}
	
	@Override
	public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted) {
		return m_dDummyVal;
	}
	
	@Override
	public float getDatum2FAbs(final int iPhysicalIdx) {
		return (float) m_dDummyVal;
	}
	
	@Override
	public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted) {
		return (float) m_dDummyVal;
	}
	
	@Override
	public int getDatum2IAbs(final int iPhysicalIdx) {
		return (int) m_dDummyVal;
	}
	
	@Override
	public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted) {
		return (int) m_dDummyVal;
	}
	
	@Override
	public byte getDatum2BAbs(final int iPhysicalIdx) {
		return (byte) m_dDummyVal;
	}
	
	@Override
	public short getDatum2SAbs(final int iPhysicalIdx) {
		return (short) m_dDummyVal;
	}
	
	@Override
	public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted) {
		return (short) m_dDummyVal;
	}
	
	@Override
	public CharSequence getDatum2CAbs(final int iPhysicalIndex, final int iLen) {
		// The Abs form can route to the logical form because every index holds the same value.
		return this.getDatum2C(iPhysicalIndex, iLen);
	}

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIndex, int iLen, boolean bUnsorted) {
		return this.getDatum2C(iPhysicalIndex, iLen, bUnsorted);
	}

	@Override
	public double getMax() {
		return m_dDummyVal;
	}

	@Override
	public double getMin() {
		return m_dDummyVal;
	}

	@Override
	public int getPaddingUnit() {
		return 1;
	}

	/**
	 * The value is dropped, so the getters keep returning m_dDummyVal.
	 */
	@Override
	public void setDatum2D(final int iIdx, final double dVal) {
	}

	@Override
	public void setDatum2F(final int iIdx, final float fVal) {
	}

	@Override
	public void setDatum2I(final int iIdx, final int iVal) {
	}

	@Override
	public void setDatum2B(final int iIdx, final byte iVal) {
	}

	@Override
	public int setDatum2C(final int iIdx, final CharSequence cs, final int iMinLen, final int iMaxLen) {
		return -1;
	}

	@Override
	public void setDatum2S(final int iIdx, final short bVal) {
	}

	@Override
	public void setDatum2L(final int iIdx, final long lVal) {
	}

	@Override
	public Object swap(final int iSrcStartIndex, final int iSrcEndIndex, final int iDestStartIndex,
			final int iDestEndIndex, final Object oSwapObj) {
		// Returns null, so no scratch object is passed back to the caller for reuse.
		return null;
	}

	@Override
	protected int shiftImpl(final int iShiftStartInPGPU, final int iShiftEndInPGPU, final int iAmountInPDU) {
		return -1;
	}

	@Override
	protected void clearDataImpl() {
		return;
	}

}
