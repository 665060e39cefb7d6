package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

/**
 * Abstract implementation of the math arithmetic between 2 data set.
 */
abstract class BinaryOpSetFunction<Fx extends AritySetFunction.Context> extends AritySetFunction<Fx> {

	/**
	 * Pairs the two sources item by item at the same index. The operand is read with the source's
	 * type accessors and at the source's indices, so it must be at least as long as the source.
	 */
	@Override
	public ObservableDataSet<?> calculate(Fx fx) {
		// Assign local variables
		int from, to, index;
		ObservableDataSet<?> set, operand, result;
		// Get data sets - data range, result set
		set = fx.getSource(0);
		operand = fx.getSource(1);
		result = fx.getResult();

		// Get the processing range.
		from = 0;
		to = set.getLength();

		final int arity = fx.getArity();
		// The first arity - 1 items are skipped and the result starts at index 0. Example: length
		// 10 and arity 3 read indices 2..9 and write 8 result items.
		from = arity - 1;
		to -= 1;

		int resultIndex = 0;

		final int resultLength = to - from + 1;
		// If the arity exceeds the source length, resultLength is zero or less and the loop below
		// never runs.
		result = super.createResultSet(set, fx.getResult(), resultLength, this.generateKey(fx));
		index = from;
		if (index <= to) {
			// Data type: 1 - int, 3 - double, otherwise float.
			switch (set.getDataType()) {
			case IDataSet.DATA_TYPE_INTEGER:
				for (; index <= to; ++index) {
					// Process datum.
					int ni1 = set.getDatum2I(index);
					int ni2 = operand.getDatum2I(index);

					// Define equations
					if (ni1 != Integer.MIN_VALUE && ni2 != Integer.MIN_VALUE) {
						float value = calculateDatumI(ni1, ni2);
						// Set the value.
						result.setDatum2F(resultIndex++, value);
						FunctionUtilities.calculateRange(result, value);
					} else {
						float value = calculateUndefined(ni1, ni2);
						result.setDatum2F(resultIndex++, value);
					}
				}
				break;
			case IDataSet.DATA_TYPE_DOUBLE:
				for (; index <= to; ++index) {
					// Process datum.
					double ni1 = set.getDatum2D(index);
					double ni2 = operand.getDatum2D(index);

					// Define equations
					if (ni1 != -2.147483648E09 && ni2 != -2.147483648E09) {
						double value = calculateDatumD(ni1, ni2);
						// Set the value.
						result.setDatum2D(resultIndex++, value);
						FunctionUtilities.calculateRange(result, value);
					} else {
						double value = calculateUndefined(ni1, ni2);
						result.setDatum2D(resultIndex++, value);
					}
				}
				break;
			default:
				for (; index <= to; ++index) {
					// Process datum.
					float ni1 = set.getDatum2F(index);
					float ni2 = operand.getDatum2F(index);

					// Define equations
					if (ni1 != -2.1474836E09F && ni2 != -2.1474836E09F) {
						float value = calculateDatumF(ni1, ni2);
						// Set the value.
						result.setDatum2F(resultIndex++, value);
						FunctionUtilities.calculateRange(result, value);
					} else {
						float value = calculateUndefined(ni1, ni2);
						result.setDatum2F(resultIndex++, value);
					}
				}
				break;
			}
		}

		// Return the result.
		return result;
	}

	@Override
	protected void configureArity(Fx fx, Object param, ObservableDataSet<?>... parameters) {
		// At least two parameters are required; fewer throws ArrayIndexOutOfBoundsException.
		ObservableDataSet<?> parameter0 = parameters[0];
		ObservableDataSet<?> parameter1 = parameters[1];
		// The arity is the largest displacement + 1 over operands that are functions, and at least
		// 1. Example: displacements 2 and 4 give 5.
		int arity = 0;
		if (parameter0 instanceof DataSetFunction) {
			@SuppressWarnings("rawtypes")
			DataSetFunction func1 = (DataSetFunction) parameters[0];
			if (func1 != null) {
				arity = func1.getFuncContext().getDisplacement();
				arity++;
			}
		}
		if (parameter1 instanceof DataSetFunction) {
			@SuppressWarnings("rawtypes")
			DataSetFunction func2 = (DataSetFunction) parameters[1];

			if (func2 != null) {
				int f2Arity = func2.getFuncContext().getDisplacement();
				f2Arity++;
				arity = Math.max(arity, f2Arity);
			}
		}
		fx.setArity(Math.max(1, arity));

	}

	/**
	 * Calculates the datum value with the defined equation.
	 * 
	 * @param datum1 the first value.
	 * @param datum2 the second value.
	 * @return the calculated value.
	 */
	protected abstract double calculateDatumD(double datum1, double datum2);

	/**
	 * Calculates the datum value with the defined equation.
	 * 
	 * @param datum1 the first value.
	 * @param datum2 the second value.
	 * @return the calculated value.
	 */
	protected abstract float calculateDatumF(float datum1, float datum2);

	/**
	 * Calculates the datum value with the defined equation.
	 * 
	 * @param datum1 the first value.
	 * @param datum2 the second value.
	 * @return the calculated value.
	 */
	protected abstract float calculateDatumI(int datum1, int datum2);

	/**
	 * Calculates the datum value if either the first value or the second value is not defined.
	 * 
	 * @param datum1 the first value.
	 * @param datum2 the second value.
	 * @return the calculated value.
	 */
	protected double calculateUndefined(double datum1, double datum2) {
		return -2.147483648E09;
	}

	/**
	 * Calculates the datum value if either the first value or the second value is not defined.
	 * 
	 * @param datum1 the first value.
	 * @param datum2 the second value.
	 * @return the calculated value.
	 */
	protected float calculateUndefined(float datum1, float datum2) {
		return -2.1474836E09F;
	}

	/**
	 * Calculates the datum value if either the first value or the second value is not defined.
	 * 
	 * @param datum1 the first value.
	 * @param datum2 the second value.
	 * @return the calculated value.
	 */
	protected float calculateUndefined(int datum1, int datum2) {
		return -2.1474836E09F;
	}

}
