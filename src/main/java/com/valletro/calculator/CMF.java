/*
 * Computes a money-flow ratio for each bar. Each bar's MFV value, taken from four sources, is
 * stored in a per-context set variable and summed over the arity window. That sum is then divided
 * by the scaled volume sum over the same window. configureArity limits the context arity to at
 * most 20.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(argumentType = { ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class }, numberOfParameters = 1, numberOfSources = 4, symbol = "CMF", onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
public class CMF extends AritySetFunction2<AritySetFunction2.Context> {

	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator auc, int arity, byte outputType, int sourceIndex, int size) {
		ObservableDataSet<?> range = context.getSource(0);
		ObservableDataSet<?> close = context.getSource(1);
		ObservableDataSet<?> high = context.getSource(2);
		ObservableDataSet<?> vol = context.getSource(3);

		ObservableDataSet<?> result = super.createResultSet(context);

		// MFV values are kept by source index so that SUM can read back the trailing window that
		// ends at idx.
		ObservableDataSet<?> mfv = context.defineSetVariable("MFV", 500000);

		int outIdx = 0;
		double sum, volSum, d;
		int idx;
		// begin and end bracket the next() loop, and next() yields source indexes until it returns
		// -1.
		context.begin(sourceIndex, size);
		while ((idx = context.next()) != -1) {
			d = auc.MFV(range, close, high, vol, idx, 1.0);
			auc.SET(mfv, idx, d);

			sum = auc.SUM(mfv, idx, arity);
			// An undefined sum skips the bar without writing a result. outIdx therefore counts
			// only written bars and can trail idx.
			if (is$undefine(sum)) {
				continue;
			}

			// The volume window is the flow window, scaled by 1000 as MFV is. For example, ten
			// volumes of 5 over a period of 10 give 50000.
			volSum = auc.SUM(vol, idx, arity) * 1000.0;
			if (is$undefine(volSum)) {
				continue;
			}

			// A zero volume window is replaced by 1, so the ratio becomes the raw flow sum instead
			// of a division by zero.
			volSum = (volSum == 0) ? 1 : volSum;
			auc.SET(result, outIdx++, sum / volSum);
		}

		context.end();

		return result;
	}

	@Override
	protected void configureArity(AritySetFunction2.Context context, Object argumentlist, ObservableDataSet<?>... anSource) {
		super.configureArity(context, argumentlist, anSource);

		int arity = context.getArity();
		// This caps the window at 20 bars; smaller arities are kept.
		context.setArity(Math.min(arity, 20));
	}
}
