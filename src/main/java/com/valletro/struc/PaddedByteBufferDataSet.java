/*
 * A byte-buffer dataset whose values sit in 8-byte slots: the padding unit is 8, the data type is
 * 3, and determineSize always reports 1. Float and int accessors read and write 4 bytes into the
 * slot, because Float.SIZE / Byte.SIZE and Integer.SIZE / Byte.SIZE both equal 4. All other widths
 * use the inherited accessors at the slot start. deriveImpl rebuilds the same layout with a fresh
 * buffer and no pool, applying the offset before the limit.
 */
package com.valletro.struc;

import java.nio.ByteBuffer;

import com.valletro.util.GenericProvider;

/**
 * A byte buffer dataset with a padding unit of 8 bytes.
 */
class PaddedByteBufferDataSet extends ByteBufferDataSet
{
    PaddedByteBufferDataSet(int iLdOffset,
                            int iPadding,
                            int iPaddingGroupSize,
                            int iCapacity,
                            GenericProvider<ByteBuffer> pool)
    {
        super(iLdOffset,
              iPadding,
              iPaddingGroupSize,
              8, iCapacity, pool);
    }

    @Override
    public int getPaddingUnit()
    {
        return 8;
    }

    @Override
    public ObservableDataSet<ByteBuffer> deriveImpl(int iOffset, int iLimit, int iMaxCapacity)
    {
        final int iLdOffset = super.getLeadingOffset();
        final int iPadding = super.getPadding();
        final int iPaddingGroupSize = super.getPaddingGroupSize();
        super.getPool();

        final ObservableDataSet<ByteBuffer> dset = new PaddedByteBufferDataSet(iLdOffset,
                                                                               iPadding,
                                                                               iPaddingGroupSize,
                                                                               iMaxCapacity, null);
        dset.setOffset(iOffset);
        dset.setLimit(iLimit);
        return dset;
    }

    @Override
    public final int determineSize(int iPadding)
    {
        return 1;
    }

    /**
     * Type 3 is not 0, so the inherited char methods step one byte per char instead of two.
     */
    @Override
    public byte getDataType()
    {
        return 3;
    }

    @Override
    public float getDatum2F(int iIndex)
    {
        // A slot mapped to byte 16 keeps its float in bytes 20 to 23.
        final int iIdx = super.mapToGetIndex(iIndex) + (Float.SIZE / Byte.SIZE);
        return data.getFloat(iIdx);
    }

    @Override
    public int getDatum2I(int iIndex)
    {
            final int iIdx = super.mapToGetIndex(iIndex) + (Integer.SIZE / Byte.SIZE);
            return data.getInt(iIdx);
    }

    @Override
    public void setDatum2F(int iIndex, float fValue)
    {
        // Writes use the same 4-byte shift as the reads, so a value written here is read back by
        // getDatum2F from the same bytes.
        final int iIdx = super.mapToSetIndex(iIndex) + (Float.SIZE / Byte.SIZE);
        data.putFloat(iIdx, fValue);
    }

    @Override
    public void setDatum2I(int iIndex, int iValue)
    {
        final int iIdx = super.mapToSetIndex(iIndex) + (Integer.SIZE / Byte.SIZE);
        data.putInt(iIdx, iValue);
    }
}
