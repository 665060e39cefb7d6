/*
 * Computes the standard deviation of log returns. Each step's ln(current / previous) is stored in
 * the RT set variable. Their deviation over a window of start - 1 data, taken around their AVG
 * mean, is then scaled by the square root of the parameter at index 1. Steps that lack a previous
 * value or a full window write nothing, so output indices run contiguously from 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(numberOfSources = 1,
numberOfParameters = 2, 
argumentType = 
{
	ObservableDataSet.class,
	Number.class,
	Number.class
}, 
symbol = "VOLATILITY",
onDataInsert = FunctionDefinition.SyncMode.FULL, 
onDataUpdate = FunctionDefinition.SyncMode.FULL,                    
numberOfMemoryValue = 1)
public class VOLATILITY extends AritySetFunction2<AritySetFunction2.Context> 
{	
	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator, int start, byte index, int endIndex, int limitIndex) 
	{
      	int rawIndex = 0;
        
		ObservableDataSet<?> operand = context.getSource(0);        
		ObservableDataSet<?> result = super.createResultSet(context);
		
		ObservableDataSet<?> returns = context.defineSetVariable("RT", 500000,(byte) 3);
		
		// Example: a parameter value of 252 gives a factor of about 15.87.
		double factor = Math.sqrt(super.getIntValue(context.getParameters(), 1, 0));

		context.begin(endIndex,limitIndex);
		
		int i = 0;
		double a0,a1,a2,a3;
		int length = start - 1;
		
		while((i = context.next()) != -1)
		{
			a0 = calculator.REF(operand, i, 0);
			a1 = calculator.REF(operand, i, 1);
			
			if (is$undefine(a1)) continue;
			if (is$undefine(a0)) continue;
							
			a2 = a0 / a1;			
			a3 = Math.log(a2);
			calculator.SET(returns,i,a3);
						
			if (is$undefine(a3 = calculator.AVG(returns, i, length))) continue;
			// STDDEV takes the mean computed on the line above, so AVG must run first.
			if (is$undefine(a3 = calculator.STDDEV(returns, a3, i, length, true))) continue;
			a3 *= factor;
						
			calculator.SET(result,rawIndex++,a3);
		}
		
		context.end();
		
		return result;
	}

	@Override
	protected void configureArity(AritySetFunction2.Context context, Object source, ObservableDataSet<?>... operands) 
	{
	    super.configureArity(context, source, operands);
	    
	    // Adds one for the previous datum that each log return needs.
	    context.setArity(context.getArity()+1);
	}
}
