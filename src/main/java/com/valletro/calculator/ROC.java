/*
 * Supplies MTM2's float, int and double datum hooks with the percent change (current - previous) /
 * previous * 100, so 110 after 100 gives 10.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Defines function to calculate Rate of Change (ROC) .
 *
 * 
 */
@FunctionDefinition(symbol = "ROC", argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1)
class ROC extends MTM2 {

    static final ROC SINGLETON = new ROC();

    @Override
    float calculateDatumF(float current, float prevSrcDatum) {
        return (current - prevSrcDatum) / prevSrcDatum * 100;
    }

    @Override
    float calculateDatumI(int current, int prevSrcDatum) {
        // The int inputs are cast to float first, so 105 after 100 gives 5.0 instead of truncating
        // to 0 in integer division.
        return (current - (float) prevSrcDatum) / (float) prevSrcDatum * 100f;
    }

    @Override
    double calculateDatumD(double dSourceDatum, double prevSrcDatum) {
        return (dSourceDatum - prevSrcDatum) / prevSrcDatum * 100;
    }

    @Override
    public String getSymbol() {
        return "ROC";
    }
}
