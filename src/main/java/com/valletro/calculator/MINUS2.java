package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Subtracts the second operand from the first, with one method for each of the three data types.
 */
@FunctionDefinition(symbol = "MINUS", numberOfSources = 2, numberOfParameters = 0,
		argumentType = { ObservableDataSet.class, ObservableDataSet.class }, mode = FunctionMode.DERIVED)
public class MINUS2 extends BinaryOpSetFunction<AritySetFunction.Context> {
	static MINUS2 SINGLETON = new MINUS2();

	/**
	 * Calculates the subtraction for two double operands.
	 * @param p_dOperand1 - The minuend to be deducted by the subtrahend.
	 * @param p_dOperand2 - The subtrahend which is used to deduct the minuend.
	 * @return The difference.
	 */
	@Override
	protected double calculateDatumD(final double p_dOperand1, final double p_dOperand2) {
		return p_dOperand1 - p_dOperand2;
	}

	/**
	 * Calculates the subtraction for two float operands.
	 * @param p_fOperand1 - The minuend to be deducted by the subtrahend.
	 * @param p_fOperand2 - The subtrahend which is used to deduct the minuend.
	 * @return The difference.
	 */
	@Override
	protected float calculateDatumF(final float p_fOperand1, final float p_fOperand2) {
		return p_fOperand1 - p_fOperand2;
	}

	/**
	 * Calculates the subtraction for two integer operands. This operation is conducted by converting the integer
	 * operands to floats.
	 * @param p_iOperand1 - The minuend to be deducted by the subtrahend.
	 * @param p_iOperand2 - The subtrahend which is used to deduct the minuend.
	 * @return The difference.
	 */
	@Override
	protected float calculateDatumI(final int p_iOperand1, final int p_iOperand2) {
		// The subtraction runs in int arithmetic and only the difference is widened to float. So
		// Integer.MIN_VALUE - 1 wraps to Integer.MAX_VALUE, and large differences may round:
		// 16777217 becomes 16777216.0f.
		return p_iOperand1 - p_iOperand2;
	}
}
