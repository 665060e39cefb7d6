/*
 * Computes an ease-of-movement series from high, low and volume sources, with a range period and a
 * volume period (default 9 each). Per index it takes the highest high and lowest low over the
 * range period and forms a midpoint move from them and the current bar. It divides that move by
 * volume over range times a volume average. Midpoint moves and volume averages are stored per
 * index in set variables MPM and VMA. Any undefined step skips the index, so results are packed
 * from index 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Ease of Movement Value.
 *
 */
@FunctionDefinition(symbol = "EMV", argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class, Number.class}, numberOfParameters = 2, numberOfSources = 3, numberOfMemoryValue = 2, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
class EMV extends AritySetFunction2<AritySetFunction2.Context> {

    public EMV() {
    }

    @Override
    protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator, int period, byte dataType, int start, int end) {
        ObservableDataSet high = context.getSource(0);               // H
        ObservableDataSet low = context.getSource(1);                // L
        ObservableDataSet volume = context.getSource(2);             //V
        ObservableDataSet result = super.createResultSet(context);   //EMV
        ObservableDataSet mpmSet = context.defineSetVariable("MPM"); //MPM
        ObservableDataSet vmaSet = context.defineSetVariable("VMA"); //VMA
        int rangePeriod = (int) context.getMemoryValue();            //M
        int volumePeriod = (int) context.getMemoryValue(1);

        context.begin(start, end);

        int resultIndex = 0;

        while (true) {
            int index = context.next();
            if (index == -1) {
                context.end();
                return result;
            }

            double highest = calculator.HHV(high, index, rangePeriod);  //Max H
            if (this.is$undefine(highest)) {
                continue;
            }

            double lowest = calculator.LLV(low, index, rangePeriod); //Min l
            if (this.is$undefine(lowest)) {
                continue;
            }

            double currentHigh = calculator.REF(high, index, 0);    //H(N)
            double currentLow = calculator.REF(low, index, 0);      //L(N)
            // H 13, L 11, highest 14 and lowest 8 give (24 - 22) / 2 = 1.
            double mpm = (currentHigh + currentLow - highest - lowest) / 2.0;    //MPM
            if (this.is$undefine(mpm)) {
                continue;
            }

            calculator.SET(mpmSet, index, mpm);
            // The average is seeded with the previous stored VMA value, so the volume average
            // carries across passes.
            double vma = calculator.SMA(volume, index, volumePeriod, calculator.REF(vmaSet, index, 1)); //VMA
            if (this.is$undefine(vma)) {
                continue;
            }

            calculator.SET(vmaSet, index, vma);
            double ratio = calculator.REF(volume, index, 0);
            double range = currentHigh - currentLow;

            // A zero range, average or volume makes ratio 1, so the result is mpm itself and no
            // division by zero occurs. Otherwise volume 2000, range 2 and average 500 give ratio
            // 2, halving mpm.
            if (range == 0.0 || vma == 0.0 || ratio == 0.0) {
                ratio = 1;
            } else {
                ratio = ratio / (range * vma);
            }

            if (this.is$undefine(ratio)) {
                continue;
            }

            calculator.SET(result, resultIndex, mpm / ratio);
            ++resultIndex;
        }
    }

    @Override
    protected void configureArity(AritySetFunction2.Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(context, parameters, sources);
        // Both periods default to 9. The arity is the larger, e.g. 14 and 9 give 14.
        int rangePeriod = super.getNumericValue(parameters, 0, 9);
        int volumePeriod = super.getNumericValue(parameters, 1, 9);

        context.setArity(Math.max(rangePeriod, volumePeriod));
        context.setMemoryValue(0, rangePeriod);
        context.setMemoryValue(1, volumePeriod);
    }
}
