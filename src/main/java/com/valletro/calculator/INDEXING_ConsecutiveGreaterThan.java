package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

/**
 * Indexes of the source at which the value has risen by at least the threshold since the last indexed value.
 */
@FunctionDefinition(argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL,
  onDatumAdd = FunctionDefinition.SyncMode.FULL, onDatumUpdate = FunctionDefinition.SyncMode.FULL, symbol = "INDEXING_ConsecutiveGreaterThan")
class INDEXING_ConsecutiveGreaterThan extends SetFunction<SetFunction.FuncContext> {
  static int DEFAULT_INDEXING_SIZE = 1;
  static INDEXING_ConsecutiveGreaterThan SINGLETON = new INDEXING_ConsecutiveGreaterThan();

  @Override
  public void addData(final SetFunction.FuncContext context, final int index, final int datumIndexStart, final int datumIndexEnd) {
    super.calculatePartiallyImpl(context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, false);
  }

  @Override
  public void append(final SetFunction.FuncContext context, final int datumCount, final double datum) {
    super.calculatePartiallyImpl(context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, false);
  }

  @Override
  public ObservableDataSet<?> calculate(SetFunction.FuncContext context) {
    // This is the minimum rise that adds an index. A value of 0 indexes every datum that does not
    // fall.
    final int thBreak = (int) context.getMemoryValue();
    final ObservableDataSet<?> sourceSet = context.getSource();
    final ObservableDataSet<?> reusableSet = context.getResult();
    final int sourceSize = sourceSet.getLength();
    ObservableDataSet<?> resultSet = null;
    resultSet = super.createResultSet(sourceSet, reusableSet, DEFAULT_INDEXING_SIZE, super.generateKey(context));
    int idx = 0;
    int idx_r = 0;
    final int hi = sourceSize - 1;
    // An empty source returns the result set without writing any index.
    if (hi < 0 || sourceSize <= 0) {
      return resultSet;
    }
    final byte dtype = sourceSet.getDataType();
    switch (dtype) {
      case 1: {
        int previous = sourceSet.getDatum2I(0);
        // Index 0 is always written, so a non-empty source yields at least one entry.
        resultSet.setDatum2I(0, 0); // the first datum is always indexed
        for (idx = 1, idx_r = 1; idx <= hi; idx++) {
          final int cur = sourceSet.getDatum2I(idx);
          // Int data compare the raw rise against the threshold. For example, with a threshold of 5,
          // previous 7 and current 10, index 10 is not recorded after a rise of only 3.
          if ((long) cur - previous >= thBreak) {
            if (idx_r == resultSet.getCapacity()) {
              // Grows one slot at a time as indexes are written.
              resultSet.ensureCapacity(resultSet.getCapacity() + 1);
            }
            resultSet.setDatum2I(idx_r, idx);
            previous = cur;
            idx_r++;
          }
        }
        resultSet.setLimit(idx_r);
        break;
      }
      // Every type other than 1 and 3 is read as float. Case 3 is still matched even though it
      // follows default.
      default: {
        float previous = sourceSet.getDatum2F(0);
        resultSet.setDatum2I(0, 0); // the first datum is always indexed
        for (idx = 1, idx_r = 1; idx <= hi; idx++) {
          final float cur = sourceSet.getDatum2F(idx);
          // Raw difference against the last indexed value. For example, with a threshold of 5, the
          // values 7 and then 12 index 12.
          if (cur - previous >= thBreak) {
            if (idx_r == resultSet.getCapacity()) {
              resultSet.ensureCapacity(resultSet.getCapacity() + 1);
            }
            resultSet.setDatum2I(idx_r, idx);
            previous = cur;
            idx_r++;
          }
        }
        resultSet.setLimit(idx_r);
        break;
      }
      case 3: {
        double previous = sourceSet.getDatum2D(0);
        resultSet.setDatum2I(0, 0); // the first datum is always indexed
        for (idx = 1, idx_r = 1; idx <= hi; idx++) {
          final double cur = sourceSet.getDatum2D(idx);
          if (cur - previous >= thBreak) {
            if (idx_r == resultSet.getCapacity()) {
              resultSet.ensureCapacity(resultSet.getCapacity() + 1);
            }
            resultSet.setDatum2I(idx_r, idx);
            previous = cur;
            idx_r++;
          }
        }
        resultSet.setLimit(idx_r);
        break;
      }
    }

    return resultSet;
  }

  @Override
  public void configure(final SetFunction.FuncContext context, final Object paramExpr, final ObservableDataSet<?>... sources) {
    super.configure(context, paramExpr, sources);
    // The threshold defaults to 1 when no parameter is given.
    int thBreak = super.getFirstNumericValue(paramExpr, 1);
    // FIXME re-think in more dimensions. can properties be opt-in ?
    context.initMemoryValue(1);
    context.setMemoryValue(0, thBreak);
  }

  @Override
  public void insertData(SetFunction.FuncContext context, int index, int datumIndexStart, int datumIndexEnd) {
    // Insertions recompute everything, while updates are ignored.
    super.calculatePartiallyImpl(context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, false);
  }

  @Override
  public void update(SetFunction.FuncContext context, int index, double updatedDatum) {
  }

  @Override
  public void updateData(SetFunction.FuncContext context, int index, int datumIndexStart, int datumIndexEnd) {
  }
}
