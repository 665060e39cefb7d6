package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Implementation of the commodity channel index function used for the
 * {@link FormulaEvaluator formula transform}.
 * <p>
 * This function calculates the price deviation from its statistical mean. The
 * high, low and close prices are usually used to represent the prices. High
 * values mean the prices are unusually high compared with the average prices,
 * vice versa.<br>
 * A Typical Price (TP), which is average of high, low and close prices, is used
 * to reduce data fluctuation. A 20-day simple moving average (SMA) is performed
 * on the TP to generalise its value. The current TP and the 20-day SMA are then
 * divided by the mean deviation (MD) to obtain CCI value. MD and CCI are
 * calculated with the following equations.
 * <p>
 * MD = sum | latest n day TP - 20 -day SMA | n <br>
 * CCI = TP − 20 -day SMA | 0.015 × MD
 * <p>
 * <b>Function Usage:</b>
 * 
 * <pre>
 * &quot;CCI(high,low,close,period)&quot;
 * </pre>
 * 
 * <b>Example:</b>
 * 
 * <pre>
 * Formula Expression : CCI(HIGH, LOW, CLOSE, 20)
 * Source Data: high(...h0,h1,h2,h3,h4,h5,h6,h7,h8...)
 * low(...l0,l1,l2,l3,l4,l5,l6,l7,l8...)
 * close(...c0,c1,c2,c3,c4,c5,c6,c7,c8...)
 * Result: CCI(...r0,r1,r2,r3,r4,r5,r6,r7,r8...)
 * Context = a context with the data source and result pair1:
 * Source Date:
 * high(...h0,h1,h2,h3,h4,h5,h6,h7,h8...)
 * low(...l0,l1,l2,l3,l4,l5,l6,l7,l8...)
 * close(...c0,c1,c2,c3,c4,c5,c6,c7,c8...)
 * Result: CCI(...r0,r1,r2,r3,r3+20,r4+20,r5+20,r6+20,r7+20...)
 * formula = TP = TP(c3+20,h3+20,l3+20)
 * SMATP3+20 = MA(TP3+20,20,REF(SMATP, 3+20−1))
 * MDSMATP3+20 = MEANDEV(TP,SMATP3+20,3+20,20)
 * CCI3+20 = (TP3+20-SMATP3+20)/(0.015 × MDSMATP3+20)
 * 
 * Context = a context with the data source and result pair2:
 * Source Date:
 * high(...h0,h1,h2,h3,h4,h5,h6,h7,h8,...)
 * low(...l0,l1,l2,l3,l4,l5,l6,l7,l8,...)
 * close(...c0,c1,c2,c3,c4,c5,c6,c7,c8,...)
 * Result: CCI(r0,r1,r2,r3,r3+20,r4+20,r5+20,r6+20,r7+20,...,d3+d−1,d4+d−1)
 * formula = TP = TP(c4+20,h4+20,l4+20)
 * SMATP4+20 = MA(TP4+20,20,REF(SMATP, 4+20−1))
 * MDSMATP4+20 = MEANDEV(TP,SMATP4+20,4+20,20)
 * CCI4+20 = (TP4+20-SMATP4+20)/(0.015 × MDSMATP4+20)
 * ...
 * ...
 * </pre>
 * 
 * <br>
 * 
 * @see com.valletro.calculator.AritySetFunction
 * @see com.valletro.calculator.SetFunction
 * @see com.valletro.calculator.DataSetFunction
 * @see com.valletro.calculator.FormulaCalculator engine implementation.
 * @see com.valletro.calculator.FormulaEvaluator 
 */
@FunctionDefinition(symbol = "CCI", numberOfSources = 3, numberOfParameters = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL, argumentType = {
		ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class})
class CCI extends AritySetFunction2<AritySetFunction2.Context> {

	@Override
	protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calc, int param, byte alg, int calFrom,
			int calTo) {
		ObservableDataSet<?> highSet = context.getSource(0);
		ObservableDataSet<?> lowSet = context.getSource(1);
		ObservableDataSet<?> closeSet = context.getSource(2);
		ObservableDataSet<?> result = super.createResultSet(context);
		ObservableDataSet<?> tp = context.defineSetVariable("TP", 500000);
		ObservableDataSet<?> smaTP = context.defineSetVariable("SMATP", 500000);
		ObservableDataSet<?> mdSmaTP = context.defineSetVariable("SDSMATP", 500000);
		int resultIndex = 0, inputIndex;
		context.begin(calFrom, calTo);
		while ((inputIndex = context.next()) != -1) {
			double tpValue = calc.TP(highSet, lowSet, closeSet, inputIndex);
			// Set tp
			calc.SET(tp, inputIndex, tpValue);
			// The SMA is seeded with the previous SMATP item, which is why SMATP is kept as a
			// named set variable.
			double smaTPValue = calc.SMA(tp, inputIndex, param, calc.REF(smaTP, inputIndex, 1));
			// Until the SMA is defined, no result is written. resultIndex only advances on output,
			// so results are packed from index 0.
			if (!is$undefine(smaTPValue)) {
				calc.SET(smaTP, inputIndex, smaTPValue);
				// Calculate the mean deviation
				double stdDevSma = calc.MEANDEV(tp, smaTPValue, inputIndex, param);
				// A zero mean deviation, e.g. a TP that is flat for the whole period, would divide
				// by zero, so the previous stored deviation is reused. If that is undefined too,
				// this item produces no result.
				if (stdDevSma == 0) {
					stdDevSma = calc.REF(mdSmaTP, inputIndex, 1);
				}
				if (!is$undefine(stdDevSma)) {
					calc.SET(mdSmaTP, inputIndex, stdDevSma);
					// Example: TP 105, SMA 100 and deviation 2 give 5 / 0.03, about 166.67.
					double cciValue = (tpValue - smaTPValue) / (stdDevSma * 0.015);
					calc.SET(result, resultIndex++, cciValue);
				}
			}
		}
		context.end();
		return result;
	}
}
