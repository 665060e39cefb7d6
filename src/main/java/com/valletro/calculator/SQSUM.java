package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.DataSets;

/**
 * {@docRoot}
 * 
 * This class defines the square sum formula.
 * @see <a href="http://mathworld.wolfram.com/SquareSum.html">Mathworld's Square Sum</a>
 */
@FunctionDefinition(symbol = "SQSUM", numberOfParameters = 0, numberOfSources = 1, argumentType = { ObservableDataSet.class })
class SQSUM extends AbstractNumericFunction
{
	static final SQSUM SINGLETON = new SQSUM();

	/**
	 * Constructs a SQSUM calculator.
	 */
	SQSUM()
	{

	}

	/**
	 * Evaluates the square sum based on the given data with its {@link Number} type of inner data objects.
	 * 
	 * @param i_cData a data set
	 * @return the square sum
	 */
	final double calculate(ObservableDataSet<?> i_cData)
	{
		if(i_cData == null)
		{
			throw new NullPointerException("Missing 'data' dataset to calculate SQSUM.");
		}

		// Type 3 is read as double, 2 as float, 1 as int. Any other type falls back to the float
		// path.
		if(i_cData.getDataType() == IDataSet.DATA_TYPE_DOUBLE)
		{
			return calculateD(i_cData);
		}
		else if(i_cData.getDataType() == IDataSet.DATA_TYPE_FLOAT)
		{
			return calculateF(i_cData);
		}
		else if(i_cData.getDataType() == IDataSet.DATA_TYPE_INTEGER)
		{
			return calculateI(i_cData);
		}
		else
		{
			return calculateF(i_cData);
		}
	}

	/**
	 * Evaluates the square sum based on the given data.
	 * 
	 * @param i_cData a data set
	 * @return the square sum
	 */
	final strictfp double calculateD(ObservableDataSet<?> i_cData)
	{
		final int iSize = i_cData.getLength();
		// An empty set gives 0.
		double dSummation = 0;

		for(int iCurrent = 0; iCurrent < iSize; iCurrent++)
		{
			double dCurr = i_cData.getDatum2D(iCurrent);
			dSummation += dCurr * dCurr;
		}

		return dSummation;
	}

	/**
	 * Evaluates the square sum based on the given data.
	 * 
	 * @param i_cData a data set
	 * @return the square sum
	 */
	final strictfp double calculateF(ObservableDataSet<?> i_cData)
	{
		final int iSize = i_cData.getLength();
		double dSummation = 0;

		for(int iCurrent = 0; iCurrent < iSize; iCurrent++)
		{
			double dCurr = i_cData.getDatum2F(iCurrent);
			dSummation += dCurr * dCurr;
		}

		return dSummation;
	}

	/**
	 * Evaluates the square sum based on the given data, kept in wider types so it does not wrap.
	 * 
	 * @param i_cData a data set
	 * @return the square sum
	 */
	final double calculateI(ObservableDataSet<?> i_cData)
	{
		final int iSize = i_cData.getLength();
		double dSummation = 0;

		for(int iCurrent = 0; iCurrent < iSize; iCurrent++)
		{
			long lCurr = i_cData.getDatum2I(iCurrent);
			dSummation += lCurr * lCurr;
		}

		return dSummation;
	}

	@Override
	public ObservableDataSet<?> execute(AbstractFunction.AbstractContext<ObservableDataSet<?>> i_cContext)
	{
		double dValue = calculate(i_cContext.getPrimaryDataSet());
		ObservableDataSet cResult = i_cContext.getResult();
		// Without a result set, a new one-element set is returned. Otherwise index 0 of the
		// existing set is overwritten.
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
