/*
 * Computes one volume-weighted ratio: the sum of the first source divided by the sum of the second
 * over a single index window, returned through setAndGetResult. With four or more sources, the
 * window's offset and limit are the first datums of sources 2 and 3. Otherwise the window starts
 * at 0 and its limit is the smaller of the two sets' capacities.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "AVL_N", numberOfSources = 2, numberOfParameters = 0, argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class})
class AVL_N extends AbstractNumericFunction {

    static final AVL_N g_uniqueInstance = new AVL_N();

    double calculateAVL(ObservableDataSet<?> odsTrade, ObservableDataSet<?> odsVol, int iOffset, int iLimit) {
        double dTurn = Functions.SUM(odsTrade, iOffset, iLimit);
        double dVol = Functions.SUM(odsVol, iOffset, iLimit);
        // A zero volume sum yields NaN or an infinity, which is returned as it is.
        return dTurn / dVol;
    }

    @Override
    public ObservableDataSet<?> execute(AbstractFunction.AbstractContext<ObservableDataSet<?>> context) {
        int iOffset = 0, iLimit;
        ObservableDataSet<?> odsTrade = context.getSource(0), odsVol = context.getSource(1);
        if (context.getSourceCount() >= 4) {
            ObservableDataSet<?> odsStartIndex = context.getSource(2), odsEndIndex = context.getSource(3);
            iOffset = odsStartIndex.getDatum2I(0);
            iLimit = odsEndIndex.getDatum2I(0);
        } else {
            iLimit = Math.min(odsVol.getCapacity(), odsTrade.getCapacity());
        }

        double dVal = calculateAVL(odsTrade, odsVol, iOffset, iLimit);
        return super.setAndGetResult(context, dVal, (byte) 3);
    }

    @Override
    public AbstractNumericFunction getUniqueInstance() {
        return AVL_N.g_uniqueInstance;
    }
}
