package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Force Index.
 *
 * Formula: FI(1) = (Close - Close(prev)) * Volume, FRC = EMA(FI(1), N)
 *
 * Input parameters:
 * 1.	Close : DataSet object
 * 2.	Volume : DataSet object
 * 3.	N : Time period of the EMA
 */
@FunctionDefinition(symbol = "FRC", argumentType = { ObservableDataSet.class, ObservableDataSet.class, Number.class }, numberOfParameters = 1, numberOfSources = 2,
		onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
public class FRC extends AritySetFunction2<AritySetFunction2.Context> {

	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator, int arity, byte type, int begin, int end) {
		ObservableDataSet<?> close = context.getSource(0);
		ObservableDataSet<?> volume = context.getSource(1);
		ObservableDataSet<?> result = super.createResultSet(context);
		ObservableDataSet<?> fiSet = context.defineSetVariable("FI");
		ObservableDataSet<?> emaSet = context.defineSetVariable("EMAFI");
		// The period saved by configureArity before the arity was overwritten.
		int n = (int) context.getMemoryValue(0);

		context.begin(begin, end);
		int i = 0;
		int j;
		while ((j = context.next()) != -1) {
			double closeT = calculator.REF(close, j, 0);
			double closeT_1 = calculator.REF(close, j, 1);
			double volumeT = calculator.REF(volume, j, 0);
			// The first bar has no previous close, so it has no force.
			if (is$undefine(closeT) || is$undefine(closeT_1) || is$undefine(volumeT)) {
				continue;
			}
			calculator.SET(fiSet, j, (closeT - closeT_1) * volumeT);
			// Seeded with the previous EMA, or with the average of the first N values.
			double ema = calculator.EMA(fiSet, j, n, calculator.REF(emaSet, j, 1));
			if (is$undefine(ema)) {
				continue;
			}
			calculator.SET(emaSet, j, ema);
			// Rows without a value are skipped, so result rows are packed.
			calculator.SET(result, i, ema);
			++i;
		}
		context.end();
		return result;
	}

	@Override
	protected void configureArity(AritySetFunction2.Context context, Object data, ObservableDataSet<?>... sources) {
		super.configureArity(context, data, sources);
		// Memory slot 0 keeps the period; the arity covers the previous close as well.
		context.setMemoryValue(0, context.getArity());
		context.setArity(context.getArity() + 1);
	}
}
