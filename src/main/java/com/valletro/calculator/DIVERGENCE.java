/*
 * Computes DIVERGENCE as a rolling, period-long smoothing of the sum of all sources at each index.
 * Each visited index adds the sources into the MINUS variable set. That set goes to formulaCal.SMA
 * along with the previous smoothed value. A scaled result is appended only once the smoothing is
 * defined, so output rows are packed from 0 with no gaps.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(argumentType = {Number.class, ObservableDataSet.class,
		ObservableDataSet.class, ObservableDataSet.class,
		ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1,
		onDataInsert = FunctionDefinition.SyncMode.FULL,
		onDataUpdate = FunctionDefinition.SyncMode.FULL, symbol = "DIVERGENCE")
class DIVERGENCE extends AritySetFunction2<AritySetFunction2.Context> {

	static DIVERGENCE g_uniqueInstance = new DIVERGENCE();

	@Override
	protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator formulaCal, int period, byte overlapping, int from_inclusive, int to_exclusive) {
		int count = context.getSourceCount();
		ObservableDataSet<?> result = super.createResultSet(context);
		ObservableDataSet<?> minusDs = context.defineSetVariable("MINUS", 500000);
		context.begin(from_inclusive, to_exclusive);
		// Seed for the smoothing. sma is carried across iterations, so each SMA call receives the
		// value from the previous visited index.
		double sma = -2.147483648E09;
		int index = 0;
		for (int i = 0; (i = context.next()) != -1; ) {
			double minus = formulaCal.REF(context.getSource(count - 1), i, 0);
			for (int j = count - 2; j >= 0; --j) {
				minus += formulaCal.REF(context.getSource(j), i, 0);
			}
			formulaCal.SET(minusDs, i, minus);
			sma = formulaCal.SMA(minusDs, i, period, sma);
			if (is$undefine(sma)) continue;
			// Example: period 5 with sma 2.4 writes 12.0 at the next packed index.
			formulaCal.SET(result, index, sma * period);
			index++;
		}
		context.end();
		return result;
	}

	@Override
	public Function<Context, ObservableDataSet<?>> getUniqueInstance() {
		return g_uniqueInstance;
	}
}
