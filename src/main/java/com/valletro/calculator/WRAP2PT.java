package com.valletro.calculator;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

/*
- Function Info:
WRAP2PT(0,0) wraps two double value as an ObservableDataSet<?>.
Input parameters:
x - the first double value.
y - the second double value.
*/

@FunctionDefinition
(
	numberOfParameters = 2,
	numberOfSources = 0,
	syncData = false,
	
	argumentType = { 
			Number.class, 
			Number.class
				
	},

	symbol = "WRAP2PT"
)
public class WRAP2PT extends SetFunction<SetFunction.FuncContext> 
{
    public static final WRAP2PT SINGLETON = new WRAP2PT();
	
	@Override
	protected ObservableDataSet<?> createFunctionSet(SetFunction.FuncContext context) 
	{
		 // No result set is prepared in advance; calculate returns a new wrapper each time.
		 return context.getResult();
	}

	@Override
	public strictfp ObservableDataSet<?> calculate(SetFunction.FuncContext context) 
	{
		// Parameters arrive as an Object array of two Numbers; e.g. 3 and 4.5 become the doubles
		// 3.0 and 4.5.
		Object[] parameters = (Object[]) context.getParameters();
		Number x = (Number) parameters[0];
		Number y = (Number) parameters[1];
		return DataSets.DoubleArrayFactory.wrapDoubles(new double[] { x.doubleValue(), y.doubleValue() });
	}
}
