/*
 * Returns the highest value of the first source between two bounds, taken from the first datum of
 * the second and third sources, and leaves the search itself to MAX. The four-argument calculate
 * either relays the sources to the parent's execute or builds a context and runs this execute.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Highest value of data set specified by the given index range.
 */
@FunctionDefinition(argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, numberOfParameters = 0, numberOfSources = 3, symbol = "HHV", syncOnAllSources = true)
class HHV extends MAX {
  static HHV SINGLETON = new HHV();

  ObservableDataSet<?> calculate(final ObservableDataSet<?> srcSet, final int lowerBound, final int upperBound, final boolean isForCalculation) {
    return null;
  }

  @Override
  public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> context) {
    final ObservableDataSet<?> src1 = context.getSource();
    final ObservableDataSet<?> src2 = context.getSource(1);
    final ObservableDataSet<?> src3 = context.getSource(2);
    // Unlike HHLLV, the bounds reach MAX unclamped.
    final int lowerBound = src2.getDatum2I(0);
    final int upperBound = src3.getDatum2I(0);
    final double v = super.calculate(src1, lowerBound, upperBound);
    return super.setAndGetResult(context, v, (byte) 3);
  }

  ObservableDataSet<?> calculate(final ObservableDataSet<?> srcSet, final ObservableDataSet<?> lowerRange, final ObservableDataSet<?> upperRange,
                                 final boolean isForRelay) {
    if (isForRelay) {
      return (ObservableDataSet<?>) super.execute(null, srcSet, lowerRange, upperRange);
    } else {
      // The sources are set in the order execute reads them: values first, then the lower and
      // upper bound sets.
      final AbstractFunction.AbstractContext ctxImpl = super.createContext();
      ctxImpl.setSource(srcSet, lowerRange, upperRange);
      return this.execute(ctxImpl);
    }
  }
}
