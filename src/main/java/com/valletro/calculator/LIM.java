/*
 * Combines high, low, close and a base series into one value per index: the high-to-low ratio
 * times 100, multiplied by the plain close-to-base ratio. Close is the primary source, and an
 * index with any undefined input still gets an output entry.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * <h><b>LIM</b></h>
 *
 */
@FunctionDefinition(symbol = "LIM", numberOfSources = 4, numberOfParameters = 0, primarySourceIndex = 2,
        argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Boolean.class})
public class LIM extends AritySetFunction2<AritySetFunction2.Context> {

    static LIM g_uniqueInstance = new LIM();

    @Override
    protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator calculator, int overload, byte mode, int fromIndex, int toIndex) {

        // retrieve source
        ObservableDataSet<?> high = context.getSource(0);
        ObservableDataSet<?> low = context.getSource(1);
        ObservableDataSet<?> close = context.getSource(2);
        ObservableDataSet<?> bs = context.getSource(3);

        // create result set
        ObservableDataSet<?> out = super.createResultSet(context);

        // next
        context.begin(fromIndex, toIndex);
        int o = 0;
        while (true) {
            int i = context.next();
            if (i == -1) {
                break;
            }
            double h = calculator.REF(high, i, 0);
            double l = calculator.REF(low, i, 0);
            double c = calculator.REF(close, i, 0);
            double t = calculator.REF(bs, i, 0);
            // Example: h=110, l=100, c=50, t=100 gives 110/100*100*(50/100) = 110*0.5 = 55, one
            // hundredth of what LIA yields for the same inputs.
            calculator.SET(out, o,
                    is$undefine(h) || is$undefine(l) || is$undefine(c) || is$undefine(t) ? -2.147483648E09
                            : h/l*100*(c/t)
            );
            // Advancing on every index, sentinels included, keeps out aligned with the visited
            // indexes.
            o++;
        }
        context.end();
        return out;
    }
}
