/*
 * Computes, for each position of the close set, the running ratio of summed close to summed
 * volume. Whenever the ratio is NaN or infinite it uses the first datum of the second source
 * instead, or 0 when that source is empty. Two data-type codes get plain running sums from the
 * start of the set. Every other type restarts the sums at boundaries read from the third source,
 * and also treats a zero ratio as undefined. Each value written also extends the result's range
 * through FunctionUtilities.calculateRange.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(numberOfParameters = 1, argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, numberOfSources = 4, onDataAdd = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL, onDatumAdd = FunctionDefinition.SyncMode.FULL, onDatumUpdate = FunctionDefinition.SyncMode.FULL, symbol = "AVL")
class AVL extends AritySetFunction<AritySetFunction.Context> {

    static AVL SINGLETON = new AVL();

    @Override
    public ObservableDataSet<?> calculate(AritySetFunction.Context ctx) {
        ObservableDataSet<?> close = ctx.getSource();
        ObservableDataSet<?> c = ctx.getSource(1);
        ObservableDataSet<?> sc = ctx.getSource(2);
        ObservableDataSet<?> vol = ctx.getSource(3);
        ObservableDataSet<?> r = ctx.getResult();

        double undefinedVal = c.getLength() > 0 ? c.getDatum(0) : 0;

        int oldLength = close.getLength();
        int newLength = oldLength;
        ObservableDataSet<?> o = super.createResultSet(close, r, newLength, "AVL");
        // newLength becomes the last index; for an empty close set it is -1 and the result set is
        // returned without any writes.
        newLength--;
        if (newLength >= 0) {
            switch (close.getDataType()) {
                case 3:
                    double dSumV = 0;
                    double dSumC = 0;
                    for (int i = 0; i <= newLength; i++) {
                        dSumC += close.getDatum2D(i);
                        dSumV += vol.getDatum2D(i);
                        double dV = dSumC / dSumV;
                        if (Double.isNaN(dV) || Double.isInfinite(dV)) {
                            dV = undefinedVal;
                        }
                        o.setDatum2D(i, dV);
                        FunctionUtilities.calculateRange(o, dV);
                    }
                    break;
                case 1:
                    float fSumV = 0;
                    float fSumC = 0;
                    for (int i = 0; i <= newLength; i++) {
                        fSumC += close.getDatum2I(i);
                        fSumV += vol.getDatum2I(i);
                        float f = fSumC / fSumV;
                        if (Float.isNaN(f) || Float.isInfinite(f)) {
                            f = (float) undefinedVal;
                        }
                        o.setDatum2F(i, f);
                        FunctionUtilities.calculateRange(o, f);
                    }
                    break;
                default:
                    int offset = close.getOffset();
                    // vo indexes the boundary list and ot holds the next position at which the
                    // sums restart; a leading boundary of 0 is skipped when another boundary
                    // follows it.
                    int vo = Math.min(sc.floorIndex(offset), sc.getLimit());
                    int ot = sc.getDatum2I(vo);
                    if (ot == 0 && sc.getLength() > 1) {
                        vo++;
                        ot = sc.getDatum2I(vo);
                    }
                    // With one boundary or none, the sums never restart and run from the start of
                    // the set.
                    boolean invalid = sc.getLength() <= 1;
                    double sumV = 0;
                    double sumC = 0;
                    // Example: offset 0 and boundaries 3 then 6 sum positions 0 to 2, restart at 3
                    // so that position 3 holds its own close over its own volume, and restart
                    // again at 6; once the list runs out, invalid is set and no further restart
                    // happens.
                    for (int i = 0, x = 0; i <= newLength; i++) {
                        // restart the sums when the next session boundary is reached
                        if (((i + offset) >= ot) && !invalid) {
                            vo++;
                            if (vo < sc.getLength()) {
                                ot = sc.getDatum2I(vo);
                            } else {
                                invalid = true;
                            }
                            sumC = 0;
                            sumV = 0;
                        }

                        sumC += close.getDatum2F(i);
                        sumV += vol.getDatum2F(i);
                        double d = sumC / sumV;
                        if (Double.isNaN(d) || Double.isInfinite(d) || d == 0) {
                            d = undefinedVal;
                        }
                        o.setDatum2F(x++, (float) d);
                        FunctionUtilities.calculateRange(o, d);
                    }
                    break;
            }
        }
        return o;
    }
}
