package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * The class contains all price channel functions.
 * <p>
 * Functions : <br>
 * {@link C} - PCHANC, the midpoint of the two sources.
 * 
 * {@link D} - PCHAND, the lowest value of the second source.
 * 
 * {@link U} - PCHANU, the highest value of the first source.
 * 
 * {@link BAND} - the common algorithm of PCHAND and PCHANU.
 */
public class PCHAN {

    /**
     * Highest value of the first source over the lookback, ending at the point before the current
     * one. The second source is not read.
     */
    @FunctionDefinition(symbol = "PCHANU", argumentType = { ObservableDataSet.class, ObservableDataSet.class, Number.class
    }, numberOfSources = 2, numberOfParameters = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
    static class U extends BAND {

	@Override
	double calPCHAN(final FormulaCalculator calculate,
		final ObservableDataSet<?> pBandRange,
		final ObservableDataSet<?> pBase, final int position,
		final int nLookback) {
	    return calculate.HHV(pBandRange, position, nLookback);
	}
    }

    /**
     * Lowest value of the second source, here named pBandRange, over the lookback. The first
     * source is not read.
     */
    @FunctionDefinition(symbol = "PCHAND", argumentType = { ObservableDataSet.class, ObservableDataSet.class, Number.class
    }, numberOfSources = 2, numberOfParameters = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
    static class D extends BAND {

	@Override
	double calPCHAN(final FormulaCalculator calculate,
		final ObservableDataSet<?> pBand,
		final ObservableDataSet<?> pBandRange, final int position,
		final int nLookback) {
	    return calculate.LLV(pBandRange, position, nLookback);
	}
    }

    @FunctionDefinition(symbol = "PCHANB", argumentType = { ObservableDataSet.class, ObservableDataSet.class, Number.class
    }, numberOfSources = 2, numberOfParameters = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
    abstract static class BAND extends
	    AritySetFunction2<AritySetFunction2.Context> {

	/**
	 *  Calculates the required position for calculation. If the the position
         *  is not available, method shall return an undefined value.
         * 
	 * @param calculate
	 *            the {@link FormulaCalculator} object for calculation
	 * @param bandRange
	 *            the data source for calculation
	 * @param base
	 *            the base data set
	 * @param position
	 *            the position for current calculation
	 * @param lookback
	 *            the look back period
	 * @return the calculated value
	 */
	abstract double calPCHAN(FormulaCalculator calculate,
		final ObservableDataSet<?> bandRange,
		final ObservableDataSet<?> base, int position, int lookback);

        /**
         *  The generic algorithm of those PC band. This method uses the 
         *  {@link FormulaCalculator} and {@link AritySetFunction2.Context}
         *  to ease the implementation.
         */
	@Override
	protected ObservableDataSet<?> calculateDefault(Context context,
		FormulaCalculator calculate, int nValueStart,
		byte eDataStart, int nBeginIndex, int nEndIndex) {

	    int nTarget = 0;

	    final ObservableDataSet<?> target, source0, source1;

	    // get source0 and source1
	    source0 = context.getSource(0);
	    source1 = context.getSource(1);

	    target = super.createResultSet(context);

	    // The window passed to HHV or LLV is one less than nValueStart.
	    final int lookback = nValueStart - 1;

	    context.begin(nBeginIndex, nEndIndex);

	    int position = 0;
	    while ((position = context.next()) != -1) {
		// the band is taken from the point before the current one
		final double value = calPCHAN(calculate, source0, source1,
			position - 1, lookback);

		// Undefined bands are skipped without advancing nTarget, so the target is packed.
		if (!is$undefine(value))
		    calculate.SET(target, nTarget++, value);
	    }

	    context.end();
	    return target;
	}

        @Override
        protected void configureArity(Context context, Object parameters, ObservableDataSet<?>... sources) {
	    super.configureArity(context, parameters, sources);
            // One extra point is added to the arity, because each point reads the band at position
            // - 1.
            context.setArity(context.getArity() + 1);
        }	
    }

    /**
     * Midpoint of both sources at the same point; for example, 10 and 20 give 15. A point is
     * skipped if either value is undefined.
     */
    @FunctionDefinition(symbol = "PCHANC", argumentType = { ObservableDataSet.class, ObservableDataSet.class
    }, numberOfSources = 2, numberOfParameters = 0, onDataInsert = FunctionDefinition.SyncMode.PARTIAL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
    static class C extends
	    AritySetFunction2<AritySetFunction2.Context> {

	@Override
	protected ObservableDataSet<?> calculateDefault(Context context,
		FormulaCalculator calculate, int nValueStart,
		byte eDataStart, int nBeginIndex, int nEndIndex) {

	    final ObservableDataSet<?> target, source0, source1;

	    // get source0 and source1
	    source0 = context.getSource(0);
	    source1 = context.getSource(1);

	    target = super.createResultSet(context);

	    int nTarget = 0;
	    
	    context.begin(nBeginIndex, nEndIndex);
	    
	    int nCurPoint = 0;
	    while ((nCurPoint = context.next()) != -1) {

                double value0 = calculate.REF(source0, nCurPoint, 0);
	        if (is$undefine(value0))
		    continue;

                double value1 = calculate.REF(source1, nCurPoint, 0);
	        if (is$undefine(value1))
		    continue;

		final double value = (value0 + value1) / 2;

		calculate.SET(target, nTarget++, value);
	    }
	    context.end();
		
	    return target;
	}
    }
}
