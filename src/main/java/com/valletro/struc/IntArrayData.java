/*
 * Stores a data set of int values in a plain int array, while AbstractDataSet supplies index
 * mapping, capacity and pooling. Every typed getter and setter funnels through getDatum2I,
 * getDatum2IAbs or setDatum2I and converts with Java widening or narrowing casts. The relative
 * variants map the index through the superclass first, and the Abs variants index the array
 * directly. Text access is refused through DataSetUtil.rejectCharSequence. sizeChanged replaces
 * the array, so getData can return a different array afterwards.
 */
package com.valletro.struc;

import com.valletro.util.GenericProvider;

final class IntArrayData extends AbstractDataSet<int[]>
{
  private int     max;

  private int     min;

  private int[] data;

  // ////////////////////////////////////////////////////////////////////////
  //
  // CONSTRUCTOR
  //
  // ////////////////////////////////////////////////////////////////////////
  /**
   * Creates a new IntArrayData object.
   */
  protected IntArrayData( int[] array, int iOffset, int iPadding, int iLimit, int max, int min, GenericProvider<int[]> pool)
  {
    // Capacity is computed from the supplied array's length and the padding, and the array itself
    // is kept by reference.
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
  protected int[] createOrphanData( int iSize)
  {
    return new int[iSize];
  }

  @Override
  protected void clearDataImpl()
  {
    data = null;
  }

  @Override
  public ObservableDataSet<int[]> deriveImpl( int iOffset, int iLimit, int iSize)
  {
    // The new array comes from the superclass, sized for iSize, and the derived set starts with
    // max and min both 0 instead of values taken from its contents.
    int[] derivedArray = super.createCompatibleDataInPGPU( iSize);
    int padding = super.getPadding();
    super.getPool();
    // The derived data set is created without a pool
    return new IntArrayData( derivedArray, iOffset, padding, iLimit, 0, 0, null);
  }                            

  public final byte getDatum2B( int iIndex)
  {
    // Narrowing keeps the low 8 bits, so a stored 300 reads as 44.
    return (byte)getDatum2I( iIndex);
  }

  public byte getDatum2BAbs( int iIndex)
  {
    return (byte)getDatum2IAbs( iIndex);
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
    return getDatum2I( iIndex);
  }

  public double getDatum2DAbs( int iIndex)
  {
    return getDatum2IAbs( iIndex);
  }

  public float getDatum2F( int iIndex)
  {
    // Widening to float can round ints above 2^24, so 16777217 reads as 16777216.
    return getDatum2I( iIndex);
  }

  public float getDatum2FAbs( int iIndex)
  {
    return getDatum2IAbs( iIndex);
  }

  public int getDatum2I( int iIndex)
  {
    // The superclass maps the logical index to an array position; the Abs variants skip that
    // mapping and index data directly.
    return data[super.mapToGetIndex( iIndex)];
  }

  public int getDatum2IAbs( int iIndex)
  {
    return data[iIndex];
  }

  public long getDatum2L( int iIndex)
  {
    return getDatum2I( iIndex);
  }

  public long getDatum2LAbs( int iIndex)
  {
    return getDatum2IAbs( iIndex);
  }

  public short getDatum2S( int iIndex)
  {
    return (short)getDatum2I( iIndex);
  }

  public short getDatum2SAbs( int iIndex)
  {
    return (short)getDatum2IAbs( iIndex);
  }

  public byte getDataType()
  {
    return 1;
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

  public int[] getData()
  {
    return data;
  }

  final int[] getReusableArray( int capacity, Object buffer)
  {
    // A buffer from an earlier swap is reused only when it is an int array of at least capacity
    // elements; any other buffer, null included, yields a fresh array.
    if( buffer instanceof int[] && ((int[])buffer).length >= capacity)
    {
      return (int[])buffer;
    }
    return new int[capacity];
  }

  public final void setDatum2B( int iIndex, byte value)
  {
    setDatum2I( iIndex, value);
  }

  public final int setDatum2C( int iIndex, CharSequence cs, int iOffset, int iLength)
  { 
    DataSetUtil.rejectCharSequence( this);
    return -1;
  }

  public void setDatum2D( int iIndex, double value)
  {
    // The cast truncates toward zero and saturates, so 2.9 stores 2, 1e10 stores Integer.MAX_VALUE
    // and NaN stores 0.
    setDatum2I( iIndex, (int)value);
  }

  public void setDatum2F( int iIndex, float value)
  {
    setDatum2I( iIndex, (int)value);
  }

  public final void setDatum2I( int iIndex, int value)
  {
    data[super.mapToSetIndex( iIndex)] = value;
  }

  public void setDatum2L( int iIndex, long value)
  {
    setDatum2I( iIndex, (int)value);
  }

  public void setDatum2S( int iIndex, short value)
  {
    setDatum2I( iIndex, value);
  }

  public void setMax( double __max)
  {
    int _max = (int)__max;

    // The comparison uses the truncated value, so setMax(3.7) while max is 3 changes nothing and
    // skips super.setMax. When the value does change, the superclass receives the untruncated
    // double.
    if( max != _max)
    {
      max = _max;
      super.setMax( __max);
    }
  }

  public void setMin( double __min)
  {
    int _min = (int)__min;

    if( min != _min)
    {
      min = _min;
      super.setMin( __min);
    }
  }

  @Override
  protected int shiftImpl( int iIndex, int iEnd, int iShift)
  {
    // A positive shift moves a block right: iIndex 2, iEnd 9 and iShift 3 give startPos 2, endPos
    // 5 and length 5, so data[2..6] is copied to data[5..9]. A negative shift moves it left:
    // iShift -2 gives startPos 4, endPos 2 and length 6, so data[4..9] is copied to data[2..7].
    int startPos = iIndex - ( ( iShift < 0) ? iShift : 0);
    int endPos = iIndex + ( ( iShift > 0) ? iShift : 0);

    // System.arraycopy copies overlapping ranges as if through a temporary array, and negative
    // positions are clamped to 0.
    System.arraycopy(
        data, ( startPos > 0) ? startPos : 0,
        data, ( endPos > 0) ? endPos : 0,
        iEnd - ( ( iShift > 0) ? endPos : startPos) + 1);

    return 1;
  }

  public void sizeChanged( int iNewSize, byte editingMode)
  {
    // The superclass supplies the replacement array and the switch only decides where the old
    // values land. An editingMode other than 0, 1 or 2 copies nothing.
    int[] newData = super.createCompatibleDataInPU( iNewSize);

    switch( editingMode)
    {
      case 0:
        // Modes 0 and 2 keep the leading values and drop the tail when the array shrinks.
        System.arraycopy( data, 0, newData, 0, Math.min( data.length, newData.length));
        break;
      
      // Mode 1 needs the new array to be at least as long as the old one; otherwise the
      // destination position is negative and System.arraycopy throws.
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
    // A single-element swap needs no buffer and hands the caller's buffer back unchanged.
    if( vectorSize == 1)
    {
      int temp = data[headStartIndex];
      data[headStartIndex] = data[tailStartIndex];
      data[tailStartIndex] = temp;
      return buffer;
    }
    // Copy data HEAD to buffer
    int[] reusableArray = getReusableArray( vectorSize, buffer);
    System.arraycopy( data, headStartIndex, reusableArray, 0, vectorSize);

    // Copy data TAIL to HEAD position
    System.arraycopy( data, tailStartIndex, data, headStartIndex, vectorSize);
    // Copy data in buffer to TAIL position
    System.arraycopy( reusableArray, 0, data, tailStartIndex, vectorSize);
    // The buffer is returned so the caller can pass it back in on the next swap instead of
    // allocating again.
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
    return getDatum2IAbs( iIndex, byAbsoluteIndex);
  }

  public float getDatum2FAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return getDatum2IAbs( iIndex, byAbsoluteIndex);
  }

  public int getDatum2I( int iIndex, boolean byAbsoluteIndex)
  {
    // Only the non-Abs overloads pass byAbsoluteIndex on to the superclass mapping; the Abs
    // overloads ignore the flag.
    return data[super.mapToGetIndex(iIndex, byAbsoluteIndex)];
  }

  public int getDatum2IAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return data[iIndex];
  }

  public long getDatum2L( int iIndex, boolean byAbsoluteIndex)
  {
    return getDatum2I( iIndex, byAbsoluteIndex);
  }

  public long getDatum2LAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return getDatum2IAbs( iIndex, byAbsoluteIndex);
  }

  public short getDatum2S( int iIndex, boolean byAbsoluteIndex)
  {
    return (short)getDatum2I( iIndex, byAbsoluteIndex);
  }

  public short getDatum2SAbs( int iIndex, boolean byAbsoluteIndex)
  {
    return (short)getDatum2IAbs( iIndex, byAbsoluteIndex);
  }

}
