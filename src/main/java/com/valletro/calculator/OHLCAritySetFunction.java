/*
 * Sets up the shared work for functions that read four data sets. calculate takes sources 0 to 3
 * and sizes the result from the first source's length and the arity. It then hands the index
 * bounds and the first source's data type to the subclass's calculateImpl. configure runs the
 * superclass configuration first and only then rejects fewer than four sources.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

public abstract class OHLCAritySetFunction<Fx extends AritySetFunction.Context>
	extends AritySetFunction<Fx> {

    @Override
    public ObservableDataSet<?> calculate(final Fx context) {
	/* Obtain source data sets of this function */
	final ObservableDataSet<?> source = context.getSource(0);
	final ObservableDataSet<?> open = context.getSource(1);
	final ObservableDataSet<?> low = context.getSource(2);
	final ObservableDataSet<?> close = context.getSource(3);
	context.getResult();

	final int nLength = source.getLength();
	final int nUpperLimit = nLength - 1;

	final int nLookback = context.getArity();
	// The first index with a full look-back is arity − 1. For example, arity 5 starts at index 4.
	int nFirstSource = nLookback - 1;

	// Example: length 10 and arity 5 request 10 − 5 + 1 = 6 result entries.
	final ObservableDataSet<?> target = super.createResultSet(source, context.getResult(), nLength
		- nLookback + 1, generateKey(context));

	// A series shorter than the arity, such as length 3 with arity 5 (first index 4 > upper 2),
	// returns the target without calling calculateImpl.
	if (nFirstSource > nUpperLimit) {
	    return target;
	}

	final byte d = source.getDataType();
	return calculateImpl(context, source, open, low, close, target,
		nLookback, nFirstSource, nUpperLimit, d);
    }

    protected abstract ObservableDataSet<?> calculateImpl(Fx context,
	    ObservableDataSet<?> source, ObservableDataSet<?> open,
	    ObservableDataSet<?> low, ObservableDataSet<?> close,
	    ObservableDataSet<?> target, int nLookback, int nFirstSource,
	    int nUpperLimit, byte d);

    @Override
    public void configure(final Fx context, final Object parameters,
	    final ObservableDataSet<?>... sources) {
	// The count check comes after this call, so the context is already configured when the
	// exception is thrown.
	super.configure(context, parameters, sources);

	if (sources.length < 4)
	    throw new IllegalArgumentException(
		    "Invalid source, At least FOUR source data-set is required");
    }

    @Override
    @Deprecated
    public String getSymbol() {
	return null;
    }

}
