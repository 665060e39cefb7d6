/*
 * Computes the volume weighted average price per bar: running turnover divided by running volume.
 * Source 0 holds dates, source 1 turnover and source 2 volume. The running sums are stored per
 * index in the TURNSUM and VOLSUM variables, so a pass that starts mid-series resumes from the
 * previous bar's sums. With the intraday filter on, both sums restart whenever a bar falls on a
 * different day from the bar before it. Results are written from index 0 of the result set, one
 * per visited bar.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/*
- Function Info:
Volume weighted average price: accumulated turnover divided by accumulated volume.
With the intraday filter (default true) the sums restart on every new day.
*/

@FunctionDefinition
(
	numberOfParameters = 0,
	numberOfSources = 4,
	
	argumentType = { 
			ObservableDataSet.class,
			ObservableDataSet.class,
			ObservableDataSet.class, 
			ObservableDataSet.class,
			Boolean.class
			},
	onDataInsert = FunctionDefinition.SyncMode.FULL, 
	onDataUpdate = FunctionDefinition.SyncMode.FULL,
	
	symbol = "VWAP", 
	primarySourceIndex = 2
)
public class VWAP extends AritySetFunction2<AritySetFunction2.Context> {
	static VWAP g_uniqueInstance = new VWAP();
	
	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator,
			int nStride, byte kernelType, int from, int to) {
		ObservableDataSet<?> datesource = context.getSource(0);
		ObservableDataSet<?> turnoversource = context.getSource(1);
		ObservableDataSet<?> volumesource = context.getSource(2);
		byte defaultType = 3 /* double */;
		ObservableDataSet<?> setResult = super.createResultSet(context, defaultType);
		
		Object p = context.getParameters();
		// Parameter 0, defaulting to true, selects the intraday mode.
		boolean isIntradayFilter = super.getBooleanValue(p, 0, true);

		context.begin(from, to );
		int i;
		int d = 0;
		double dVol, dVWAP;
		if (isIntradayFilter) {
			ObservableDataSet<?> volsum = context.defineSetVariable("VOLSUM", 3, (byte) 3);
			ObservableDataSet<?> turnsum = context.defineSetVariable("TURNSUM", 3, (byte) 3);
			
			// Integer.MIN_VALUE marks an undefined value
			double dAmt , cumVol = Integer.MIN_VALUE , cumAmt = Integer.MIN_VALUE ;
			int prev = Integer.MIN_VALUE;
			while ((i = context.next()) != -1) {
				// On the first visited bar, seeds the previous date, the turnover sum and the
				// volume sum from the bar before; a missing earlier sum starts at zero.
				if (is$undefine(prev)) {
					prev = (int) calculator.REF(datesource, i, 1);
				}
				
				if (is$undefine(cumAmt)) {
					cumAmt = calculator.REF(turnsum, i, 1);
					System.err.println("Before Turn sum:" + cumAmt);
					if (is$undefine(cumAmt)) {
						cumAmt = 0;
					}
				}

				if (is$undefine(cumVol)) {
					cumVol = calculator.REF(volsum, i, 1);
					System.err.println("Before Vol sum:" + cumVol);
					if (is$undefine(cumVol)) {
						cumVol = 0;
					}
				}
				
				dVol = calculator.REF(volumesource, i, 0);
				dAmt = calculator.REF(turnoversource, i, 0);
			
				// A day change resets both sums before the current bar is added, so the first bar
				// of a day gives its own turnover over its own volume; for example, 500 over 50
				// gives 10.
				if (!calculator.INTRADAYSAMEDAY(datesource, i, prev )) {
					System.err.printf("Reset at : %d Ts %d OldTs %d\n", i, datesource.getDatum2I(i), prev);
					cumVol = 0;
					cumAmt = 0;
				}
				
				cumAmt += dAmt;
				cumVol += dVol;
				calculator.SET(turnsum, i, cumAmt);
				calculator.SET(volsum, i, cumVol);
				
				// Zero accumulated volume yields Integer.MIN_VALUE, the undefined marker, instead
				// of dividing by zero.
				dVWAP = cumVol == 0 ? Integer.MIN_VALUE : cumAmt / cumVol;
				prev = (int) calculator.REF(datesource, i, 0);
				calculator.SET(setResult, d, dVWAP);
				d++;
			}
		} else {
			// Without the filter, the sums run over the whole series and never restart.
			ObservableDataSet<?> volsum = context.defineSetVariable("VOLSUM", 3, (byte) 3);
			ObservableDataSet<?> turnsum = context.defineSetVariable("TURNSUM", 3, (byte) 3);
			double cumVol = Integer.MIN_VALUE , cumAmt = Integer.MIN_VALUE ;
			while ((i = context.next()) != -1) {
				if (is$undefine(cumAmt)) {
					cumAmt = calculator.REF(turnsum, i, 1);
					cumVol = calculator.REF(volsum, i, 1);
					// If either earlier sum is missing, both restart at zero so that they stay
					// consistent with each other.
					if (is$undefine(cumAmt) || is$undefine(cumVol)) {
						cumAmt = 0;
						cumVol = 0;
					}
				}
				dVol = calculator.REF(volumesource, i, 0);
				cumAmt += calculator.REF(turnoversource, i, 0);
				cumVol += dVol;
				calculator.SET(turnsum, i, cumAmt);
				calculator.SET(volsum, i, cumVol);
				dVWAP = cumVol == 0 ? Integer.MIN_VALUE : cumAmt / cumVol;
				calculator.SET(setResult, d, dVWAP);
				d++;
			}
		}
		
		context.end();
		
		return setResult;
	}

}
