/*
 * Computes where each point's source value sits between the lowest and highest values of its
 * window, on a 0 to 100 scale. calculateDefault walks the points that context.begin and next
 * yield, with nValueStart as the window argument to LLV and HHV. Points where either extreme is
 * undefined write nothing, so results are packed contiguously into the target. context.end closes
 * the walk.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Formula : (# - LLV(#, @parm)) / (HHV(#, @parm) - LLV(#, @parm)) * 100,
 * or 50 when HHV and LLV are equal.
 */
@FunctionDefinition(symbol = "OBOS", argumentType = { ObservableDataSet.class,
	Number.class }, numberOfSources = 1, numberOfParameters = 1, onDataInsert = FunctionDefinition.SyncMode.PARTIAL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
class OBOS extends AritySetFunction2<AritySetFunction2.Context> {

    @Override
    protected ObservableDataSet<?> calculateDefault(Context context,
	    FormulaCalculator calculate, int nValueStart, byte eDataStart,
	    int nBeginIndex, int nEndIndex) {

	final ObservableDataSet<?> source = context.getSource(0);

	final ObservableDataSet<?> target = super.createResultSet(context);

	int nTarget = 0;
	int nCurrentPoint = 0;
	context.begin(nBeginIndex, nEndIndex);

	while ((nCurrentPoint = context.next()) != -1) {
	    double value;

	    value = calculate.LLV(source, nCurrentPoint, nValueStart);
	    // Skipping leaves nTarget unchanged, so the next defined result takes this slot rather
	    // than leaving a gap.
	    if (is$undefine(value))
		continue;

	    final double low = value;

	    value = calculate.HHV(source, nCurrentPoint, nValueStart);
	    if (is$undefine(value))
		continue;

	    final double high = value;

	    final double close = calculate.REF(source, nCurrentPoint, 0);

	    final double range = high - low;

	    // prevent div 0
	    if (range == 0.0) {
		// A flat window, such as high 10 and low 10, gives a range of zero, so the midpoint 50 is
		// used instead of dividing.
		value = 50.0;
	    } else {
		// Example: low 10, high 20, value 15 gives 100 × (5 / 10) = 50.
		value = 100.0 * ((close - low) / range);
	    }

	    calculate.SET(target, nTarget++, value);
	}
	context.end();

	return target;
    }
}
