/*
 * A data set of doubles held in one primitive array, implementing AbstractDataSet's storage hooks:
 * resizing with a copy, shifting and swapping ranges, deriving a new set, and dropping the array.
 * Logical reads and writes translate the index with the superclass's mapToGetIndex and
 * mapToSetIndex. The Abs variants index the array directly. Other numeric types are converted to
 * and from double by casts, and character-sequence access is rejected. Each value occupies one
 * array slot, as getPaddingUnit returns 1.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

final class DataSetDouble extends AbstractDataSet<double[]> {

	/**
	 * The backing storage, indexed in physical units. sizeChanged replaces it and clearDataImpl
	 * sets it to null.
	 */
	private double[] m_adData;
	private double m_dMax;
	private double m_dMin;
	
	
	DataSetDouble(double[] adData, int iOffset,int iPadding, int iLimit, double dMax, double dMin,IArrayPool<double[]> oPool) {
		// The capacity handed to super is derived from the supplied array's length and the
		// padding, so the array given by the caller fixes the initial capacity.
		super(iOffset,iPadding,iLimit,DataSetUtilities.convertToCapacityInPGPU(0, adData.length, iPadding,1,1),oPool);
		this.m_adData=adData;
		this.m_dMax=dMax;
		this.m_dMin=dMin;
	}
	
	@Override
	public void sizeChanged(final int iSizeInPU,final byte bCapMode) {
		double[] adNew = super.createCompatibleDataInPU(iSizeInPU);
		
		// Modes 0 and 2 copy from the start and keep only the overlapping prefix. Mode 1
		// right-aligns the old data: with an old length of 4 and a new length of 10 it fills
		// indices 6 to 9, so the new array must be at least as long as the old one. Any other mode
		// copies nothing.
		switch(bCapMode){
		case 0:
		case 2:
			System.arraycopy(m_adData, 0, adNew, 0, Math.min(m_adData.length, adNew.length));
			break;
		case 1:
			System.arraycopy(m_adData, 0, 
					adNew, adNew.length-m_adData.length, 
					m_adData.length);	
			break;
		}
		// release the prevous array as it is already replaced with the new array
		releaseData();
		m_adData = adNew;
	}
	
	@Override
	protected double[] createOrphanData(int iSizeInPU) {
		// A fresh array of exactly the requested PU length, with every element 0.0.
		return new double[iSizeInPU];
	}
	
	@Override
	public IDataSet<double[]> deriveImpl(int iOffset, int iLimit, int iCapacity) {
		// The derived set reuses this set's padding and pool over a new compatible array. Its
		// bounds start at Double.MAX_VALUE and Double.MIN_VALUE; Double.MIN_VALUE is the smallest
		// positive double, not the most negative one.
		return new DataSetDouble(super.createCompatibleDataInPGPU(iCapacity), iOffset,super.getPadding(),iLimit, Double.MAX_VALUE,Double.MIN_VALUE, super.getPool());
	}


	@Override
	public long getDatum2L(final int iIdx) {
		// The cast truncates toward zero (2.9 becomes 2 and -2.9 becomes -2), and NaN becomes 0.
		return (long) m_adData[super.mapToGetIndex(iIdx)];
	}

	@Override
	public long getDatum2L(final int iIdx,final boolean bUnsorted) {
		return (long)getDatum2D(iIdx,bUnsorted);
	}

	@Override
	public void setDatum2L(final int iIdx, final long lVal) {
		// The long is widened to double, so magnitudes above 2^53 can lose their low bits.
		m_adData[super.mapToSetIndex(iIdx)]=lVal;
	}

	@Override
	public double getDatum2D(final int iIdx) {
		return m_adData[super.mapToGetIndex(iIdx)];
	}

	public double getDatum2D(final int iIdx,final boolean bUnsorted) {
		return m_adData[super.mapToGetIndex(iIdx,bUnsorted)];
	}
	
	@Override
	public void setDatum2D(final int iIdx, final double dVal){
		m_adData[super.mapToSetIndex(iIdx)]=dVal;	
	};

	
	@Override
	public float getDatum2F(final int iIdx) {
		return (float) getDatum2D(iIdx);
	}

	@Override
	public void setDatum2F(final int iIdx, final float fVal){
		setDatum2D(iIdx, fVal);
	}
	
	@Override
	public int getDatum2I(final int iIdx) {
		return (int) getDatum2D(iIdx);
	}
	
	@Override
	public int getDatum2I(final int iIdx,final boolean bUnsorted) {
		return (int)getDatum2D(iIdx,bUnsorted);
	}

	@Override
	public void setDatum2I(final int iIdx, final int iVal){
		setDatum2D(iIdx, iVal);
	}

	@Override
	public short getDatum2S(final int iIndex) {
		// The double is first narrowed to int, which saturates at the int range, and then its low
		// 16 bits are kept. For example, 70000.0 becomes the int 70000 and then the short 4464.
		return (short)(int) getDatum2D(iIndex);
	}

	@Override
	public short getDatum2S(final int iIndex, final boolean bUnsorted) {
		return (short)(int) getDatum2D(iIndex, bUnsorted);
	}

	@Override
	public void setDatum2S(final int iIndex, final short bVal){
		setDatum2D(iIndex, bVal);
	}

	@Override
	public byte getDatum2B(final int iIndex) {
		// The same two-step narrowing as for short: 300.0 becomes the int 300, whose low 8 bits
		// give 44.
		return (byte)(int) getDatum2D(iIndex);
	}
	
	@Override
	public void setDatum2B(final int iIndex, final byte bVal){
		setDatum2D(iIndex, bVal);
	}

	@Override
	public CharSequence getDatum2C(int iIndex, int iLen) {
		// Double storage has no character form, so every char-sequence read or write is rejected.
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}
	
	@Override
	public CharSequence getDatum2C(int iIndex, int iLen, boolean bUnsorted) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}

	@Override
	public int addDatum2C(CharSequence cs, int iMinLen, int iMaxLen) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return -1;
	}
	
	@Override
	public int setDatum2C(int iIndex, CharSequence cs, int iMinLen, int iMaxLen) {		
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return -1;
	}
	
	@Override
	public long getDatum2LAbs(final int iPhysicalIdx) {
		// A raw array index with no view mapping; the bUnsorted flag on the overload below is
		// ignored.
		return (long)m_adData[iPhysicalIdx];
	}
	
	@Override
	public long getDatum2LAbs(final int iPhysicalIdx, final boolean bUnsorted) {
		return (long)m_adData[iPhysicalIdx];
	}


	@Override
	public double getDatum2DAbs(final int iPhysicalIdx) {
		return m_adData[iPhysicalIdx];
	}
	

	@Override
	public double getDatum2DAbs(final int iPhysicalIdx, final boolean bUnsorted) {
		return m_adData[iPhysicalIdx];
	}

	@Override
	public float getDatum2FAbs(final int iPhysicalIdx) {
		return (float)(getDatum2DAbs(iPhysicalIdx));
	}
	
	@Override
	public float getDatum2FAbs(final int iPhysicalIdx, final boolean bUnsorted) {
		return (float)(getDatum2DAbs(iPhysicalIdx,bUnsorted));
	}
	
	@Override
	public int getDatum2IAbs(final int iPhysicalIdx){
		return (int)(getDatum2DAbs(iPhysicalIdx));
	}

	@Override
	public int getDatum2IAbs(final int iPhysicalIdx, final boolean bUnsorted){
		return (int)(getDatum2DAbs(iPhysicalIdx,bUnsorted));
	}
	
	@Override
	public short getDatum2SAbs(final int iPhysicalIdx) {
		return (short)(int)getDatum2DAbs(iPhysicalIdx);
	}

	@Override
	public short getDatum2SAbs(final int iPhysicalIdx, final boolean bUnsorted) {
		return (short)(int)getDatum2DAbs(iPhysicalIdx,bUnsorted);
	}

	@Override
	public byte getDatum2BAbs(final int iPhysicalIndex) {
		return (byte)(int)getDatum2DAbs(iPhysicalIndex);
	}

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIndex, int iLen) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}
	
	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIndex, int iLen, boolean bUnsorted) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}
	
	@Override
	protected int shiftImpl(final int iShiftStartInPGPU,final int iShiftEndInPGPU,final int iAmountInPDU) {
		// For a negative amount the source moves right by the amount; for a positive amount the
		// destination does. With start 2, end 9 and amount 3, elements 2 to 6 are copied to 5 to
		// 9. With amount -3, elements 5 to 9 are copied to 2 to 6. Overlap is handled because
		// System.arraycopy copies as if through a temporary array.
		int iSrcStart = iShiftStartInPGPU-((iAmountInPDU<0)?iAmountInPDU:0);
		int iDestStart = iShiftStartInPGPU+((iAmountInPDU > 0)?iAmountInPDU:0);
		if(iAmountInPDU > 0){
			System.arraycopy(this.m_adData, iSrcStart>0?iSrcStart:0, this.m_adData, iDestStart>0?iDestStart:0, iShiftEndInPGPU-((iAmountInPDU>0)?
					iDestStart:iSrcStart) +1);
		}else{
			System.arraycopy(this.m_adData, iSrcStart>0?iSrcStart:0, this.m_adData, iDestStart>0?iDestStart:0, iShiftEndInPGPU-((iAmountInPDU>0)?
					iDestStart:iSrcStart) +1);
		}
		// The result is always 1, whatever range was shifted.
		return 1;
	}
	
	@Override
	final Object swapImpl(final int iSrcStartIndexInPGPU, final int iSrcEndIndexInPGPU,
			final int iDestStartIndexInPGPU, final int iDestEndIndexInPGPU,
			final int iSrcStartIndexInPU, final int iSrcEndIndexInPU,
			final int iDestStartIndexInPU, final int iDestEndIndexInPU,
			final int iLen, Object oSwapObj) {
		// Only the PU indices are used here. A single element is swapped through a local variable.
		// Longer runs go through a temporary buffer, which is returned so the caller can pass it
		// back in and reuse it on the next swap.
		if(iLen ==1){
			double dTemp = m_adData[iSrcStartIndexInPU];
			m_adData[iSrcStartIndexInPU] = m_adData[iDestStartIndexInPU]; 
			m_adData[iDestStartIndexInPU] = dTemp;
		}else{ // large data, we should move the data arrays
			final double[] aTempData = getOrCreateTemporaryData(iLen, oSwapObj);
			System.arraycopy(m_adData, iSrcStartIndexInPU, aTempData, 0, iLen);
			System.arraycopy(m_adData, iDestStartIndexInPU, m_adData, iSrcStartIndexInPU, iLen);
			System.arraycopy(aTempData, 0, m_adData, iDestStartIndexInPU, iLen);
			oSwapObj = aTempData;
		}
		return oSwapObj;
	}
	
	final double[] getOrCreateTemporaryData(final int iLen, final Object oSwapObj) {
		// The passed object is reused only when it is a double array at least iLen long; otherwise
		// a new array is allocated.
		return ((oSwapObj instanceof double[]) && ((double[])oSwapObj).length >= iLen) ?
				(double[])oSwapObj:
					new double[iLen];
	};

	@Override
	protected void clearDataImpl() {
		// Once cleared, every accessor that touches the array throws NullPointerException until
		// new data is set.
		m_adData = null;
	}

	@Override
	public double[] getData() {
		return this.m_adData;
	}

	@Override
	public double getMax() {
		return this.m_dMax;
	}

	@Override
	public void setMax(final double dMax) {
		// The superclass is notified only when the value changes. Since NaN != NaN is always true,
		// setting NaN is always forwarded.
		if (this.m_dMax != dMax) {
			this.m_dMax = dMax;
			super.setMax(dMax);
		}
	}

	@Override
	public double getMin() {
		return this.m_dMin;
	}

	@Override
	public void setMin(final double dMin) {
		if (this.m_dMin != dMin) {
			this.m_dMin = dMin;
			super.setMin(dMin);
		}
	}



	@Override
	public int getPaddingUnit() {
		return 1;
	}

	@Override
	public byte getDataType() {
		// A fixed type code. DataSetCursor picks it up through dsReference.getDataType() when it
		// is built over this set.
		return 3;
	}
}
