/*
 * Groups two derived functions. B adds a factor times the second series to the first series,
 * keeping that factor in memory slot 0 and in the cache key. C builds a typical-price series from
 * high, low and close, then smooths it with an EMA whose period is the overload. Both recalculate
 * fully on data insert or update.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * <h><b>KELT</b></h>
 *
 */
public class KELT {

    @FunctionDefinition(symbol = "KELTB", mode = FunctionMode.DERIVED, numberOfSources = 2, numberOfParameters = 1,
            argumentType = {ObservableDataSet.class, ObservableDataSet.class, Number.class},
            onDataInsert = FunctionDefinition.SyncMode.FULL,
            onDataUpdate = FunctionDefinition.SyncMode.FULL)
    static class B extends NaryOpSetFunction2<AritySetFunction2.Context> {

        @Override
        protected double calDatum(FormulaCalculator calculator, double[] series, double[] params, int index) {
            // Example: series values 20 and 3 with a multiplier of 2 give 20 + 2 * 3 = 26.
            return series[0] + params[0] * series[1];
        }

        @Override
        protected void configureArity(AritySetFunction2.Context context, Object overload, ObservableDataSet<?>... source) {
            // Base configuration runs first, then slot 0 keeps the factor read from the overload
            // so that generateKey can use it.
            super.configureArity(context, overload, source);

            context.setMemoryValue(0, super.getNumericValue(overload, 0, 2));
        }

        @Override
        public String generateKey(AritySetFunction2.Context context) {
            // The full factor value goes into the key, so factors 2 and 2.5 produce different
            // key prefixes.
            return "Factor_" + context.getMemoryValue(0) + "_" + super.generateKey(context);
        }
    }

    @FunctionDefinition(symbol = "KELTC",
            numberOfSources = 3, numberOfParameters = 1,
            argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class},
            onDataInsert = FunctionDefinition.SyncMode.FULL,
            onDataUpdate = FunctionDefinition.SyncMode.FULL)
    static class C extends AritySetFunction2<AritySetFunction2.Context> {

        // Walks the indexes handed out by context.next(), writes each typical price into the "TP"
        // variable series, and feeds that series to EMA to produce the output.
        @Override
        protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator calculator, int overload, byte mode, int fromIndex, int toIndex) {

            // retrieve source
            ObservableDataSet<?> high = context.getSource(0);
            ObservableDataSet<?> low = context.getSource(1);
            ObservableDataSet<?> close = context.getSource(2);

            // create result set
            ObservableDataSet<?> out = super.createResultSet(context);
            ObservableDataSet<?> f = context.defineSetVariable("TP");

            // next
            context.begin(fromIndex, toIndex);
            // The output position o advances only when a value is written, so skipped indexes
            // leave no gaps in out.
            int o = 0;
            while (true) {
                int i = context.next();
                if (i == -1) {
                    break;
                }

                // typical price
                double tp = calculator.TP(high, low, close, i);
                // An undefined typical price skips the index entirely: nothing goes into TP and no
                // output is written.
                if (is$undefine(tp)) {
                    continue;
                }

                // calculate based on series
                calculator.SET(f, i, tp);
                // REF on out at offset 1 from o hands EMA the output written so far, so the
                // average continues from earlier results.
                double dv = calculator.EMA(f, i, overload, calculator.REF(out, o, 1));
                if (!is$undefine(dv)) {
                    calculator.SET(out, o, dv);
                    o++;
                }
            }
            // Closes the iteration opened by begin.
            context.end();
            return out;
        }
    }
}
