/*
 * Presents another data set through the AbstractDataSet interface. Typed reads and writes by
 * logical index are remapped by the inherited mapToGetIndex/mapToSetIndex and then forwarded to
 * the reference set. Physical-index reads, shifts, swaps, derivation, data, type and padding unit
 * go straight to the reference unchanged. The reference's offset, limit, capacity, padding group
 * size and min/max are copied once at construction; afterwards only capacity is resynced, in
 * ensureCapacity.
 */
package com.valletro.struc;

public class DataSetAdaptor<E> extends AbstractDataSet<E> {

	/**
	 * Set only in beforeConstructor and nulled in clearDataImpl; once it is null, every forwarding
	 * method below dereferences null.
	 */
	protected IDataSet<E> m_dsReference;
	/**
	 * Local copies of the bounds; setMin and setMax also hand each value to super, so both places
	 * hold the same number.
	 */
	private double m_dMax;
	private double m_dMin;

	public DataSetAdaptor(IDataSet<E> dsReference) {
		// The adaptor's own offset starts at 0 with padding 1, and the reference's offset goes in
		// the slot DataSetBuffer fills with its leading offset. The reference set itself is passed
		// to super as the parameter object.
		super(0, dsReference.getOffset(), 1, dsReference.getPaddingGroupSize(), dsReference.getLimit(), 
				dsReference.getCapacity(), dsReference, null, null);
		
		// Min and max are seeded from the reference once; later changes to the reference's bounds
		// are not followed here.
		this.setMax(dsReference.getMax());
		this.setMin(dsReference.getMin());
	}
	
	/**
	 * Unchecked cast: a parameter that is not an IDataSet fails here with ClassCastException.
	 */
	@Override
	protected void beforeConstructor(Object oParam) {	m_dsReference=(IDataSet<E>)oParam; }

	@Override
	public int leftShift(int iAmount) { return m_dsReference.leftShift(iAmount); }

	@Override
	public int rightShift(int iAmount) { return m_dsReference.rightShift(iAmount); }
	
	/**
	 * Moves nothing and returns -1; leftShift and rightShift above hand the whole shift to the
	 * reference rather than reaching this hook.
	 */
	@Override
	protected int shiftImpl(int iShiftStart, int iShiftEnd, int iAmount) { return -1; }
	
	@Override
	public void ensureCapacity(int iSize, byte bCapMode) { 
		// The reference is grown first; its capacity is then copied into the inherited
		// m_iCapacity, so the adaptor reports whatever capacity the reference ended up with.
		m_dsReference.ensureCapacity(iSize, bCapMode); 
		m_iCapacity = m_dsReference.getCapacity(); 
	}

	/**
	 * Owns no storage: all elements live in the reference, so no orphan data is created and size
	 * changes are ignored.
	 */
	@Override
	protected E createOrphanData(int iSizeInPU) {return null; }
	
	@Override
	protected void sizeChanged(int iSize, byte bCapMode) { }
	
	//----------- methods delegation to the reference ----------------
	
	@Override
	@SuppressWarnings("unchecked")
	public IDataSet<E> duplicate(){
		// The cast needs super.duplicate() to return a DataSetAdaptor; any other type throws
		// ClassCastException.
		return (DataSetAdaptor<E>)super.duplicate();
	}
	
	@Override
	public IDataSet<E> deriveImpl(int iOffset, int iLimit, int iCapacity) { return m_dsReference.derive(iOffset, iLimit, iCapacity); }

	@Override
	public long getDatum2L(int iIdx) { return m_dsReference.getDatum2L(super.mapToGetIndex(iIdx)); }
	
	@Override
	public long getDatum2L(int iIdx, boolean bUnsorted) { return m_dsReference.getDatum2L(super.mapToGetIndex(iIdx, bUnsorted)); }

	@Override
	public void setDatum2L(int iIdx, long lVal) { m_dsReference.setDatum2L(super.mapToSetIndex(iIdx), lVal); }

	@Override
	public double getDatum2D(int iIdx) { return m_dsReference.getDatum2D(super.mapToGetIndex(iIdx)); }

	@Override
	public void setDatum2D(int iIdx, double dVal) { m_dsReference.setDatum2D(super.mapToSetIndex(iIdx), dVal); }

	@Override
	public float getDatum2F(int iIdx) { return m_dsReference.getDatum2F(super.mapToGetIndex(iIdx)); }

	@Override
	public void setDatum2F(int iIdx, float fVal) { m_dsReference.setDatum2F(super.mapToSetIndex(iIdx), fVal); }

	@Override
	public int getDatum2I(int iIdx) { return m_dsReference.getDatum2I(super.mapToGetIndex(iIdx)); }

	@Override
	public int getDatum2I(int iIdx, boolean bUnsorted) { return m_dsReference.getDatum2I(super.mapToGetIndex(iIdx, bUnsorted)); }

	@Override
	public void setDatum2I(int iIdx, int iVal) { m_dsReference.setDatum2I(super.mapToSetIndex(iIdx), iVal); }

	@Override
	public byte getDatum2B(int iIdx) { return m_dsReference.getDatum2B(super.mapToGetIndex(iIdx)); }

	@Override
	public void setDatum2B(int iIdx, byte bVal) { m_dsReference.setDatum2B(super.mapToSetIndex(iIdx), bVal); }

	@Override
	public short getDatum2S(int iIdx) { return m_dsReference.getDatum2S(super.mapToGetIndex(iIdx)); }

	@Override
	public short getDatum2S(int iIdx, boolean bUnsorted) { return m_dsReference.getDatum2S(super.mapToGetIndex(iIdx, bUnsorted)); }

	@Override
	public void setDatum2S(int iIdx, short bVal) { m_dsReference.setDatum2S(super.mapToSetIndex(iIdx), bVal); }

	@Override
	public CharSequence getDatum2C(int iIdx, int iLen) { return m_dsReference.getDatum2C(super.mapToGetIndex(iIdx), iLen); }

	@Override
	public CharSequence getDatum2C(int iIndex, int iLen, boolean bUnsorted) { return m_dsReference.getDatum2C(super.mapToGetIndex(iIndex, bUnsorted), iLen); }

	@Override
	public int setDatum2C(int iIdx, CharSequence cs, int iMinLen,int iMaxLen) { return m_dsReference.setDatum2C(super.mapToSetIndex(iIdx), cs, iMinLen, iMaxLen); }
	
	@Override
	public long getDatum2LAbs(int iPhysicalIdx) { return m_dsReference.getDatum2LAbs(iPhysicalIdx); }

	@Override
	public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) { return m_dsReference.getDatum2LAbs(iPhysicalIdx, bUnsorted); }
	
	@Override
	public double getDatum2DAbs(int iPhysicalIdx) { return m_dsReference.getDatum2DAbs(iPhysicalIdx); }

	@Override
	public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted) { return m_dsReference.getDatum2DAbs(iPhysicalIdx, bUnsorted); }

	@Override
	public float getDatum2FAbs(int iPhysicalIdx) { return m_dsReference.getDatum2FAbs(iPhysicalIdx); }
	
	@Override
	public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted) { return m_dsReference.getDatum2FAbs(iPhysicalIdx, bUnsorted); }
	
	@Override
	public int getDatum2IAbs(int iPhysicalIdx) { return m_dsReference.getDatum2IAbs(iPhysicalIdx); }
	
	@Override
	@Deprecated
	public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted) { return m_dsReference.getDatum2IAbs(iPhysicalIdx, bUnsorted); }
	
	@Override
	public short getDatum2SAbs(int iPhysicalIdx) { return m_dsReference.getDatum2SAbs(iPhysicalIdx); }
	
	@Override
	@Deprecated
	public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted) { return m_dsReference.getDatum2SAbs(iPhysicalIdx, bUnsorted); }
	
	@Override
	public byte getDatum2BAbs(int iPhysicalIdx) { return m_dsReference.getDatum2BAbs(iPhysicalIdx); }

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIndex, int iLen) { return m_dsReference.getDatum2CAbs(iPhysicalIndex, iLen); }

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen, boolean bUnsorted) { return m_dsReference.getDatum2CAbs(iPhysicalIdx, iLen, bUnsorted); }

	@Override
	public Object swap(int iSrcStartIndex,int iSrcEndIndex,int iDestStartIndex,int iDestEndIndex, Object oSwapObj) {
		return m_dsReference.swap(iSrcStartIndex, iSrcEndIndex, iDestStartIndex, iDestEndIndex, null);
	}

	
	//---------- min/max values derive from reference --------------
	@Override
	public double getMin() { return m_dMin; }

	@Override
	public void setMin(double dMin) { super.setMin(dMin); m_dMin=dMin; }

	@Override
	public void setMax(double dMax) { super.setMax(dMax); m_dMax=dMax; }

	@Override
	public double getMax() { return m_dMax; }

	@Override
	protected void clearDataImpl() {
		if (m_dsReference!=null) {
			m_dsReference.deleteObserver(this);
			m_dsReference=null; 
		}
	}
	
	//----------- immutable -------------
		
	@Override
	public final int getPaddingUnit() {return m_dsReference.getPaddingUnit();}

	@Override
	public final byte getDataType() {return m_dsReference.getDataType();}

	public IDataSet<?> getReferenceSet() { return m_dsReference; } 
	
	@Override
	public final E getData() { return m_dsReference.getData(); }


}
