/*
 * Computes an exponential moving average of one source set for a single period. Each step's output
 * is passed back into the next calculator.EMA call, so the average carries over across indices.
 * Only defined values are appended, packed from result index 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "EMA", argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
class EMA3 extends AritySetFunction2<AritySetFunction2.Context> {
    
    @Override
    protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator, int period, byte dataType, int start, int end) {
        ObservableDataSet source = context.getSource(0);
        ObservableDataSet result = super.createResultSet(context);
        int resultIndex = 0;
        int index;
        // the previous EMA value is fed into the next step; starts as the undefined marker
        double ema = -2.147483648E09;

        // begin opens the index iteration that next() walks and end closes it, so the loop must
        // stay between the two calls.
        context.begin(start, end);

        while ((index = context.next()) != -1) {
            ema = calculator.EMA(source, index, period, ema);

            // Undefined outputs are skipped instead of written, so resultIndex counts only defined
            // values and result positions do not line up with source indices.
            if (!this.is$undefine(ema)) {
                calculator.SET(result, resultIndex, ema);
                ++resultIndex;
            }
        }

        context.end();
        return result;
    }

    @Override
    protected void configureArity(AritySetFunction2.Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(context, parameters, sources);
    }

    @Override
    public Function<AritySetFunction2.Context, ObservableDataSet<?>> getUniqueInstance() {
        return g_uniqueInstance;
    }

    static EMA3 g_uniqueInstance = new EMA3();
}
