/*
 * Computes a running smoothed average: the first value is seeded by calculateInitialDatum, and
 * each later datum moves the running value toward itself by the fraction 1/arity. configureArity
 * stores that fraction in memory slot 0 of the context. The double, float and integer variants
 * differ only in how they read the source. Each one writes to the result with setDatum2D and
 * passes every new value to FunctionUtilities.calculateRange.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * {@link DerivedSetFunction}
 * Calculates MMA.
 */
@FunctionDefinition(
		symbol = "MMA", numberOfSources = 1, numberOfParameters = 1, argumentType = { Number.class, ObservableDataSet.class },
		onDataInsert = FunctionDefinition.SyncMode.FULL
)
public class MMA extends DerivedSetFunction<AritySetFunction.Context> {

	static final MMA SINGLETON = new MMA();

	@Override
	protected double calculateInitialDatum(final AritySetFunction.Context p_fxCtx) {
		// Starting value for the recursion: the average of the first arity-long window, which
		// calculateInitial has narrowed the source to.
		return AVG.SINGLETON.calculate(p_fxCtx.getSource());
	}

	// Returns the second argument plus the third times the difference between the first and the
	// second. Example: datum 14, previous value 10 and factor 0.25 (arity 4) give 10 + 0.25 * 4 =
	// 11.
	final double calculateMMD(final double p_dExclusive, final double p_dMMA, final double p_dLastMMA) {
		return p_dMMA + p_dLastMMA * (p_dExclusive - p_dMMA);
	}

	final float calculateMMF(final float p_fDatum, final float p_fMMA, final float p_fLastMMA) {
		return p_fMMA + p_fLastMMA * (p_fDatum - p_fMMA);
	}

	// Same formula with an int datum; the caller passes the previous value as p_fLast and the
	// factor as p_fMMA.
	final float calculateMMI(final int p_iDatum, final float p_fLast, final float p_fMMA) {
		return p_fLast + p_fMMA * (p_iDatum - p_fLast);
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveD(final AritySetFunction.Context p_fxCtx) {
		final ObservableDataSet<?> l_dsSource = p_fxCtx.getSource();
		final ObservableDataSet<?> l_dsResult = p_fxCtx.getResult();

		final int l_iLimit = l_dsSource.getLength();
		int l_iArity = p_fxCtx.getArity();
		int l_iCount = 0;
		final int l_iIterationLimit = l_iLimit - 1;

		double l_dReductionValue = p_fxCtx.getInitialDatum();
		final double l_dDivisor = p_fxCtx.getMemoryValue(0);
		double l_dDatum;
		// Reading starts at source index arity - 1 while results are written from index 0, so a
		// source of length 10 with arity 4 yields 7 results, for source indexes 3 to 9.
		--l_iArity;
		while (l_iArity <= l_iIterationLimit) {
			l_dDatum = this.calculateMMD(l_dsSource.getDatum2D(l_iArity), l_dReductionValue, l_dDivisor);
			l_dsResult.setDatum2D(l_iCount++, l_dDatum);
			// Each new value becomes the previous value for the next step, so every result depends
			// on all earlier ones.
			l_dReductionValue = l_dDatum;
			FunctionUtilities.calculateRange(l_dsResult, l_dReductionValue);
			++l_iArity;
		}

		return l_dsResult;
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveF(final AritySetFunction.Context p_fxCtx) {
		final ObservableDataSet<?> l_dsSource = p_fxCtx.getSource();
		final ObservableDataSet<?> l_dsResult = p_fxCtx.getResult();

		final int l_iLimit = l_dsSource.getLength();
		int l_iArity = p_fxCtx.getArity();
		int l_iCount = 0;
		final int l_iIterationLimit = l_iLimit - 1;

		float l_fReductionValue = (float) p_fxCtx.getInitialDatum();
		final float l_fDivisor = (float) p_fxCtx.getMemoryValue(0);
		float l_fDatum;
		--l_iArity;
		while (l_iArity <= l_iIterationLimit) {
			l_fDatum = this.calculateMMF(l_dsSource.getDatum2F(l_iArity), l_fReductionValue, l_fDivisor);
			l_dsResult.setDatum2D(l_iCount++, l_fDatum);
			l_fReductionValue = l_fDatum;
			FunctionUtilities.calculateRange(l_dsResult, (double) l_fReductionValue);
			++l_iArity;
		}

		return l_dsResult;
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveI(final AritySetFunction.Context p_fxCtx) {
		final ObservableDataSet<?> l_dsSource = p_fxCtx.getSource();
		final ObservableDataSet<?> l_dsResult = p_fxCtx.getResult();

		final int l_iLimit = l_dsSource.getLength();
		int l_iArity = p_fxCtx.getArity();
		int l_iCount = 0;
		final int l_iIterationLimit = l_iLimit - 1;

		float l_fReductionValue = (float) p_fxCtx.getInitialDatum();
		final float l_fDivisor = (float) p_fxCtx.getMemoryValue(0);
		float l_fDatum;
		--l_iArity;
		while (l_iArity <= l_iIterationLimit) {
			l_fDatum = this.calculateMMI(l_dsSource.getDatum2I(l_iArity), l_fReductionValue, l_fDivisor);
			l_dsResult.setDatum2D(l_iCount++, l_fDatum);
			l_fReductionValue = l_fDatum;
			FunctionUtilities.calculateRange(l_dsResult, (double) l_fReductionValue);
			++l_iArity;
		}

		return l_dsResult;
	}

	@Override
	protected void configureArity(final Context p_fxCtx, final Object p_fxParam, final ObservableDataSet<?>... p_dsSources) {
		super.configureArity(p_fxCtx, p_fxParam, p_dsSources);

		// Stored here so the successive loops multiply by the factor instead of dividing; it must
		// follow super.configureArity, which sets the arity it reads.
		p_fxCtx.setMemoryValue(0, 1.0 / p_fxCtx.getArity());
	}

}
