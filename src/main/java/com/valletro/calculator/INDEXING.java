/*
 * Builds an integer data set of the source indexes at which a boolean condition holds, each test
 * comparing the current datum with the datum at the last recorded index. configure stores the
 * condition in the context under "cond", and calculate(Context) reads it back and scans the source
 * under a generated result key. Inserts, adds and appends recompute the whole result, updates do
 * nothing, and the fire methods report the whole result range.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

import aggregate.DatumEvaluator;

/**
 * Indexes of the source at which the condition holds between the last indexed value and the current one.
 * @see INDEXING_ConsecutiveGreaterThan
 */
@FunctionDefinition(argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL,
  onDatumAdd = FunctionDefinition.SyncMode.FULL, onDatumUpdate = FunctionDefinition.SyncMode.FULL, setCreationMode = FunctionDefinition.SetMode.CUSTOM, symbol = "INDEXING")
class INDEXING extends TransformableSetFunction<TransformableSetFunction.Context> {
  static INDEXING SINGLETON = new INDEXING();

  // The key is the source's key text, if it has one, followed by '-' and the symbol from
  // getDefinition(); a source without a key yields only '-' and that symbol.
  final Object generateKey(final ObservableDataSet<?> ds) {
    // ensure that each key relates an function instance and the current data set
    StringBuilder keyBuilder = new StringBuilder(50);
    if (ds.getKey() != null) {
      keyBuilder.append(ds.getKey().toString());
    }
    return keyBuilder.append('-').append(this.getDefinition().symbol());
  }

  @Override
  @Deprecated
  public String getSymbol() {
    return null;
  }

  @Override
  public void addData(final Context context, final int index, final int datumIndexStart, final int datumIndexEnd) {
    // The given index range is ignored and the whole source from 0 to LAST_DATUM is recomputed, as
    // in append and insertData.
    super.calculatePartiallyImpl(context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, false);
  }

  @Override
  public void append(final Context context, final int datumCount, final double datum) {
    super.calculatePartiallyImpl(context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, false);
  }

  @Override
  public ObservableDataSet<?> calculate(final Context context) {
    final String resultSetName = generateKey(context).toString();
    // The condition is read back under the same "cond" name that configure stores it under; the
    // two strings must stay equal.
    return calculate(context.getSource(), context.getResult(), resultSetName, (DatumEvaluator.BooleanEvaluator) context.getParameter("cond"));
  }

  @Override
  public void configure(final Context context, final Object paramExpr, final ObservableDataSet<?>... sources) {
    super.configure(context, paramExpr, sources);
    // When the first parameter gives no condition, BooleanEvaluator.NEVER is used.
    final DatumEvaluator.BooleanEvaluator cond = (DatumEvaluator.BooleanEvaluator) super.getCondition(paramExpr, 0, DatumEvaluator.BooleanEvaluator.NEVER);
    context.setParameter("cond", cond);
  }

  @Override
  public void fireAddData(final Context context, int propertyId, int sourceId, int aggregateSize) {
    final ObservableDataSet result = context.getResult();
    // Instead of the added range, the whole result from 0 to LAST_DATUM is announced, together
    // with its current capacity.
    result.fireDataAdded(result, 0, IDataSet.LAST_DATUM, result.getCapacity());
  }

  @Override
  public void fireAppend(final Context context, int propertyId, double v) {
    final ObservableDataSet result = context.getResult();
    result.fireDataAdded(result, 0, IDataSet.LAST_DATUM, result.getCapacity());
  }

  @Override
  public void fireInsertData(final Context context, int propertyId, int sourceId, int aggregateSize) {
    final ObservableDataSet result = context.getResult();
    result.fireDataInserted(result, 0, IDataSet.LAST_DATUM, result.getCapacity());
  }

  @Override
  public void fireLimitChange(final Context context, int limit) {
    context.getResult().fireLimitChanged(limit, limit);
  }

  @Override
  public void fireOffsetChange(final Context context, int offset) {
    context.getResult().fireOffsetChanged(offset);
  }

  @Override
  public void fireUpdate(final Context context, int propertyId, double v) {
    final ObservableDataSet result = context.getResult();
    result.fireDataUpdated(result, 0, IDataSet.LAST_DATUM, result.getCapacity());
  }

  @Override
  public void fireUpdateData(final Context context, int propertyId, int sourceId, int aggregateSize) {
    final ObservableDataSet result = context.getResult();
    result.fireDataUpdated(result, 0, IDataSet.LAST_DATUM, result.getCapacity());
  }

  @Override
  public void insertData(final Context context, int index, int datumIndexStart, int datumIndexEnd) {
    super.calculatePartiallyImpl(context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, false);
  }

  // Updates of single datums or of data ranges leave the result as it is; only inserts, adds and
  // appends recompute it.
  @Override
  public void update(final Context context, int index, double datum) {
  }

  @Override
  public void updateData(final Context context, int index, int datumIndexStart, int datumIndexEnd) {
  }

  /**
   * @param srcSet
   * @param reuse may be null, then a new result set is created.
   * @param resultKey
   * @param cond
   * @return
   */
  ObservableDataSet<?> calculate(ObservableDataSet<?> srcSet, ObservableDataSet<?> reuse, final String resultKey,
                                 final DatumEvaluator.BooleanEvaluator cond) {
    final int sourceSize = srcSet.getLength();
    ObservableDataSet<?> resultSet = null;
    int idx = 0;
    int idx_r = 0;
    // Without a reusable set, a new result set is made through createResultSet with the given key;
    // a reused set has its offset and limit reset to 0 and LAST_DATUM and is then overwritten from
    // index 0.
    if (reuse == null) {
      resultSet = super.createResultSet(srcSet, reuse, 5, resultKey);
    } else {
      resultSet = reuse;
      resultSet.setOffsetAndLimit(0, IDataSet.LAST_DATUM);
    }
    final int hi = sourceSize - 1;
    // An empty source returns the result set unchanged: a reused set keeps its old entries with
    // its limit at LAST_DATUM, and mark() is not called.
    if (hi < 0 || sourceSize <= 0) {
      return resultSet;
    }
    final byte dtype = srcSet.getDataType();
    // Each branch reads the source at the width of its type code (6 as long, 1 as int, 3 as
    // double, anything else as float) but always stores int indexes; placing the default label
    // before case 3 does not change which branch runs.
    switch (dtype) {
      case 6: {
        // previous starts at datum 0, so index 0 is tested against itself, and it moves only when
        // an index is recorded, so each test compares with the last recorded datum rather than the
        // one before it.
        long previous = srcSet.getDatum2L(0);
        idx_r = 0;
        for (idx = 0; idx <= hi; idx++) {
          final long datum = srcSet.getDatum2L(idx);
          if (cond.test(srcSet, idx, previous, datum)) {
            // A full result grows by 3 slots before the next index is written.
            if (idx_r == resultSet.getCapacity()) {
              resultSet.ensureCapacity(resultSet.getCapacity() + 3);
            }
            resultSet.setDatum2I(idx_r, idx);
            previous = datum;
            idx_r++;
          }
        }
        // With a condition that holds when datum exceeds previous, the source 1, 4, 2, 6 records
        // indexes 1 and 3: 1 fails against itself, 4 beats 1, 2 loses to 4 and 6 beats 4, so the
        // limit becomes 2.
        resultSet.setLimit(idx_r);
        break;
      }
      case 1: {
        int previous = srcSet.getDatum2I(0);
        idx_r = 0;
        for (idx = 0; idx <= hi; idx++) {
          final int datum = srcSet.getDatum2I(idx);
          if (cond.test(srcSet, idx, previous, datum)) {
            if (idx_r == resultSet.getCapacity()) {
              resultSet.ensureCapacity(resultSet.getCapacity() + 3);
            }
            resultSet.setDatum2I(idx_r, idx);
            previous = datum;
            idx_r++;
          }
        }
        resultSet.setLimit(idx_r);
        break;
      }
      default: {
        float previous = srcSet.getDatum2F(0);
        idx_r = 0;
        for (idx = 0; idx <= hi; idx++) {
          final float datum = srcSet.getDatum2F(idx);
          if (cond.test(srcSet, idx, previous, datum)) {
            if (idx_r == resultSet.getCapacity()) {
              resultSet.ensureCapacity(resultSet.getCapacity() + 3);
            }
            resultSet.setDatum2I(idx_r, idx);
            previous = datum;
            idx_r++;
          }
        }
        resultSet.setLimit(idx_r);
        break;
      }
      case 3: {
        double previous = srcSet.getDatum2D(0);
        idx_r = 0;
        for (idx = 0; idx <= hi; idx++) {
          final double datum = srcSet.getDatum2D(idx);
          if (cond.test(srcSet, idx, previous, datum)) {
            if (idx_r == resultSet.getCapacity()) {
              resultSet.ensureCapacity(resultSet.getCapacity() + 3);
            }
            resultSet.setDatum2I(idx_r, idx);
            previous = datum;
            idx_r++;
          }
        }
        resultSet.setLimit(idx_r);
        break;
      }
    }
    resultSet.mark();

    return resultSet;
  }

  /**
   * shortcut for {@link #calculate(ObservableDataSet, ObservableDataSet, String, DatumEvaluator.BooleanEvaluator)} using the key generated from <tt>srcSet</tt>.
   * @param srcSet
   * @param reuse
   * @param boolValueEvaluator
   * @return the set of indexes at which the condition holds.
   */
  final ObservableDataSet<?> calculate(final ObservableDataSet<?> srcSet, final ObservableDataSet<?> reuse,
                                       final DatumEvaluator.BooleanEvaluator boolValueEvaluator) {
    // Here the key comes from srcSet, whereas calculate(Context) builds it from the context.
    return calculate(srcSet, reuse, this.generateKey(srcSet).toString(), boolValueEvaluator);
  }

}
