/*
 * Computes a difference series over the context's target range: for each target, the source value
 * REF returns at offset arity - 1 is subtracted from the value at offset 0. Before that,
 * configureArity raises the given arity by one.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(
		symbol = "MTM2", numberOfSources = 1, numberOfParameters = 1, argumentType = { Number.class, ObservableDataSet.class },
		onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL
)
public class MTM3 extends AritySetFunction2<AritySetFunction2.Context> {
	static MTM3 g_uniqueInstance = new MTM3();

	/*
	 * @see com.valletro.calculator.AritySetFunction2#calculateDefault(com.valletro.calculator.AritySetFunction2.Context, com.valletro.calculator.FormulaCalculator, int, byte, int, int)
	 */
	@Override
	protected ObservableDataSet<?> calculateDefault(final Context p_fxCtx, final FormulaCalculator p_utCalc, final int p_iArity,
		final byte p_bDataType, final int p_iBegin, final int p_iEnd) {
		final ObservableDataSet<?> l_dsSrc = p_fxCtx.getSource(0);
		final ObservableDataSet<?> l_dsTM = super.createResultSet(p_fxCtx);
		// begin must precede the next loop and end must follow it; next returns -1 once the range
		// is exhausted.
		p_fxCtx.begin(p_iBegin, p_iEnd);

		double l_dDatum;
		int l_iTarget;
		double d0;
		double d1;
		int l_iCursor = 0;
		while ((l_iTarget = p_fxCtx.next()) != -1) {
			d0 = p_utCalc.REF(l_dsSrc, l_iTarget, 0);
			d1 = p_utCalc.REF(l_dsSrc, l_iTarget, p_iArity - 1);
			// Targets where either value or the difference is undefined are skipped without taking
			// a slot, so the cursor advances only on written values and the result stays compact.
			if (is$undefine(d0) || is$undefine(d1)) {
				continue;
			}

			l_dDatum = d0 - d1;
			if (is$undefine(l_dDatum)) {
				continue;
			}

			p_utCalc.SET(l_dsTM, l_iCursor++, l_dDatum);
		}
		p_fxCtx.end();

		return l_dsTM;
	}

	/*
	 * @see com.valletro.calculator.AritySetFunction2#configureArity(com.valletro.calculator.AritySetFunction2.Context, java.lang.Object, com.valletro.struc.ObservableDataSet[])
	 */
	@Override
	protected void configureArity(final Context p_fxCtx, final Object p_fxParam,
		final ObservableDataSet<?>... p_dsSources) {
		super.configureArity(p_fxCtx, p_fxParam, p_dsSources);

		// With a parameter of 10 the stored arity becomes 11, so the second REF uses offset 10.
		p_fxCtx.setArity(p_fxCtx.getArity() + 1);
	}

	@Override
	public Function<Context, ObservableDataSet<?>> getUniqueInstance() {
		return MTM3.g_uniqueInstance;
	}

}
