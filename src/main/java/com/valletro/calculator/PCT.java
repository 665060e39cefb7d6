/*
 * Divides the first source by the second and scales by 100 for each point, through
 * BinaryOpSetFunction's per-point hooks. Quotients that are infinite or NaN return the sentinel
 * value instead of being scaled.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Calculate the percentage. <br>
 * Formula - arg(0) / arg(1) * 100
 */
@FunctionDefinition(symbol = "PCT", numberOfSources = 2, numberOfParameters = 1, argumentType = {
	ObservableDataSet.class, ObservableDataSet.class, Number.class }, mode = FunctionMode.DERIVED)
class PCT extends BinaryOpSetFunction<AritySetFunction.Context> {

    static PCT SINGLETON = new PCT();

    @Override
    protected float calculateDatumF(final float fX, final float fY) {

	// Example: 3 / 4 = 0.75 becomes 75. Both 1 / 0 (infinite) and 0 / 0 (NaN) return the sentinel.
	float result = (fX / fY);

	if (Float.isInfinite(result) || Float.isNaN(result))
	    return -2.1474836E09F;
	else
	    result *= 100.0f;

	return result;
    }

    @Override
    protected float calculateDatumI(final int iX, final int iY) {
	// The int arguments widen to float before dividing, so 1 and 2 give 50 rather than the 0 that
	// integer division would give.
	return calculateDatumF(iX, iY);
    }

    @Override
    protected double calculateDatumD(final double dX, final double dY) {

	double result = (dX / dY);

	if (Double.isInfinite(result) || Double.isNaN(result))
	    return -2.147483648E09;
	else
	    result *= 100;

	return result;
    }
}
