/*
 * Builds a running total over the context's indexes from startIdx to endIdx. At each step it adds
 * the MFV of the high, low, close and volume sources at the source index to the previous result
 * value, and stores the sum at result position i.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "ADL", numberOfParameters = 0, numberOfSources = 4, argumentType = {ObservableDataSet.class,
ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, onDataInsert = FunctionDefinition.SyncMode.FULL,
onDataUpdate = FunctionDefinition.SyncMode.FULL)
// end symbol annotation
class ADL extends AritySetFunction2<AritySetFunction2.Context> {

    @Override
    protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator, int dataType,
            byte type, int startIdx, int endIdx) {
        int i;
        int csri;

        ObservableDataSet<?> HIGH = context.getSource(0);         // source

        ObservableDataSet<?> LOW = context.getSource(1);        // source

        ObservableDataSet<?> CLOSE = context.getSource(2);        // source

        ObservableDataSet<?> VOLUME = context.getSource(3);        // source

        ObservableDataSet<?> result = super.createResultSet(context);

        for (context.begin(startIdx, endIdx), i = 0; (csri = context.next()) != -1; i++) {
            double MFV = calculator.MFV(HIGH, LOW, CLOSE, VOLUME, csri, 0);
            // REF reads the previous result value; at i = 0 it is undefined and counts as 0.
            // Example: MFV values 5 and 3 give 5, then 8.
            double REF = calculator.REF(result, i, 1);
            if (is$undefine(REF)) {
                REF = 0;
            }
            calculator.SET(result, i, REF + MFV);
        } // for

        // Closes the iteration opened by begin.
        context.end();
        return result;
    } // protected ObservableDataSet calculateDefault(...)
} // class ADL
