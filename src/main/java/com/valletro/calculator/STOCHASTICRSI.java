/*
 * Computes a stochastic RSI: an RSI built from exponential averages of up and down moves, rescaled
 * by where it sits between its highest and lowest value over the last N entries. configureArity
 * stores the requested period N in memory slot 0 and doubles the arity. calculateDefault walks the
 * entries the context yields between begin and end, keeping the intermediate series in named set
 * variables so each EMA can continue from its previous value.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "STOCHASTICRSI", argumentType = { ObservableDataSet.class, Number.class }, numberOfMemoryValue = 1, numberOfSources = 1,
        numberOfParameters = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
class STOCHASTICRSI extends AritySetFunction2<AritySetFunction2.Context> {

    @Override
    protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calc, int iNow, byte bNewEntry, int iEpoch,
            int iSerial) {
        ObservableDataSet<?> source = context.getSource(0);
        ObservableDataSet<?> target = super.createResultSet(context);

        ObservableDataSet<?> up = context.defineSetVariable("RSIU", 500000);
        ObservableDataSet<?> down = context.defineSetVariable("RSID", 500000);
        ObservableDataSet<?> upa = context.defineSetVariable("EMARSIU", 500000);
        ObservableDataSet<?> downa = context.defineSetVariable("EMARSID", 500000);
        ObservableDataSet<?> rsi = context.defineSetVariable("RSI", 500000);

        // N is the period saved by configureArity before the arity was doubled.
        int N = (int) context.getMemoryValue(0);

        double curRsi, longl, most;

        double uv, dv;
        int i = 0;
        for (context.begin(iEpoch, iSerial); (iNow = context.next()) != -1; ) {

            // Value one entry back; an entry without one is skipped, as is any entry whose EMA,
            // HHV or LLV is still undefined.
            double pc = (double) calc.REF(source, iNow, 1);
            if (is$undefine(pc)) {
                continue;
            }

            // A rise of 3 stores up 3 and down 0; a fall of 2 stores up 0 and down 2.
            double u = (double) calc.REF(source, iNow, 0) - pc;
            if (u > 0) {
                uv = u;
                dv = 0;
            } else {
                uv = 0;
                dv = -u;
            }
            calc.SET(up, iNow, uv);
            calc.SET(down, iNow, dv);

            // Seeded with the EMA stored in upa one entry back, so the average carries from entry
            // to entry.
            double U = calc.EMA(up, iNow, N, calc.REF(upa, iNow, 1));
            if (is$undefine(U)) {
                continue;
            }
            calc.SET(upa, iNow, U);

            double D = calc.EMA(down, iNow, N, calc.REF(downa, iNow, 1));
            if (is$undefine(D)) {
                continue;
            }
            calc.SET(downa, iNow, D);

            // U 2 and D 1 give an RSI of 66.67.
            // No move at all over the EMA period: divide by 1 instead of 0, so the RSI is 0.
            curRsi = 100 * U / (U + D == 0 ? 1 : U + D);
            calc.SET(rsi, iNow, curRsi);

            longl = calc.HHV(rsi, iNow, N);
            if (is$undefine(longl)) {
                continue;
            }
            most = calc.LLV(rsi, iNow, N);
            if (is$undefine(most)) {
                continue;
            }
            // longl becomes the spread between highest and lowest RSI; a flat spread is replaced
            // by 1 so the division stays defined and yields 0.
            longl = longl - most;
            if (longl == 0) {
                longl = 1;
            }

            // Results go to consecutive indexes from 0, one per entry that gets this far, not to
            // iNow. Lowest 40, highest 70 and RSI 55 give (55 - 40) / 30 = 0.5.
            calc.SET(target, i++, (curRsi - most) / longl);
        }
        context.end();

        return target;

    }

    @Override
    protected void configureArity(AritySetFunction2.Context context, Object a, @SuppressWarnings("unchecked") ObservableDataSet<?>... sources) {
        super.configureArity(context, a, sources);
        // Slot 0 keeps the caller's period before setArity doubles it.
        context.setMemoryValue(0, context.getArity());
        context.setArity(2 * context.getArity());
    }

}
