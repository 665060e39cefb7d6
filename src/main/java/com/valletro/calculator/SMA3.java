/*
 * Computes a simple moving average over one source by calling the calculator's SMA once per index
 * from the context cursor. Each call receives the previous result, and defined values are packed
 * densely from result index 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "SMA", numberOfParameters = 1, numberOfSources = 1, argumentType = { Number.class, ObservableDataSet.class }, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
class SMA3 extends AritySetFunction2<AritySetFunction2.Context>
{
	SMA3()
	{
	}

	static SMA3 g_uniqueInstance = new SMA3();

	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context i_cPC, FormulaCalculator i_cCalc, int i_iArity, byte i_btState, int i_iBegin, int i_iEnd)
	{
		final ObservableDataSet<?> cSource = i_cPC.getSource(0), cResult = super.createResultSet(i_cPC);
		// This is the seed passed as the previous value to the first SMA call.
		double dValue = -2.147483648E9;
		int iPtr, iResultPtr = 0;

		i_cPC.begin(i_iBegin, i_iEnd);
		while((iPtr = i_cPC.next()) != -1)
		{
			dValue = i_cCalc.SMA(cSource, iPtr, i_iArity, dValue);
			// Undefined outputs are skipped without advancing iResultPtr, so result indices do not
			// line up with source indices.
			if(is$undefine(dValue) == false)
			{
				i_cCalc.SET(cResult, iResultPtr++, dValue);
			}
		}
		i_cPC.end();

		return cResult;
	}

	@Override
	protected void configureArity(AritySetFunction2.Context i_cPC, Object i_vOptions, ObservableDataSet<?>... i_cSource)
	{
		super.configureArity(i_cPC, i_vOptions, i_cSource);
	}

	@Override
	public Function<AritySetFunction2.Context, ObservableDataSet<?>> getUniqueInstance()
	{
		return g_uniqueInstance;
	}
}
