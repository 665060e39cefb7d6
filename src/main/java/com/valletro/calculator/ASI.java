package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Takes four data sets and no numeric parameters.
 */
@FunctionDefinition(argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, numberOfParameters = 0, numberOfSources = 4, symbol = "ASI")
class ASI extends DerivedSetFunction<AritySetFunction.Context> {

    @Override
    protected double calculateInitialDatum(AritySetFunction.Context ctx) {
        // The derived series always starts from 0.
        return 0;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveF(AritySetFunction.Context ctx) {
        return null;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveD(AritySetFunction.Context ctx) {
        return null;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveI(AritySetFunction.Context ctx) {
        return null;
    }

    @Override
    public String getSymbol() {
        return null;
    }
    
}
