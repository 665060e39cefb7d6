/*
 * Computes rate of change as a percentage over an arity-based lookback, recalculating fully on
 * insert and update. For each index the context yields, it reads the current value and the value
 * arity - 1 back through the calculator. It skips undefined inputs or results and appends the rest
 * to a compacted result.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Defines function to calculate Rate of Change (ROC) .
 *
 *
 */
@FunctionDefinition(symbol = "ROC", onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL, argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1)
public class ROC2 extends AritySetFunction2<AritySetFunction2.Context> {

    @Override
    protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator calculator, int arity, byte initMode, int startIdx, int endIdx) {
        ObservableDataSet<?> source = context.getSource(0);
        ObservableDataSet<?> result = super.createResultSet(context);
        context.begin(startIdx, endIdx);
        int resultIdx = 0;
        int idx = 0;
        while ((idx = context.next()) != -1) {
            double currentDatum = calculator.REF(source, idx, 0);
            // configureArity adds 1, so a period of 10 reads 10 back; 110 now after 100 then gives
            // 10.
            double prevDatum = calculator.REF(source, idx, arity - 1);
            if (is$undefine(currentDatum) || is$undefine(prevDatum)) {
                continue;
            }
            double value = ((currentDatum - prevDatum) / prevDatum) * 100;
            if (is$undefine(value)) {
                continue;
            }
            calculator.SET(result, resultIdx, value);
            // resultIdx advances only on written values, so result positions can fall behind
            // source positions.
            resultIdx++;
        }
        context.end();
        return result;
    }

    @Override
    protected void configureArity(Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(context, parameters, sources);
        context.setArity(context.getArity() + 1);
    }
}
