/*
 * Places each axis row into a band read from the third source and writes a ratio between the row's
 * num value and that band's point count from the fourth source. Bands are searched forward only,
 * while rows are walked in funcCtx order, and each row gets one output slot.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * <p>
 * TDIV class.
 * </p>
 *
 */
@FunctionDefinition (
    symbol = "TDIV", numberOfParameters = 0, argumentType = { ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class }, numberOfSources = 4, primarySourceIndex = 0, syncOnAllSources = true,
    onDataAdd = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL
)
@SuppressWarnings("rawtypes")
class TDIV extends AritySetFunction2<AritySetFunction2.Context> {

    static TDIV g_uniqueInstance = new TDIV();

    /**
     * <p>
     * calculateDefault.
     * </p>
     *
     * @param funcCtx    a {@link com.valletro.calculator.AritySetFunction2.Context} object.
     * @param calc       a {@link com.valletro.calculator.FormulaCalculator} object.
     * @param nReal      a int.
     * @param byPriority a byte.
     * @param startIndex a int.
     * @param endIndex   a int.
     * @return a {@link com.valletro.struc.ObservableDataSet} object.
     */
    @Override
    protected ObservableDataSet<?> calculateDefault(Context funcCtx, FormulaCalculator calc, int nReal, byte byPriority, int startIndex, int endIndex) {
        ObservableDataSet<?> axis = funcCtx.getSource(0);
        ObservableDataSet<?> num = funcCtx.getSource(1);
        ObservableDataSet<?> axisMaxDiscard = funcCtx.getSource(2);
        ObservableDataSet<?> numPoints = funcCtx.getSource(3);
        ObservableDataSet<?> result = super.createResultSet(funcCtx, (byte) 2);
        // Parameter 0, defaulting to 0, picks the formula: 0 gives num / points, and any other
        // value gives points / num * 100.
        int mode = super.getNumericValue(funcCtx.getParameters(), 0, 0); 

        // An empty axis, numPoints or num source returns the freshly created result unfilled.
        if (axis.getCapacity() == 0 || numPoints.getCapacity() == 0) {
            return result;
        }
        if (axis.getCapacity() == 0 || num.getCapacity() == 0) {
            return result;
        }

        // loop through 4 array together
        funcCtx.begin(startIndex, endIndex);

        // Band 0's reads with last argument 0 and -1 serve as its lower and upper bounds in the
        // test below.
        double dAbs = calc.REF(axisMaxDiscard, 0, 0);
        double dAbsMax = calc.REF(axisMaxDiscard, 0, -1);
        int dAbsVal = 0;

        // An undefined upper bound makes the band open-ended (Integer.MAX_VALUE).
        if (is$undefine(dAbsMax)) {
            dAbsMax = Integer.MAX_VALUE;
        }

        for (int i = 0; ; i++) {
            int j = funcCtx.next();
            if (j == -1) {
                break;
            }
            double dTar = calc.REF(axis, j, 0);

            // Moves to later bands while the row is at or above the upper bound, never back; for
            // example, with bands [0,10) and [10,20), a row at 12 moves to band 1.
            while (dTar >= dAbsMax) {
                dAbsVal++;
                dAbs = calc.REF(axisMaxDiscard, dAbsVal, 0);
                dAbsMax = calc.REF(axisMaxDiscard, dAbsVal, -1);
                if (is$undefine(dAbsMax)) {
                    dAbsMax = Integer.MAX_VALUE;
                    break;
                }
            }

            // Stays -2147483648 when the row lies below the band's lower bound or the band's point
            // count is undefined.
            double dVal = -2147483648D;
            if (dTar >= dAbs && dTar < dAbsMax) {
                double nTar = calc.REF(num, j, 0);
                double nPts = calc.REF(numPoints, dAbsVal, 0);
                if (!is$undefine(nPts)) {
                    // In band 1, with 5 points and num 30, mode 0 gives 6 and mode 1 gives 16.67.
                    dVal = mode == 0 ? nTar / nPts : nPts / nTar * 100.0;
                }
            }

            // Written at the running index i, not at the source row j.
            calc.SET(result, i, dVal);
        }

        funcCtx.end();
        return result;
    }
}
