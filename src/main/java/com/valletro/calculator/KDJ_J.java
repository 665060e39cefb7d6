/*
 * Combines two sources datum by datum as three times the first minus twice the second; for
 * example, 80 and 70 give 100.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * J line of the KDJ indicator: 3 * K - 2 * D.
 */
@FunctionDefinition(argumentType = {ObservableDataSet.class, ObservableDataSet.class}, mode = FunctionMode.DERIVED, numberOfParameters = 0, numberOfSources = 2, symbol = "KDJ_J")
class KDJ_J extends BinaryOpSetFunction<AritySetFunction.Context> {
    static KDJ_J SINGLETON = new KDJ_J();

    @Override
    protected double calculateDatumD(final double srcK, final double srcD) {
        return srcK * 3d - srcD * 2d;
    }

    @Override
    protected float calculateDatumF(final float srcK, final float srcD) {
        return srcK * 3f - srcD * 2f;
    }

    @Override
    protected float calculateDatumI(final int srcK, final int srcD) {
        // The products and the difference are computed in int and only then widened to float, so
        // inputs above about 715 million overflow before the conversion.
        return srcK * 3 - srcD * 2;
    }
}
