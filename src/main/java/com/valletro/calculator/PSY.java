/*
 * Counts rising values over each point's look-back window with RISIN and turns the count into a
 * percentage of that window. calculateDefault walks the points from context.begin and next, skips
 * points where the count is undefined so results stay packed, and calls context.end afterwards.
 * The window is nValueStart − 1, and configureArity raises the inherited arity by one.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/*******************************************************************************
 * Formula : The number of up days during the look-back period divided by
 * the look-back period and multiplied by 100
 ******************************************************************************/

@FunctionDefinition(symbol = "PSY", argumentType = { ObservableDataSet.class, Number.class
}, numberOfSources = 1, numberOfParameters = 1, onDataInsert = FunctionDefinition.SyncMode.PARTIAL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
public class PSY extends AritySetFunction2<AritySetFunction2.Context> {

    
    @Override
    protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator calculate, int nValueStart,
	    byte eDataStart, int nBeginIndex, int nEndIndex) {
	int nTarget = 0;

	final ObservableDataSet<?> target, source;

	// get the source
	source = context.getSource(0);
	target = super.createResultSet(context);

	// Example: nValueStart 13 gives a look-back of 12.
	final int lookback = nValueStart - 1;
        
        context.begin(nBeginIndex, nEndIndex);

        int position = 0;
        while ((position = context.next()) != -1) {
	    double value = calculate.RISIN(source, position, lookback);
	    
	    if(is$undefine(value))
		continue;
	    
	    // Example: 9 rises over a look-back of 12 gives 9 / 12 × 100 = 75.
	    value /= lookback;
	    
	    value *= 100;
	    
	    calculate.SET(target, nTarget++, value);
	}

        context.end();
	return target;
    }

    @Override
    protected void configureArity(Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(context, parameters, sources);
        // This runs after the displacement-based arity is set, so an inherited arity of 1 becomes
        // 2.
        context.setArity(context.getArity() + 1);
    }
}
