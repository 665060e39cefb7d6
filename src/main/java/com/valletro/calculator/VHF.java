/*
 * Computes, over a window of start - 1 data, the ratio of the distance between the highest and
 * lowest source values to the sum of absolute one-step changes. The changes are kept in the
 * ABSDIFF set variable so that SUM can total them over the window. Data without enough history are
 * skipped and write no output, so the result is packed from index 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(numberOfSources = 1, 
numberOfParameters = 1, 
argumentType = 
{
    ObservableDataSet.class,
    Number.class
},
symbol = "VHF",
onDataInsert = FunctionDefinition.SyncMode.FULL, 
onDataUpdate = FunctionDefinition.SyncMode.FULL)
class VHF extends AritySetFunction2<AritySetFunction2.Context> 
{	
	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator, int start, byte index, int endIndex, int limitIndex) 
	{
	    int rawIndex = 0;
	    
		ObservableDataSet<?> op1 = context.getSource(0);
		ObservableDataSet<?> result = super.createResultSet(context);
		
		ObservableDataSet<?> absDiff = context.defineSetVariable("ABSDIFF", 500000);

		int n = start - 1;
		
		context.begin(endIndex,limitIndex);		

		int k;

		double s,c, h, l, d;
		while((k=context.next()) != -1)
		{
			d = calculator.REF(op1,k,1);						
			if (!is$undefine(d))
			{
				calculator.SET(absDiff,k,Math.abs(calculator.REF(op1, k, 0) - d));
				s = calculator.SUM(absDiff, k, n);
				if (is$undefine(s)) continue;
				h = calculator.HHV(op1, k, n);
				if (is$undefine(h)) continue;
				l = calculator.LLV(op1, k, n);
				if (is$undefine(l)) continue;
				c = Math.abs(h - l);
				// A flat window has no moves and no range: divide by 1 so it gives 0, not NaN.
				if (s == 0) s = 1;
				// Example: h = 12 and l = 10 with changes summing to 4 store 0.5 at the next
				// packed index.
				calculator.SET(result,rawIndex++,c/s);				
			}
		}
		
		context.end();

		return result;
	}

    @Override
    protected void configureArity(AritySetFunction2.Context context, Object source, ObservableDataSet<?>... operands)
    {
        super.configureArity(context, source, operands);
        
        // One more than the parent's arity, for the datum one step back that REF(op1,k,1) reads.
        context.setArity(context.getArity()+1);
    }
	
}
