/*
 * Keeps a data set's values in a ShortBuffer and routes every typed accessor through getDatum2S
 * and setDatum2S, or through getDatum2SAbs for physical indexes. Setters narrow their input to
 * short with Java casts, and getters widen the short result. Element access uses absolute get and
 * put, which leave the buffer position alone. The exception is the multi-element swap, which uses
 * relative bulk transfers wrapped in mark and reset. sizeChanged fills a new buffer from
 * createCompatibleDataInPU and releases the old data before switching m_bf to it.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.ShortBuffer;

final class DataSetShortBuffer extends DataSetBuffer<ShortBuffer> {
    /**
     * duplicate() shares the content of sbf but gives this set its own position, limit and mark,
     * so the position changes in swapImpl and sizeChanged stay local to this set. Capacity is
     * derived from sbf.capacity() and the padding group size.
     */
    protected DataSetShortBuffer(final ShortBuffer sbf, final int iLeadingOffset, final int iOffset, final int iPadding,
            final int iPaddingGroupSize, final int iLimit, final double dMax, final double dMin,
            final IArrayPool<ShortBuffer> oPool) {
        // it is shared buffer for different data sets
        super(sbf.duplicate(), iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit,
                DataSetUtilities.convertToCapacityInPGPU(0, sbf.capacity(), iPadding, iPaddingGroupSize, 1), dMax, dMin,
                oPool);
    }

    @Override
    public long getDatum2L(final int iIdx) {
        return getDatum2S(iIdx);
    }

    @Override
    public long getDatum2L(final int iIdx, boolean bUnsorted) {
        return getDatum2S(iIdx, bUnsorted);
    }

    @Override
    public void setDatum2L(final int iIdx, final long lVal) {
        // The cast keeps the low 16 bits, so 70000 is stored as 4464.
        setDatum2S(iIdx, (short) lVal);
    }

    @Override
    public double getDatum2D(final int iIdx) {
        return getDatum2S(iIdx);
    }

    @Override
    public void setDatum2D(final int iIdx, final double dVal) {
        // Java narrows a double to int first and then to short. So 70000.9 becomes 70000 and then
        // 4464, and 1e10 clamps to Integer.MAX_VALUE, whose low 16 bits give -1.
        setDatum2S(iIdx, (short) dVal);
    }

    @Override
    public float getDatum2F(final int iIdx) {
        return getDatum2S(iIdx);
    }

    @Override
    public void setDatum2F(final int iIdx, final float fVal) {
        setDatum2S(iIdx, (short) fVal);
    }

    @Override
    public int getDatum2I(final int iIdx) {
        return getDatum2S(iIdx);
    }

    @Override
    public int getDatum2I(final int iIdx, boolean bUnsorted) {
        return getDatum2S(iIdx, bUnsorted);
    }

    @Override
    public void setDatum2I(final int iIdx, final int iVal) {
        setDatum2S(iIdx, (short) iVal);
    }

    @Override
    public short getDatum2S(final int iIdx) {
        // The read is absolute at the mapped index, so it does not move the buffer position.
        return m_bf.get(super.mapToGetIndex(iIdx));
    }

    @Override
    public short getDatum2S(final int iIdx, boolean bUnsorted) {
        return m_bf.get(super.mapToGetIndex(iIdx, bUnsorted));
    }

    @Override
    public void setDatum2S(final int iIdx, final short sVal) {
        m_bf.put(super.mapToSetIndex(iIdx), sVal);
    }

    @Override
    public byte getDatum2B(final int iIdx) {
        // The cast keeps the low 8 bits, so 300 reads as 44.
        return (byte) getDatum2S(iIdx);
    }

    @Override
    public void setDatum2B(final int iIdx, final byte bVal) {
        setDatum2S(iIdx, bVal);
    }

    /**
     * Short data has no character form. Each CharSequence operation calls the DataSetUtilities
     * helper and then returns null or -1.
     */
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
    public int addDatum2C(CharSequence cs, int iMinLen, int iMaxLen) {
        DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
        return -1;
    }

    @Override
    public int setDatum2C(int iIdx, CharSequence cs, int iMinLen, int iMaxLen) {
        DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
        return -1;
    }

    @Override
    public long getDatum2LAbs(int iPhysicalIdx) {
        // Each Abs reader ends in getDatum2SAbs, which reads the physical index without mapping
        // and ignores bUnsorted.
        return getDatum2SAbs(iPhysicalIdx);
    }

    @Override
    public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) {
        return getDatum2SAbs(iPhysicalIdx, bUnsorted);
    }

    @Override
    public double getDatum2DAbs(int iPhysicalIdx) {
        return getDatum2SAbs(iPhysicalIdx);
    }

    @Override
    public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted) {
        return getDatum2SAbs(iPhysicalIdx, bUnsorted);
    }

    @Override
    public float getDatum2FAbs(int iPhysicalIdx) {
        return getDatum2SAbs(iPhysicalIdx);
    }

    @Override
    public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted) {
        return getDatum2SAbs(iPhysicalIdx, bUnsorted);
    }

    @Override
    public int getDatum2IAbs(int iPhysicalIdx) {
        return getDatum2SAbs(iPhysicalIdx);
    }

    @Override
    public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted) {
        return getDatum2SAbs(iPhysicalIdx, bUnsorted);
    }

    @Override
    public short getDatum2SAbs(int iPhysicalIdx) {
        return m_bf.get(iPhysicalIdx);
    }

    @Override
    public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted) {
        return m_bf.get(iPhysicalIdx);
    }

    @Override
    public byte getDatum2BAbs(int iPhysicalIdx) {
        // The short is read through getDatum2IAbs and then narrowed to its low 8 bits.
        return (byte) getDatum2IAbs(iPhysicalIdx);
    }

    @Override
    public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen) {
        DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
        return null;
    }

    @Override
    public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen, boolean bUnsorted) {
        DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
        return null;
    }

    @Override
    final Object swapImpl(final int iSrcStartIndexInPGPU, final int iSrcEndIndexInPGPU,
            final int iDestStartIndexInPGPU, final int iDestEndIndexInPGPU,
            final int iSrcStartIndexInPU, final int iSrcEndIndexInPU,
            final int iDestStartIndexInPU, final int iDestEndIndexInPU,
            final int iLen, Object oSwapObj) {
        // A one-element swap uses absolute get and put, leaving the position untouched.
        if (iLen == 1) {
            // Single item swap
            final short bTemp = m_bf.get(iSrcStartIndexInPU);
            m_bf.put(iSrcStartIndexInPU, m_bf.get(iDestStartIndexInPU));
            m_bf.put(iDestStartIndexInPU, bTemp);
        } else {
            final short[][] aTempData = getOrCreateTemporaryData(iLen, oSwapObj);

            // The bulk get and put calls below are relative and advance the position. mark and
            // reset put the position back where it was before the swap.
            m_bf.mark();

            m_bf.position(iSrcStartIndexInPU);
            // Both ranges are read into the temporaries before either range is written, so neither
            // read sees values from the swap itself.
            m_bf.get(aTempData[0], 0, iLen);

            m_bf.position(iDestStartIndexInPU);
            m_bf.get(aTempData[1], 0, iLen);

            m_bf.position(iSrcStartIndexInPU);
            m_bf.put(aTempData[1], 0, iLen);

            m_bf.position(iDestStartIndexInPU);
            m_bf.put(aTempData[0], 0, iLen);

            m_bf.reset();

            // The pair of arrays is returned so the next swap can reuse it.
            oSwapObj = aTempData;
        }
        return oSwapObj;
    }

    // Reuses the given swap arrays if they are large enough
    final short[][] getOrCreateTemporaryData(final int iLen, Object oSwapObj) {
        short[][] aTempData;
        if (oSwapObj instanceof short[][]) {
            aTempData = (short[][]) oSwapObj;
            // The pair is reused only when both rows hold at least iLen. With rows of length 4 and
            // 8 and iLen 6, a new pair is made.
            if (aTempData.length >= 2 && aTempData[0].length >= iLen && aTempData[1].length >= iLen) {
                return aTempData;
            }
        }
        aTempData = new short[][]{new short[iLen], new short[iLen]};
        return aTempData;
    }

    @Override
    protected final int shiftImpl(final int iShiftStartInPGPU, final int iShiftEndInPGPU, final int iAmountInPDU) {
        final ShortBuffer sbf = m_bf;
        // The end index is exclusive here. A negative amount moves [start, end) down, and
        // ascending order reads each slot before it is overwritten: start 5, end 8, amount -2
        // copies 5→3, 6→4, 7→5.
        if (iAmountInPDU < 0) {
            // 0 .. iAmountInPDU(negative).. [shift start .. shift end .. len]
            for (int i = iShiftStartInPGPU; i < iShiftEndInPGPU; ++i) {
                sbf.put(i + iAmountInPDU, sbf.get(i));
            }
            return -1;
        }

        // [shift start .. shift end .. dest end[
        for (int i = iShiftEndInPGPU - 1; i >= iShiftStartInPGPU; --i) {
            sbf.put(i + iAmountInPDU, sbf.get(i));
        }
        return -1;
    }

    @Override
    public void sizeChanged(int iSize, byte bCapMode) {
        ShortBuffer sbf = super.createCompatibleDataInPU(iSize);
        switch (bCapMode) {
        case 0:
        case 2:
            // put(m_bf) copies from m_bf's position to its limit and throws
            // BufferOverflowException if the new buffer is too small. rewind then returns the new
            // buffer to position 0.
            sbf.put(m_bf);
            sbf.rewind();
            break;
        case 1:
            sbf.mark();
            // The data is aligned to the end of the new buffer: with an old limit of 4 and a new
            // capacity of 10, it lands in slots 6..9.
            sbf.position(sbf.capacity() - m_bf.limit());
            sbf.put(m_bf);
            sbf.reset();
            break;
        default:
            break;
        }

        // here is last step to switch to new underlying buffer
        super.releaseData();
        m_bf = sbf;
    }

    @Override
    protected ShortBuffer createOrphanData(int iSizeInPU) {
        // The buffer is a heap buffer, zero-filled and not taken from the pool.
        return ShortBuffer.allocate(iSizeInPU);
    }

    @Override
    public IDataSet<ShortBuffer> deriveImpl(int iOffset, int iLimit, int iCapacity) {
        // The derived set gets a new buffer and keeps the leading offset, padding and group size,
        // with bounds reset to the full short range.
        return new DataSetShortBuffer(
                super.createCompatibleDataInPGPU(iCapacity),
                super.getLeadingOffset(),
                iOffset,
                super.getPadding(),
                super.getPaddingGroupSize(),
                iLimit,
                Short.MAX_VALUE,
                Short.MIN_VALUE,
                getPool());
    }

    @Override
    public int getPaddingUnit() {
        return 1;
    }

    @Override
    public byte getDataType() {
        return 4;
    }
}
