/*
 * A derived function that computes, element by element, the second source minus the third, divided
 * by the first. For example, values 2, 10 and 4 give 3.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
* <pre>
*
* WID
*
* <b>Function Info:</b>
*
* (second source - third source) / first source
*/

@FunctionDefinition
(
	symbol = "WID" ,
	argumentType = { ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class},
	numberOfParameters = 0, 
	numberOfSources = 3,  
	mode = FunctionMode.DERIVED

)

class WID extends NaryOpSetFunction<AritySetFunction.Context>
{
	@Override
	protected double calculateDatumD(double [] value)
	{
		return (double)(value[1] - value[2]) / value[0];
	}
	
	@Override
	protected float calculateDatumF(float [] value)
	{
		return (float)(value[1] - value[2]) / value[0];
	}
	
	@Override
	protected float calculateDatumI(int [] value)
	{
		// Integer inputs are subtracted as ints, then divided in float.
		return (float)(value[1] - value[2]) / value[0];
	}
}
