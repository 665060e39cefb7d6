/*
 * Computes a money flow index from three sources (high, low and close), one value per index
 * through FormulaCalculator.MFI. An undefined value is replaced by the nearest earlier non-zero
 * result, or by 0 when that is undefined. Every visited index thus writes a result, packed from 0
 * by a counter.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Money flow index
 */

@FunctionDefinition(argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, 
                    numberOfParameters = 0, 
                    numberOfSources = 3, 
                    onDataInsert = FunctionDefinition.SyncMode.PARTIAL,
                    onDataUpdate = FunctionDefinition.SyncMode.FULL,
                    symbol = "MFI")
class MFI extends AritySetFunction2<AritySetFunction2.Context>{

    @Override
    protected ObservableDataSet<?> calculateDefault(final Context context, final FormulaCalculator fc, final int n, final byte type, final int startIndex, final int endIndex) {

        double value;
        int counter = 0;
        final ObservableDataSet<?> high = context.getSource(0);
        final ObservableDataSet<?> low = context.getSource(1);
        final ObservableDataSet<?> close = context.getSource(2);

        final ObservableDataSet<?> result = super.createResultSet(context);

        context.begin(startIndex, endIndex);
        int index;
        while ((index = context.next()) != -1) {
            value = fc.MFI(high, low, close, index);

            if (is$undefine(value)) {
                // Limits the backward walk to the result's offset plus the results written so far.
                final int counterOffset = result.getOffset() + counter;

                // walk back to the last non-zero result
                for (int i = 1; (value = fc.REF(result, counter, i)) == 0 && i++ < counterOffset;) {
                }

                // A walk that ends on an undefined value falls back to 0.
                if (is$undefine(value)) {
                    value = 0;
                }
            }

            // Each visited index writes here, so counter equals the number of indices visited.
            fc.SET(result, counter, value);
            counter++;
        }

        context.end();
        return result;
    }
}
