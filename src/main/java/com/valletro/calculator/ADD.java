/*
 * Adds two data-set sources element by element through BinaryOpSetFunction, with one method per
 * datum type; SINGLETON is the shared instance. The int variant adds in int before widening to
 * float, so sums past Integer.MAX_VALUE wrap before the conversion.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "ADD", numberOfParameters = 0, numberOfSources = 2, argumentType = {ObservableDataSet.class,
ObservableDataSet.class}, mode = FunctionMode.DERIVED)
// end symbol annotation
class ADD extends BinaryOpSetFunction<AritySetFunction.Context> {

    static ADD SINGLETON = new ADD();

    @SuppressWarnings("FloatingPointEquality")
    @Override
    protected double calculateDatumD(double datum1, double datum2) {
        return datum1 + datum2;
    }

    @SuppressWarnings("FloatingPointEquality")
    @Override
    protected float calculateDatumF(float datum1, float datum2) {
        return datum1 + datum2;
    }

    @SuppressWarnings("FloatingPointEquality")
    @Override
    protected float calculateDatumI(int datum1, int datum2) {
        return datum1 + datum2;
    }
} // class ADD
