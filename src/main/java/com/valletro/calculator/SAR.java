/*
 * Computes a trailing stop series from a high-price source and a low-price source that flips
 * direction whenever price crosses it. The calculation is a state machine: an initial step, a
 * search for the first trend, then alternating up and down trends. Per-index working values
 * (acceleration factor, indices and values of the current extremes, and the state) are stored in
 * named set variables. calculateDefault restores them through REF relative to i_iBegin, so a
 * partial recomputation picks up where an earlier run stopped.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "SAR", numberOfParameters = 2, numberOfSources = 2, numberOfMemoryValue = 9, argumentType = { ObservableDataSet.class,
		ObservableDataSet.class, Number.class, Number.class }, onDataAdd = FunctionDefinition.SyncMode.PARTIAL, onDataUpdate = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL,
		onDatumAdd = FunctionDefinition.SyncMode.PARTIAL, onDatumUpdate = FunctionDefinition.SyncMode.PARTIAL)
class SAR extends AritySetFunction2<SAR.Context>
{
	public SAR()
	{

	}

	static SAR g_uniqueInstance = new SAR();

	@Override
	public Function<SAR.Context, ObservableDataSet<?>> getUniqueInstance()
	{
		return g_uniqueInstance;
	}

	@Override
	protected ObservableDataSet<?> calculateDefault(SAR.Context i_cPC, FormulaCalculator i_cCalc, int i_iArity, byte i_btState, int i_iBegin, int i_iEnd)
	{
		int iState;
		int iHigh2, iLow2;
		double dHigh, dLow;
		double dAF, dMAX, dSAR;
		final ObservableDataSet<?> cHigh = i_cPC.getHighPriceSet();
		final ObservableDataSet<?> cLow = i_cPC.getLowPriceSet();
		final ObservableDataSet<?> cResult = super.createResultSet(i_cPC);

		dAF = i_cPC.getAccelFactor();
		dMAX = i_cPC.getMaxFactor();
		ObservableDataSet<?> cAF = i_cPC.defineSetVariable("AF");
		ObservableDataSet<?> cHigh2 = i_cPC.defineSetVariable("HIGHIDX");
		ObservableDataSet<?> cLow2 = i_cPC.defineSetVariable("LOWIDX");
		ObservableDataSet<?> cHighV = i_cPC.defineSetVariable("HIGHP");
		ObservableDataSet<?> cLowV = i_cPC.defineSetVariable("LOWP");
		ObservableDataSet<?> cState = i_cPC.defineSetVariable("STATE");
		// Each working value is restored from its stored variable through REF relative to
		// i_iBegin. When nothing was stored yet, the check below resets them.
		iHigh2 = (int)i_cCalc.REF(cHigh2, i_iBegin, 1); // High Point Array Index Holder
		iLow2 = (int)i_cCalc.REF(cLow2, i_iBegin, 1); // Low Point Array Index Holder
		dAF = i_cCalc.REF(cAF, i_iBegin, 1); // Acceleration Factor Holder
		dHigh = i_cCalc.REF(cHighV, i_iBegin, 1); // High Value Holder
		dLow = i_cCalc.REF(cLowV, i_iBegin, 1); // Low Value Holder
		iState = (int)i_cCalc.REF(cState, i_iBegin, 1); // State Holder, primary or search high or search low
		// The previous SAR is read from result index 0, because results are written from 0 and not
		// at source indices.
		dSAR = i_cCalc.REF(cResult, 0, 1); // SAR

		// clean up state
		if(is$undefine(iState))
		{
			// An undefined state means no usable state was stored, so the search restarts from
			// state 1 with the configured acceleration step.
			dAF = i_cPC.getAccelFactor();
			iState = 1; // Initial State
			iHigh2 = iLow2 = 0;
		}

		byte btLastSearchHigh;
		byte btLastSearchLow;
		double dVal;
		int iPtr, iResultPtr = 0;
		btLastSearchHigh = btLastSearchLow = 0;

		i_cPC.begin(i_iBegin, i_iEnd);
		// Values are computed only when i_btState is 2 or 3. For any other value the created
		// result set is returned with nothing set, though begin and end still run as a pair.
		if(i_btState == 2 || i_btState == 3)
		{
			while((iPtr = i_cPC.next()) != -1)
			{
				if(iState == 1) // initial
				{
					// Initialize / Reset
					dHigh = cHigh.getDatum2F(iPtr);
					dLow = cLow.getDatum2F(iPtr);
					i_cCalc.SET(cHigh2, iPtr, iPtr);
					i_cCalc.SET(cLow2, iPtr, iPtr);
					iHigh2 = iLow2 = iPtr;
					iState = 2; // Change state to search start
					// The first bar only seeds both extremes with its own high and low. continue
					// skips emitting a result and skips the per-index saves below.
					continue;
				}
				else
				{
					dVal = cHigh.getDatum2F(iPtr);
					// A tie still moves the extreme index to the latest bar, but only a strictly
					// higher high sets the flag that lets the factor grow. The low check mirrors
					// this.
					if(dVal >= dHigh)
					{
						if(dVal > dHigh) // For Step 4 usage
						{
							btLastSearchHigh = 1;
						}
						i_cCalc.SET(cHigh2, iPtr, iPtr);
						dHigh = dVal;
						iHigh2 = iPtr;
					}
					dVal = cLow.getDatum2F(iPtr);
					if(dVal <= dLow)
					{
						if(dVal < dLow) // For Step 4 usage
						{
							btLastSearchLow = 1;
						}
						i_cCalc.SET(cLow2, iPtr, iPtr);
						dLow = dVal;
						iLow2 = iPtr;
					}

					if(iState == 2)
					{
						// The direction stays undecided while both extremes were just set on this
						// bar or sit on the same index.
						if((iHigh2 >= iPtr && iLow2 >= iPtr) || (iHigh2 == iLow2))
						{
							// Provisional output while undecided: AF 0.02 with high 100 writes
							// 102.
							i_cCalc.SET(cResult, iResultPtr++, (float)((1.0 + dAF) * dHigh));
							continue;
						}
						else if(iLow2 <= iHigh2 && iHigh2 != iPtr)
						{
							// When the low extreme is no later than the high one, and the high was
							// not set on this bar, a down trend starts from the high extreme.
							dLow = cLow.getDatum2F(iPtr);
							dSAR = dHigh; // Step 3.
							iState = 4; // Search for High Point
						}
						else
						{
							dHigh = cHigh.getDatum2F(iPtr);
							dSAR = dLow; // Step 3.
							iState = 3; // Search for Low Point
						}
						dAF = i_cPC.getAccelFactor();
					}

					if(iState == 3) // Up Trend
					{
						// SAR closes the fraction AF of its gap to the high extreme: SAR 95, high
						// 100 and AF 0.02 give 95.1.
						dSAR = dSAR + dAF * (dHigh - dSAR); // Step 1
						// The factor grows by one step only on bars that made a new high, and is
						// pinned once it reaches the cap.
						if(dAF >= dMAX)
						{
							dAF = dMAX;
						}
						else
						{
							dAF += btLastSearchHigh != 0 ? i_cPC.getAccelFactor() : 0;
						}

						dVal = cLow.getDatum2F(iPtr);
						// A low at or below the SAR reverses into a down trend: the factor resets,
						// SAR jumps to the high extreme and the low extreme restarts at this low.
						if(dVal <= dSAR)
						{
							dLow = dVal;
							dAF = i_cPC.getAccelFactor();
							dSAR = dHigh; // Step 3.
							iState = 4; // Start Down Trend
						}
						i_cCalc.SET(cResult, iResultPtr++, (float)dSAR);
					}
					else if(iState == 4) // Down Trend
					{
						dSAR = dSAR + dAF * (dLow - dSAR); // Step 1
						if(dAF >= dMAX)
						{
							dAF = dMAX;
						}
						else
						{
							dAF += btLastSearchLow != 0 ? i_cPC.getAccelFactor() : 0;
						}

						dVal = cHigh.getDatum2F(iPtr);
						if(dVal >= dSAR)
						{
							dHigh = dVal;
							dAF = i_cPC.getAccelFactor();
							dSAR = dLow; // Step 3.
							iState = 3; // Start Up Treand
						}
						i_cCalc.SET(cResult, iResultPtr++, (float)dSAR);
					}
				}

				// These values are stored per source index so that a later partial run can restore
				// them.
				i_cCalc.SET(cAF, iPtr, dAF);
				i_cCalc.SET(cHigh2, iPtr, iHigh2);
				i_cCalc.SET(cLow2, iPtr, iLow2);
				i_cCalc.SET(cHighV, iPtr, dHigh);
				i_cCalc.SET(cLowV, iPtr, dLow);
				i_cCalc.SET(cState, iPtr, iState);

				btLastSearchHigh = btLastSearchLow = 0;
			}
		}
		i_cPC.end();

		return cResult;
	}

	@Override
	protected void configureArity(SAR.Context i_cPC, Object i_vOptions, ObservableDataSet<?>... i_cSource)
	{
		// arity is not used by SAR. Default to 2
		i_cPC.setArity(2);
	}

	@Override
	public void configure(SAR.Context i_cPC, Object i_vOptions, ObservableDataSet<?>... i_cSource)
	{
		super.configure(i_cPC, i_vOptions, i_cSource);
		// Option 0 is the acceleration step and option 1 is the cap, both percentages. They
		// default to 2 and 20 and are stored as 0.02 and 0.2.
		i_cPC.configure(1, super.getNumericValue(i_vOptions, 0, 2), super.getNumericValue(i_vOptions, 1, 20));
	}

	@Override
	public SAR.Context createContext()
	{
		return new Context();
	}

	static class Context extends AritySetFunction2.Context
	{
		final static byte SAR_INIITAL = 1;
		final static byte SAR_SEARCH_START = 2;
		final static byte SAR_SEARCH_LOW = 3;
		final static byte SAR_SEARCH_HIGH = 4;

		Context()
		{
			super(g_uniqueInstance, 14);
		}

		/**
		 * Slots 0 and 1 hold the arity, slot 2 holds the step and slot 3 holds the cap, the last
		 * two divided by 100.
		 */
		void configure(int i_iArity, double i_dAccelPercent, double i_dMaxPercent)
		{
			super.setMemoryValue(0, i_iArity);
			super.setMemoryValue(1, i_iArity);
			super.setMemoryValue(2, i_dAccelPercent / 100); // accel
			super.setMemoryValue(3, i_dMaxPercent / 100); // max
		}

		double getAccelFactor()
		{
			return super.getMemoryValue(2);
		}

		ObservableDataSet<?> getHighPriceSet()
		{
			return super.getSource(0);
		}

		ObservableDataSet<?> getLowPriceSet()
		{
			return super.getSource(1);
		}

		double getMaxFactor()
		{
			return super.getMemoryValue(3);
		}

		@Override
		protected void reset()
		{
			// Multiplying the stored fractions by 100 keeps the configured step and cap while the
			// arity returns to 1.
			configure(1, getAccelFactor() * 100, getMaxFactor() * 100);
		}
	}
}
