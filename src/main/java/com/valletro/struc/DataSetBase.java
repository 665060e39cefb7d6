/*
 * Fills in every abstract member of AbstractDataSet with a fixed result. Typed getters return 0 or
 * null, setters and hooks discard their input, and no storage is created, derived or swapped. Only
 * the offset, limit and capacity given to the constructor reach the superclass, so the inherited
 * bookkeeping is the only state that changes.
 */
package com.valletro.struc;

public class DataSetBase<E> extends AbstractDataSet<E> {

	/**
	 * Private and never assigned in this class, so getMax and getMin return 0.0.
	 */
	private double m_dMax;
	private double m_dMin;
	
	/**
	 * Protected, so instances come from subclasses or this package. Uses the three-argument
	 * superclass constructor rather than the nine-argument one the adaptor and buffer sets call.
	 */
	protected DataSetBase(int iOffset,int iLimit,int iCapacity) { super(iOffset, iLimit, iCapacity); }

	@Override
	protected void clearDataImpl() { }

	/**
	 * Returns null for any size, so this set never holds data of its own.
	 */
	@Override
	protected E createOrphanData(int sizeInPU) { return null; }

	@Override
	public IDataSet<E> deriveImpl(int iOffset, int iLimit,int iCapacityInPDU) { return null; }

	@Override
	protected void sizeChanged(int iSizeInPU, byte bCapMode) { }

	/**
	 * Returns 0 and moves nothing, unlike DataSetAdaptor's hook, which returns -1.
	 */
	@Override
	protected int shiftImpl(int iShiftStart,int iShiftEnd,int iAmount) { return 0; }

	/**
	 * Returns null and leaves oSwapObj untouched, whatever ranges are given.
	 */
	@Override
	public Object swap(int iSrcStartIndex, int iSrcEndIndex,int iDestStartIndex, int iDestEndIndex,Object oSwapObj) { return null; }

	@Override
	public E getData() { return null; }

	@Override
	public long getDatum2L(int iIndex) { return 0; }

	@Override
	public long getDatum2L(int iIndex, boolean bUnsorted) { return 0; }
	
	@Override
	public long getDatum2LAbs(int iPhysicalIndex) { return 0; }

	@Override
	public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) { return 0; }

	@Override
	public void setDatum2L(int iIndex, long lVal) {  }

	@Override
	public double getDatum2D(int iIndex) { return 0; }
	
	@Override
	public double getDatum2DAbs(int iPhysicalIdx) { return 0; }

	@Override
	public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted) { return 0; }

	@Override
	public void setDatum2D(int index, double dVal) { }

	@Override
	public float getDatum2F(int iIdx) { return 0; }
	
	@Override
	public float getDatum2FAbs(int iPhysicalIdx) { return 0; }

	@Override
	public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted) { return 0; }
	
	@Override
	public void setDatum2F(int iIdx, float fVal) { }

	@Override
	public int getDatum2I(int iIdx) { return 0; }

	@Override
	public int getDatum2I(int iIdx,boolean bUnsorted) { return 0; }

	@Override
	public int getDatum2IAbs(int iPhysicalIndex) { return 0; }

	@Override
	public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted) { return 0; }

	@Override
	public void setDatum2I(int iIndex, int iVal) { }

	@Override
	public short getDatum2S(int iIdx) { return 0; }

	@Override
	public short getDatum2S(int iIdx,boolean bUnsorted) { return 0; }

	@Override
	public short getDatum2SAbs(int iPhysicalIdx) { return 0; }

	@Override
	public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted) { return 0; }

	@Override
	public void setDatum2S(int iIdx, short bVal) { }

	@Override
	public byte getDatum2B(int iIdx) { return 0; }
	
	@Override
	public byte getDatum2BAbs(int iPhysicalIdx) { return 0; }

	@Override
	public void setDatum2B(int iIdx, byte bVal) { }

	@Override
	public CharSequence getDatum2C(int iIdx, int iLen) { return null;}

	@Override
	public CharSequence getDatum2C(int iIdx, int iLen, boolean bUnsorted) { return null; }

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen) { return null; }

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen, boolean bUnsorted) { return null; }
	
	@Override
	public int setDatum2C(int iIdx, CharSequence cs, int iMinLen, int iMaxLen) { return 0; }

	@Override
	public double getMax() { return m_dMax; }

	@Override
	public double getMin() { return m_dMin; }

	/**
	 * Padding unit 1 and data type 0 are fixed; nothing in this class changes them.
	 */
	@Override
	public int getPaddingUnit() { return 1; }

	@Override
	public byte getDataType() { return 0; }

}
