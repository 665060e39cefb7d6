/*
 * Stores dataset values in a ByteBuffer and reads and writes bytes, shorts, ints, longs, floats,
 * doubles and char sequences. The view-index accessors turn an index into a byte position through
 * the inherited mapToGetIndex and mapToSetIndex, which rely on the active IndexResolver. The Abs
 * accessors use a raw byte index. shiftImpl, swapImpl and sizeChanged move raw bytes inside the
 * buffer or into a replacement buffer, and deriveImpl creates a new set with the same layout.
 */
package com.valletro.struc;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import com.valletro.util.GenericProvider;

class ByteBufferDataSet extends AbstractBufferDataSet<ByteBuffer>
{
    /**
     * Allocates a fresh heap buffer sized by DataSetUtil.scaledSize and starts the view offset at
     * 0. IDataSet.LAST_DATUM goes in the capacity slot and the requested capacity as the limit.
     * Max and min are seeded with Double.MAX_VALUE and Double.MIN_VALUE.
     */
    protected ByteBufferDataSet(int iLdOffset,
                      int iPadding,
                      int iPaddingGroupSize,
                      int iPaddingUnit,
                      int iCapacity,
                      GenericProvider<ByteBuffer> pool)
    {
        super(ByteBuffer.allocate(DataSetUtil.scaledSize(iCapacity, iPadding, iPaddingGroupSize, iPaddingUnit)),
              iLdOffset,
              0,
              iPadding,
              iPaddingGroupSize,
              IDataSet.LAST_DATUM,
              iCapacity,
              Double.MAX_VALUE,
              Double.MIN_VALUE, pool);
    }

    /**
     * Builds a new set with this one's leading offset, padding and group size, a padding unit of
     * 1, its own freshly allocated buffer and no pool; no bytes are copied. The offset is applied
     * before the limit. If the new limit falls below the buffer position, java.nio pulls the
     * position back to the limit.
     */
    @Override
    public ObservableDataSet<ByteBuffer> deriveImpl(int iOffset, int iLimit, int iMaxCapacity)
    {
        final int iLdOffset = super.getLeadingOffset();
        final int iPadding = super.getPadding();
        final int iPaddingGroupSize = super.getPaddingGroupSize();
        super.getPool();

        final ObservableDataSet<ByteBuffer> dset = new ByteBufferDataSet(iLdOffset,
                                                                         iPadding,
                                                                         iPaddingGroupSize,
                                                                         1,
                                                                         iMaxCapacity, null);
        dset.setOffset(iOffset);
        dset.setLimit(iLimit);
        return dset;
    }

    @Override
    public int getPaddingUnit()
    {
        return 1;
    }

    @Override
    protected ByteBuffer createOrphanData(int capacity)
    {
        return ByteBuffer.allocate(capacity);
    }

    @Override
    public int determineSize(int iPadding)
    {
        return iPadding;
    }

    /**
     * Type 0 makes setDatum2C and getDatum2C count every char as two bytes.
     */
    @Override
    public byte getDataType()
    {
        return 0;
    }

    /**
     * The multi-byte getters below read at the mapped byte position, using the buffer's byte
     * order.
     */
    @Override
    public byte getDatum2B(int iIndex)
    {
        return data.get(super.mapToGetIndex(iIndex));
    }

    /**
     * Abs readers bypass the view offset and the resolver and index the buffer bytes directly.
     */
    @Override
    public byte getDatum2BAbs(int iIndex)
    {
        return data.get(iIndex);
    }

    @Override
    public CharSequence getDatum2C(int iIndex, int iMaxLen)
    {
        return getDatum2C(iIndex, iMaxLen, false);
    }

    /**
     * The physical index is first turned back into a view index and then read through the regular
     * char path.
     */
    @Override
    public CharSequence getDatum2CAbs(int iIndex, int iMaxLen)
    {
        return getDatum2C(super.mapPhysicalToViewIndex(iIndex), iMaxLen);
    }

    @Override
    public double getDatum2D(int iIndex)
    {
        return data.getDouble(super.mapToGetIndex(iIndex));
    }

    @Override
    public double getDatum2DAbs(int iIndex)
    {
        return data.getDouble(iIndex);
    }

    @Override
    public float getDatum2F(int iIndex)
    {
        return data.getFloat(super.mapToGetIndex(iIndex));
    }

    @Override
    public float getDatum2FAbs(int iIndex)
    {
        return data.getFloat(iIndex);
    }

    @Override
    public int getDatum2I(int iIndex)
    {
        return data.getInt(super.mapToGetIndex(iIndex));
    }

    @Override
    public int getDatum2IAbs(int iIndex)
    {
        return data.getInt(iIndex);
    }

    @Override
    public long getDatum2L(int iIndex)
    {
        return data.getLong(super.mapToGetIndex(iIndex));
    }

    @Override
    public long getDatum2LAbs(int iIndex)
    {
        return data.getLong(iIndex);
    }

    @Override
    public short getDatum2S(int iIndex)
    {
        return data.getShort(super.mapToGetIndex(iIndex));
    }

    @Override
    public short getDatum2SAbs(int iIndex)
    {
        return data.getShort(iIndex);
    }

    /**
     * Returns the given scratch buffers if they can hold {@code i} bytes each,
     * otherwise two new buffers of that size.
     */
    final byte[][] scratchBuffers(int i, Object scratchObj)
    {
        if( scratchObj instanceof byte[][] )
        {
            byte[][] bufs = (byte[][]) scratchObj;

            // Larger arrays are accepted too, because swapImpl touches only the first i bytes of
            // each. A reused pair can therefore serve any later, smaller size.
            if( bufs.length >= 2 && bufs[0].length >= i && bufs[1].length >= i )
            {
                return bufs;
            }
        }

        return new byte[][] { new byte[i], new byte[i] };
    }

    /**
     * Writes go through mapToSetIndex, which can differ from the read mapping under a grouped or
     * source-based resolver.
     */
    @Override
    public void setDatum2B(int iIndex, byte iValue)
    {
        data.put(super.mapToSetIndex(iIndex), iValue);
    }


    @Override
    public int setDatum2C(int iIndex, CharSequence seq, int iMinLen, int iMaxLen)
    {
        // fit is returned unchanged when seq is null or empty, or when the run does not fit.
        int fit = iIndex;

        if( iMaxLen < 0 )
            DataSetUtil.throwIllegalArgument(this, "Unable to #addDatum2C for iMaxLen < 0");

        if( seq!=null && seq.length() != 0)
        {
            final byte iDataType = getDataType();

            // The length is clamped to at least iMinLen and at most iMaxLen, then doubled for
            // two-byte chars. For example, "abc" with iMinLen 5 and iMaxLen 4 gives
            // min(max(5,3),4) = 4 chars, which is 8 bytes.
            int len = Math.min(Math.max(iMinLen, seq.length()), iMaxLen);
            len     = iDataType == 0 ? len*2 : len;

            // The whole run must end at or before the limit; otherwise nothing is written.
            if( (getOffset() + iIndex + len) <= getLimit() )
            {
                int n = iDataType == 0 ? 2 : 1;
                int j = seq.length();

                for(int i = 0, k = 0; i < len; i += n, k++)
                {
                    // Positions past the end of seq are filled with char 0. In the example the
                    // bytes hold a, b, c and a zero char, and the method returns iIndex+8.
                    data.putChar(super.mapToSetIndex(fit+i), k < j? seq.charAt(k) : (char) 0);
                }

                fit += len;
            }
        }

        return fit;
    }

    @Override
    public void setDatum2D(int iIndex, double dValue)
    {
        final int iIdx = super.mapToSetIndex(iIndex);
        data.putDouble(iIdx, dValue);
    }

    @Override
    public void setDatum2F(int iIndex, float fValue)
    {
        final int iIdx = super.mapToSetIndex(iIndex);
        data.putFloat(iIdx, fValue);
    }

    @Override
    public void setDatum2I(int iIndex, int iValue)
    {
        data.putInt(super.mapToSetIndex(iIndex), iValue);
    }

    @Override
    public void setDatum2L(int iIndex, long lValue)
    {
        final int iIdx = super.mapToSetIndex(iIndex);
        data.putLong(iIdx, lValue);
    }

    @Override
    public void setDatum2S(int iIndex, short sValue)
    {
        data.putShort(super.mapToSetIndex(iIndex), sValue);
    }

    /**
     * Moves the bytes in [iStart, iEnd) by iOffset positions within the same buffer and returns
     * -1.
     */
    @Override
    protected final int shiftImpl(int iStart, int iEnd, int iOffset)
    {
        final ByteBuffer buf = this.data;

        if( buf.hasArray() )
        {
            final byte [] ary = buf.array();
            // System.arraycopy behaves as if it copied through a temporary array, so overlapping
            // source and target ranges come out right.
            System.arraycopy(ary, iStart, ary, iStart+iOffset, iEnd-iStart);
        }
        else
        {
            // Without a backing array the copy direction matters: a left shift runs forward and a
            // right shift runs backward, so each byte is read before it is overwritten. Shifting
            // [4,8) by +2 copies byte 7 to 9 first, then 6 to 8.
            if( iOffset < 0 )
            {
                for( ; iStart < iEnd; iStart++ )
                {
                    buf.put(iStart+iOffset, buf.get(iStart));
                }
            }
            else
            {
                for( int i = iEnd-1; i >= iStart; i-- )
                {
                    buf.put(i+iOffset, buf.get(i));
                }
            }
        }

        return -1;
    }

    @Override
    public void sizeChanged(int iNewCapacity, byte iDependency)
    {
        // The bytes copied are those from data's current position up to its limit; iDependency
        // decides where they land in the new buffer.
        final ByteBuffer newData = createCompatibleDataInPU(iNewCapacity);

        switch( iDependency )
        {
            case 1:
                // keep the existing data at the tail of the new buffer
                newData.mark();
                newData.position(newData.capacity() - data.limit());
                newData.put(data);
                newData.reset();
                break;

            case 2:
                // Dependencies 2 and 0 copy to the head and leave the new position just past the
                // copied bytes. Any other value copies nothing.
                newData.put(data);
                break;

            case 0:
                newData.put(data);
                break;
        }

        // The old buffer is released only after its bytes have been copied out.
        super.releaseData();
        this.data = newData;
    }

    /**
     * Wraps a duplicate of the caller's buffer. The content is shared, so writes show through
     * both, while position and limit changes made here leave the caller's buffer alone. The limit
     * comes from DataSetUtil.computeCapacity applied to the buffer's capacity.
     */
    protected ByteBufferDataSet(ByteBuffer data,
                                int iLdOffset,
                                int iOffset,
                                int iPadding, int iPaddingGroupSize,
                                int iPaddingUnit,
                                int iCapacity,
                                double max,
                                double min,
                                GenericProvider<ByteBuffer> pool)
    {
        super(
            data.duplicate(),
            iLdOffset,
            iOffset,
            iPadding,
            iPaddingGroupSize,
            iCapacity,
            DataSetUtil.computeCapacity(iLdOffset, data.capacity(), iPadding, iPaddingGroupSize, iPaddingUnit),
            max,
            min, pool);
    }


    @Override
    public CharSequence getDatum2C(int iIndex, int iMaxLen, boolean bAbsIndex)
    {
        if( iMaxLen < 0 )
        {
            DataSetUtil.throwIllegalArgument(this, "Unable to #getDatum2C for iMaxLen < 0");
        }

        final int iDataType = getDataType();
        final int iLen = iDataType == 0 ? iMaxLen*2 : iMaxLen;
        final int iMaxLen2 = iMaxLen*2;

        // An empty string is returned when the requested length, counted from iIndex, runs past
        // the view length.
        if( iIndex+iLen <= this.getLength() )
        {
            final int iIdx = super.mapToGetIndex(iIndex, bAbsIndex);

            // A zero-copy view is taken only for an even byte position, two-byte chars and a
            // DIRECT or PADDED resolver. Every other case is read char by char.
            if( DataSetUtil.isEven(iIdx) && iDataType == 0 &&
                (getIndexResolver() == IndexResolver.DIRECT || getIndexResolver() == IndexResolver.PADDED))
            {
                // contiguous chars can be returned as a view of the buffer
                final ByteBuffer whole = data.duplicate();
                // clear widens the duplicate to the whole buffer so the char view can address any
                // index. The byte order is set from data so the view decodes chars the same way
                // getChar does.
                whole.clear();
                final CharBuffer cb = whole.order(data.order()).asCharBuffer();
                // Char indices are byte indices halved: byte 10 with iMaxLen 3 gives chars 5 to 8.
                // The view shares the buffer's content.
                final int iStart = iIdx / 2;
                final int iEnd   = (iIdx + iMaxLen2) / 2;
                cb.position(iStart).limit(iEnd);
                return cb;
            }
            else
            {
                final int n = iDataType == 0 ? 2 : 1;
                final StringBuilder sb = new StringBuilder(iMaxLen);

                for(int i = 0; i < iLen; i += n)
                {
                    // Each char is read at its own mapped position, stepping 2 bytes per char for
                    // type 0 and 1 byte otherwise.
                    sb.append(data.getChar(super.mapToGetIndex(iIndex+i, bAbsIndex)));
                }

                return sb;
            }
        }

        return "";
    }


    @Override
    public CharSequence getDatum2CAbs(int iIndex, int iMaxLen, boolean bNoDepchk)
    {
        return getDatum2C(super.mapPhysicalToViewIndex(iIndex), iMaxLen);
    }

    /**
     * bNoDepchk is not consulted; these overloads read the raw byte index just like the
     * single-argument Abs forms.
     */
    @Override
    public double getDatum2DAbs(int iIndex, boolean bNoDepchk)
    {
        return data.getDouble(iIndex);
    }

    @Override
    public float getDatum2FAbs(int iIndex, boolean bNoDepchk)
    {
        return data.getFloat(iIndex);
    }

    @Override
    public int getDatum2I(int iIndex, boolean bAbsIndex)
    {
        return data.getInt(super.mapToGetIndex(iIndex, bAbsIndex));
    }

    @Override
    public int getDatum2IAbs(int iIndex, boolean bNoDepchk)
    {
        return data.getInt(iIndex);
    }

    @Override
    public long getDatum2L(int iIndex, boolean bAbsIndex)
    {
        return data.getLong(super.mapToGetIndex(iIndex, bAbsIndex));
    }

    @Override
    public long getDatum2LAbs(int iIndex, boolean bNoDepchk)
    {
        return data.getLong(iIndex);
    }

    @Override
    public short getDatum2S(int iIndex, boolean bAbsIndex)
    {
        return data.getShort(super.mapToGetIndex(iIndex, bAbsIndex));
    }

    @Override
    public short getDatum2SAbs(int iIndex, boolean bNoDepchk)
    {
        return data.getShort(iIndex);
    }

    @Override
    final Object swapImpl(int iCurStart, int iCurEnd, int iLeftStart, int iRightStart, int iLi, int l, int iRi, int r,
                          int iDataSize, Object scratchObj)
    {
        // A one-byte datum is swapped in place, and the scratch object is passed back untouched.
        if( iDataSize == 1 )
        {
            final byte u = data.get(iLi);

            data.put(iLi, data.get(iRi));
            data.put(iRi, u);

            return scratchObj;
        }
        else
        {
            // Wider data are swapped through two scratch arrays. Returning them lets a later call
            // reuse them through scratchBuffers.
            final byte[][] bufs = scratchBuffers(iDataSize, scratchObj);

            // The bulk get and put calls move the position; the saved position is restored
            // afterwards.
            final int iPos = data.position();
            data.position(iLi);
            data.get(bufs[0], 0, iDataSize);
            data.position(iRi);
            data.get(bufs[1], 0, iDataSize);
            data.position(iLi);
            data.put(bufs[1], 0, iDataSize);
            data.position(iRi);
            data.put(bufs[0], 0, iDataSize);
            data.position(iPos);

            return bufs;
        }
    }
}
