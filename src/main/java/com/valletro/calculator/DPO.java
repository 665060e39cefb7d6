/*
 * Computes the detrended price oscillator on one source. A rolling SMA of the close is stored per
 * index in the SMA variable set, seeded with the previous stored SMA. Each output row is the close
 * read through SHIFT at shift+1, minus the current SMA. Rows are written at a packed index only
 * once both shifted values exist.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/*
 * DPO (Detrended Price Oscillator)
 */
@FunctionDefinition(argumentType = {ObservableDataSet.class, Number.class},
		numberOfParameters = 1, numberOfSources = 1,
		onDataInsert = FunctionDefinition.SyncMode.FULL,
		onDataUpdate = FunctionDefinition.SyncMode.FULL, symbol = "DPO")
class DPO extends AritySetFunction2<AritySetFunction2.Context> {

	@Override
	protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator formulaCal, int period, byte overlapping, int from_inclusive, int to_exclusive) {
		ObservableDataSet<?> closeDs = context.getSource(0);
		ObservableDataSet<?> result = super.createResultSet(context);
		ObservableDataSet<?> smaDs = context.defineSetVariable("SMA", 500000);
		context.begin(from_inclusive, to_exclusive);
		// Half the period plus one, using integer division: period 20 gives 11 and period 5 gives
		// 3.
		int shift = period / 2 + 1;
		int index = 0;
		for (int i; (i = context.next()) != -1; ) {
			double sma1 = formulaCal.REF(smaDs, i, 1);
			double sma = formulaCal.SMA(closeDs, i, period, sma1);
			if (is$undefine(sma)) continue;
			formulaCal.SET(smaDs, i, sma);
			// With period 20 this passes 12, for both the close and the SMA checks below.
			double shiftClose = formulaCal.SHIFT(closeDs, i, shift + 1);
			if (is$undefine(shiftClose)
					|| is$undefine(formulaCal.SHIFT(smaDs, i,
					shift + 1)))
				continue;
			formulaCal.SET(result, index,
					(shiftClose - formulaCal.REF(smaDs, i, 0)));
			index++;
		}
		context.end();
		return result;
	}

	@Override
	protected void configureArity(Context ctx, Object parameter,
			ObservableDataSet<?>... sources) {
		super.configureArity(ctx, parameter, sources);
		// The displacement mirrors shift with a negative sign, e.g. arity 20 gives -11.
		ctx.setDisplace(-((ctx.getArity() / 2) + 1));
	}
}
