/*
 * Computes a smoothed true range: for each position it takes the true range of the first three
 * sources, stores it in the TR variable set, and passes that set, the period and the previous
 * result to SMA.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "ATR", numberOfSources = 4, numberOfParameters = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL, argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class})
class ATR extends AritySetFunction2<AritySetFunction2.Context> {

    @Override
    protected void configureArity(AritySetFunction2.Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(context, parameters, sources);
        // Adds one to the arity the superclass chose, and calculateDefault subtracts it again:
        // with an arity of 14 here the context holds 15 and the SMA period is back to 14.
        context.setArity(context.getArity()+1);
    }

    @Override
    protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator cal, int arity, byte handling, int startIndex, int endIndex) {
        ObservableDataSet<?> high = context.getSource(0);
        ObservableDataSet<?> low = context.getSource(1);
        ObservableDataSet<?> close = context.getSource(2);
        ObservableDataSet<?> result = super.createResultSet(context);
        ObservableDataSet<?> ods = context.defineSetVariable("TR", 500000);

        int iPeriod = arity - 1;

        context.begin(startIndex, endIndex);
        int i = 0;
        // Positions where the true range or the SMA is undefined are skipped without writing a
        // result, so result index i falls behind pos and the result set is compacted.
        for (int pos; (pos = context.next()) != -1; ) {
            double td = cal.TR(high, low, close, pos);
            if (is$undefine(td)) {
                continue;
            }
            cal.SET(ods, pos, td);
            double sma = cal.SMA(ods, pos, iPeriod, cal.REF(result, i, 1));   //the previous result is passed to the SMA calculation
            if (is$undefine(sma)) {
                continue;
            }
            cal.SET(result, i, sma);
            i++;
        }
        context.end();
        return result;
    }
    
}
