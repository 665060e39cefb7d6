/*
 * Computes a weighted oscillator from high, low and close data sets over three window lengths.
 * configure reads the three lengths (defaults 28, 14, 7), and the nested Context sorts them into
 * its three memory slots, largest first. The function's arity then becomes the largest length plus
 * one. calculateDefault walks the positions the context yields, derives TL, BP and TR at each
 * position into named set variables, and sums BP and TR over each window to build the result
 * series. The Context getters read the sorted slots and map source indices 0, 1 and 2 to high, low
 * and close.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(
	symbol = "ULT",
	numberOfParameters = 3,
	numberOfSources = 3,
	onDataInsert = FunctionDefinition.SyncMode.FULL,
	onDataUpdate = FunctionDefinition.SyncMode.FULL,
	argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class,
		Number.class, Number.class, Number.class}
)
public class ULT extends AritySetFunction2<ULT.Context> {

	// Singleton returned by getUniqueInstance and passed as owner by every Context.
	static ULT g_uniqueInstance = new ULT();

	@Override
	public Function<ULT.Context, ObservableDataSet<?>> getUniqueInstance() {
		return g_uniqueInstance;
	}

	@Override
	protected ObservableDataSet<?> calculateDefault(Context calContext, FormulaCalculator processor, int iOffset,
		byte iSyncMode, int iStartingPosition, int iDataCount) {
		// Advances only when a full value is written, so positions with an undefined input leave
		// no gap in the result set, and result indices need not match iData.
		int iResultOffset = 0;
		ObservableDataSet<?> pHigh = calContext.getSource(0);
		ObservableDataSet<?> pLow = calContext.getSource(1);
		ObservableDataSet<?> pClose = calContext.getSource(2);
		ObservableDataSet<?> dsResult = super.createResultSet(calContext);
		int iLongestArity = calContext.getLongestArity();
		int iMiddleArity = calContext.getMiddleArity();
		int iShortestArity = calContext.getShortestArity();
		// Intermediate series are stored as named set variables so SUM can read back windows of
		// earlier positions. BP at a position reads TL at that position, so TL must be set first.
		final ObservableDataSet<?> pTL = calContext.defineSetVariable("TL", 500000);
		final ObservableDataSet<?> pBP = calContext.defineSetVariable("BP", 500000);
		final ObservableDataSet<?> pTR = calContext.defineSetVariable("TR", 500000);

		// begin, next and end bracket the scan; next returns -1 once no position remains.
		calContext.begin(iStartingPosition, iDataCount);
		int iData = calContext.next();
		while (iData != -1) {
			double dTL = processor.TL(pLow, pClose, iData);
			if (!is$undefine(dTL)) {
				// Adds TL to TL set.
				processor.SET(pTL, iData, dTL);
				double dBP = processor.BP(pClose, pTL, iData);
				if (!is$undefine(dBP)) {
					// Adds BP to BP set.
					processor.SET(pBP, iData, dBP);
					double dTR = processor.TR(pHigh, pLow, pClose, iData);
					if (!is$undefine(dTR)) {
						processor.SET(pTR, iData, dTR);
						// Gets the sum of BP over period(1st average period).
						double dLargeBPSum = processor.SUM(pBP, iData, iLongestArity);
						// Gets the sum of TR over period(1st average period).
						double dLargeTRSum = processor.SUM(pTR, iData, iLongestArity);
						// Flooring the TR sum keeps the later division away from zero.
						dLargeTRSum = Math.max(dLargeTRSum, 0.0001f);
						if (!is$undefine(dLargeBPSum) && !is$undefine(dLargeTRSum)) {
							// Gets the sum of BP over period(2nd average period).
							double dMediumBPSum = processor.SUM(pBP, iData, iMiddleArity);
							// Gets the sum of TR over period(2nd average period).
							double dMediumTRSum = processor.SUM(pTR, iData, iMiddleArity);
							dMediumTRSum = Math.max(dMediumTRSum, 0.0001f);
							if (!is$undefine(dMediumBPSum) && !is$undefine(dMediumTRSum)) {
								// Gets the sum of BP over period(3rd average period).
								double dSmallBPSum = processor.SUM(pBP, iData, iShortestArity);
								// Gets the sum of TR over period(3rd average period).
								double dSmallTRSum = processor.SUM(pTR, iData, iShortestArity);
								dSmallTRSum = Math.max(dSmallTRSum, 0.0001f);
								if (!is$undefine(dSmallBPSum) && !is$undefine(dSmallTRSum)) {
									// Weights the short, medium and long BP/TR ratios 4:2:1 and
									// scales to percent; for example, ratios 0.5, 0.4 and 0.3 give
									// (2.0 + 0.8 + 0.3) / 7 * 100 ≈ 44.29.
									processor.SET(dsResult, iResultOffset++, (4 * dSmallBPSum / dSmallTRSum +
										2 * dMediumBPSum / dMediumTRSum + dLargeBPSum / dLargeTRSum) / 7 * 100);
								}
							}
						}
					}
				}
			}
			iData = calContext.next();
		}
		calContext.end();
		return dsResult;
	}

	@Override
	public void configure(Context context, Object pxOwner, ObservableDataSet<?>... pDSs) {
		super.configure(context, pxOwner, pDSs);
		// Parameter positions 0, 1 and 2 default to 28, 14 and 7. The Context reorders them, so
		// they may be given in any order.
		int iLongestArity = super.getNumericValue(pxOwner,0, 28);
		int iMiddleArity = super.getNumericValue(pxOwner,1, 14);
		int iShortestArity = super.getNumericValue(pxOwner,2, 7);
		context.configure(iLongestArity, iMiddleArity, iShortestArity);
		// Must follow context.configure, because it reads the sorted largest window; with the
		// defaults the arity is 29.
		context.setArity(context.getLongestArity() + 1);
	}

	@Override
	public Context createContext() {
		return new Context();
	}

	static class Context extends AritySetFunction2.Context {
		
		
		Context() {
			// Reserves three memory slots, which configure fills with the window lengths.
			super(ULT.g_uniqueInstance, 3);
		}
		
		/**
		 * Stores the three lengths in slots 0, 1 and 2 in non-increasing order, whatever their
		 * input order. For example, inputs 7, 14, 28 take the else branch; middle 14 <= shortest
		 * 28, so the slots become 28, 14, 7. Equal values are kept, not merged.
		 */
		void configure(int iLongestArity, int iMiddleArity, int iShortestArity) {
			// The order of the memory value for the ULT from longest to shortest.
			if (iLongestArity > iMiddleArity) {
				// Checks for longest arity <= shortest arity.
				if (iLongestArity <= iShortestArity) {
					// Arities in decreasing order.
					super.setMemoryValue(0, iShortestArity);
					super.setMemoryValue(1, iLongestArity);
					super.setMemoryValue(2, iMiddleArity);
				} else {
					// Longest arity was max.
					super.setMemoryValue(0, iLongestArity);
					if (iMiddleArity > iShortestArity) {
						// Arities decreasing order.
						super.setMemoryValue(1, iMiddleArity);
						super.setMemoryValue(2, iShortestArity);
					} else {
						super.setMemoryValue(1, iShortestArity);
						super.setMemoryValue(2, iMiddleArity);
					}
				}
			} else {
				if (iMiddleArity <= iShortestArity) {
					// Arities in decreasing order.
					super.setMemoryValue(0, iShortestArity);
					super.setMemoryValue(1, iMiddleArity);
					super.setMemoryValue(2, iLongestArity);
				} else {
					// Middle arity was max.
					super.setMemoryValue(0, iMiddleArity);
					if (iLongestArity > iShortestArity) {
						// Arities in decreasing order.
						super.setMemoryValue(1, iLongestArity);
						super.setMemoryValue(2, iShortestArity);
					} else {
						super.setMemoryValue(1, iShortestArity);
						super.setMemoryValue(2, iLongestArity);
					}
				}
				
			}
		}
		
		ObservableDataSet<?> getClosePriceSet() {
			return super.getSource(2);
		}
		
		ObservableDataSet<?> getHighPriceSet() {
			return super.getSource(0);
		}
		
		/**
		 * Reads slot 0, the largest window after configure, truncating the stored value to int.
		 */
		int getLongestArity() {
			return (int) super.getMemoryValue(0);
		}
		ObservableDataSet<?> getLowPriceSet() {
			return super.getSource(1);
		}
		int getMiddleArity() {
			return (int) super.getMemoryValue(1);
		}
		int getShortestArity() {
			return (int) super.getMemoryValue(2);
		}
	}
}
