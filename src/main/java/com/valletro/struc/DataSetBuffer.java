/*
 * Backs a data set with a java.nio Buffer. The buffer's position and limit are kept in step with
 * the inherited offset and limit, both counted in padding units, while min and max are cached
 * locally.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.Buffer;

abstract class DataSetBuffer<B extends Buffer> extends AbstractDataSet<B> {
	
	protected B m_bf;
	
	protected double m_dMax;
	protected double m_dMin;
	
	DataSetBuffer(B buffer,int iLeadingOffset,int iOffset, int iPadding,int iPaddingGroupSize, int iLimit, int iCapacity,double dMax,double dMin,IArrayPool<B> oPool) { 
		super(iOffset,iLeadingOffset,iPadding,iPaddingGroupSize ,iLimit,iCapacity, buffer,null,oPool);
		m_bf=buffer;
		m_dMax=dMax;
		m_dMin=dMin;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void beforeConstructor(Object param){m_bf=(B)param;}

	@Override
	public B getData() {	return m_bf;	}
	
	/* (non-Javadoc)
	 * @see com.valletro.struc.AbstractDataSet#setOffset(int)
	 */
	@Override
	public void setOffset(final int iOffset) {
		// Super is updated first so getOffsetInPU returns the new offset. Buffer.position throws
		// IllegalArgumentException past the buffer's limit, so raise the limit before moving the
		// offset beyond it.
		super.setOffset(iOffset);
		m_bf.position(super.getOffsetInPU());
	}
	
	@Override
	public void reset() { super.reset(); }
	
	/* (non-Javadoc)
	 * @see com.valletro.struc.AbstractDataSet#setLimit(int)
	 */
	@Override
	public void setLimit(final int iLimit) {
		super.setLimit(iLimit);
		m_bf.limit(super.getLimitInPU());
	}
	
	@Override
	public double getMax() { return m_dMax; }

	/**
	 * Super is notified only when the value changes.
	 */
	@Override
	public void setMax(double dMax) { if (m_dMax!=dMax) super.setMax(m_dMax=dMax); }

	@Override
	public double getMin() { return m_dMin; }

	@Override
	public void setMin(double dMin) { if (m_dMin!=dMin) super.setMin(m_dMin=dMin); }

	@Override
	protected void clearDataImpl() {
		m_bf=null; 
	}

}
