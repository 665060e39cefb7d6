/*
 * Computes a running turnover-over-volume average for each position, restarting the sums when the
 * time source moves into a new bucket of interval width rather than when the gap between times
 * exceeds the interval. The interval is kept in memory slot 0, with 10000 as the default, and the
 * arity and displacement are fixed at 1 and 0. The running sums go to the TURNSUM and VOLSUM
 * variable sets and the averages are written at a counter that starts at 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Accumulated turnover divided by accumulated volume, where the accumulation restarts when the time
 * enters a new interval.
 * <br><code>AVL3(&lt;turnover&gt;,&lt;fallback&gt;,&lt;time&gt;,&lt;volume&gt;,&lt;interval&gt;)</code>  <code>AVL3()</code> with 5 parameters.
 */
@FunctionDefinition(numberOfParameters = 1, argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class}, numberOfSources = 4, onDataAdd = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL, onDatumAdd = FunctionDefinition.SyncMode.FULL, onDatumUpdate = FunctionDefinition.SyncMode.FULL, symbol = "AVL")
public class AVL3 extends AritySetFunction2<AritySetFunction2.Context> {

    @Override
    protected void configureArity(AritySetFunction2.Context cnxt, Object parameters, ObservableDataSet<?>... sources) {
        cnxt.setArity(1);
        cnxt.setDisplace(0);
        cnxt.setMemoryValue(0, super.getNumericValue(parameters, 0, 10000));
    }

    @Override
    protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context cnxt, FormulaCalculator calculator, int arity, byte handling, int startIndex, int endIndex) {
        ObservableDataSet<?> turn = cnxt.getSource(0);
        ObservableDataSet<?> ods2 = cnxt.getSource(1);
        ObservableDataSet<?> ods3 = cnxt.getSource(2);  //TIME
        ObservableDataSet<?> vol = cnxt.getSource(3);
        ObservableDataSet<?> result = super.createResultSet(cnxt);

        ObservableDataSet<?> turnSumSet = cnxt.defineSetVariable("TURNSUM", 500000);
        ObservableDataSet<?> volSumSet = cnxt.defineSetVariable("VOLSUM", 500000);

        double interval = cnxt.getMemoryValue(0);

        cnxt.begin(startIndex, endIndex);
        // both sums start undefined
        double turnSum = -2.147483648E09;
        int i = 0;
        double volSum = -2.147483648E09;
        for (int pos; (pos = cnxt.next()) != -1; ) {
            double d1 = calculator.REF(turn, pos, 0);
            double d2 = calculator.REF(vol, pos, 0);
            double td = calculator.REF(ods3, pos, 0);
            double tdPrev = calculator.REF(ods3, pos, 1);

            // number of whole intervals between the previous and the current time
            int prevBucket = (int) (tdPrev / interval);
            // Example with interval 10000: a previous time of 19000 is in bucket 1, so a current
            // time of 21000 gives (int) 1.1 = 1 and starts a new run, while 19500 gives (int) 0.95
            // = 0 and keeps adding; an earlier current time gives zero or less and never starts a
            // new run.
            int isNewData = (int) (td / interval - prevBucket);
            if (isNewData >= 1) {
                volSum = 0.0;
                turnSum = 0.0;
            }
            if (is$undefine(turnSum) || is$undefine(volSum)) {
                //reset turnover and volume
                turnSum = d1;
                volSum = d2;
            } else {
                turnSum += d1;
                volSum += d2;
            }

            calculator.SET(turnSumSet, pos, turnSum);
            calculator.SET(volSumSet, pos, volSum);
            double value = turnSum / volSum;
            // A zero or non-finite ratio, such as one from a zero volume sum, is replaced by the
            // first datum of the second source.
            if (Double.isNaN(value) || Double.isInfinite(value) || value == 0) {
                value = ods2.getDatum(0);
            }
            calculator.SET(result, i, value);
            i++;
        } // end for 
        cnxt.end();
        return result;
    }

}
