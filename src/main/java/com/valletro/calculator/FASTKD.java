package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/*
 * Function Info: this function returns the fast stochastic %K (the RSV of KDJ)
 *
 * Formula: %K = (Close - Lowest Low) / (Highest High - Lowest Low) * 100
 *
 * Where: Highest High = highest high for the look-back period
 * Lowest Low = lowest low for the look-back period
 * Close = current close
 *
 * Note: %K = %R + 100, see WILLIAMR
 *
 * Input parameters:
 * 1.	Open : DataSet object, its length gives the number of results
 * 2.	High : DataSet object
 * 3.	Low : DataSet object
 * 4.	Close : DataSet object
 * 5.	N : Time period
*/

@FunctionDefinition
(
	symbol = "FastKD",

	argumentType = {
			Number.class,
			ObservableDataSet.class,
			ObservableDataSet.class,
			ObservableDataSet.class,
			ObservableDataSet.class
	},

	numberOfParameters = 1,
	numberOfSources = 4,

	mode = FunctionMode.DERIVED
)
class FASTKD extends OHLCAritySetFunction<AritySetFunction.Context>
{
	static FASTKD SINGLETON = new FASTKD();

	// Source 2 is high, source 3 low, source 4 close, as in WILLIAMR.
	@Override
	protected ObservableDataSet<?> calculateImpl(AritySetFunction.Context context,
			ObservableDataSet<?> source1, ObservableDataSet<?> source2, ObservableDataSet<?> source3,
			ObservableDataSet<?> source4, ObservableDataSet<?> setResult,
			int nTimePeriod, int from, int to, byte kernelType )
	{
		switch (kernelType) {
		case 3: // double
			for (int i = from, d = 0; i <= to; d++, i++)
			{
				double hhigh = MAX.g_uniqueInstance.calculateD(source2, i - nTimePeriod + 1, i + 1);
				double llow = MIN.g_uniqueInstance.calculateD(source3, i - nTimePeriod + 1, i + 1);
				double k = (source4.getDatum2D(i) - llow) / (hhigh - llow) * 100.0;

				setResult.setDatum2D(d, k);

				FunctionUtilities.calculateRange(setResult, k);
			}
			break;
		case 1:
			// integer data, result stored as float
			for (int i = from, d = 0; i <= to; d++, i++)
			{
				float hhigh = MAX.g_uniqueInstance.calculateI(source2, i - nTimePeriod + 1, i + 1);
				float llow = MIN.g_uniqueInstance.calculateI(source3, i - nTimePeriod + 1, i + 1);
				float k = (source4.getDatum2I(i) - llow) / (hhigh - llow) * 100.0F;

				setResult.setDatum2F(d, k);

				FunctionUtilities.calculateRange(setResult, k);
			}
			break;
		default:
			for (int i = from, d = 0; i <= to; d++, i++)
			{
				float hhigh = MAX.g_uniqueInstance.calculateF(source2, i - nTimePeriod + 1, i + 1);
				float llow = MIN.g_uniqueInstance.calculateF(source3, i - nTimePeriod + 1, i + 1);
				float k = (source4.getDatum2F(i) - llow) / (hhigh - llow) * 100.0F;

				setResult.setDatum2F(d, k);

				FunctionUtilities.calculateRange(setResult, k);
			}
		}

		return setResult;
	}

}
