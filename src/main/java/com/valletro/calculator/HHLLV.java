/*
 * Finds two extreme values of the first source inside a window whose ends are the first datums of
 * the second and third sources, and reports each together with its index. execute clamps the
 * window, applies it to a duplicate of the source, lets MIN_MAX compute over it, then reorders the
 * four results.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Minimum and maximum of the source within the index range given by the first datum of the second and third sources.
 */
@FunctionDefinition(argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, numberOfParameters = 0, numberOfSources = 3, symbol = "HHLLV")
class HHLLV extends MIN_MAX {
  static HHLLV g_uniqueInstance = new HHLLV();

  ObservableDataSet<?> calculate(final ObservableDataSet<?> srcSet, final int lowerBound, final int upperBound, final boolean isCopied) {
    return null;
  }

  @Override
  public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> context) {
    final ObservableDataSet<?> src1 = context.getSource();
    final ObservableDataSet<?> src2 = context.getSource(1);
    final ObservableDataSet<?> src3 = context.getSource(2);
    // The start is clamped to at least 0 and the end to at most the source's capacity; for
    // example, datums -4 and 500 with capacity 300 give the window 0 to 300.
    final int lowerBound = Math.max(0, src2.getDatum2I(0));
    final int upperBound = Math.min(src3.getDatum2I(0), src1.getCapacity());
    ObservableDataSet<?> duplicateSet = src1.duplicate();
    duplicateSet.setOffsetAndLimit(lowerBound, upperBound);
    final double[] v = super.calculate(duplicateSet);
    // The parent's first two values are kept, its slots 2 and 3 are shifted by lowerBound, and the
    // output is ordered index, value, index, value; for example, {2.5, 9.0, 3, 7} with lowerBound
    // 10 becomes {13, 2.5, 17, 9.0}.
    final double dlower = v[0], dupper = v[1];
    v[0] = v[2] + lowerBound;
    v[1] = dlower;
    v[2] = v[3] + lowerBound;
    v[3] = dupper;
    return super.setAndGetResult(context, v, (byte) 3);
  }

  @Override
  public AbstractNumericFunction getUniqueInstance() {
    return g_uniqueInstance;
  }

  ObservableDataSet<?> calculate(final ObservableDataSet<?> srcSet, final ObservableDataSet<?> lowerRange, final ObservableDataSet<?> upperRange,
                                 final boolean isForRelay) {
    if (isForRelay) {
      return (ObservableDataSet<?>) super.execute(null, srcSet, lowerRange, upperRange);
    } else {
      // A fresh context gets the three sets in the order execute reads them: values, window start,
      // window end.
      final AbstractFunction.AbstractContext ctxImpl = super.createContext();
      ctxImpl.setSource(srcSet, lowerRange, upperRange);
      return this.execute(ctxImpl);
    }
  }
}
