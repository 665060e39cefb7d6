/*
 * Stores a data set of doubles in a java.nio DoubleBuffer and converts every other numeric type to
 * and from double by casting. Logical indexes go through the superclass mapping (mapToGetIndex,
 * mapToSetIndex), while the Abs getters read the buffer at the given physical index as is. Every
 * character-sequence method calls the DataSetUtilities exception helper. swapImpl, shiftImpl and
 * sizeChanged move elements inside the buffer or into a new one. The scratch arrays from a block
 * swap are returned so the caller can pass them into the next swap.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.Buffer;
import java.nio.DoubleBuffer;

final class DataSetDoubleBuffer extends DataSetBuffer<DoubleBuffer> {

	protected DataSetDoubleBuffer(final DoubleBuffer dbf, final int iLeadingOffset, final int iOffset, 
			final int iPadding, final int iPaddingGroupSize, final int iLimit, final double dMax, 
			final double dMin, final IArrayPool<DoubleBuffer> oPool) {
		// A duplicate shares the caller's content but has its own position, limit and mark, so the
		// bulk operations below leave the caller's view unchanged. The capacity given to the
		// superclass is computed from the whole buffer capacity with the padding settings and a
		// padding unit of 1, which matches getPaddingUnit.
		super(dbf.duplicate(), 0, iOffset, iPadding, iPaddingGroupSize, iLimit,
				DataSetUtilities.convertToCapacityInPGPU(0, dbf.capacity(), iPadding, iPaddingGroupSize, 1),
				dMax, dMin, oPool);
	}

	@Override
	public final long getDatum2L(final int iIdx) {
		// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and
		// values outside the long range saturate at Long.MIN_VALUE or Long.MAX_VALUE.
		return (long) getDatum2D(iIdx);
	}
	
	@Override
	public long getDatum2L(int iIdx, boolean bUnsorted) {
		return (long) getDatum2D(iIdx, bUnsorted);
	}
	
	@Override
	public void setDatum2L(int iIdx, long lVal) {
		// The long is widened to double, so values above 2^53 in magnitude can lose low-order
		// bits.
		setDatum2D(iIdx, lVal);
	}
	
	@Override
	public double getDatum2D(final int iIdx) {
		// The superclass turns the logical index into a physical one, and the absolute get leaves
		// the buffer position unchanged.
		return m_bf.get(super.mapToGetIndex(iIdx));
	}

	public double getDatum2D(int iIdx, boolean bUnsorted) {
		return m_bf.get(super.mapToGetIndex(iIdx, bUnsorted));
	}
	
	@Override
	public void setDatum2D(int iIdx, double dVal) {
		m_bf.put(super.mapToSetIndex(iIdx), dVal);
	}
	
	@Override
	public float getDatum2F(final int iIdx) {
		return (float) getDatum2D(iIdx);
	}
	
	@Override
	public void setDatum2F(int iIdx, float fVal) {
		setDatum2D(iIdx, fVal);
	}
	
	@Override
	public int getDatum2I(final int iIdx) {
		return (int) getDatum2D(iIdx);
	}
	
	@Override
	public int getDatum2I(int iIdx, boolean bUnsorted) {
		return (int) getDatum2D(iIdx, bUnsorted);
	}
	
	@Override
	public void setDatum2I(int iIdx, int iVal) {
		setDatum2D(iIdx, iVal);
	}

	@Override
	public short getDatum2S(int iIdx) {
		// A double narrows to short through int, so out-of-range values wrap: 70000.0 becomes the
		// int 70000, and 70000 - 65536 gives 4464.
		return (short) getDatum2D(iIdx);
	}
	
	@Override
	public short getDatum2S(int iIdx, boolean bUnsorted) {
		return (short) getDatum2D(iIdx, bUnsorted);
	}

	@Override
	public void setDatum2S(int iIdx, short bVal) {
		setDatum2D(iIdx, bVal);
	}
	
	@Override
	public byte getDatum2B(int iIdx) {
		return (byte) getDatum2D(iIdx);
	}
	
	@Override
	public void setDatum2B(int iIdx, byte bVal) {
		setDatum2D(iIdx, bVal);
	}
	
	@Override
	public CharSequence getDatum2C(int iIdx, int iLen) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}
	
	@Override
	public CharSequence getDatum2C(int iIdx, int iLen, boolean bUnsorted) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}
	
	@Override
	public final int addDatum2C(CharSequence cs, int iMinLen, int iMaxLen) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return -1;
	}

	@Override
	public final int setDatum2C(int iIdx, CharSequence cs, int iMinLen, int iMaxLen) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return -1;
	}
	
	@Override
	public long getDatum2LAbs(final int iPhysicalIdx) {
		return (long) getDatum2DAbs(iPhysicalIdx);
	}
	
	@Override
	public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) {
		return (long) getDatum2DAbs(iPhysicalIdx, bUnsorted);
	}
	
	@Override
	public double getDatum2DAbs(final int iPhysicalIdx) {
		// No index mapping is applied here. The bUnsorted overload below also ignores its flag.
		return m_bf.get(iPhysicalIdx);
	}
	
	@Override
	public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted) {
		return m_bf.get(iPhysicalIdx);
	}
	
	@Override
	public float getDatum2FAbs(final int iPhysicalIdx) {
		return (float) getDatum2DAbs(iPhysicalIdx);
	}
	
	@Override
	public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted) {
		return (float) getDatum2DAbs(iPhysicalIdx, bUnsorted);
	}
	
	@Override
	public int getDatum2IAbs(final int iPhysicalIndex) {
		return (int) getDatum2DAbs(iPhysicalIndex);
	}
	
	@Override
	public int getDatum2IAbs(int iPhysicalIndex, boolean bUnsorted) {
		return (int) getDatum2DAbs(iPhysicalIndex, bUnsorted);
	}
	
	@Override
	public short getDatum2SAbs(int iPhysicalIndex) {
		return (short) getDatum2DAbs(iPhysicalIndex);
	}
	
	@Override
	public short getDatum2SAbs(int iPhysicalIndex, boolean bUnsorted) {
		return (short) getDatum2DAbs(iPhysicalIndex, bUnsorted);
	}
	
	@Override
	public byte getDatum2BAbs(int iPhysicalIndex) {
		return (byte) getDatum2DAbs(iPhysicalIndex);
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
	final Object swapImpl(final int iSrcStartIndexInPGPU, final int iSrcEndIndexInPGPU,
			final int iDestStartIndexInPGPU, final int iDestEndIndexInPGPU, final int iSrcStartIndexInPU,
			final int iSrcEndIndexInPU, final int iDestStartIndexInPU, final int iDestEndIndexInPU, final int iLen,
			Object oSwapObj) {
		// Only the PU indexes are used. A single element goes through a local variable, so no
		// scratch arrays are needed.
		if (iLen == 1) {
			// Swap a single element
			final double dTemp = m_bf.get(iSrcStartIndexInPU);
			m_bf.put(iSrcStartIndexInPU, m_bf.get(iDestStartIndexInPU));
			m_bf.put(iDestStartIndexInPU, dTemp);
		} else {
			final double[][] aTempData = getOrCreateTemporaryData(iLen, oSwapObj);
			// Swap a block of elements through temporary arrays
			// Remember the current position before the bulk operations
			((Buffer) m_bf).mark();
			// To get the data in the first group
			((Buffer) m_bf).position(iSrcStartIndexInPU);
			// Both blocks are copied out before either is written back, so each put writes the
			// original values of the other block.
			m_bf.get(aTempData[0], 0, iLen);
			// To get the data in the second group
			((Buffer) m_bf).position(iDestStartIndexInPU);
			m_bf.get(aTempData[1], 0, iLen);
			// To put the data in the second group into the first group
			((Buffer) m_bf).position(iSrcStartIndexInPU);
			m_bf.put(aTempData[1], 0, iLen);
			// To put the data in the first group into the second group
			((Buffer) m_bf).position(iDestStartIndexInPU);
			m_bf.put(aTempData[0], 0, iLen);
			// Restore the remembered position
			((Buffer) m_bf).reset();
			// Returning the arrays lets the caller hand them back as oSwapObj on the next call and
			// avoid a new allocation.
			oSwapObj = aTempData;
		}
		return oSwapObj;
	}
	
	final double[][] getOrCreateTemporaryData(final int iLen, Object oSwapObj) {
		double[][] aTempData;
		if (oSwapObj instanceof double[][]) {
			aTempData = (double[][]) oSwapObj;
			// An array is reused only if both rows hold at least iLen values. For example, rows of
			// 8 serve iLen 5, but iLen 10 replaces them with new rows of exactly 10.
			if (aTempData.length >= 2 && aTempData[0].length >= iLen && aTempData[1].length >= iLen)
				return aTempData;
		}
		aTempData = new double[][] { new double[iLen], new double[iLen] };
		return aTempData;
	}

	@Override
	protected int shiftImpl(final int iShiftStartInPGPU, final int iShiftEndInPGPU, final int iAmountInPDU) {
		final DoubleBuffer dbf = m_bf;
		// The loop direction keeps overlapping ranges from overwriting elements that are not yet
		// read. Shifting [0,3) by +1 descends, writing 3←2, 2←1, 1←0. Ascending would copy element
		// 0 into every slot. Both branches return -1.
		if (iAmountInPDU < 0) {
			// Iterate upward
			for (int i = iShiftStartInPGPU; i < iShiftEndInPGPU; ++i) {
				dbf.put(i + iAmountInPDU, dbf.get(i));
			}
			return -1;
		} else {
			// Iterate downward
			for (int i = iShiftEndInPGPU - 1; i >= iShiftStartInPGPU; --i) {
				dbf.put(i + iAmountInPDU, dbf.get(i));
			}
			return -1;
		}
	}

	@Override
	public void sizeChanged(final int iSizeInPU, final byte bCapMode) {
		// The relative put copies m_bf from its position to its limit and advances m_bf's
		// position. Modes 0 and 2 place the data at the start of the new buffer. Mode 1
		// right-aligns it: with capacity 10 and old limit 6, writing starts at 4. Any other mode
		// copies nothing.
		final DoubleBuffer dbf = super.createCompatibleDataInPU(iSizeInPU);
		switch (bCapMode) {
		case 0:
		case 2:
			dbf.put(m_bf);
			((Buffer) dbf).position(0);
			break;
		case 1:
			((Buffer) dbf).mark();
			((Buffer) dbf).position(dbf.capacity() - m_bf.limit());
			dbf.put(m_bf);
			((Buffer) dbf).reset();
			break;
		}
		// releaseData runs while m_bf still refers to the old buffer, before the field is switched
		// to the new one.
		super.releaseData();
		m_bf = dbf;
	}
	
	@Override
	protected DoubleBuffer createOrphanData(final int iSizeInPU) {
		// A plain heap buffer is allocated here, without the pool.
		return DoubleBuffer.allocate(iSizeInPU);
	}

	@Override
	public IDataSet<DoubleBuffer> deriveImpl(final int iOffset, final int iLimit, final int iCapacity) {
		// The derived set gets a new buffer sized by the superclass for iCapacity and carries over
		// the padding settings and pool, with a leading offset of 0.
		return new DataSetDoubleBuffer(super.createCompatibleDataInPGPU(iCapacity), 0, iOffset, super.getPadding(), 
				super.getPaddingGroupSize(), iLimit, Double.MAX_VALUE, Double.MIN_VALUE, super.getPool());
	}

	@Override
	public int getPaddingUnit() {
		return 1;
	}

	@Override
	public byte getDataType() {
		return 3;
	}

}
