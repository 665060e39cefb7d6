package com.valletro.struc.filter;

import com.valletro.struc.IDataSet;

public interface IDataSetFilter
{
  /**
   * This method is to commit a filtering based on the specified filter index.
   * If the filter index is not provided, the filtering will be applied on the
   * whole body.
   * 
   * @param idxFilter
   *          The target filter index.
   * @return the result index.
   */
  public IDataSet<?> execute(IDataSet<?> idxFilter);

  /**
   * @return the last filtering result.
   */
  public IDataSet<?> getLastFilteredIndex();

  /**
   * Filters only data added to the source between iOffset and iLimit and folds it into the last
   * result. iDeltaCap is the number of added entries.
   */
  public IDataSet<?> executeAdded(IDataSet<?> dsSrc, int iOffset, int iLimit, int iDeltaCap);

}
