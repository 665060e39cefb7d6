/*
 * Presents a reference data set whose leading indices all read one constant value and ignore
 * writes, while the remaining indices read and write the reference. The count of such indices
 * still in view is m_iMutabedOffsetDiff, the mutated length minus the offset, floored at 0.
 * setOffset and setMutatedLength recompute that count. Capacity is refreshed through
 * recalculateCapacity after additions, insertions, length changes and, in ReferenceOffsetView,
 * ensureCapacity. SimpleView keeps the reference's indices, while ReferenceOffsetView shifts them
 * back by the mutated length and widens capacity to match.
 */
package com.valletro.struc;

public abstract class MutatedPrefixView
  extends ReferenceDataSet
{
  /**
   * This is the full prefix length; ReferenceOffsetView also uses it to shift indices and widen
   * capacity.
   */
  protected int m_iMutatedLength;
  /**
   * This is the prefix length still in view after the offset: reads below it return the constant
   * and writes below it are dropped.
   */
  protected int m_iMutabedOffsetDiff;
  private final double m_dMutatedDatum;
  
  public static class SimpleView
    extends MutatedPrefixView
  {
    public SimpleView( ObservableDataSet reference, int mutatedLength, double mutatedDatum)
    {
      super( reference, mutatedLength, mutatedDatum);
    }
  }
  
  public static class ReferenceOffsetView
    extends MutatedPrefixView
  {
    /**
     * Capacity grows by the mutated length, and normal reads and writes step back by that length
     * before mapping. With length 3, index 5 reads reference index mapToGetIndex(2).
     */
    public ReferenceOffsetView( ObservableDataSet reference, int mutatedLength, double mutatedDatum)
    {
      // Capacity is recomputed after super so the override below adds the mutated length.
      super( reference, mutatedLength, mutatedDatum);
      // Recalc capacity
      m_iCapacity = recalculateCapacity();
    }
    
    @Override
    public void ensureCapacity( int newCapacity, byte coverPolicy)
    {
      // The capacity is recomputed after super.ensureCapacity so the view's figure keeps the added
      // mutated length.
      super.ensureCapacity( newCapacity, coverPolicy);
      // Recalc capacity
      m_iCapacity = recalculateCapacity();
    }
    
    @Override
    public final double getNormalDatum2D( int index)
    {
      return m_dsReference.getDatum2D( super.mapToGetIndex( index - m_iMutatedLength));
    }
    
    @Override
    public final float getNormalDatum2F( int index)
    {
      return m_dsReference.getDatum2F( super.mapToGetIndex( index - m_iMutatedLength));
    }
    
    @Override
    public final int getNormalDatum2I( int index)
    {
      return m_dsReference.getDatum2I( super.mapToGetIndex( index - m_iMutatedLength));
    }
    
    @Override
    public final void setNormalDatum2D( int index, double datum)
    {
      m_dsReference.setDatum2D( super.mapToSetIndex( index - m_iMutatedLength), datum);
    }
    
    @Override
    public final void setNormalDatum2F( int index, float datum)
    {
      m_dsReference.setDatum2F( super.mapToSetIndex( index - m_iMutatedLength), datum);
    }
    
    @Override
    public final void setNormalDatum2I( int index, int datum)
    {
      m_dsReference.setDatum2I( super.mapToSetIndex( index - m_iMutatedLength), datum);
    }
    
    @Override
    protected int recalculateCapacity()
    {
      // For example, a reference capacity of 10 with mutated length 3 gives 13.
      return super.recalculateCapacity() + m_iMutatedLength;
    }
  }

  public MutatedPrefixView( ObservableDataSet reference, int mutatedLength, double mutatedDatum)
  {
    super( reference);
    
    // A negative length throws IllegalArgumentException; zero is allowed and gives a view with no
    // constant prefix.
    if( mutatedLength < 0)
    {
      throw new IllegalArgumentException( "Invalid 'iShift' less than zero:"+mutatedLength);
    }
    
    m_iMutatedLength = mutatedLength;
    // The count starts at the full length, and setOffset and setMutatedLength later reduce it by
    // the offset.
    m_iMutabedOffsetDiff = mutatedLength;
    m_dMutatedDatum = mutatedDatum;
  }
  
  @Override
  public void dataAdded(ObservableDataSet dataSet, int startIndex, int endIndex, int toCapacity)
  {
    super.dataAdded(dataSet, startIndex, endIndex, toCapacity);
    
    // Recalc capacity
    m_iCapacity = recalculateCapacity();
  }
  
  @Override
  public void dataInserted(ObservableDataSet dataSet, int startIndex, int endIndex, int toCapacity)
  {
    super.dataInserted(dataSet, startIndex, endIndex, toCapacity);
    
    // Recalc capacity
    m_iCapacity = recalculateCapacity();
  }
  
  /**
   * With this empty body, updates from the reference never reach the superclass handling, and
   * capacity is left unchanged.
   */
  @Override
  public void dataUpdated(ObservableDataSet dataSet, int startIndex, int endIndex, int toCapacity)
  {
  }
  
  @Override
  public void datumAdded(ObservableDataSet dataSet, int index, double datum, int toCapacity)
  {
    // Recalc capacity
    m_iCapacity = recalculateCapacity();
    
    // Sync limit
    int increasedTotalLimit = getLimit() + 1;
    // The limit grows by one only while it fits the recalculated capacity: limit 9 with capacity
    // 10 becomes 10, but limit 10 stays 10.
    if( increasedTotalLimit <= m_iCapacity)
    {
      setLimit( increasedTotalLimit);
    }
  }
  
  public double getDatum2D( int index)
  {
    // With a visible prefix of 2, indices 0 and 1 return the constant, and index 2 goes to
    // getNormalDatum2D.
    return ( index < m_iMutabedOffsetDiff) ? getMutatedDatum2D( index) : getNormalDatum2D( index);
  }
  
  public float getDatum2F( int index)
  {
    return ( index < m_iMutabedOffsetDiff) ? getMutatedDatum2F( index) : getNormalDatum2F( index);
  }
  
  public int getDatum2I( int index)
  {
    return ( index < m_iMutabedOffsetDiff) ? getMutatedDatum2I( index) : getNormalDatum2I( index);
  }
  
  public double getMutatedDatum2D( int index)
  {
    return m_dMutatedDatum;
  }
  
  public float getMutatedDatum2F( int index)
  {
    return (float)m_dMutatedDatum;
  }
  
  public int getMutatedDatum2I( int index)
  {
    // The int cast truncates toward zero, so a constant of 2.9 reads as 2 here but as 2.9 from
    // getMutatedDatum2D.
    return (int)m_dMutatedDatum;
  }
  
  public int getMutatedLength()
  {
    return m_iMutatedLength;
  }
  
  public double getNormalDatum2D( int index)
  {
    // The reference's offset is removed before the superclass read, so with reference offset 2,
    // index 5 reads superclass index 3.
    return super.getDatum2D( index - m_dsReference.getOffset());
  }
  
  public float getNormalDatum2F( int index)
  {
    return super.getDatum2F( index - m_dsReference.getOffset());
  }
  
  public int getNormalDatum2I( int index)
  {
    return super.getDatum2I( index - m_dsReference.getOffset());
  }
  
  public ObservableDataSet<?> getObservingSet()
  {
    return m_dsReference;
  }
  
  /**
   * Returns the recalculated capacity of this view; by default the capacity of the
   * referenced data set.
   * 
   * @return The capacity of this view
   */
  protected int recalculateCapacity()
  {
    return m_dsReference.getCapacity();
  }
  
  public void setDatum2D( int index, double datum)
  {
    // Writes inside the visible prefix are ignored without error, so the constant there cannot be
    // overwritten.
    if( index >= m_iMutabedOffsetDiff)
    {
      setNormalDatum2D( index, datum);
    }
  }
  
  public void setDatum2F( int index, float datum)
  {
    if( index >= m_iMutabedOffsetDiff)
    {
      setNormalDatum2F( index, datum);
    }
  }
  
  public void setDatum2I( int index, int datum)
  {
    if( index >= m_iMutabedOffsetDiff)
    {
      setNormalDatum2I( index, datum);
    }
  }
  
  /**
   * The remaining prefix is recomputed against the current offset, as setOffset does.
   */
  public void setMutatedLength( int iTotalMutedLength)
  {
    m_iMutatedLength = iTotalMutedLength;
    m_iMutabedOffsetDiff = Math.max( 0, iTotalMutedLength - getOffset());
    
    // Recalc capacity
    m_iCapacity = recalculateCapacity();
  }
  
  public void setNormalDatum2D( int index, double datum)
  {
    // Writes remove the reference offset, as normal reads do, so index 5 writes what it reads.
    super.setDatum2D( index - m_dsReference.getOffset(), datum);
  }
  
  public void setNormalDatum2F( int index, float datum)
  {
    super.setDatum2F( index - m_dsReference.getOffset(), datum);
  }
  
  public void setNormalDatum2I( int index, int datum)
  {
    super.setDatum2I( index - m_dsReference.getOffset(), datum);
  }
  
  public void setOffset( int index, boolean isAbsolute)
  {
    super.setOffset( index, isAbsolute);
    // The index argument is used as given, floored at 0. With mutated length 5, setOffset(3, …)
    // leaves a prefix of 2 and setOffset(7, …) leaves none. Capacity is not recomputed here.
    m_iMutabedOffsetDiff = Math.max( 0, m_iMutatedLength - index);
  }
}
