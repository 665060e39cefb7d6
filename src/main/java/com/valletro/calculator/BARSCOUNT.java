package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Returns the number of bars of the source.
 */
@FunctionDefinition(argumentType = ObservableDataSet.class, numberOfParameters = 1, numberOfSources = 0, symbol = "BARSCOUNT")
class BARSCOUNT extends AbstractNumericFunction {

	@Override
	public ObservableDataSet<?> execute(final com.valletro.calculator.AbstractFunction.AbstractContext<ObservableDataSet<?>> context) {
		ObservableDataSet<?> iv = context.getSource();
		double dCount = 0.0;
		// CONTINUOUS_FUNCTION counts source capacity and GEOMETRY_FUNCTION the domain length of the geometry context
		// in the user object; any other gives 0.
		switch (FunctionUtilities.determineFunctionResultType(iv)) {
		case Functions.CONTINUOUS_FUNCTION:
			dCount = iv.getCapacity();
			break;
		case Functions.GEOMETRY_FUNCTION:
			dCount = ((GeometryFunction.GeometryContext) iv.getUserObject()).getDomainLength();
			break;
		default:
		}
		return super.setAndGetResult(context, dCount, (byte) 1);
	}
	
}
