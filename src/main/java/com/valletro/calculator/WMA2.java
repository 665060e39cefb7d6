package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/*
 * Function Info: This function returns a weighted moving average (WMA)
 * 
 * Formula: Wi = N - i + 1 TOTALi = TOTALi-1 + Si x Wi WMAt = TOTALt / sum(Wi)
 * 
 * From 1 to N Where: N = the specified time period. i = the number of the
 * actual time period. t = the last time period. Si = the data value for the
 * period i. Wi = the weight assigned to the data for the period i.
 * 
 * Example: Close
 * 
 * Period 1 2.00 Period 2 2.50 Period 3 2.50 Period 4 3.00 Period 5 3.50 Period
 * 6 4.00
 * 
 * WMA(3) = (3/sum(W)) * 2.00 + (2/sum(W)) * 2.50 + (1/sum(W)) * 2.50 = (3*2.00
 * + 2*2.50 + 1*2.50)/6=2.33333333
 */
@FunctionDefinition(symbol = "WMA", argumentType = { Number.class, ObservableDataSet.class }, numberOfMemoryValue = 1, numberOfParameters = 1, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
class WMA2 extends AritySetFunction2<AritySetFunction2.Context> {
	static WMA2 g_uniqueInstance = new WMA2();

	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator,
			int period, byte type, int start, int end) {
		ObservableDataSet<?> sourceSet = context.getSource(0);

		ObservableDataSet<?> setResult = super.createResultSet(context);

		// Running total and numerator are stored per index, so each step continues from the values
		// at i - 1.
		ObservableDataSet<?> totalSet = context.defineSetVariable("TOTAL", 500000);
		ObservableDataSet<?> numeratorSet = context.defineSetVariable("NUMERATOR", 500000);
		// previous total and numerator, Integer.MIN_VALUE marks them as undefined
		double[] pvTAC = new double[] { Integer.MIN_VALUE, Integer.MIN_VALUE };
		double dValue;
		context.begin(start, end);
		int i;
		int d = 0;
		while ((i = context.next()) != -1) {
			// Previous values are read, passed to calculator.WMA2 to be updated, then stored back
			// at i.
			pvTAC[0] = calculator.REF(totalSet, i, 1);
			pvTAC[1] = calculator.REF(numeratorSet, i, 1);
			dValue = calculator.WMA2(sourceSet, i, period, pvTAC);
			// An undefined value is skipped and d is not advanced, so the result holds only
			// defined values.
			if (is$undefine(dValue)) {
				continue;
			}
			calculator.SET(totalSet, i, pvTAC[0]);
			calculator.SET(numeratorSet, i, pvTAC[1]);
			calculator.SET(setResult, d, dValue);
			d++;
		}
		context.end();

		return setResult;
	}

	@Override
	public Function<AritySetFunction2.Context, ObservableDataSet<?>> getUniqueInstance() {
		return g_uniqueInstance;
	}

}
