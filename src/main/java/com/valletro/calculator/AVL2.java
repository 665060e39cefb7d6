/*
 * Computes a running turnover-over-volume average for each position, restarting the sums when the
 * time source jumps by more than the interval between one position and the previous one.
 * configureArity fixes the arity at 1 and the displacement at 0, and keeps the interval in memory
 * slot 0 for calculateDefault, with 10000 as the default. The running sums are also written to the
 * TURNSUM and VOLSUM variable sets at each position, while the results are written at a counter
 * that starts at 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Accumulated turnover divided by accumulated volume, where the accumulation restarts when the time
 * advances by more than the interval.
 * <br><code>AVL2(&lt;turnover&gt;,&lt;fallback&gt;,&lt;time&gt;,&lt;volume&gt;,&lt;interval&gt;)</code>  <code>AVL2()</code> with 5 parameters.
 */
@FunctionDefinition(numberOfParameters = 1, argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class}, numberOfSources = 4, onDataAdd = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL, onDatumAdd = FunctionDefinition.SyncMode.FULL, onDatumUpdate = FunctionDefinition.SyncMode.FULL, symbol = "AVL")
public class AVL2 extends AritySetFunction2<AritySetFunction2.Context> {

    static AVL2 g_uniqueInstance = new AVL2();

    @Override
    protected void configureArity(AritySetFunction2.Context cnxt, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(cnxt, parameters, sources);
        cnxt.setArity(1);
        cnxt.setDisplace(0);
        cnxt.setMemoryValue(0, super.getNumericValue(parameters, 0, 10000));
    }

    @Override
    protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context cnxt, FormulaCalculator calculator, int arity, byte handling, int startIndex, int endIndex) {
        ObservableDataSet<?> ods1 = cnxt.getSource(0);  //TURNOVER
        ObservableDataSet<?> ods2 = cnxt.getSource(1);
        ObservableDataSet<?> ods3 = cnxt.getSource(2);  //TIME
        ObservableDataSet<?> ods4 = cnxt.getSource(3);  //VOL
        ObservableDataSet<?> result = super.createResultSet(cnxt);

        ObservableDataSet<?> turnSumSet = cnxt.defineSetVariable("TURNSUM", 500000);
        ObservableDataSet<?> volSumSet = cnxt.defineSetVariable("VOLSUM", 500000);

        double interval = cnxt.getMemoryValue(0);

        cnxt.begin(startIndex, endIndex);
        // both sums start undefined
        double turnSum = -2.147483648E09;
        double volSum = -2.147483648E09;
        int i = 0;
        for (int pos; (pos = cnxt.next()) != -1; ) {
            double d1 = calculator.REF(ods1, pos, 0);      //TURNOVER
            double d2 = calculator.REF(ods4, pos, 0);      //VOL
            double td = calculator.REF(ods3, pos, 0);      //TIME
            double tdPrev = calculator.REF(ods3, pos, -1);      //TIME(prev)
            // Example with interval 10000: times 15000 then 30000 differ by 15000, so both sums
            // drop to 0 and this position's turnover and volume start a new run; a gap of exactly
            // 10000 keeps adding, and an undefined previous time never starts a new run.
            if (td - tdPrev > interval && !is$undefine(tdPrev)) {
                volSum = 0.0;
                turnSum = 0.0;
            }
            // Undefined sums are replaced rather than added to, which is how the first position
            // starts the run.
            if (is$undefine(turnSum) || is$undefine(volSum)) {
                //reset turnover and volume
                turnSum = d1;
                volSum = d2;
            } else {
                turnSum += d1;
                volSum += d2;
            }  // end if undefine
            calculator.SET(turnSumSet, pos, turnSum);
            calculator.SET(volSumSet, pos, volSum);
            double value = turnSum / volSum;
            // A zero volume sum gives NaN or an infinity, and a zero turnover gives 0; in either
            // case the first datum of the second source is written instead.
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
