package com.valletro.struc.filter;

import com.valletro.struc.DataSet;
import com.valletro.struc.IDataSet;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * This filter serves as the base to perform data filtering on all the fields
 * specified as back-end component.
 */
public class BaseDataSetFilter implements IDataSetFilter
{
  /**
   * This executor is not referenced by any code in this class.
   */
  private ThreadPoolExecutor tpWorker = (ThreadPoolExecutor) Executors.newCachedThreadPool();

  /**
   * OR of AND clauses: each inner list is one AND clause, and the result is the union of the
   * clauses' conjunctions.
   */
  private ArrayList<ArrayList<IDataSetFilter>> m_aoLogicExpression;

  private IDataSet<?> m_dsResult = null;

  /**
   * Constructs a BaseDataSetFilter with the specified logic expression.
   * 
   * @param aoLogicExpression
   *          The specified logic expression.
   */
  public BaseDataSetFilter(ArrayList<ArrayList<IDataSetFilter>> aoLogicExpression)
  {
    this.m_aoLogicExpression = aoLogicExpression;
  }

  /**
   * @see IDataSetFilter#getLastFilteredIndex()
   * @return the filtering result.
   */
  @Override
  public IDataSet<?> getLastFilteredIndex()
  {
    return m_dsResult;
  }

  // NOTE: all indices list returned are in sorted manner
  /**
   * @see IDataSetFilter#execute(IDataSet)
   * @param idxSrc
   *          The source index.
   * @return the filtering result.
   */
  @Override
  @SuppressWarnings("unchecked")
  public IDataSet<?> execute(IDataSet<?> idxSrc)
  {
    // Starts empty, so the first union just takes the first clause's result; with no clauses the
    // result stays empty.
    IDataSet<?> dsResult = DataSet.Integer.create(0);

    // union of the results of all AND clauses
    for (ArrayList<IDataSetFilter> aoANDClause : m_aoLogicExpression)
    {
      // executeOR calls clearResource on its left argument, so the previous running union must not
      // be held anywhere else.
      dsResult = LogicalOperator.executeOR(dsResult, processANDClause(aoANDClause));
    }

    m_dsResult = dsResult;

    return m_dsResult;
  }

  /**
   * Filters on the whole body with all filters of an AND clause.
   * 
   * @param aoANDClause
   *          The filters to combine.
   * @return the conjunction of the filtering results, or null for an empty clause.
   */
  @SuppressWarnings("unchecked")
  private IDataSet<?> processANDClause(ArrayList<IDataSetFilter> aoANDClause)
  {
    IDataSet<?> set;

    if (aoANDClause.size() == 0)
    {
      set = null;

    }
    else if (aoANDClause.size() == 1)
    {
      // A null filter index makes the filter scan the whole source.
      set = aoANDClause.get(0).execute(null);
    }
    else if (aoANDClause.size() > 1)
    {
      long lStart = System.currentTimeMillis();
      IDataSet<?> dsTemp = aoANDClause.get(0).execute(null);
      long lEnd = System.currentTimeMillis();
      System.err.println("Time taken for sub-filtering: #0 - " + ((double) lEnd - lStart) / 1000);
      // # 1 transform index into DataSet type
      set = DataSet.Integer.create(dsTemp.getLength());
      // The first filter's result is copied here because executeAND clears its left argument, so
      // the copy is cleared instead of that filter's own last result.
      set.addAll(dsTemp, false);
      lStart = System.currentTimeMillis();
      // finding conjunction of all fields
      for (int i = 1; i < aoANDClause.size() && set.getLength() != 0; i++)
      {
        set = LogicalOperator.executeAND(set, aoANDClause.get(i).execute(set));
      }

      lEnd = System.currentTimeMillis();
      System.err.println("Time taken for sub-filtering: #1 - " + ((double) lEnd - lStart) / 1000);

    }
    else
    {
      set = null;
    }

    return set;
  }

  /**
   * Filters the added data with all filters of an AND clause.
   * 
   * @param aoANDClause
   *          The filters to combine.
   * @param dsSource
   *          The source data set.
   * @param iOffset
   *          The offset of the added data.
   * @param iLimit
   *          The limit of the added data.
   * @param iNumberOfAddedData
   *          The number of added data.
   * @return the conjunction of the filtering results, or null for an empty clause.
   */
  @SuppressWarnings("unchecked")
  private IDataSet<?> processANDClause(ArrayList<IDataSetFilter> aoANDClause, IDataSet<?> dsSource, int iOffset, int iLimit, int iNumberOfAddedData)
  {
    IDataSet<?> dsContainer = null;

    if (aoANDClause.size() == 0)
    {
      dsContainer = null;

    }
    else if (aoANDClause.size() == 1)
    {
      dsContainer = aoANDClause.get(0).executeAdded(dsSource, iOffset, iLimit, iNumberOfAddedData);
    }
    else if (aoANDClause.size() > 1)
    {
      // # 0 perform filtering 
      IDataSet<?> dsTemp = aoANDClause.get(0).executeAdded(dsSource, iOffset, iLimit, iNumberOfAddedData);

      // # 1 transform index into DataSet type
      dsContainer = DataSet.Integer.create(dsTemp.getLength());
      dsContainer.addAll(dsTemp, false);
      // finding conjunction of all fields
      for (int i = 1; i < aoANDClause.size() && dsContainer.getLength() != 0; i++)
      {
        dsContainer = LogicalOperator.executeAND(dsContainer, aoANDClause.get(i).executeAdded(dsSource, iOffset, iLimit, iNumberOfAddedData));

      }
    }

    return dsContainer;

  }

  /**
   * @see IDataSetFilter#executeAdded(IDataSet, int, int, int)
   */
  @SuppressWarnings("unchecked")

  @Override
  public IDataSet<?> executeAdded(IDataSet<?> dsSource, int iOffset, int iLimit, int iDeltaCap)
  {

    // Incremental filtering extends the result of an earlier execute, so execute must run first.
    if (m_dsResult == null)
    {
      throw new NullPointerException("No filtering result");
    }

    //filtering
    IDataSet<?> dsAddedIndex = DataSet.Integer.create(0);
    System.err.println(" Base field filter");
    long lStart = System.currentTimeMillis();
    
    for (ArrayList<IDataSetFilter> aoANDClause : m_aoLogicExpression)
    {

      // Each clause is evaluated only over the added range, and the clause results are combined by
      // union.
      dsAddedIndex = LogicalOperator.executeOR(dsAddedIndex, processANDClause(aoANDClause, dsSource, iOffset, iLimit, iDeltaCap));
    }

    int iPaddedOffset = iOffset/dsSource.getPadding();
    int iPaddedLimit = iLimit/dsSource.getPadding();
    
    IDataSet<?> dsR = m_dsResult;
    dsR.getLength();

    // The stored result is extended with the added indices, but only the added indices are
    // returned.
    m_dsResult.addAll(dsAddedIndex, false);
    System.err.println(" Base field filter");
    long lEnd = System.currentTimeMillis();
    System.err.println("Filtering: "+ (lEnd-lStart)/1000.0);
    
    return dsAddedIndex;
  }

}
