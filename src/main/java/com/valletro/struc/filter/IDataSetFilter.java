package com.valletro.struc.filter;

import app.filter.FieldFilter;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

public interface IDataSetFilter extends FieldFilter
{
  // The FieldFilter view of this filter; every data set here is an IDataSet.
  @Override
  default ObservableDataSet<?> filter(ObservableDataSet<?> baseSet) {
    return execute((IDataSet<?>) baseSet);
  }

  @Override
  default ObservableDataSet<?> getResult() {
    return getLastFilteredIndex();
  }

  @Override
  default ObservableDataSet<?> filterRange(ObservableDataSet<?> baseSet, int fromIndex, int maxIndex, int inc) {
    return executeAdded((IDataSet<?>) baseSet, fromIndex, maxIndex, inc);
  }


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
