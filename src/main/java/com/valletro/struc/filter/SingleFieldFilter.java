package com.valletro.struc.filter;

import com.valletro.struc.DataSet;
import com.valletro.struc.DataSetViewR;
import com.valletro.struc.IDataSet;
import com.valletro.util.ResourceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * This class is to perform filtering on the single field as back-end component.
 *
 */
public class SingleFieldFilter implements IDataSetFilter
{
  /**
   * Operator codes accepted by ConditionFactory.createCondition.
   */
  public static final byte OPERATOR_GREATER = 0;
  public static final byte OPERATOR_LESS = 1;
  public static final byte OPERATOR_EQUAL = 2;
  public static final byte OPERATOR_UNEQUAL = 3;

  /**
   * Used only when reading the character field type, as the length of each value.
   */
  private int m_iCharLen = 0;
  private IDataSet<?> m_dsResult = null;
  private IDataSet<?> m_dsSource;
  private ICondition m_oCon;

  /**
   * Constructs a single field filter.
   * @param ds The source data set for the field to filter.
   * @param oCon The filtering condition.
   */
  public SingleFieldFilter(IDataSet<?> ds, ICondition oCon)
  {
    m_dsSource = ds;
    m_oCon = oCon;
  }

  /**
   * Constructs a single field filter.
   * @param ds The source data set for the field to filter.
   * @param oCon The filtering condition.
   * @param iCharLen The length of each character in the character field to filter.
   */
  public SingleFieldFilter(IDataSet<?> ds, ICondition oCon, int iCharLen)
  {
    m_dsSource = ds;
    m_oCon = oCon;
    m_iCharLen = iCharLen;
  }

  protected void setSource(IDataSet<?> ds)
  {
    m_dsSource = ds;
  }

  /**
   * Constructs a single field filter.
   * @param ds The source data set for the field to filter.
   * @param bOperator The operator for the filtering condition.
   * @param oThreshold The threshold for the filtering condition.
   */
  public SingleFieldFilter(IDataSet<?> ds, byte bOperator, Object oThreshold)
  {
    this(ds, ConditionFactory.createCondition(bOperator, oThreshold));
  }

  /**
   * @return the filtering result.
   * @see IDataSetFilter#getLastFilteredIndex()
   */
  @Override
  public IDataSet<?> getLastFilteredIndex()
  {
    return m_dsResult;
  }

  /**
   * @param dsFilterIdx The filter index
   * @return the filtering result.
   * @see IDataSetFilter#execute(IDataSet)
   */
  @Override
  public IDataSet<?> execute(final IDataSet<?> dsFilterIdx)
  {
    // Without a filter index, every source position is scanned. With one, only the listed
    // positions are tested, and iLen counts those positions.
    int iLen = determineLength();
    if (dsFilterIdx != null)
    {
      iLen = dsFilterIdx.getLength();
      System.err.println(m_dsSource.getKey() + " Single field filtering len: " + iLen + " with filter index");
    }
    else
    {
      System.err.println(m_dsSource.getKey() + " Single field filtering len: " + iLen);
    }

    // The previous result is released before a new run replaces it.
    if (m_dsResult != null)
    {
      m_dsResult.clearResource();
      m_dsResult = null;
    }
    // Growth step for result sets: one tenth of the scanned length. For example, 100000 entries
    // grow in steps of 10000.
    final int iExpandCap = iLen / 10; 
    if (iLen > 65535)
    {
      // # 0 performance enhancement on lengthy operation
      List<Callable<IDataSet<?>>> tasks = new ArrayList<>();
      // Splits the scan into two inclusive ranges. iLen / iSegSize is integer division, so iSegNum
      // is 2. For iLen 70001: iSegSize 35000, ranges [0,35000] and [35001,70000].
      int iSegSize = iLen / 2;
      int iSegNum = (int) Math.ceil(iLen / iSegSize);
      IDataSet<?> dsResult = null; 
      int iFrom = 0;
      int iTo = iSegSize;

      for (int i = 0; i < iSegNum; i++)
      {
        System.err.println("Segment range:" + iFrom + "," + iTo);
        final int iSegFrom = iFrom;
        final int iSegTo = iTo;

        tasks.add(new Callable<IDataSet<?>>()
        {
          @Override
          public IDataSet<?> call() throws Exception
          {
            return execute(dsFilterIdx, iSegFrom, iSegTo,iExpandCap);
         }
        });

        iFrom = iTo + 1;
        iTo = Math.min(iTo + iSegSize, iLen - 1);
      }

      try
      {
        dsResult = DataSet.Integer.create(16);
        System.err.println(m_dsSource.getKey() +" Spanning thread: "+ tasks.size());

        // # 1 for segment scan
        List<Future<IDataSet<?>>> futures = ResourceFactory.getInstance().getThreadPool().invokeAll(tasks);

        @SuppressWarnings("unchecked")
        IDataSet<int[]>[] partialResults = new IDataSet[futures.size()];
        {
          int i = 0;
          for (Future<IDataSet<?>> f : futures)
          {
            partialResults[i] = (IDataSet<int[]>) f.get();
            i++;
           }
        }
        // # 2 merging results
        long lStart = System.currentTimeMillis();
        for (int i = 0; i < futures.size(); i++)
        {
          dsResult.addAll(partialResults[i],false);
        }
        long lEnd = System.currentTimeMillis();
        System.err.println("Time taken for joining result - "+ ((double)lEnd-lStart)/1000);

        m_dsResult= dsResult;
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        throw new IllegalStateException("Segment scan interrupted", e);
      }
      catch (ExecutionException e)
      {
        throw new IllegalStateException("Segment scan failed", e.getCause());
      }
    }
    else
    {
      m_dsResult = execute(dsFilterIdx, 0, iLen - 1,iExpandCap);
    }

    return m_dsResult;
  }

  /**
   * Tests positions iFrom to iTo inclusive. It returns the matching source indices, or the
   * matching entries of the filter index, in scan order.
   */
  private IDataSet<?> execute(final IDataSet<?> dsFilterIdx, int iFrom, int iTo,int iExpandCap)
  {
    IDataSet<?> ds = DataSet.Integer.create(16);
    boolean bUnsorted = false;
    int iCount = 0;
    int iFactor = 1;
    for (int iIdx = iFrom; iIdx <= iTo; iIdx++)
    {
      int datum2I;
      if (dsFilterIdx != null)
      {
        datum2I = dsFilterIdx.getDatum2I(iIdx);
      }
      else
      {
        datum2I = iIdx;
      }

      if (evaluate(datum2I, bUnsorted))
      {
      	
      	// Capacity grows only when full, each time by iExpandCap times a rising factor. With a
      	// step of 1000, the first growth reaches count+1000 and the next count+2000.
      	if (ds.getRemaining()==0)
      	{
      		ds.ensureCapacity(iExpandCap*iFactor+iCount);
      		iFactor++;
      	}
      	
        ds.addDatum2I(datum2I);
        iCount++;
      }

    }
    return ds;
  }

  private int determineLength()
  {
    int iLength;

    if (m_dsSource instanceof DataSetViewR)
    { 
      iLength = m_dsSource.getLength();
    }
    else
    {
      iLength = m_dsSource.getLength();
    }
    return iLength;
  }

  protected boolean evaluate(int iIdx, boolean bUnsorted)
  {
    Object oValue = evaluateValue(iIdx, bUnsorted);

    boolean bResult = m_oCon.evaluate(oValue);

    return bResult;
  }

  /**
   * This helper method is used to evaluate the value of the field at specified
   * index.
   * 
   * @param iIdx
   *          The specified index.
   * @param bUnsorted
   *          The specified index is unsorted or not.
   * @return The value of the field at specified index.
   */
  private Object evaluateValue(int iIdx, boolean bUnsorted)
  {
    Object oValue;

    // The data type code selects the typed getter, so the boxed type passed to the condition
    // follows the field's storage type. Any unlisted code is read as an int.
    switch (m_dsSource.getDataType())
    {
    case IDataSet.DATA_TYPE_UNKNOWN:
      oValue = m_dsSource.getDatum(iIdx);
      break;
    case IDataSet.DATA_TYPE_BYTE:
      oValue = m_dsSource.getDatum2B(iIdx);
      break;
    case IDataSet.DATA_TYPE_FLOAT:
      oValue = m_dsSource.getDatum2F(iIdx);

      break;
    case IDataSet.DATA_TYPE_DOUBLE:
      oValue = m_dsSource.getDatum2D(iIdx);

      break;
    case IDataSet.DATA_TYPE_CHAR:
      oValue = (char) m_dsSource.getDatum2I(iIdx, bUnsorted);

      break;
    case IDataSet.DATA_TYPE_LONG:
      oValue = m_dsSource.getDatum2L(iIdx, bUnsorted);
      break;
    case IDataSet.DATA_TYPE_CHARACTER_SEQUENCE:
      oValue = m_dsSource.getDatum2C(iIdx, m_iCharLen, bUnsorted);

      break;
    default:
      oValue = m_dsSource.getDatum2I(iIdx, bUnsorted);

      break;
    }

    return oValue;
  }

  /**
   * @see IDataSetFilter#executeAdded(IDataSet, int, int, int)
   */
  @Override
  public IDataSet<?> executeAdded(final IDataSet<?> dsSource, int iOffset, int iLimit, final int iDeltaCap)
  {
    // length of source data
    int iCap = determineLength();
    IDataSet<?> dsO = (IDataSet<?>) m_dsSource.getObservingSet();
    final int iPadding;
    if (dsO != null)
    {
    	iPadding = dsO.getPadding();
    }
    else
    {
    	iPadding = 1;
    }
    // Offset and limit are in the observing set's padded units; dividing by its padding gives
    // field positions. For example, offset 40 with padding 4 gives 10. Without an observing set,
    // the padding is 1.
    final int iStart = iOffset / iPadding;
    final int iEnd=iLimit/iPadding;
    
    System.err.println(m_dsSource.getKey() + " Single field length: " + iCap + " added: " + iDeltaCap);
    long ls = System.currentTimeMillis();

    if (m_dsResult == null)
    {
      m_dsResult = DataSet.Integer.create(iCap);
    }
    int iOldLength = m_dsResult.getLength();
    
    
    int iMinIdx = Integer.MAX_VALUE;
    
    final int iExpandCap = iDeltaCap / 20;
    IDataSet<?> dsAddedIndex = DataSet.Integer.create(16);
    int iCount = 0;
    int iFactor = 1;
    // iEnd is exclusive here, unlike the inclusive iTo of the segment scan.
    for (int iIdx = iStart; iIdx < iEnd; iIdx++)
    {
      if (evaluate(iIdx, true))
      {
      	if (dsAddedIndex.getRemaining()==0)
      	{
      		dsAddedIndex.ensureCapacity(iExpandCap*iFactor+iCount);
      		iFactor++;
      	}
     
      	// find the mapped index
      	int iIdx2 =dsSource.mapToSortedIndex(iIdx);
      	dsAddedIndex.addDatum2I(iIdx2);
      	// Tracks the smallest inserted index; it stays at MAX_VALUE when nothing matched.
      	iMinIdx= Math.min(iMinIdx, iIdx2);
        iCount++;
      }
    }

    // Shift the index by delta amount
    IDataSet<?> dsR = m_dsResult;
    int iLen = dsR.getLength();
    dsR.setLimit(iOldLength);
    long lE = System.currentTimeMillis();
    System.err.println("Filtering: "+ m_dsSource.getKey() +" " + ((lE-ls)/1000.0));
    int iNewLimit =iOldLength+ dsAddedIndex.getLength();
    if (iMinIdx ==Integer.MAX_VALUE)
    {
    	// With no matches, every existing index counts as at or above the minimum and is shifted.
    	iMinIdx =0;
    }
    // Existing indices at or above the smallest inserted index move up by iDeltaCap. With
    // iDeltaCap 3 and iMinIdx 10, 12 becomes 15 and 8 stays.
    for (int i = 0; i <iLen; i++)
    {
    	if (dsR.getDatum2I(i)>= iMinIdx)
    	{
    		dsR.setDatum2I(i, dsR.getDatum2I(i) + iDeltaCap);
    	}
    }

    if (iCount > 0)
    {
    	dsR.addAll(dsAddedIndex,false);
      // Sorts the appended indices into place over the first iNewLimit entries, keeping the result
      // ascending as LogicalOperator requires. The backing array must be int[].
      Arrays.sort((int[])dsR.getData(),0,iNewLimit);
      
      dsR.setLimit(iNewLimit);
    }
    // Only the newly added matches are returned, not the whole result.
    return dsAddedIndex;
  }

}
