package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/*
 * Function Info: this function returns a Williams %R indicator
 * 
 * Formula: %R = (Highest High - Close)/(Highest High - Lowest Low) * -100
 * 
 * Where: Highest High = highest high for the look-back period
 * Lowest Low = lowest low for the look-back period
 * Close = current close
 * 
 * Note: %R vs %K of Stochastic %R = (%K - 100) %K = (%R + 100) 
 * 
 * Example: 
 * 
 * #) Input Parameters:
 * High : HHV(High,5) = 104.00
 * Low : LLV(Low,5) = 99.00
 * Close : Close = 100.00
 * Time Period = 3
 * 
 * #) %R = (Highest High 5 - Close)/(Highest High 5 - Lowest Low 5) * -100 
 *       = (104.00 - 100.00)/(104.00 - 99.00) * -100 
 *       = -80
 *      
 * Input parameters: 
 * 1.	High : Default , High: DataSet object, recommend to use adjusted 
 * 		high series
 * 2.	Low : Default , Low: DataSet object, recommend to use adjusted 
 * 		low series
 * 3.	Close : Default , Close: DataSet object, recommend to use adjusted 
 * 		close series
 * 4.	N : Time period
*/

@FunctionDefinition
(	
	symbol = "W%R",
	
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
class WILLIAMR extends OHLCAritySetFunction<AritySetFunction.Context> 
{
	static WILLIAMR SINGLETON = new WILLIAMR();

	// Source 2 is high, source 3 low, source 4 close. The result is written from index 0 for each
	// source index from `from` to `to` inclusive.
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
				double hhigh = MAX.g_uniqueInstance.calculateD(source2, Math.max(0, i - nTimePeriod + 1), i + 1);
				double llow = MIN.g_uniqueInstance.calculateD(source3, Math.max(0, i - nTimePeriod + 1), i + 1);
				// Example: (104 - 100) / (104 - 99) * -100 = -80. Close at the high gives 0 and
				// close at the low gives -100. Equal high and low divide by zero, giving NaN or
				// infinity rather than an exception.
				double wPR = (hhigh - source4.getDatum2D(i)) / (hhigh - llow)
						* -100.0;
				
				setResult.setDatum2D(d, wPR);

				FunctionUtilities.calculateRange(setResult, wPR);
			}
			break;
		// Integer kernel: values are read as ints, but the arithmetic and the stored result are
		// float.
		case 1:
			// integer data, result stored as float
			for (int i = from, d = 0; i <= to; d++, i++) 
			{
				float hhigh = MAX.g_uniqueInstance.calculateI(source2, Math.max(0, i - nTimePeriod + 1), i + 1);
				float llow = MIN.g_uniqueInstance.calculateI(source3, Math.max(0, i - nTimePeriod + 1), i + 1);
				float wPR = (hhigh - source4.getDatum2I(i)) / (hhigh - llow)
						* -100.0F;
				
				setResult.setDatum2F(d, wPR);

				FunctionUtilities.calculateRange(setResult, wPR);
			}
			break;
		// Any other kernel type is read and stored as float.
		default:
			for (int i = from, d = 0; i <= to; d++, i++) 
			{
				float hhigh = MAX.g_uniqueInstance.calculateF(source2, Math.max(0, i - nTimePeriod + 1), i + 1);
				float llow = MIN.g_uniqueInstance.calculateF(source3, Math.max(0, i - nTimePeriod + 1), i + 1);
				float wPR = (hhigh - source4.getDatum2F(i)) / (hhigh - llow) * -100.0F;
				
				setResult.setDatum2F(d, wPR);

				FunctionUtilities.calculateRange(setResult, wPR);
			}
		}
		
		return setResult;
	}

}
