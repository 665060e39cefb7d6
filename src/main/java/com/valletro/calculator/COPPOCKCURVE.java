/*
 * Computes a smoothed rate-of-change curve from one close series. For each bar, two rates of
 * change over configurable periods are added, scaled by 10 and stored in a set variable. That
 * series is then smoothed with a weighted moving average that also receives the previous output.
 * configureArity reads the three periods and stores them as memory values 0 to 2, which
 * calculateDefault reads back. It also sets the arity to the lookback those periods need.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(argumentType = { ObservableDataSet.class, Number.class, Number.class, Number.class }, numberOfParameters = 3, numberOfMemoryValue = 3, numberOfSources = 1, symbol = "COPPOCKCURVE", onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
class COPPOCKCURVE extends AritySetFunction2<AritySetFunction2.Context> {

	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator auc, int arity, byte outputType, int sourceIndex, int size) {
		ObservableDataSet<?> close = context.getSource(0);

		ObservableDataSet<?> result = super.createResultSet(context);
		ObservableDataSet<?> sum = context.defineSetVariable("ROCSUM", 500000);

		// Slots are read in the order configureArity writes them: ROC1, ROC2, then the WMA period.
		int ROC1 = (int) context.getMemoryValue(0);
		int ROC2 = (int) context.getMemoryValue(1);
		int WMA = (int) context.getMemoryValue(2);

		double fROC1, fROC2, fWMA;
		int nIdx, nOutIdx = 0;
		context.begin(sourceIndex, size);

		while ((nIdx = context.next()) != -1) {
			fROC1 = auc.ROC(close, nIdx, ROC1);

			// An undefined rate skips the bar before anything is stored, so the ROCSUM entry at
			// that index is left unset.
			if (is$undefine(fROC1))
				continue;

			fROC2 = auc.ROC(close, nIdx, ROC2);

			if (is$undefine(fROC2))
				continue;

			auc.SET(sum, nIdx, (fROC1 + fROC2) * 10.0);

			// REF(result, nOutIdx, 1) passes a previous output value to WMA. nOutIdx advances only
			// on bars that are written.
			fWMA = auc.WMA(sum, nIdx, WMA, auc.REF(result, nOutIdx, 1));

			if (is$undefine(fWMA))
				continue;

			auc.SET(result, nOutIdx++, fWMA);
		}
		context.end();
		return result;
	}

	@Override
	protected void configureArity(AritySetFunction2.Context contextModel, Object object, ObservableDataSet<?>... sources) {
		super.configureArity(contextModel, object, sources);

		int args[] = new int[3];

		int roc1 = args[0] = super.getNumericValue(object, 0, 14);
		int roc2 = args[1] = super.getNumericValue(object, 1, 11);
		int wma = args[2] = super.getNumericValue(object, 2, 10);

		// With the defaults 14, 11 and 10, the arity is max(14, 11) + 10 - 1 = 23 bars.
		contextModel.setArity(Math.max(roc1, roc2) + wma - 1);

		for (int i = 0; i < args.length; i++)
			contextModel.setMemoryValue(i, args[i]);
	}
}
