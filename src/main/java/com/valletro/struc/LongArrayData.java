/*
 * Stores a data set of long values in a long array, while AbstractDataSet supplies index mapping,
 * capacity and pooling. Typed getters read the array through the superclass index mapping, or
 * directly in the Abs variants, and narrow or widen the long with Java casts. Text access is
 * refused through DataSetUtil.rejectCharSequence. The max and min fields are assigned only in the
 * constructor, and the byte and short setters store through setDatum2D. Resizing, shifting and
 * block swaps follow the same array steps as the int-backed set.
 */
package com.valletro.struc;

import com.valletro.util.GenericProvider;

final class LongArrayData extends AbstractDataSet<long[]>
{
  private long     max;

  private long     min;

  private long[] data;

  // ////////////////////////////////////////////////////////////////////////
  //
  // CONSTRUCTOR
  //
  // ////////////////////////////////////////////////////////////////////////
  /**
   * Creates a new LongArrayData object.
   */
  protected LongArrayData( long[] array, int iOffset, int iPadding, int iLimit, long max, long min, GenericProvider<long[]> pool)
  {
    // Capacity is computed from the supplied array's length and the padding, and the array is kept
    // by reference.
    super( iOffset, iPadding, iLimit, DataSetUtil.computeCapacity( 0, array.length, iPadding, 1, 1), pool);
    this.data = array;
    this.max = max;
    this.min = min;
  }

  public final int addDatum2C( CharSequence cs, int iStart, int iLength)
  {
    DataSetUtil.rejectCharSequence( this);
    return -1;
  }

  @Override
  protected long[] createOrphanData( int iSize)
  {
    return new long[iSize];
  }

  @Override
  protected void clearDataImpl()
  {
    data = null;
  }

  @Override
  public ObservableDataSet<long[]> deriveImpl( int iOffset, int iLimit, int iSize)
  {
    // The derived set gets a fresh array of iSize elements, with max Long.MAX_VALUE and min
    // Long.MIN_VALUE, an inverted range.
    long[] derivedArray = super.createCompatibleDataInPGPU( iSize);
    int padding = super.getPadding();
    super.getPool();
    // The derived data set is created without a pool
    return new LongArrayData( derivedArray, iOffset, padding, iLimit, Long.MAX_VALUE, Long.MIN_VALUE, null);
  }                            

  public byte getDatum2B( int iIndex)
  {
    // The byte cast keeps the low 8 bits of the stored long, as the Abs variant does.
    return (byte)getDatum2L( iIndex);
  }

  public byte getDatum2BAbs( int iIndex)
  {
    return (byte)data[iIndex];
  }

  public CharSequence getDatum2CAbs( int iIndex, int iLimit)
  {
    DataSetUtil.rejectCharSequence( this);
    return null;
  }
  
  public CharSequence getDatum2C( int iIndex, int iLimit)
  {
    DataSetUtil.rejectCharSequence( this);
    return null;
  }

  public double getDatum2D( int iIndex)
  {
    // Converting a long to double rounds values above 2^53 in magnitude, so 2^53 + 1 reads as
    // 2^53.
    return data[super.mapToGetIndex( iIndex)];
  }

  public double getDatum2DAbs( int iIndex)
  {
    return data[iIndex];
  }

  public float getDatum2F( int iIndex)
  {
    // A float keeps only 24 significant bits, so large longs lose precision sooner here than in
    // getDatum2D.
    return data[super.mapToGetIndex( iIndex)];
  }

  public float getDatum2FAbs( int iIndex)
  {
    return data[iIndex];
  }

  public int getDatum2I( int iIndex)
  {
    // The index is mapped first and then read through the Abs accessor; the int cast keeps the low
    // 32 bits, so 2^32 + 5 reads as 5.
    return (int)getDatum2LAbs( super.mapToGetIndex( iIndex));
  }

  public int getDatum2IAbs( int iIndex)
  {
    return (int)getDatum2LAbs( iIndex);
  }

  public long getDatum2L( int iIndex)
  {
    return data[super.mapToGetIndex( iIndex)];
  }

  public long getDatum2LAbs( int iIndex)
  {
    return data[iIndex];
  }

  public short getDatum2S( int iIndex)
  {
    return (short)getDatum2L( iIndex);
  }

  public short getDatum2SAbs( int iIndex)
  {
    return (short)getDatum2LAbs( iIndex);
  }

  public byte getDataType()
  {
    return 6;
  }

  public double getMax()
  {
    return max;
  }

  public double getMin()
  {
    return min;
  }

  public int getPaddingUnit()
  {
    return 1;
  }

  public long[] getData()
  {
    return data;
  }

  final long[] getReusableArray( int capacity, Object buffer)
  {
    // A buffer is reused only when it is a long array of at least capacity elements; otherwise,
    // null included, a fresh array is made.
    if( buffer instanceof long[] && ((long[])buffer).length >= capacity)
    {
      return (long[])buffer;
    }
    return new long[capacity];
  }

  public void setDatum2B( int iIndex, byte value)
  {
    // A byte widens exactly to double and back to long, so the stored value equals the byte.
    setDatum2D( iIndex, value);
  }

  public final int setDatum2C( int iIndex, CharSequence cs, int iOffset, int iLength)
  {
    DataSetUtil.rejectCharSequence( this);
    return -1;
  }

  public void setDatum2D( int iIndex, double value)
  {
    // The cast truncates toward zero and saturates at the long range, so -2.9 stores -2 and NaN
    // stores 0.
    data[super.mapToSetIndex( iIndex)] = (long)value;
  }

  public void setDatum2F( int iIndex, float value)
  {
    data[super.mapToSetIndex( iIndex)] = (long)value;
  }

  public void setDatum2I( int iIndex, int value)
  {
    data[super.mapToSetIndex( iIndex)] = (long)value;
  }

  public void setDatum2L( int iIndex, long value)
  {
    data[super.mapToSetIndex( iIndex)] = (long)value;
  }

  public void setDatum2S( int iIndex, short value)
  {
    setDatum2D( iIndex, value);
  }

  @Override
  protected int shiftImpl( int iIndex, int iEnd, int iShift)
  {
    // The block move matches the int-backed set: iIndex 0, iEnd 4 and iShift 1 give startPos 0,
    // endPos 1 and length 4, so data[0..3] is copied to data[1..4].
    int startPos = iIndex - ( ( iShift < 0) ? iShift : 0);
    int endPos = iIndex + ( ( iShift > 0) ? iShift : 0);

    System.arraycopy(
        data, ( startPos > 0) ? startPos : 0,
        data, ( endPos > 0) ? endPos : 0,
        iEnd - ( ( iShift > 0) ? endPos : startPos) + 1);

    return 1;
  }

  public void sizeChanged( int iNewSize, byte editingMode)
  {
    // Old values are copied into the array the superclass supplies. Modes 0 and 2 keep the head
    // and truncate, and any other mode copies nothing.
    long[] newData = super.createCompatibleDataInPU( iNewSize);

    switch( editingMode)
    {
      case 0:
        System.arraycopy( data, 0, newData, 0, Math.min( data.length, newData.length));
        break;
      
      // Mode 1 needs the new array to be at least as long as the old one, or the negative
      // destination position makes System.arraycopy throw.
      case 1:
        // Keep the old data at the end of the new array
        System.arraycopy( data, 0, newData, newData.length - data.length, data.length);
        break;
      
      case 2:
        System.arraycopy( data, 0, newData, 0, Math.min( data.length, newData.length));
        break;
    }

    data = newData;
  }

  @Override
  final Object swapImpl( int headIndex, int tailIndex, int iStep, int iSize, int headStartIndex, int headEndIndex, int tailStartIndex, int tailEndIndex, int vectorSize, Object buffer)
  {
    // A single-element swap uses a local temporary and returns the caller's buffer untouched.
    if( vectorSize == 1)
    {
      long temp = data[headStartIndex];
      data[headStartIndex] = data[tailStartIndex];
      data[tailStartIndex] = temp;
      return buffer;
    }
    // Copy data HEAD to buffer
    long[] reusableArray = getReusableArray( vectorSize, buffer);
    System.arraycopy( data, headStartIndex, reusableArray, 0, vectorSize);

    // Copy data TAIL to HEAD position
    System.arraycopy( data, tailStartIndex, data, headStartIndex, vectorSize);
    // Copy data in buffer to TAIL position
    System.arraycopy( reusableArray, 0, data, tailStartIndex, vectorSize);
    // The buffer is returned so the next swap can reuse it.
    return reusableArray;
  }

  public CharSequence getDatum2C( int iIndex, int iLimit, boolean byAbsoluteIndex)
  {
    DataSetUtil.rejectCharSequence( this);
    return null;
  }

  public CharSequence getDatum2CAbs( int iIndex, int iLimit, boolean byAbsoluteIndex)
  {
    DataSetUtil.rejectCharSequence( this);
    return null;
  }

  public double getDatum2DAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return getDatum2LAbs( iIndex, byAbsoluteIndex);
  }

  public float getDatum2FAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return (long)getDatum2LAbs( iIndex, byAbsoluteIndex);
  }

  public int getDatum2I( int iIndex, boolean byAbsoluteIndex)
  {
    return (int)getDatum2L( iIndex, byAbsoluteIndex);
  }

  public int getDatum2IAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return (int)getDatum2LAbs( iIndex, byAbsoluteIndex);
  }

  public long getDatum2L( int iIndex, boolean byAbsoluteIndex)
  {
    // Only this overload and its non-Abs callers pass byAbsoluteIndex to the mapping; the Abs
    // overloads ignore it.
    return data[super.mapToGetIndex(iIndex, byAbsoluteIndex)];
  }

  public long getDatum2LAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return data[iIndex];
  }

  public short getDatum2S( int iIndex, boolean byAbsoluteIndex)
  {
    return (short)getDatum2L( iIndex, byAbsoluteIndex);
  }

  public short getDatum2SAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return (short)getDatum2LAbs( iIndex, byAbsoluteIndex);
  }
}
