package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.DataSets;

/**
 * {@docRoot}
 * 
 * An implementation of standard deviation of the sequence. STDDEV is
 * represented by $ \sigma(1, x) = \sqrt{\frac{SQSUM(x)}{n} - \left(\frac{SUM
 * (x)}{n}\right)^2} $
 * 
 * @see <a href="http://mathworld.wolfram.com/StandardDeviation.html">Mathworld's
 *      Standard Deviation</a>
 */
@FunctionDefinition(symbol = "STDDEV", numberOfParameters = 1, numberOfSources = 1, argumentType = { Number.class, ObservableDataSet.class })
class STDDEV extends AbstractNumericFunction
{
	public STDDEV()
	{
	}

	static final STDDEV SINGLETON = new STDDEV();

	static final STDDEV getSingleton()
	{
		return SINGLETON;
	}

	/**
	 * Evaluate standard deviation by using {@link SQSUM#calculate(ObservableDataSet)} and {@link AVG#calculate(ObservableDataSet)}.
	 * 
	 * @param i_cData a data set
	 * @param i_dMean a pre-evaluated mean value for standard deviation without evaluating using
	 *            {@link AVG#calculate(ObservableDataSet)}
	 * @return standard deviation of the sequence
	 */
	final double calculate(ObservableDataSet<?> i_cData, double i_dMean)
	{
		if(i_cData == null)
		{
			throw new NullPointerException("Missing 'data' dataset to calculate STDDEV.");
		}

		// Unlike SQSUM, any type other than 3 or 2 goes to the int path.
		if(i_cData.getDataType() == IDataSet.DATA_TYPE_DOUBLE)
		{
			return calculateD(i_cData, i_dMean);
		}
		else if(i_cData.getDataType() == IDataSet.DATA_TYPE_FLOAT)
		{
			return calculateF(i_cData, i_dMean);
		}
		else
		{
			return calculateI(i_cData, i_dMean);
		}
	}

	/**
	 * Evaluate standard deviation by using {@link SQSUM#calculate(ObservableDataSet)} and {@link AVG#calculate(ObservableDataSet)}.
	 * 
	 * @param i_cData a data set
	 * @param i_dMean a pre-evaluated mean value for standard deviation without evaluating using
	 *            {@link AVG#calculate(ObservableDataSet)}
	 * @return standard deviation of the sequence
	 */
	strictfp double calculateD(ObservableDataSet<?> i_cData, double i_dMean)
	{
		final int iSize = i_cData.getLength();
		double dMean = i_dMean, dSqSum;

		// Double.NEGATIVE_INFINITY means no mean was supplied, so it is computed here.
		if(dMean == Double.NEGATIVE_INFINITY)
		{
			dMean = AVG.SINGLETON.calculateD(i_cData);
		}

		dSqSum = SQSUM.SINGLETON.calculateD(i_cData);
		// Population form sqrt(E[x^2] - mean^2). For [2, 4]: 20/2 - 3*3 = 1, giving 1. An empty
		// set gives 0/0, which is NaN.
		return Math.sqrt(Math.max(0.0, dSqSum / iSize - dMean * dMean));
	}

	/**
	 * Evaluate standard deviation by using {@link SQSUM#calculate(ObservableDataSet)} and {@link AVG#calculate(ObservableDataSet)}.
	 * 
	 * @param i_cData a data set
	 * @param i_dMean a pre-evaluated mean value for standard deviation without evaluating using
	 *            {@link AVG#calculate(ObservableDataSet)}
	 * @return standard deviation of the sequence
	 */
	float calculateF(ObservableDataSet<?> i_cData, double i_dMean)
	{
		final int iSize = i_cData.getLength();
		double dMean = i_dMean, dSqSum;

		if(dMean == Double.NEGATIVE_INFINITY)
		{
			dMean = AVG.SINGLETON.calculateF(i_cData);
		}

		dSqSum = SQSUM.SINGLETON.calculateF(i_cData);
		// Rounding can make the difference slightly negative, and abs keeps sqrt from returning
		// NaN for that case.
		return (float)Math.sqrt(Math.abs(dSqSum / iSize - dMean * dMean)); // failsafe for double precision inaccuracy
	}

	/**
	 * Evaluate standard deviation by using {@link SQSUM#calculate(ObservableDataSet)} and {@link AVG#calculate(ObservableDataSet)}.
	 * 
	 * @param i_cData a data set
	 * @param i_dMean a pre-evaluated mean value for standard deviation without evaluating using
	 *            {@link AVG#calculate(ObservableDataSet)}
	 * @return standard deviation of the sequence
	 */
	strictfp float calculateI(ObservableDataSet<?> i_cData, double i_dMean)
	{
		final int iSize = i_cData.getLength();
		// The mean is narrowed to float, so mean^2 is computed in float before it is promoted.
		float dMean = (float)i_dMean;
		double dSqSum;

		if(i_dMean == Double.NEGATIVE_INFINITY)
		{
			dMean = (float)AVG.SINGLETON.calculateI(i_cData);
		}

		dSqSum = SQSUM.SINGLETON.calculateI(i_cData);
		return (float)Math.sqrt(Math.max(0.0, dSqSum / iSize - dMean * dMean));
	}

	@Override
	public void configure(AbstractFunction.AbstractContext<ObservableDataSet<?>> i_cPC, Object i_vOptions, ObservableDataSet<?>... i_cSource)
	{
		super.configure(i_cPC, i_vOptions, i_cSource);
		// One memory slot, taken from the first numeric option. execute passes it as the
		// pre-evaluated mean.
		i_cPC.initMemoryValue(1);
		i_cPC.setMemoryValue(0, super.getFirstNumericValue(i_vOptions, 0));
	}

	@Override
	public ObservableDataSet<?> execute(AbstractFunction.AbstractContext<ObservableDataSet<?>> i_cContext)
	{
		double dValue = calculate(i_cContext.getPrimaryDataSet(), i_cContext.getMemoryValue());
		ObservableDataSet cResult = i_cContext.getResult();
		if(cResult == null)
		{
			return DataSets.DoubleArrayFactory.wrapDoubles(new double[] { dValue });
		}
		else
		{
			cResult.setDatum(0, dValue);
			return cResult;
		}
	}
}
