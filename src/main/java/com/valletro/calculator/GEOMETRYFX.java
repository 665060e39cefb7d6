/*
 * Computes single numbers from the GeometryFunction.GeometryContext carried as the user object of
 * a source: the width between two domain indexes, the negated height between two data values, and
 * a shifted domain index. Each execute fetches the context through FunctionUtilities.getContext,
 * which yields null for a null source or for any other user object, and then falls back to
 * Functions.UNDEFINED. Each class keeps one shared instance, which its getUniqueInstance returns.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * functions on sources which hold a {@link GeometryFunction.GeometryContext}.
 */
class GEOMETRYFX {

  /**
   * return the absolute difference between the domain indexes 1 and 0 of the geometry context
   */
  @FunctionDefinition(argumentType = ObservableDataSet.class, numberOfParameters = 0, numberOfSources = 1, symbol = "WIDTH")
  static class WIDTH extends AbstractNumericFunction {
    static final WIDTH g_uniqueInstance = new WIDTH();

    @Override
    public void configure(final AbstractContext<ObservableDataSet<?>> context, final Object param, final ObservableDataSet<?>... sources) {
      super.configure(context, param, sources);
      // The first parameter is read with Functions.UNDEFINED as its default and is put in memory
      // slot 0 only when a value was actually given, so a missing parameter leaves the slot
      // untouched.
      final double v = getDoubleValue(param, 0, Functions.UNDEFINED);
      if (v != Functions.UNDEFINED) {
        context.setMemoryValue(0, v);
      }
    }

    @Override
    public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> context) {
      final ObservableDataSet<?> src1 = context.getSource();
      final GeometryFunction.GeometryContext ctx = FunctionUtilities.getContext(src1);
      context.getMemoryValue(0);
      final int result = Functions.UNDEFINED;
      double v2 = result;
      // Width is the distance between domain indexes 0 and 1, whatever their order; for example,
      // indexes 40 and 12 give 28.
      if (ctx != null) {
        v2 = Math.abs(ctx.getDomainIdx(1) - ctx.getDomainIdx(0));
      }
      return super.setAndGetResult(context, v2, (byte) 3);
    }

    @Override
    public AbstractNumericFunction getUniqueInstance() {
      return g_uniqueInstance;
    }
  }

  /**
   * return the negated absolute difference between the data 1 and 0 of the geometry context ( result yield negative value )
   */
  @FunctionDefinition(argumentType = ObservableDataSet.class, numberOfMemoryValue = 1, numberOfParameters = 0, numberOfSources = 1, symbol = "HEIGHT")
  static class HEIGHT extends AbstractNumericFunction {
    static final HEIGHT g_uniqueInstance = new HEIGHT();

    @Override
    public void configure(final AbstractContext<ObservableDataSet<?>> context, final Object param, final ObservableDataSet<?>... sources) {
      super.configure(context, param, sources);
      final double v = getDoubleValue(param, 0, Functions.UNDEFINED);
      // Unlike WIDTH, the value is stored even when it is Functions.UNDEFINED.
      context.setMemoryValue(0, v);
    }

    @Override
    public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> context) {
      final ObservableDataSet<?> src1 = context.getSource();
      final GeometryFunction.GeometryContext ctx = FunctionUtilities.getContext(src1);
      context.getMemoryValue(0);
      final int result = Functions.UNDEFINED;
      double v2 = result;
      if (ctx != null) {
        // The absolute difference is negated, so with a context the result is never positive; for
        // example, data values 98 and 105.5 give -7.5.
        v2 = -Math.abs(ctx.getData(1) - ctx.getData(0));
      }
      return super.setAndGetResult(context, v2, (byte) 3);
    }

    @Override
    public AbstractNumericFunction getUniqueInstance() {
      return g_uniqueInstance;
    }
  }

  /**
   * return the domain index of the geometry context at the first parameter, shifted by the second parameter.
   */
  @FunctionDefinition(argumentType = {ObservableDataSet.class, Number.class}, numberOfMemoryValue = 2, numberOfParameters = 1, numberOfSources = 1, symbol = "DOMAINDATA")
  static class DOMAINDATA extends AbstractNumericFunction {
    static final DOMAINDATA g_uniqueInstance = new DOMAINDATA();

    @Override
    public void configure(final AbstractContext<ObservableDataSet<?>> context, final Object param, final ObservableDataSet<?>... sources) {
      super.configure(context, param, sources);
      // Slot 0 holds which domain index to read and slot 1 the shift added to it; both default to
      // 0, so with no parameters the result is domain index 0 itself.
      final int dataIdx = getNumericValue(param, 0, 0); // 0 is default parameter
      final int c1 = getNumericValue(param, 1, 0); // 0 is default parameter
      context.setMemoryValue(0, dataIdx);
      context.setMemoryValue(1, c1);
    }

    @Override
    protected StringBuilder decorateKey(final AbstractContext<ObservableDataSet<?>> context, final StringBuilder builder) {
      // Appends the context's memory value after the DIdx: tag to the builder it receives and
      // returns that same builder.
      builder.append("DIdx:").append(context.getMemoryValue());
      return builder;
    }

    @Override
    public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> context) {
      final ObservableDataSet<?> src1 = context.getSource();
      final GeometryFunction.GeometryContext ctx = FunctionUtilities.getContext(src1);
      final int result;
      if (ctx != null) {
        final int v1 = (int) context.getMemoryValue(0);
        final int v2 = (int) context.getMemoryValue(1);
        // For example, parameters 2 and -1, with domain index 2 at 30, give 29.
        result = ctx.getDomainIdx(v1) + v2;
      } else {
        result = Functions.UNDEFINED;
      }
      // The integer result is passed with type code 1, whereas WIDTH and HEIGHT pass their double
      // values with code 3.
      return super.setAndGetResult(context, result, (byte) 1);
    }

    @Override
    public AbstractNumericFunction getUniqueInstance() {
      return g_uniqueInstance;
    }
  }
}
