/*
 * Byte buffer data set with four-byte slots, the padding unit being Integer.BYTES and the data
 * type 2. Ints use the inherited accessors, while float and double values are stored as four-byte
 * floats in the same slot, so a double passes through float precision. determineSize reports one
 * datum for any byte length, and deriveImpl builds another instance of this class.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.ByteBuffer;

class DataSetByteBufferInt extends DataSetByteBuffer
{
	DataSetByteBufferInt(ByteBuffer bbf, int iLeadingOffset, int iOffset, int iPadding, int iPaddingGroupSize, int iLimit, int iMax, int iMin, IArrayPool<ByteBuffer> oPool)
	{
		// The int max and min are widened to double for the base constructor.
		super(bbf, iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, Integer.BYTES, iLimit, iMax, iMin, oPool);
	}

	DataSetByteBufferInt(int iLeadingOffset, int iPadding, int iPaddingGroupSize, int iCapacity, IArrayPool<ByteBuffer> oPool)
	{
		super(iLeadingOffset, iPadding, iPaddingGroupSize, Integer.BYTES, iCapacity, oPool);
	}

	@Override
	public byte getDataType()
	{
		return 2;
	}
	
	// ##### GETTER FROM IDataSet #####

	@Override
	public float getDatum2F(int iIdx)
	{
		return m_bf.getFloat(super.mapToGetIndex(iIdx));
	}

	@Override
	public void setDatum2F(int iIdx, float dVal)
	{
		m_bf.putFloat(super.mapToSetIndex(iIdx), dVal);
	}

	@Override
	public double getDatum2D(int iIdx)
	{
		// Widened from a four-byte float, so only float precision survives a double round trip.
		return (double)m_bf.getFloat(super.mapToGetIndex(iIdx));
	}

	@Override
	public void setDatum2D(int iIdx, double dVal)
	{
		m_bf.putFloat(super.mapToSetIndex(iIdx), (float)dVal);
	}

	@Override
	public final int determineSize(int iLenInB)
	{
		return 1;
	}
	
	@Override
	public IDataSet<ByteBuffer> deriveImpl(int iOffset, int iLimit, int iCapacity)
	{
		IDataSet<ByteBuffer> dsDerive = new DataSetByteBufferInt(super.getLeadingOffset(), super.getPadding(), super.getPaddingGroupSize(), iCapacity, super.getPool());
		dsDerive.setOffset(iOffset);
		dsDerive.setLimit(iLimit);
		return dsDerive;
	}
	
	@Override
	public int getPaddingUnit()
	{
		return Integer.BYTES;
	}
}
