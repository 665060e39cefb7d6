/*
 * Stores a dense float array as a data set with its own max and min, one float per padding unit.
 * Reads index the array through the superclass's index mapping, or directly for the Abs forms, and
 * other numeric types are produced by casting the float; writes convert the other way into the
 * float slot. Character sequences are rejected. Swaps, shifts and resizes work directly on the
 * array, with sizeChanged replacing it by a new buffer.
 */
package com.valletro.struc;

import com.valletro.util.GenericProvider;

final class FloatStructData extends AbstractDataSet<float[]> {
    private float[] values;
    /**
     * Held as floats; setMax and setMin narrow doubles before storing.
     */
    private float max, min;
    protected FloatStructData(float[] data, int iOffset, int iPadding, int iLimit, float maxVal, float minVal, GenericProvider<float[]> pool) {
        // Capacity is derived from the array length and padding; the constructor keeps the given
        // array reference.
        super(iOffset, iPadding, iLimit, DataSetUtil.computeCapacity(0, data.length, iPadding, 1, 1), pool);
        this.values = data;
        this.max = maxVal;
        this.min = minVal;
    }

    @Override
    public int addDatum2C(CharSequence cs, int iOffset, final int iLen) {
        DataSetUtil.rejectCharSequence(this);
        return -1;
    }

    @Override
    protected float[] createOrphanData(int iCap) {
        return new float[iCap];
    }

    @Override
    protected void clearDataImpl() {
        this.values = null;
    }

    @Override
    public ObservableDataSet<float[]> deriveImpl(int iInitOffset, int iLimit, int iCapacity) {
        // Builds a new instance over the array of iCapacity from createCompatibleDataInPGPU,
        // keeping this padding, with max and min of 0 and no pool.
        float[] copy = super.createCompatibleDataInPGPU(iCapacity);
        int iPadding = super.getPadding();
        super.getPool();
        return new FloatStructData(copy, iInitOffset, iPadding, iLimit, 0, 0, null);
    }

    @Override
    public byte getDataType() {
        // Type code 2, which StructDumper treats as float.
        return 2;
    }

    @Override
    public byte getDatum2B(int iPadIdx) {
        // Java narrows float to int and then to byte, so 300.7f becomes 300 and then 44; NaN
        // becomes 0. Int and long casts saturate at the type's bounds instead.
        return (byte)getDatum2F(iPadIdx);
    }

    @Override
    public byte getDatum2BAbs(int iIdx) {
        return (byte)getDatum2FAbs(iIdx);
    }

    @Override
    public CharSequence getDatum2C(int iIdx, int iLen) {
        DataSetUtil.rejectCharSequence(this);
        return null;
    }

    @Override
    public CharSequence getDatum2CAbs(int iIdx, int iLen) {
        DataSetUtil.rejectCharSequence(this);
        return null;
    }

    @Override
    public double getDatum2D(int iPadIdx) {
        return (double)getDatum2F(iPadIdx);
    }

    @Override
    public double getDatum2DAbs(int iIdx) {
        return (double)getDatum2FAbs(iIdx);
    }

    @Override
    public float getDatum2F(int iPadIdx) {
        // The logical index goes through mapToGetIndex; the Abs form below indexes the array as
        // given.
        return values[super.mapToGetIndex(iPadIdx)];
    }

    @Override
    public float getDatum2FAbs(int iIdx) {
        return values[iIdx];
    }

    @Override
    public int getDatum2I(int iPadIdx) {
        return (int)getDatum2F(iPadIdx);
    }

    @Override
    public int getDatum2IAbs(int iIdx) {
        return (int)getDatum2FAbs(iIdx);
    }

    @Override
    public long getDatum2L(int iPadIdx) {
        return (long)getDatum2F(iPadIdx);
    }

    @Override
    public long getDatum2LAbs(int iIdx) {
        return (long)values[iIdx];
    }

    @Override
    public short getDatum2S(int iPadIdx) {
        return (short)getDatum2F(iPadIdx);
    }

    @Override
    public short getDatum2SAbs(int iIdx) {
        return (short)getDatum2FAbs(iIdx);
    }

    @Override
    public double getMax() {
        return this.max;
    }

    @Override
    public double getMin() {
        return this.min;
    }

    @Override
    public int getPaddingUnit() {
        return 1;
    }

    @Override
    public float[] getData() {
        return values;
    }

    @Override
    final Object swapImpl(int iOffset1, int iOffset2, int iBlockSize, int iSizePad, int iOffset3, int iLimit, int iOffset4, int iSwitchFrag, int iCount, Object oBuffer) {
        // One element is swapped through a local; larger blocks take three copies: the block at
        // iOffset3 into the buffer, the block at iOffset4 over iOffset3, then the buffer over
        // iOffset4. Only iOffset3, iOffset4 and iCount are used.
        if (iCount == 1) {
            float fTmp = values[iOffset3];
            values[iOffset3] = values[iOffset4];
            values[iOffset4] = fTmp;
            return oBuffer;
        }
        // Returning the buffer lets a caller pass it back in, so repeated swaps can share one
        // array.
        float[] fBuffer = reuseOrAllocate(iCount, oBuffer);
        System.arraycopy(values, iOffset3, fBuffer, 0, iCount);
        System.arraycopy(values, iOffset4, values, iOffset3, iCount);
        System.arraycopy(fBuffer, 0, values, iOffset4, iCount);
        return fBuffer;
    }

    final float[] reuseOrAllocate(int iSize, Object oBuffer) {
        // Example: an 8-float buffer serves a swap of 5, while null or a 4-float buffer leads to a
        // new array.
        if ((oBuffer instanceof float[]) && ((float[])oBuffer).length >= iSize) {
            return (float[])oBuffer;
        }
        return new float[iSize];
    }

    @Override
    public void setDatum2B(int iPadIdx, byte bData) {
        setDatum2F(iPadIdx, (float)bData);
    }

    @Override
    public int setDatum2C(int iPadIdx, CharSequence cs, int iOffset, final int iLen) {
        DataSetUtil.rejectCharSequence(this);
        return -1;
    }

    @Override
    public void setDatum2D(int iPadIdx, double dData) {
        setDatum2F(iPadIdx, (float)dData);
    }

    @Override
    public void setDatum2F(int iPadIdx, float fData) {
        values[super.mapToSetIndex(iPadIdx)] = fData;
    }

    @Override
    public void setDatum2I(int iPadIdx, int iData) {
        setDatum2F(iPadIdx, iData);
    }

    @Override
    public void setDatum2L(int iPadIdx, long lData) {
        values[super.mapToSetIndex(iPadIdx)] = (float)lData;
    }

    @Override
    public void setDatum2S(int iPadIdx, short sData) {
        setDatum2F(iPadIdx, sData);
    }

    @Override
    public void setMax(double dMaxVal) {
        float fNew = (float)dMaxVal;
        // Compares after narrowing, so 0.1000000001 after 0.1 rounds to the same float and does
        // not reach super.setMax; NaN never equals itself, so it always does.
        if (max != fNew) {
            max = fNew;
            super.setMax(dMaxVal);
        }
    }

    @Override
    public void setMin(double dMinVal) {
        float fNew = (float)dMinVal;
        if (min != fNew) {
            min = fNew;
            super.setMin(dMinVal);
        }
    }

    @Override
    protected int shiftImpl(int iOffset, int iEnd, int iAmount) {
        // iNeg and iPos split iAmount by sign: offset 10, end 20, amount 3 copies 8 floats from 10
        // to 13; amount -2 copies 9 floats from 12 to 10. Negative start indices are clamped to 0,
        // and System.arraycopy copies overlapping ranges as if through a temporary array.
        final int iNeg = iAmount < 0 ? iAmount : 0;
        final int iPos = iAmount > 0 ? iAmount : 0;
        int iFirst = iOffset - iNeg;
        int iLast = iOffset + iPos;

        float[] va =  values;
        System.arraycopy(va, iFirst > 0 ? iFirst : 0, va, iLast > 0 ? iLast : 0, iEnd - (iAmount > 0 ? iLast : iFirst) + 1);

        return 1;
    }

    @Override
    public void sizeChanged(final int iNewPUCap, byte iMode) {
        // Modes 0 and 2 keep the leading floats and truncate when the buffer shrinks; mode 1 needs
        // the new buffer at least as long as the old; any other mode copies nothing. The old array
        // goes to releaseData before the field is replaced.
        float[] ret = super.createCompatibleDataInPU(iNewPUCap);
        switch (iMode) {
            case 0:
                System.arraycopy(values, 0, ret, 0, Math.min(values.length, ret.length));
                break;
            case 1: {
                // Keep the old data aligned to the end of the new buffer
                System.arraycopy(values, 0, ret, ret.length-values.length, values.length);
                break;
            }
            case 2:
                System.arraycopy(values, 0, ret, 0, Math.min(values.length, ret.length));
                break;
        }
        super.releaseData();
        values = ret;
    }

    public float readFloat(int iIdx, boolean bAbs) {
        // bAbs is passed to mapToGetIndex; the two-argument int, long and short reads use this,
        // while the two-argument Abs reads index the array directly.
        return values[super.mapToGetIndex(iIdx, bAbs)];
    }

    @Override
    public CharSequence getDatum2C(int iIdx, int iLen, boolean bAbs) {
        DataSetUtil.rejectCharSequence(this);
        return null;
    }

    @Override
    public CharSequence getDatum2CAbs(int iIdx, int iLen, boolean bAbs) {
        DataSetUtil.rejectCharSequence(this);
        return null;
    }

    @Override
    public double getDatum2DAbs(int iIdx, final boolean bAbs) {
        return getDatum2FAbs(iIdx);
    }

    @Override
    public int getDatum2I(int iIdx, boolean bAbs) {
        return (int)readFloat(iIdx, bAbs);
    }

    @Override
    public int getDatum2IAbs(int iIdx, boolean bAbs) {
        return (int)getDatum2FAbs(iIdx, bAbs);
    }

    @Override
    public long getDatum2L(int iIdx, boolean bAbs) {
        return (long)readFloat(iIdx, bAbs);
    }

    @Override
    public long getDatum2LAbs(int iIdx, boolean bAbs) {
        return (long)values[iIdx];
    }

    @Override
    public short getDatum2S(int iIdx, boolean bAbs) {
        return (short)readFloat(iIdx, bAbs);
    }

    @Override
    public short getDatum2SAbs(int iIdx, boolean bAbs) {
        return (short)getDatum2FAbs(iIdx, bAbs);
    }

    @Override
    public float getDatum2FAbs(int iIdx, final boolean bAbs) {
        return values[iIdx];
    }
}
