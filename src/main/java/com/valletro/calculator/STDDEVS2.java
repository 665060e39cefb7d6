/*
 * Computes a rolling standard deviation over windows of arity values, optionally scaled by a
 * number of deviations and shifted by the window mean to form a band. calculate slides a duplicate
 * of the source one index at a time by moving its offset and limit. It runs AVG and STDDEV on each
 * window with the routines matching the data type. configureArity puts the deviation count in
 * memory slot 0, where calculate and generateKey read it.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "STDDEVS", numberOfParameters = 1, numberOfSources = 1, argumentType = { Number.class, Number.class, ObservableDataSet.class,
		ObservableDataSet.class }, primarySourceIndex = 0)
class STDDEVS2<Fx extends AritySetFunction.Context> extends AritySetFunction<Fx>
{
	STDDEVS2()
	{
	}

	static final STDDEVS2<?> SINGLETON = new STDDEVS2<>();

	static final STDDEVS2<?> getSingleton()
	{
		return SINGLETON;
	}

	final ObservableDataSet<?> calculate(int i_iArity, int i_iNoOfSTDDEV, ObservableDataSet<?> i_cData, ObservableDataSet<?> i_cTime)
	{
		if(i_cData == null)
		{
			throw new NullPointerException("Missing 'data' dataset to calculate STDDEV.");
		}

		final int iSize = i_cData.getLength();
		// There is one result per full window, so 10 values with arity 3 give 8.
		final ObservableDataSet<?> cResult = super.createResultSet(i_cData, i_cTime, iSize - i_iArity + 1, i_iArity + "STDDEV");
		final int iStart = (i_iArity - 1), iLimit = iSize - 1;
		// Windows are cut by moving the offset and limit of cCopy, not of i_cData.
		final ObservableDataSet<?> cCopy = i_cData.duplicate();

		// When arity exceeds the length, no window fits and the result is returned as created.
		if(iStart <= iLimit)
		{
			boolean bUseSMA = i_iNoOfSTDDEV != 0;
			int iCurr;
			final int iBeginOffset = cCopy.getOffset();

			for(int iCurrent = iStart, iBase = iCurrent, iPtr = 0; iCurrent <= iLimit; iCurrent++)
			{
				switch(cCopy.getDataType())
				{
					case 1:
					{
						// use int critically for performance, and WATCH OUT for OVERFLOW
						iCurr = iBeginOffset + iCurrent - iBase;
						// Each window starts one index later than the previous one, counting from
						// the original offset, and spans arity values.
						cCopy.setOffset(iCurr);
						cCopy.setLimit(cCopy.getOffset() + i_iArity);
						float fMean = (float)AVG.SINGLETON.calculateI(cCopy); // cast to float
						// The value is the deviation times the count, plus the mean when the count
						// is non-zero, so a count of 0 yields 0 for every window. For example,
						// window {1, 3} has mean 2 and deviation sqrt(10 / 2 - 4) = 1, so a count
						// of 2 gives 4.
						float fValue = (float)(STDDEV.SINGLETON.calculateI(cCopy, fMean) * i_iNoOfSTDDEV + (bUseSMA ? fMean : 0));
						cResult.setDatum2F(iPtr, fValue);
						FunctionUtilities.calculateRange(cResult, fValue);
						break;
					}

					case 3:
					{
						iCurr = iBeginOffset + iCurrent - iBase;
						cCopy.setOffset(iCurr);
						cCopy.setLimit(cCopy.getOffset() + i_iArity);
						double dMean = AVG.SINGLETON.calculateD(cCopy);
						double dAdd = STDDEV.SINGLETON.calculateD(cCopy, dMean) * i_iNoOfSTDDEV + (bUseSMA ? dMean : 0);
						cResult.setDatum2D(iPtr, dAdd);
						FunctionUtilities.calculateRange(cResult, dAdd);
						break;
					}

					default:
					{
						iCurr = iBeginOffset + iCurrent - iBase;
						cCopy.setOffset(iCurr);
						cCopy.setLimit(cCopy.getOffset() + i_iArity);
						double dMean = AVG.SINGLETON.calculateF(cCopy);
						double dValue = ((double)STDDEV.SINGLETON.calculateF(cCopy, dMean) * i_iNoOfSTDDEV + (bUseSMA ? dMean : 0));
						cResult.setDatum2F(iPtr, (float)dValue);
						FunctionUtilities.calculateRange(cResult, dValue);
						break;
					}
				}
				iPtr++;
			}
		}

		return cResult;
	}

	@Override
	protected void configureArity(Fx i_cContext, Object i_vOptions, ObservableDataSet<?>... i_cSource)
	{
		super.configureArity(i_cContext, i_vOptions, i_cSource);
		// Option 1 is the number of deviations and defaults to 0.
		i_cContext.setMemoryValue(0, super.getNumericValue(i_vOptions, 1, 0));
	}

	@Override
	public String generateKey(Fx i_cPC)
	{
		ObservableDataSet<?> cSource = i_cPC.getSource();
		String sKey;
		int i_Semicolon;
		// The key joins the source key (empty when absent), arity, context and symbol, with _0
		// appended only when the deviation count is zero.
		sKey = cSource.getKey() != null ? cSource.getKey().toString() : "";
		i_Semicolon = (int)i_cPC.getMemoryValue(0);
		sKey += "_" + i_cPC.getArity() + "_" + i_cPC;
		sKey += i_Semicolon == 0 ? "_" + i_Semicolon : "";
		sKey += getSymbol();
		return sKey;
	}

	@Override
	public ObservableDataSet<?> calculate(Fx i_cPC)
	{
		return calculate(i_cPC.getArity(), (int)i_cPC.getMemoryValue(0), i_cPC.getSource(), i_cPC.getResult());
	}
}
