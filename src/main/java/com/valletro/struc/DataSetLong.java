/*
 * Keeps a data set's values in a long array whose reference is held directly, so the caller's
 * array and this set see each other's writes. Typed accessors turn a logical index into an array
 * slot through the superclass's mapToGetIndex or mapToSetIndex, while the Abs accessors index the
 * array directly. Values change type with plain Java casts on the way in and out. sizeChanged
 * moves content into a new array from createCompatibleDataInPU, and shiftImpl and swapImpl move
 * ranges inside the current array. Character-sequence operations are handed to DataSetUtilities.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

/**
 * This is a {@link IDataSet} implementation for long array.<br>
 *
 */
final class DataSetLong extends AbstractDataSet<long[]> {
    /** Long data */
    private long[] m_alData;

    /** Maximum limitation */
    private long m_lMax;

    /** Minimum limitation */
    private long m_lMin;

    /**
     * This is the constructor which instantiate object with given data. For
     * performance consideration, the array object <code>alData</code>, whose
     * reference is assigned to internal data, would not be duplicate.
     *
     * @param alData          Long Array as the leading data.
     * @param iOffset         The index offset of input data.
     * @param iPadding        The padding level for extending capacity.
     * @param iLimit          The index limitation for data.
     * @param lMax            Declare the maximum value of long data.
     * @param lMin            Declare the minimum value of long data.
     * @param oPool           The {@link IArrayPool} which contains object created
     *                        or returned by sharing group.
     */
    protected DataSetLong(long[] alData, int iOffset, int iPadding, int iLimit,
            long lMax, long lMin, IArrayPool<long[]> oPool) {
        // The capacity given to the superclass comes from the whole array length with a group size
        // of 1; iOffset and iLimit play no part in it.
        super(iOffset, iPadding, iLimit,
                DataSetUtilities.convertToCapacityInPGPU(0, alData.length, iPadding, 1, 1), oPool);
        m_alData = alData;
        // The bounds are only reported back by getMax and getMin; no setter in this class checks
        // stored values against them.
        m_lMax = lMax;
        m_lMin = lMin;
    }

    /**
     * Handle internal data width size change.
     *
     * @param iSizeInPU
     *            The new size in PU
     * @param bCapMode
     *            Mode for handling content such as moving or unchanged.
     *
     */
    @Override
    public void sizeChanged(int iSizeInPU, byte bCapMode) {
        // The copy below reads from m_alData, so m_alData must not be reassigned until the switch
        // has run.
        long[] alNew = super.createCompatibleDataInPU(iSizeInPU);

        // Modes 0 and 2 keep the front of the data and cut the tail: with an old length of 8 and a
        // new length of 5, slots 0..4 survive. Mode 1 aligns the old data to the end: with old
        // length 4 and new length 10, it lands in slots 6..9. If mode 1 gets a shorter new array,
        // the destination index is negative and arraycopy throws IndexOutOfBoundsException. Any
        // other mode copies nothing, so the old content is dropped.
        switch (bCapMode) {
        case 0:
        case 2:
            System.arraycopy(m_alData, 0, alNew, 0, Math.min(m_alData.length, alNew.length));
            break;
        case 1:
            System.arraycopy(m_alData, 0, alNew, alNew.length - m_alData.length, m_alData.length);
            break;
        default:
            break;
        }

        m_alData = alNew;
    }

    @Override
    public long getDatum2L(int iIdx) {
        return m_alData[super.mapToGetIndex(iIdx)];
    }

    @Override
    public long getDatum2L(int iIdx, boolean bUnsorted) {
        return m_alData[super.mapToGetIndex(iIdx, bUnsorted)];
    }

    @Override
    public void setDatum2L(int iIdx, long lVal) {
        m_alData[super.mapToSetIndex(iIdx)] = lVal;
    }

    @Override
    public double getDatum2D(int iIndex) {
        // Widening long to double loses exactness for magnitudes above 2^53.
        return m_alData[super.mapToGetIndex(iIndex)];
    }

    @Override
    public void setDatum2D(int iIndex, double dVal) {
        // The cast truncates toward zero, so -2.7 is stored as -2. NaN becomes 0, and values
        // outside the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        m_alData[super.mapToSetIndex(iIndex)] = (long) dVal;
    }

    @Override
    public float getDatum2F(int iIdx) {
        // Widening long to float loses exactness for magnitudes above 2^24.
        return m_alData[super.mapToGetIndex(iIdx)];
    }

    @Override
    public void setDatum2F(int iIdx, float fVal) {
        m_alData[super.mapToSetIndex(iIdx)] = (long) fVal;
    }

    @Override
    public int getDatum2I(int iIdx) {
        // Narrowing keeps the low 32 bits, so a stored 4294967297 (2^32 + 1) reads as 1.
        return (int) m_alData[super.mapToGetIndex(iIdx)];
    }

    @Override
    public int getDatum2I(int iIdx, boolean bUnsorted) {
        return (int) getDatum2L(iIdx, bUnsorted);
    }

    @Override
    public void setDatum2I(int iIdx, int iVal) {
        m_alData[super.mapToSetIndex(iIdx)] = iVal;
    }

    @Override
    public short getDatum2S(int iIdx) {
        // The cast keeps the low 16 bits, so a stored 65537 reads as 1.
        return (short) getDatum2L(iIdx);
    }

    @Override
    public short getDatum2S(int iIdx, boolean bUnsorted) {
        return (short) getDatum2L(iIdx, bUnsorted);
    }

    @Override
    public void setDatum2S(int iIdx, short sVal) {
        // A short converts to double exactly, so routing through setDatum2D stores the same value
        // and maps the index once.
        setDatum2D(iIdx, sVal);
    }

    @Override
    public byte getDatum2B(int iIdx) {
        // The byte cast keeps the low 8 bits of the stored long, as getDatum2BAbs does.
        return (byte) getDatum2L(iIdx);
    }

    @Override
    public void setDatum2B(int iIdx, byte bVal) {
        setDatum2D(iIdx, bVal);
    }

    /**
     * Long data has no character form. Each CharSequence operation calls the DataSetUtilities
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
    public final int addDatum2C(CharSequence cs, int iMinLen, int iMaxLen) {
        DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
        return -1;
    }

    @Override
    public final int setDatum2C(int iIdx, CharSequence cs, int iMinLen, int iMaxLen) {
        DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
        return -1;
    }

    /**
     * The Abs readers skip index mapping, and the bUnsorted variants ignore the flag, so
     * iPhysicalIdx must be a real slot of m_alData.
     */
    @Override
    public long getDatum2LAbs(int iPhysicalIdx) {
        // Real array index
        return m_alData[iPhysicalIdx];
    }

    @Override
    public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) {
        // Real array index
        return m_alData[iPhysicalIdx];
    }

    @Override
    public double getDatum2DAbs(int iPhysicalIdx) {
        // Real array index
        return m_alData[iPhysicalIdx];
    }

    @Override
    public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted) {
        return getDatum2LAbs(iPhysicalIdx, bUnsorted);
    }

    @Override
    public float getDatum2FAbs(int iPhysicalIdx) {
        // Real array index
        return m_alData[iPhysicalIdx];
    }

    @Override
    public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted) {
        return getDatum2LAbs(iPhysicalIdx, bUnsorted);
    }

    @Override
    public int getDatum2IAbs(int iPhysicalIdx) {
        // Real array index
        return (int) m_alData[iPhysicalIdx];
    }

    @Override
    public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted) {
        return (int) getDatum2LAbs(iPhysicalIdx, bUnsorted);
    }

    @Override
    public short getDatum2SAbs(int iPhysicalIdx) {
        return (short) getDatum2LAbs(iPhysicalIdx);
    }

    @Override
    public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted) {
        return (short) getDatum2LAbs(iPhysicalIdx, bUnsorted);
    }

    @Override
    public byte getDatum2BAbs(int iPhysicalIdx) {
        // Real array index
        return (byte) m_alData[iPhysicalIdx];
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
    protected int shiftImpl(final int iShiftStartInPGPU, final int iShiftEndInPGPU, final int iAmountInPDU) {
        // For a negative amount the source starts |amount| past the start and the destination is
        // the start. For a positive amount the source is the start and the destination is start +
        // amount. The end index is inclusive on the side that moves outward. For example, with
        // start 2, end 9 and amount 3, slots 2..6 are copied to 5..9. With amount -3, slots 5..9
        // are copied to 2..6. System.arraycopy copies overlapping ranges as if through a temporary
        // copy.
        final int iSrcStart = iShiftStartInPGPU - (iAmountInPDU < 0 ? iAmountInPDU : 0);
        final int iDestStart = iShiftStartInPGPU + (iAmountInPDU > 0 ? iAmountInPDU : 0);

        System.arraycopy(m_alData, iSrcStart > 0 ? iSrcStart : 0,
                m_alData, iDestStart > 0 ? iDestStart : 0,
                iShiftEndInPGPU - (iAmountInPDU > 0 ? iDestStart : iSrcStart) + 1);

        return 1;
    }

    @Override
    final Object swapImpl(final int iSrcStartIndexInPGPU, final int iSrcEndIndexInPGPU,
            final int iDestStartIndexInPGPU, final int iDestEndIndexInPGPU,
            final int iSrcStartIndexInPU, final int iSrcEndIndexInPU,
            final int iDestStartIndexInPU, final int iDestEndIndexInPU,
            final int iLen, Object oSwapObj) {
        // A one-element swap uses a local temporary and allocates no array.
        if (iLen == 1) {
            // Single item swap
            final long lTemp = m_alData[iSrcStartIndexInPU];
            m_alData[iSrcStartIndexInPU] = m_alData[iDestStartIndexInPU];
            m_alData[iDestStartIndexInPU] = lTemp;
        } else {
            long[] aTempData = getOrCreateTemporaryData(iLen, oSwapObj);

            // Source goes to the temporary first, then the destination overwrites the source, then
            // the temporary fills the destination. Without the first step the source values would
            // be lost.
            System.arraycopy(m_alData, iSrcStartIndexInPU, aTempData, 0, iLen);
            System.arraycopy(m_alData, iDestStartIndexInPU, m_alData, iSrcStartIndexInPU, iLen);
            System.arraycopy(aTempData, 0, m_alData, iDestStartIndexInPU, iLen);

            // The temporary array is returned so the caller can pass it back in and avoid
            // allocating on the next swap. A single-element swap returns the incoming object
            // unchanged.
            oSwapObj = aTempData;
        }
        return oSwapObj;
    }

    // Reuses the given swap array if it is large enough
    final long[] getOrCreateTemporaryData(final int iLen, Object oSwapObj) {
        // A held array is reused only when it is a long[] at least iLen long. For example, a held
        // long[4] with iLen 6 yields a new long[6], and swapImpl returns that new array in place
        // of the old one.
        final long[] aTempData = oSwapObj instanceof long[] && ((long[]) oSwapObj).length >= iLen ?
                (long[]) oSwapObj : new long[iLen];
        return aTempData;
    }

    @Override
    protected long[] createOrphanData(int iSizeInPU) {
        // The array is allocated fresh, zero-filled and not taken from the pool.
        return new long[iSizeInPU];
    }

    @Override
    public IDataSet<long[]> deriveImpl(int iOffset, int iLimit, int iCapacity) {
        // The derived set gets a new array sized by createCompatibleDataInPGPU and keeps this
        // set's padding and pool. Its bounds reset to the full long range instead of copying
        // m_lMax and m_lMin.
        return new DataSetLong(
                super.createCompatibleDataInPGPU(iCapacity),
                iOffset,
                super.getPadding(),
                iLimit,
                Long.MAX_VALUE,
                Long.MIN_VALUE,
                super.getPool());
    }

    @Override
    public long[] getData() {
        // The live array is returned, so writes made through it bypass the logical-to-physical
        // index mapping.
        return m_alData;
    }

    @Override
    public double getMax() {
        return m_lMax;
    }

    @Override
    public double getMin() {
        return m_lMin;
    }

    @Override
    public byte getDataType() {
        return 6;
    }

    @Override
    public int getPaddingUnit() {
        return 1;
    }

    @Override
    protected void clearDataImpl() {
        // After this, every accessor that reads m_alData throws NullPointerException until an
        // array is assigned again.
        m_alData = null;
    }
}
