/*
 * Stores a data set in a java.nio ByteBuffer held in the inherited field m_bf, reading and writing
 * typed values at byte positions that the base class computes from view indices, padding and the
 * leading offset. The typed getters and setters go through mapToGetIndex or mapToSetIndex, while
 * the ...Abs getters read m_bf at a raw physical index. Swap, shift and resize work on raw bytes
 * of m_bf; sizeChanged swaps in a new buffer after releasing the old one through the base class.
 * Subclasses in this package fix wider slot sizes and reinterpret some accessors for them.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

class DataSetByteBuffer extends DataSetBuffer<ByteBuffer>
{
	/**
	 * Bytes per char, 2 because Character.BYTES is 2 and Byte.BYTES is 1; used to turn char counts
	 * into byte counts and byte positions into char positions.
	 */
	private static final int CHAR2BYTEUNIT = Character.BYTES / Byte.BYTES;

	protected DataSetByteBuffer(ByteBuffer bbf, int iLeadingOffset, int iOffset, int iPadding, int iPaddingGroupSize, int iPaddingUnit, int iLimit, double dMax, double dMin, IArrayPool<ByteBuffer> oPool)
	{
		// The buffer is duplicated so position, limit and mark changes made here do not move the
		// caller's buffer, while the content stays shared. The capacity given to the base is the
		// byte capacity converted with the padding settings by convertToCapacityInPGPU.
		super(bbf.duplicate(), iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit, DataSetUtilities.convertToCapacityInPGPU(iLeadingOffset, bbf.capacity(), iPadding, iPaddingGroupSize, iPaddingUnit), dMax, dMin, oPool);
	}

	protected DataSetByteBuffer(int iLeadingOffset, int iPadding, int iPaddingGroupSize, int iPaddingUnit, int iCapacity, IArrayPool<ByteBuffer> oPool)
	{
		// Allocates a heap buffer whose byte size convertToCapacityInPU derives from the requested
		// capacity and padding, starting at offset 0 with limit LAST_DATUM.
		super(ByteBuffer.allocate(DataSetUtilities.convertToCapacityInPU(iCapacity, iPadding, iPaddingGroupSize, iPaddingUnit)), iLeadingOffset, 0, iPadding, iPaddingGroupSize, IDataSet.LAST_DATUM, iCapacity, Double.MAX_VALUE, Double.MIN_VALUE, oPool);
	}

	@Override
	public byte getDataType()
	{
		// Type 0 is the value getDatum2C and setDatum2C test to count each char as two view
		// positions.
		return 0;
	}
	
	// ##### GETTER FROM IDataSet<ByteBuffer> #####

	@Override
	public long getDatum2L(int iIdx)
	{
		// Reads eight bytes from the mapped byte position in the buffer's byte order; the other
		// typed getters work the same way with their own widths.
		return m_bf.getLong(super.mapToGetIndex(iIdx));
	}

	@Override
	public long getDatum2L(int iIdx, boolean bUnsorted)
	{
		return m_bf.getLong(super.mapToGetIndex(iIdx, bUnsorted));
	}
	
	@Override
	public void setDatum2L(int iIdx, long lVal)
	{
		int iPhysicalIdx = super.mapToSetIndex(iIdx);
		m_bf.putLong(iPhysicalIdx, lVal);
	}

	@Override
	public double getDatum2D(int iIdx)
	{
		return m_bf.getDouble(super.mapToGetIndex(iIdx));
	}

	@Override
	public void setDatum2D(int iIdx, double dVal)
	{
		int iPhysicalIdx = super.mapToSetIndex(iIdx);
		m_bf.putDouble(iPhysicalIdx, dVal);
	}

	@Override
	public float getDatum2F(int iIdx)
	{
		return m_bf.getFloat(super.mapToGetIndex(iIdx));
	}

	@Override
	public void setDatum2F(int iIdx, float fVal)
	{
		int iPhysicalIdx = super.mapToSetIndex(iIdx);
		m_bf.putFloat(iPhysicalIdx, fVal);
	}

	@Override
	public int getDatum2I(int iIdx)
	{
		return m_bf.getInt(super.mapToGetIndex(iIdx));
	}

	@Override
	public int getDatum2I(int iIdx, boolean bUnsorted)
	{
		return m_bf.getInt(super.mapToGetIndex(iIdx, bUnsorted));
	}
	
	@Override
	public void setDatum2I(int iIdx, int iVal)
	{
		m_bf.putInt(super.mapToSetIndex(iIdx), iVal);
	}

	@Override
	public short getDatum2S(int iIdx)
	{
		return m_bf.getShort(super.mapToGetIndex(iIdx));
	}

	@Override
	public short getDatum2S(int iIdx, boolean bUnsorted)
	{
		return m_bf.getShort(super.mapToGetIndex(iIdx, bUnsorted));
	}
	
	@Override
	public void setDatum2S(int iIdx, short bVal)
	{
		m_bf.putShort(super.mapToSetIndex(iIdx), bVal);
	}

	@Override
	public byte getDatum2B(int iIdx)
	{
		return m_bf.get(super.mapToGetIndex(iIdx));
	}

	@Override
	public void setDatum2B(int iIdx, byte bVal)
	{
		m_bf.put(super.mapToSetIndex(iIdx), bVal);
	}

	@Override
	public CharSequence getDatum2C(int iIdx, int iLen)
	{
		return getDatum2C(iIdx, iLen, false);
	}

	@Override
	public CharSequence getDatum2C(int iIdx, int iLen, boolean bUnsorted)
	{
		// Returns an empty string when the whole range does not fit, a live CharBuffer view on the
		// fast path, or a copied StringBuilder otherwise.
		if (iLen < 0)
			DataSetUtilities.throwIllegalArgumentException(this, "Unable to #getDatum2C for iMaxLen < 0");

		final byte bDataType = getDataType();

		// Length in view positions: for type 0 each char spans two, so iLen 5 gives 10; other
		// types keep 5.
		int iLenInPDU = iLen;
		if (bDataType == 0)
		{
			iLenInPDU *= 2;
		}
		
		// Length in bytes, always two per char, so iLen 5 gives 10.
		int iLenInB = iLen * CHAR2BYTEUNIT;

		final int iViewIdx = iIdx;
		
		CharSequence sequence;
		if (iViewIdx + iLenInPDU <= getLength())
		{
			final int iStartIdx = super.mapToGetIndex(iViewIdx, bUnsorted);
			// Use a char view of the buffer when the start is char aligned, the data is character
			// and the index mapping is linear; otherwise collect the characters one by one
			if (DataSetUtilities.isEven(iStartIdx) && (getDataType() == 0) && (getIndexResolver() == IIndexResolver.LINEAR_INDEX_RESOLVER || getIndexResolver() == IIndexResolver.NO_PADDING_GROUP_INDEX_RESOLVER))
			{
				// The duplicate is moved to position 0 so char index equals byte index / 2; the
				// byte order is set again because a duplicate starts big-endian.
				final CharBuffer buffer = ((ByteBuffer) ((Buffer) m_bf.duplicate()).position(0)).order(m_bf.order()).asCharBuffer();
				sequence = buffer;
				// Example: start byte 20 and iLen 5 give chars 10 up to 15. The returned view
				// shares the buffer's content, so later writes show through it.
				final int iStartPIdx = iStartIdx / CHAR2BYTEUNIT;
				final int iEndPIdx = (iStartIdx + iLenInB) / CHAR2BYTEUNIT;
				buffer.position(iStartPIdx).limit(iEndPIdx);
			}
			else
			{
				int iViewIncrement;
				if (getDataType() == 0)
					iViewIncrement = 2;
				else
					iViewIncrement = 1;

				final StringBuilder oSb = new StringBuilder(iLen);
				for (int i = 0; i < iLenInPDU; i += iViewIncrement)
				{
					// Each char is read at its own mapped position, so padding gaps between data
					// are skipped.
					oSb.append(m_bf.getChar(super.mapToGetIndex(iIdx + i, bUnsorted)));
				}
				return oSb;
			}
		}
		else
		{
			sequence = "";
		}
		return sequence;
	}
	
	@Override
	public int setDatum2C(int iIdx, CharSequence cs, int iMinLen, int iMaxLen)
	{
		if (iMaxLen < 0)
			DataSetUtilities.throwIllegalArgumentException(this, "Unable to #addDatum2C for iMaxLen < 0");

		// A null or empty sequence writes nothing and returns iIdx unchanged.
		if ((cs == null) || (cs.length() == 0))
			return iIdx;
		
		final byte bDataType = getDataType();

		// Clamped to at least iMinLen and the sequence length, then capped at iMaxLen; e.g. "ab"
		// with min 4 and max 10 gives 4, doubled to 8 for type 0.
		int iLenInPDU = Math.min(Math.max(iMinLen, cs.length()), iMaxLen);
		if (bDataType == 0)
		{
			iLenInPDU *= 2;
		}
		
		final int iOffset = getOffset();
		final int iLimit = getLimit();
		final int iPaddingLastIdx = iOffset + iLenInPDU;
		// The room check uses getOffset(), not iIdx, against getLimit(); when it fails nothing is
		// written and iIdx comes back unchanged.
		if (iPaddingLastIdx <= iLimit)
		{
			int iViewIncrement;
			if (bDataType == 0)
				iViewIncrement = 2;
			else
				iViewIncrement = 1;

			final int iCSLen = cs.length();
			// Characters beyond the sequence are filled with '\0' up to the padded length
			for (int i = 0, j = 0; i < iLenInPDU; i += iViewIncrement, j++)
			{
				m_bf.putChar(super.mapToSetIndex(iIdx + i), j < iCSLen ? cs.charAt(j) : '\0');
			}
			// Returns the index just past the written span so a caller can chain writes.
			iIdx += iLenInPDU;
		}
		return iIdx;
	}

	@Override
	public long getDatum2LAbs(int iPhysicalIdx)
	{
		// Reads the physical byte index directly with no mapping; in this and the other ...Abs
		// getters the bUnsorted flag has no effect.
		return m_bf.getLong(iPhysicalIdx);
	}

	@Override
	public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted)
	{
		return m_bf.getLong(iPhysicalIdx);
	}

	@Override
	public double getDatum2DAbs(int iPhysicalIdx)
	{
		return m_bf.getDouble(iPhysicalIdx);
	}

	@Override
	public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted)
	{
		return m_bf.getDouble(iPhysicalIdx);
	}

	@Override
	public float getDatum2FAbs(int iPhysicalIdx)
	{
		return m_bf.getFloat(iPhysicalIdx);
	}
	
	@Override
	public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted)
	{
		return m_bf.getFloat(iPhysicalIdx);
	}

	@Override
	public int getDatum2IAbs(int iPhysicalIdx)
	{
		return m_bf.getInt(iPhysicalIdx);
	}
	
	@Override
	public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted)
	{
		return m_bf.getInt(iPhysicalIdx);
	}

	@Override
	public short getDatum2SAbs(int iPhysicalIdx)
	{
		return m_bf.getShort(iPhysicalIdx);
	}

	@Override
	public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted)
	{
		return m_bf.getShort(iPhysicalIdx);
	}

	@Override
	public byte getDatum2BAbs(int iPhysicalIdx)
	{
		return m_bf.get(iPhysicalIdx);
	}

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen)
	{
		// Maps the physical index back to a view index so the char read reuses getDatum2C's range
		// check and stepping.
		return getDatum2C(super.mapPhysicalToViewIndex(iPhysicalIdx), iLen);
	}

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen, boolean bUnsorted)
	{
		return getDatum2C(super.mapPhysicalToViewIndex(iPhysicalIdx), iLen, bUnsorted);
	}
	
	@Override
	public int getPaddingUnit()
	{
		// Padding unit is fixed to 1 byte as any data can be regarded as a byte stream
		return Byte.BYTES;
	}

	@Override
	public int determineSize(int iLenInB)
	{
		// Size in data equals the byte length here, since each datum is one byte.
		return iLenInB;
	}
	
	// ##### METHODS INHERITED FROM DataSetBuffer #####

	@Override
	final Object swapImpl(int iSrcStartIndexInPGPU, int iSrcEndIndexInPGPU, int iDestStartIndexInPGPU, int iDestEndIndexInPGPU, int iSrcStartIndexInPU, int iSrcEndIndexInPU, int iDestStartIndexInPU, int iDestEndIndexInPU, int iLen, Object oSwapObj)
	{
		// Physical index / absolute index
		if (iLen == 1)
		{
			// A single position is swapped through one temporary byte.
			byte dTemp = m_bf.get(iSrcStartIndexInPU);
			m_bf.put(iSrcStartIndexInPU, m_bf.get(iDestStartIndexInPU));
			m_bf.put(iDestStartIndexInPU, dTemp);
		}
		else
		{
			// Longer ranges are copied out into two arrays first, so the writes below use the
			// original bytes of both ranges.
			final byte[][] aTempData = getOrCreateTemporaryData(iLen, oSwapObj);
			// mark and reset restore m_bf's position, which the bulk get and put calls advance.
			m_bf.mark();
			m_bf.position(iSrcStartIndexInPU);
			m_bf.get(aTempData[0], 0, iLen);
			m_bf.position(iDestStartIndexInPU);
			m_bf.get(aTempData[1], 0, iLen);
			m_bf.position(iSrcStartIndexInPU);
			m_bf.put(aTempData[1], 0, iLen);
			m_bf.position(iDestStartIndexInPU);
			m_bf.put(aTempData[0], 0, iLen);
			m_bf.reset();
			// The arrays are returned so the caller can pass them into the next swap and avoid new
			// allocations.
			oSwapObj = aTempData;
		}
		return oSwapObj;
	}
	
	final byte[][] getOrCreateTemporaryData(int iLen, Object oSwapObj)
	{
		byte[][] aTempData;
		// Reuses the passed object only if it is a byte[][] with at least two rows, each holding
		// at least iLen bytes.
		if (oSwapObj instanceof byte[][] && (aTempData = (byte[][])oSwapObj).length >= 2 && aTempData[0].length >= iLen && aTempData[1].length >= iLen)
		{		
			return aTempData;
		}
		else
		{
			return new byte[][] { new byte[iLen], new byte[iLen] };
		}
	}

	@Override
	protected final int shiftImpl(int iShiftStartInPGPU, int iShiftEndInPGPU, int iAmountInPDU)
	{
		final ByteBuffer bbf = m_bf;
		if ( bbf.hasArray())
		{
			// Optimize: Use System.arraycopy
			final byte[] abData = bbf.array();
			// System.arraycopy handles overlapping source and target ranges correctly.
			System.arraycopy(abData, iShiftStartInPGPU, abData, iShiftStartInPGPU + iAmountInPDU, iShiftEndInPGPU - iShiftStartInPGPU);
		}
		else
		{
			// Without a backing array, a negative shift copies from the start upward and a
			// positive shift from the end downward, so no byte is overwritten before it moves;
			// e.g. shifting [0,4) by +2 copies byte 3 to 5 first.
			if (iAmountInPDU < 0)
			{
				for (int i = iShiftStartInPGPU; i < iShiftEndInPGPU; i++)
				{
					bbf.put(i + iAmountInPDU, bbf.get(i));
				}
			}
			else
			{
				for (int i = iShiftEndInPGPU - 1; i >= iShiftStartInPGPU; i--)
				{
					bbf.put(i + iAmountInPDU, bbf.get(i));
				}
			}
		}
		// Always returns -1.
		return -1;
	}
	
	@Override
	public void sizeChanged(int iSizeInPU, byte bCapMode)
	{
		final ByteBuffer bbf = createCompatibleDataInPU(iSizeInPU);
		switch (bCapMode)
		{
			// Modes 0 and 2 copy the old content to the start of the new buffer; put also advances
			// m_bf's position, and rewind returns the new buffer to 0.
			case 0:
			case 2:
				bbf.put(m_bf);
				bbf.rewind();
				break;
			case 1:
				// Mode 1 places the old content at the end: new capacity 100 and old limit 60 put
				// it at bytes 40 to 99; reset restores the position held before the copy.
				bbf.mark();
				bbf.position(bbf.capacity() - m_bf.limit()); // Do not use capacity because limit might differ to capacity
				bbf.put(m_bf);
				bbf.reset();
				break;
			// Any other mode leaves the new buffer without the old content.
			default:
				break;
		}
		// The old data is released before m_bf is replaced with the new buffer.
		super.releaseData();
		m_bf = bbf;
	}
	
	@Override
	protected ByteBuffer createOrphanData(int iSizeInPU)
	{
		return ByteBuffer.allocate(iSizeInPU);
	}

	@Override
	public IDataSet<ByteBuffer> deriveImpl(int iOffset, int iLimit, int iCapacity)
	{
		// Creates a fresh, empty data set with the same leading offset and padding and a padding
		// unit of 1, then applies the given offset and limit; no content is copied.
		IDataSet<ByteBuffer> dsDerive = new DataSetByteBuffer(super.getLeadingOffset(), super.getPadding(), super.getPaddingGroupSize(), 1, iCapacity, super.getPool());
		dsDerive.setOffset(iOffset);
		dsDerive.setLimit(iLimit);
		return dsDerive;
	}
}
