/*
 * Computes a simple moving average incrementally. calculateInitialDatum supplies the average of
 * the source through AVG. Each successive method starts a running mean from the context's initial
 * datum and shifts it by the change between the value entering the window and the value arity
 * places earlier. Separate loops handle double, float and integer sources, each writing results
 * from index 0 and widening the result range through FunctionUtilities.calculateRange.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * {@docRoot}
 *
 * A specialised SMA implementation based on {@link DerivedSetFunction}.
 */
@FunctionDefinition(symbol = "SMA", numberOfParameters = 1, numberOfSources = 1, argumentType = { Number.class, ObservableDataSet.class })
public class SMA2 extends DerivedSetFunction<AritySetFunction.Context>
{
	static final SMA2 SINGLETON = new SMA2();

	/**
	 * Constructs a SMA based function utilising {@link DerivedSetFunction}.
	 */
	public SMA2()
	{

	}

	@Override
	protected double calculateInitialDatum(AritySetFunction.Context i_cPC)
	{
		return AVG.SINGLETON.calculate(i_cPC.getSource());
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveD(AritySetFunction.Context i_cPC)
	{
		final ObservableDataSet<?> cSource = i_cPC.getSource(), cResult = i_cPC.getResult();
		final int iSize = cSource.getLength(), iArity = i_cPC.getArity();
		double dCurr = i_cPC.getInitialDatum();

		for(int iCurrent = iArity - 1, iLimit = iSize - 1, iPtr = 0; iCurrent <= iLimit; iCurrent++)
		{
			// Example: mean 2 with arity 3, entering 5 and leaving 2, becomes 2 + (5 - 2) / 3 = 3.
			// Each output takes the next slot at iPtr.
			dCurr += (cSource.getDatum2D(iCurrent) - cSource.getDatum2D(iCurrent - iArity)) / iArity;
			cResult.setDatum2D(iPtr, dCurr);
			FunctionUtilities.calculateRange(cResult, dCurr);
			iPtr++;
		}

		return cResult;
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveF(AritySetFunction.Context i_cPC)
	{
		final ObservableDataSet<?> cSource = i_cPC.getSource(), cResult = i_cPC.getResult();
		final int iSize = cSource.getLength(), iArity = i_cPC.getArity();
		float fCurr = (float)i_cPC.getInitialDatum();
		int iPtr = 0;

		for(int iCurrent = iArity - 1, iLimit = iSize - 1; iCurrent <= iLimit; iCurrent++)
		{
			try
			{
				fCurr += (cSource.getDatum2F(iCurrent) - cSource.getDatum2F(iCurrent - iArity)) / iArity;
				cResult.setDatum2F(iPtr++, fCurr);
				FunctionUtilities.calculateRange(cResult, fCurr);
			}
			catch(Throwable tThrowable)
			{
				// A throwable at one index is printed and the loop moves on to the next index
				// instead of aborting.
				tThrowable.printStackTrace();
			}
		}

		return cResult;
	}

	@Override
	protected ObservableDataSet<?> calculateSuccessiveI(AritySetFunction.Context i_cPC)
	{
		final ObservableDataSet<?> cSource = i_cPC.getSource(), cResult = i_cPC.getResult();
		final int iSize = cSource.getLength(), iArity = i_cPC.getArity();
		float fCurr = (float)i_cPC.getInitialDatum();

		for(int iCurrent = iArity - 1, iLimit = iSize - 1, iPtr = 0; iCurrent <= iLimit; iCurrent++)
		{
			// Dividing by a float keeps fractional steps, so an integer difference of 1 with arity
			// 2 adds 0.5 instead of 0.
			fCurr += (cSource.getDatum2I(iCurrent) - cSource.getDatum2I(iCurrent - iArity)) / (float)iArity;
			cResult.setDatum2F(iPtr++, fCurr);
			FunctionUtilities.calculateRange(cResult, fCurr);
		}

		return cResult;
	}

	@Override
	public String getSymbol()
	{
		return "SMA";
	}
}
