/*
 * Byte buffer data set whose every datum takes an eight-byte slot, the padding unit being
 * Double.BYTES and the data type 3. The inherited long and double accessors use all eight bytes,
 * while the float and int accessors here use bytes 4 to 7, so a value written through one of them
 * is read back through either of them from the same half. determineSize reports one datum for any
 * byte length, and deriveImpl builds another instance of this class.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.ByteBuffer;

class DataSetByteBufferDouble extends DataSetByteBuffer
{
	DataSetByteBufferDouble(ByteBuffer bbf, int iLeadingOffset, int iOffset, int iPadding, int iPaddingGroupSize, int iLimit, double dMax, double dMin, IArrayPool<ByteBuffer> oPool)
	{
		super(bbf, iOffset, iLeadingOffset, iPadding, iPaddingGroupSize, Double.BYTES, iLimit, dMax, dMin, oPool);
	}

	DataSetByteBufferDouble(int iLeadingOffset, int iPadding, int iPaddingGroupSize, int iCapacity, IArrayPool<ByteBuffer> oPool)
	{
		super(iLeadingOffset, iPadding, iPaddingGroupSize, Double.BYTES, iCapacity, oPool);
	}

	@Override
	public byte getDataType()
	{
		return 3;
	}
	
	// ##### GETTER FROM IDataSet #####

	@Override
	public float getDatum2F(int iIdx)
	{
		// Reads the same latter four bytes that setDatum2F writes.
		return m_bf.getFloat(super.mapToGetIndex(iIdx) + 4);
	}

	@Override
	public void setDatum2F(int iIndex, float fVal)
	{
		// Uses the latter 4 bytes of the 8-byte slot
		m_bf.putFloat(super.mapToSetIndex(iIndex) + 4, fVal);
	}

	@Override
	public int getDatum2I(int iIdx)
	{
		// Reads the same latter four bytes that setDatum2I writes.
		return m_bf.getInt(super.mapToGetIndex(iIdx) + 4);
	}

	@Override
	public void setDatum2I(int iIndex, int iVal)
	{
		// Uses the latter 4 bytes of the 8-byte slot
		m_bf.putInt(super.mapToSetIndex(iIndex) + 4, iVal);
	}

	@Override
	public final int determineSize(int iLenInB)
	{
		return 1;
	}
	
	@Override
	public IDataSet<ByteBuffer> deriveImpl(int iOffset, int iLimit, int iCapacity)
	{
		IDataSet<ByteBuffer> dsDerive = new DataSetByteBufferDouble(super.getLeadingOffset(), super.getPadding(), super.getPaddingGroupSize(), iCapacity, super.getPool());
		dsDerive.setOffset(iOffset);
		dsDerive.setLimit(iLimit);
		return dsDerive;
	}
	
	@Override
	public int getPaddingUnit()
	{
		return Double.BYTES;
	}
}
