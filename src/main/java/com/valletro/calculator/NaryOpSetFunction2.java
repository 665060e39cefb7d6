package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * For each point, collects the current value of every source and passes them to calDatum, or to
 * calUndefined if any source is undefined. Undefined results are skipped, so the target holds no
 * gaps.
 */
abstract class NaryOpSetFunction2<Fx extends AritySetFunction2.Context> extends
	AritySetFunction2<Fx> {

    /**
     * Calculate the data value
     * 
     * @param calculate
     *            the calculator
     * @param dValues
     *            the data
     * @param array
     *            the memory value
     * @param nCurrentPoint
     *            the current point
     * @return the value of this data
     * */
    protected double calDatum(final FormulaCalculator calculate,
	    final double[] dValues, final double[] array, final int nCurrentPoint) {
	// The default returns the undefined marker, so unless overridden every defined point is
	// dropped.
	return -2.147483648E09;
    }

    /**
     * Calculate the data value when a source value is undefined
     * 
     * @param dValues
     *            the data
     * @param array
     *            the memory value
     * @param nCurrentPoint
     *            current point
     * @return the value of this data
     * */
    protected double calUndefined(final double[] dValues,
	    final double[] array, final int nCurrentPoint) {
	return -2.147483648E09;

    }

    @Override
    protected final ObservableDataSet<?> calculateDefault(final Fx context,
	    final FormulaCalculator calculate, final int nValueStart,
	    final byte eDataStart, final int nBeginIndex, final int nEndIndex) {

	final int nSource = context.getSourceCount();

	final double[] dValues = new double[nSource];

	final ObservableDataSet<?> target = super.createResultSet(context);

	final double[] memory = context.getMemoryValues();

	int nTarget = 0;
	int nCurrentPoint = 0;
	context.begin(nBeginIndex, nEndIndex);
	// next() returns -1 once the range set by begin is used up.
	while ((nCurrentPoint = context.next()) != -1) {

	    double dValue = 0;
	    boolean bUndefined = false;

	    for (int i = 0; i < nSource; i++) {
		dValue = calculate.REF(context.getSource(i), nCurrentPoint, 0);

		if (dValue == -2.147483648E09) {
		    bUndefined = true;
		    break;
		}

		dValues[i] = dValue;
	    }

	    if (bUndefined) {
		dValue = calUndefined(dValues, memory, nCurrentPoint);
	    } else {
		dValue = calDatum(calculate, dValues, memory, nCurrentPoint);
	    }

	    // undefined results are skipped
	    if (is$undefine(dValue))
		continue;

	    // nTarget advances only on a write, so after a skip, target positions no longer line up
	    // with source positions.
	    calculate.SET(target, nTarget++, dValue);
	}
	context.end();

	return target;
    }

    @Override
    protected void configureArity(final Fx context, final Object parameters,
	    final ObservableDataSet<?>... sources) {

	int maxDisplacement = 0;
	for (final ObservableDataSet<?> source : sources) {
	    if (source instanceof DataSetFunction)
		maxDisplacement = Math.max(
			maxDisplacement,
			((DataSetFunction<?>) source).getFuncContext()
				.getDisplacement());
	}

	context.setArity(Math.max(1, 1 + maxDisplacement));
	// The displacement of this function is reset to 0 after the arity is set.
	context.setDisplace(0);
    }
}
