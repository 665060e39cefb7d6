/*
 * Exponential moving average as a derived set function. The seed is the average of the first
 * window, computed with AVG, and each later value is previous + alpha * (datum - previous), with
 * alpha = 2 / (arity + 1). For example, arity 3 gives alpha 0.5, so seed 10 and next datum 14 give
 * 12. The annotation registers one source and one parameter and forces full recalculation when
 * data is inserted.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "EMA", numberOfSources = 1, numberOfParameters = 1, argumentType = {
		Number.class, ObservableDataSet.class }, onDataInsert = FunctionDefinition.SyncMode.FULL)
public class EMA2 extends DerivedSetFunction<AritySetFunction.Context> {

	// ============== Static =============
	static final EMA2 SINGLETON = new EMA2();

	// ===================================

	final double calculateEAD(double dCurrent, double dPrevious, double dAlpha) {
		return dPrevious + dAlpha * (dCurrent - dPrevious);
	}

	final float calculateEAF(float fCurrent, float fPrevious, float fAlpha) {
		return fPrevious + fAlpha * (fCurrent - fPrevious);
	}

	final float calculateEAI(int iCurrent, float fPrevious, float fAlpha) {
		return fPrevious + fAlpha * (iCurrent - fPrevious);
	}

	@Override
	protected double calculateInitialDatum(AritySetFunction.Context context) {
		// Inside calculateInitial the source is already narrowed to its first arity elements, so
		// this average covers one window.
		return AVG.SINGLETON.calculate(context.getSource());
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveD(AritySetFunction.Context context) {
		ObservableDataSet<?> sourceDataSet = context.getSource();
		ObservableDataSet<?> resultDataSet = context.getResult();
		int limit = sourceDataSet.getLength();
		int arity = context.getArity();

		// Result index 0 lines up with source index arity - 1, the last element of the first
		// window in the current view.
		int start = arity - 1;
		int end = limit - 1;
		int iResultOffset = 0;
		double dAlpha = 2.00 / (arity + 1); // a
		// Starts from the stored seed or the reloaded previous result, so each step continues an
		// existing EMA rather than restarting it.
		double dEMA = context.getInitialDatum();
		for (int i = start; i <= end; i++) {
			dEMA = calculateEAD(sourceDataSet.getDatum2D(i), dEMA, dAlpha);
			resultDataSet.setDatum2D(iResultOffset++, dEMA);
			FunctionUtilities.calculateRange(resultDataSet, dEMA);
		}
		return resultDataSet;
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveF(AritySetFunction.Context context) {
		ObservableDataSet<?> sourceDataSet = context.getSource();
		ObservableDataSet<?> resultDataSet = context.getResult();
		int limit = sourceDataSet.getLength();
		int arity = context.getArity();

		int start = arity - 1;
		int end = limit - 1;
		int iResultOffset = 0;
		float fAlpha = 2.00f / (arity + 1); // a
		float fEMA = (float) context.getInitialDatum();
		for (int i = start; i <= end; i++) {
			fEMA = calculateEAF(sourceDataSet.getDatum2F(i), fEMA, fAlpha);
			// The float value is widened and written through the double setter.
			resultDataSet.setDatum2D(iResultOffset++, fEMA);
			FunctionUtilities.calculateRange(resultDataSet, (double) fEMA);
		}
		return resultDataSet;
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveI(AritySetFunction.Context context) {
		ObservableDataSet<?> sourceDataSet = context.getSource();
		ObservableDataSet<?> resultDataSet = context.getResult();
		int limit = sourceDataSet.getLength();
		int arity = context.getArity();

		int start = arity - 1;
		int end = limit - 1;
		int iResultOffset = 0;
		float fAlpha = 2.00f / (arity + 1); // a
		float fEMA = (float) context.getInitialDatum();
		for (int i = start; i <= end; i++) {
			fEMA = calculateEAI(sourceDataSet.getDatum2I(i), fEMA, fAlpha);
			// Integer input also yields float precision, since calculateEAI returns float.
			resultDataSet.setDatum2D(iResultOffset++, fEMA);
			FunctionUtilities.calculateRange(resultDataSet, (double) fEMA);
		}
		return resultDataSet;
	}

	@Deprecated
	@Override
	public String getSymbol() {
		return "EMA"; //$NON-NLS-1$
	}

}
