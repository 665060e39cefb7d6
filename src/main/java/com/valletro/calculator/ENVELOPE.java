/*
 * Scales each source value by a percentage factor: value times factor / 100 + 1. The first
 * parameter gives the factor, default 1; it is stored as an int in memory slot 0 and placed in the
 * key.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "ENVELOPE", argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1, mode = FunctionMode.DERIVED)
class ENVELOPE extends NaryOpSetFunction2<AritySetFunction2.Context> {

    public ENVELOPE() {
    }

    @Override
    protected double calDatum(FormulaCalculator calculator, double[] sourceData, double[] parameters, int index) {
        // Example: 200 with factor 5 gives 210, and factor -5 gives 190.
        return sourceData[0] * (parameters[0] / 100.0 + 1.0);
    }

    @Override
    protected void configureArity(AritySetFunction2.Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(context, parameters, sources);
        int factor = super.getNumericValue(parameters, 0, 1);
        context.setMemoryValue(0, factor);
    }

    @Override
    public String generateKey(AritySetFunction2.Context context) {
        // Factor 5 with base key K gives Factor_5_K, so envelopes with different factors get
        // different keys.
        StringBuilder key = new StringBuilder("Factor");
        int factor = (int) context.getMemoryValue(0);
        key.append('_').append(factor);
        key.append('_').append(super.generateKey(context));
        return key.toString();
    }
}
