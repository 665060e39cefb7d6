package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

import java.util.Arrays;

/**
 * Implementation of the Chaikin A/D oscillator function used for the
 * {@link com.valletro.calculator.FormulaEvaluator formula transform}.
 * <p>
 * Description:<br>
 * Oscillator of 3-day EMA and 10-day exponential moving average (EMA) on the
 * accumulation / distribution (A/D) .<br>
 * 1) Ratio = {(Close – Low)-(High – Close)}/(High – Low) <br>
 * 2) Money Flow Volume (MFV) = Ratio x Volume <br>
 * 3) A/D line = Previous A/D + MFV <br>
 * 4) Chaikin A/D Oscillator = 3-day EMA of A/D - 10-day EMA of A/D <br>
 * <p>
 * <b>Function Usage:</b>
 *
 * <pre>
 * &quot;CHAIKIN(high,low,close,volume,d1,d2)&quot;
 * </pre>
 *
 * parameters period1 period2 <br>
 * <br>
 * <b>Example:</b>
 *
 * <pre>
 * Formula Expression : CHAIKIN(H,L,C,V,5,6)
 * Source Data: H(...h0,h1,h2,h3,h4,h5,h6,h7,h8,...)
 * L(...l0,l1,l2,l3,l4,l5,l6,l7,l8,...)
 * C(...c0,c1,c2,c3,c4,c5,c6,c7,c8,...)
 * V(...c0,c1,c2,c3,c4,c5,c6,c7,c8,...)
 * Result R(...r0,r1,r2,r3,r4,r5,r6,r7,r8,...)
 *
 * Parsed function: CHAIKIN_R = FOR @{#function=chaikin} [highFeed = H, lowFeed = L, closeFeed = C,volumeFeed = V, dop1 = 5, dop2 = 6]
 *
 * Context = a context with the data source and result pair1:
 * Source Date:
 * H(...h0,h1,h2,h3,h4,h5,h6,h7,h8,...)
 * L(...l0,l1,l2,l3,l4,l5,l6,l7,l8,...)
 * C(...c0,c1,c2,c3,c4,c5,c6,c7,c8,...)
 * V(...c0,c1,c2,c3,c4,c5,c6,c7,c8,...)
 * Result: R(r0,r1,r2,r3,r4,r5,r6,r7,r8,...,d8+d)
 *
 * formula = ChaikinLine = CHANKIN(h8+d,l8+d,c8+d,v8+d,2/(1+d1),2/(1+d2))
 *
 *
 * Context = a context with the data source and result pair2:
 * Source Date:
 * H(...h0,h1,h2,h3,h4,h5,h6,h7,h8,...)
 * L(...l0,l1,l2,l3,l4,l5,l6,l7,l8,...)
 * C(...c0,c1,c2,c3,c4,c5,c6,c7,c8,...)
 * V(...c0,c1,c2,c3,c4,c5,c6,c7,c8,...)
 * Result: R(r0,r1,r2,r3,r4,r3+d,r5+d,r6+d,r7+d,r8+d,...,d8+d-1,d9+d-1)
 * <br>
 * formula = ChaikinLine = CHANKIN(h9+d,l9+d,c9+d,v9+d,2/(1+d1),2/(1+d2))
 * ...
 * ...
 *
 * </pre>
 *
 * @see com.valletro.calculator.AritySetFunction
 * @see com.valletro.calculator.SetFunction
 * @see com.valletro.calculator.DataSetFunction
 * @see com.valletro.calculator.FormulaCalculator engine implementation.
 * @see com.valletro.calculator.FormulaEvaluator 
 */

@FunctionDefinition(symbol = "CHAIKIN", numberOfSources = 4, numberOfParameters = 2, numberOfMemoryValue = 2,
		onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL,
		argumentType = { ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class,
				Number.class })
public class CHAIKIN extends AritySetFunction2<AritySetFunction2.Context> {

	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calc, int p0, byte alg, int calFrom, int calTo) {

		ObservableDataSet<?> highFeed = context.getSource(0);
		ObservableDataSet<?> lowFeed = context.getSource(1);
		ObservableDataSet<?> closeFeed = context.getSource(2);
		ObservableDataSet<?> volumeFeed = context.getSource(3);
		ObservableDataSet<?> dstDataSet = super.createResultSet(context);

		ObservableDataSet<?> adl = context.defineSetVariable("ADL");
		ObservableDataSet<?> adlSema = context.defineSetVariable("ADLSEMA");
		ObservableDataSet<?> adlLema = context.defineSetVariable("ADLLEMA");

		int resultIndex = 0;
		double mfv, eva, evb, adlValue;

		// After configureArity sorts the periods, memory 0 holds the shorter one and memory 1 the
		// longer, so the result is always the short EMA minus the long EMA.
		final int period1 = (int) context.getMemoryValue(0);
		final int period2 = (int) context.getMemoryValue(1);

		context.begin(calFrom, calTo);
		int index;
		while ((index = context.next()) != -1) {
			mfv = calc.MFV(highFeed, lowFeed, closeFeed, volumeFeed, index, 1.0);
			adlValue = calc.REF(adl, index, 1);
			// The first item has no previous A/D value, so accumulation starts from 0. Example:
			// MFV 50 then 30 gives ADL 50, then 80.
			if (is$undefine(adlValue)) {
				adlValue = 0.0;
			}
			calc.SET(adl, index, adlValue + mfv);
			// Each EMA is seeded with its own previous stored item, so ADLSEMA and ADLLEMA must
			// keep separate histories.
			eva = calc.EMA(adl, index, period1, calc.REF(adlSema, index, 1));

			if (!is$undefine(eva)) {
				calc.SET(adlSema, index, eva);
				// The long EMA is only computed once the short one is defined. A result is written
				// only when both are defined, and resultIndex stays packed from 0.
				evb = calc.EMA(adl, index, period2, calc.REF(adlLema, index, 1));
				if (!is$undefine(evb)) {
					calc.SET(adlLema, index, evb);
					calc.SET(dstDataSet, resultIndex++, eva - evb);
				}
			}
		}
		context.end();
		return dstDataSet;
	}

	@Override
	protected void configureArity(AritySetFunction2.Context context, Object param, ObservableDataSet<?>... parameters) {
		// Apply super.configureArity
		super.configureArity(context, param, parameters);

		// Determine the 2 periods; the arity is the longer one.
		int period1 = super.getNumericValue(param, 0, 3), period2 = super.getNumericValue(param, 1, 10);

		// This runs after the super call on purpose: it replaces whatever arity super set with the
		// longer period.
		context.setArity(period1 > period2 ? period1 : period2);

		// Copy the order of periods.
		int[] copies = new int[] { period1, period2 };
		// Sorting makes the argument order irrelevant: periods 10 and 3 are stored as {3, 10}, the
		// same as 3 and 10.
		Arrays.sort(copies);

		// Setup the windows size of the context. 0 - the shortest type; 1 - longest
		// duration
		for (int i = 0; i < 2; i++) {
			context.setMemoryValue(i, copies[i]);
		}
	}
}
