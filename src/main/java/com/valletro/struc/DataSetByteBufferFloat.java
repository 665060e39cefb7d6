/*
 * Byte buffer data set with four-byte slots, the padding unit being Float.BYTES and the data type
 * 2. Double values are stored as floats and widened on read, and the int accessors read and write
 * the same four bytes, so an int read of a stored float yields its raw bit pattern. determineSize
 * counts slots needed for a byte length, and deriveImpl builds another instance of this class.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.ByteBuffer;

class DataSetByteBufferFloat extends DataSetByteBuffer
{
	DataSetByteBufferFloat(ByteBuffer bbf, int iLeadingOffset, int iOffset, int iPadding, int iPaddingGroupSize, int iLimit, double dMax, double dMin, IArrayPool<ByteBuffer> oPool)
	{
		super(bbf, iOffset, iLeadingOffset, iPadding, iPaddingGroupSize, Float.BYTES, iLimit, dMax, dMin, oPool);
	}

	DataSetByteBufferFloat(int iLeadingOffset, int iPadding, int iPaddingGroupSize, int iCapacity, IArrayPool<ByteBuffer> oPool)
	{
		super(iLeadingOffset, iPadding, iPaddingGroupSize, Float.BYTES, iCapacity, oPool);
	}

	@Override
	public byte getDataType()
	{
		return 2;
	}

	// ##### GETTER FROM IDataSet #####

	@Override
	public double getDatum2D(int iIdx)
	{
		return m_bf.getFloat(super.mapToGetIndex(iIdx));
	}

	@Override
	public void setDatum2D(int iIndex, double dVal)
	{
		final int iPhysicalIndex = super.mapToSetIndex(iIndex);
		// The cast narrows to float, so e.g. 0.1 is stored as the nearest float and reads back as
		// 0.10000000149011612.
		m_bf.putFloat(iPhysicalIndex, (float)dVal);
	}

	@Override
	public int getDatum2I(int iIdx)
	{
		return m_bf.getInt(super.mapToGetIndex(iIdx));
	}

	@Override
	public void setDatum2I(int iIndex, int iVal)
	{
		final int iPhysicalIndex = super.mapToSetIndex(iIndex);
		m_bf.putInt(iPhysicalIndex, iVal);
	}

	@Override
	public final int determineSize(int iLenInB)
	{
		// Slots needed for a byte length, rounded up and at least one: 10 bytes gives 3, 0 bytes
		// gives 1.
		return (int)Math.max(1, Math.ceil(iLenInB/4.0));
	}
	
	@Override
	public IDataSet<ByteBuffer> deriveImpl(int iOffset, int iLimit, int iCapacity)
	{
		IDataSet<ByteBuffer> dsDerive = new DataSetByteBufferFloat(super.getLeadingOffset(), super.getPadding(), super.getPaddingGroupSize(), iCapacity, super.getPool());
		dsDerive.setOffset(iOffset);
		dsDerive.setLimit(iLimit);
		return dsDerive;
	}
	
	@Override
	public int getPaddingUnit()
	{
		return Float.BYTES;
	}
}
