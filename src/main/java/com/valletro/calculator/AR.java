/*
 * For each index from startIdx to endIdx, computes the sum of High - Open over the sum of Open -
 * Low across a trailing window of startIdx + 1 bars, and stores the results from position 0.
 * srcType picks int (1), double (3) or float reading; the three loops differ only in precision. A
 * ratio that the isNotValid check rejects is replaced by the previous result value.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/******************************************************************************
 * Argument 0 = day,        Day count
 * Argument 1 = open,       Open price
 * Argument 2 = high,       High price
 * Argument 3 = low,        Low price
 * Argument 4 = close,      Close price
 *
 *****************************************************************************/
@FunctionDefinition(symbol = "AR", numberOfParameters = 1, numberOfSources = 4,
argumentType = {Number.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class,
ObservableDataSet.class}, mode = FunctionMode.DERIVED)
// end symbol annotation
class AR extends OHLCAritySetFunction<AritySetFunction.Context> {

    static AR SINGLETON = new AR();  // SINGLETON

    @SuppressWarnings("FloatingPointEquality")
    @Override
    protected ObservableDataSet<?> calculateImpl(AritySetFunction.Context context, ObservableDataSet<?> OPEN, ObservableDataSet<?> HIGH,
            ObservableDataSet<?> LOW, ObservableDataSet<?> CLOSE, ObservableDataSet<?> result, int idx,
            int startIdx, int endIdx, byte srcType) {
        float tmpF;
        float prevF;
        float srcF1;
        float srcF2;
        float srcF3;
        double tmpD;
        double prevD;
        double srcD1;
        double srcD2;
        double srcD3;

        int i;
        int dayCnt;

        if (srcType == 1) {
            // integer source
            for (i = startIdx, dayCnt = 0; i <= endIdx; i++, dayCnt++) {
                tmpF = 0;
                prevF = 0;
                // Window example: startIdx 2 and i 3 sum bars 1 to 3. Three bars with open 10,
                // high 12 and low 9 give 6 / 3 = 2.0.
                for (int j = i - startIdx; j <= i; j++) {
                    srcF1 = OPEN.getDatum2I(j);
                    srcF2 = HIGH.getDatum2I(j);
                    srcF3 = LOW.getDatum2F(j);

                    tmpF += srcF2 - srcF1;
                    prevF += srcF1 - srcF3;
                } // for (j)

                tmpF /= prevF;
                if (isNotValidF(tmpF)) {
                    // A rejected ratio repeats the previous result; at dayCnt 0 it reads position
                    // 0 itself.
                    tmpF = result.getDatum2F(Math.max(0, dayCnt - 1));
                } // if

                result.setDatum2F(dayCnt, tmpF);
                FunctionUtilities.calculateRange(result, tmpF);
            }
        } else if (srcType == 3) {
            // double source
            for (i = startIdx, dayCnt = 0; i <= endIdx; i++, dayCnt++) {
                tmpD = 0;
                prevD = 0;
                for (int j = i - startIdx; j <= i; j++) {
                    srcD1 = OPEN.getDatum2D(j);
                    srcD2 = HIGH.getDatum2D(j);
                    srcD3 = LOW.getDatum2D(j);

                    tmpD += srcD2 - srcD1;
                    prevD += srcD1 - srcD3;
                } // for (j)

                tmpD /= prevD;
                if (isNotValidD(tmpD)) {
                    tmpD = result.getDatum2D(Math.max(0, dayCnt - 1));
                } // if

                result.setDatum2D(dayCnt, tmpD);
                FunctionUtilities.calculateRange(result, tmpD);
            }
        } else {
            // any other source type is calculated as float
            for (i = startIdx, dayCnt = 0; i <= endIdx; i++, dayCnt++) {
                tmpF = 0;
                prevF = 0;
                for (int j = i - startIdx; j <= i; j++) {
                    srcF1 = OPEN.getDatum2F(j);
                    srcF2 = HIGH.getDatum2F(j);
                    srcF3 = LOW.getDatum2F(j);

                    tmpF += srcF2 - srcF1;
                    prevF += srcF1 - srcF3;
                } // for (j)

                tmpF /= prevF;
                if (isNotValidF(tmpF)) {
                    tmpF = result.getDatum2F(Math.max(0, dayCnt - 1));
                } // if

                result.setDatum2F(dayCnt, tmpF);
                FunctionUtilities.calculateRange(result, tmpF);
            }
        } // if...else

        return result;
    } // protected ObservableDataSet calculateImpl(...)
} // class AR
