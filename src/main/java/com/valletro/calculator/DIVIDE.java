/*
 * Divides two sources element by element through the binary-operation base, with one method per
 * datum type.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(argumentType = {ObservableDataSet.class,
		ObservableDataSet.class}, mode = FunctionMode.DERIVED,
		numberOfParameters = 0, numberOfSources = 2, symbol = "DIV")
class DIVIDE extends BinaryOpSetFunction<AritySetFunction.Context> {

	static DIVIDE SINGLETON = new DIVIDE();

	@Override
	protected double calculateDatumD(double d1, double d2) {
		// Infinite and NaN quotients, such as 1.0/0.0 or 0.0/0.0, come back as -2147483648 instead
		// of the raw result.
		double result = d1 / d2;
		return (Double.isInfinite(result) || Double.isNaN(result)) ? -2147483648
				: result;
	}

	@Override
	protected float calculateDatumF(float d1, float d2) {
		return d1 / d2;
	}

	@Override
	protected float calculateDatumI(int d1, int d2) {
		// Integer division truncates before widening to float, so 7 and 2 give 3.0, and a zero
		// divisor throws ArithmeticException.
		return d1 / d2;
	}
}
