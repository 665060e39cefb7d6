/*
 * Computes a mass index from two sources, taking the first minus the second as the range at each
 * index. Each range goes into a working series and is smoothed twice with an EMA over the extended
 * period. The ratio of single to double smoothing is then summed over the main period to give one
 * result. configureArity stores the main period (default 25) in slot 0 and the extended period
 * (default 11) in slot 1, and sets the arity to the warm-up length. An undefined intermediate
 * skips the index, so results are packed from 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(argumentType = {ObservableDataSet.class, ObservableDataSet.class, Number.class, Number.class}, 
                    numberOfMemoryValue = 2, 
                    numberOfParameters = 2, 
                    numberOfSources = 2,
                    onDataInsert = FunctionDefinition.SyncMode.FULL,
                    onDataUpdate = FunctionDefinition.SyncMode.FULL,
                    symbol = "MASSINDEX")
class MASSINDEX extends AritySetFunction2<AritySetFunction2.Context> {

    // Mass Index
    // calculation:
    // HL = HIGH - LOW
    // MHL = MA(HL, N, 0) //EMA
    // MMHL = MA(MHL, N, 0) //EMA
    // METR = MHL # MM HL
    // MI = SUM(#METR,P)
    // Default N=11, P = 25

    @Override
    protected ObservableDataSet<?> calculateDefault(final Context context,
            final FormulaCalculator fc,
            final int p,
            final byte from,
            final int startIndex,
            final int endIndex) {

        final ObservableDataSet<?> source1 = context.getSource(0);
        final ObservableDataSet<?> source2 = context.getSource(1);
        final ObservableDataSet<?> result = super.createResultSet(context);
        // Each working series is registered on the context by name with capacity 500000.
        final ObservableDataSet<?> hl = context.defineSetVariable("HL", 500000);
        final ObservableDataSet<?> ehl = context.defineSetVariable("EMAHL", 500000);
        final ObservableDataSet<?> emehl = context.defineSetVariable("EMA2HL", 500000);
        final ObservableDataSet<?> metr = context.defineSetVariable("EMAPART", 500000);

        // Slot 0 is the summing period and slot 1 the EMA period, as configureArity stores them.
        final int n = (int) context.getMemoryValue(0);
        final int nn = (int) context.getMemoryValue(1);

        double range;
        double ema;
        double ema2;
        double metrTemp;
        double mi;
        int counter = 0;
        context.begin(startIndex, endIndex);

        int index;
        while ((index = context.next()) != -1) {
            range = fc.REF(source1, index, 0) - fc.REF(source2, index, 0);
            if (is$undefine(range)) {
                continue;
            }
            fc.SET(hl, index, range);

            // The previous EMA is read from ehl one step back, so each EMA depends on the earlier
            // index having stored its value.
            ema = fc.EMA(hl, index, nn, fc.REF(ehl, index, 1));
            if (is$undefine(ema)) {
                continue;
            }
            fc.SET(ehl, index, ema);

            ema2 = fc.EMA(ehl, index, nn, fc.REF(emehl, index, 1));
            if (is$undefine(ema2)) {
                continue;
            }
            fc.SET(emehl, index, ema2);

            // prevent div #0 case
            if (ema2 == 0)
                ema2 = .0001;
            // The guard above turns an exactly zero EMA2 into 0.0001, keeping the ratio finite; an
            // ema of 0.5 then gives 5000.
            metrTemp = ema / ema2;
            if (is$undefine(metrTemp)) {
                continue;
            }
            fc.SET(metr, index, metrTemp);

            mi = fc.SUM(metr, index, n);

            if (is$undefine(mi)) {
                continue;
            }
            // Results go to counter, not index, so skipped indices leave no gaps.
            fc.SET(result, counter, mi);
            counter++;
        }

        context.end();
        return result;
    }

    @Override
    protected void configureArity(final Context context, final Object symbol, final ObservableDataSet<?>... sources) {
        super.configureArity(context, symbol, sources);

        final int[] symbols = new int[2];
        final int period = super.getNumericValue(symbol, 0, 25);
        final int extendedPeriod = super.getNumericValue(symbol, 1, 11);
        symbols[0] = period;
        symbols[1] = extendedPeriod;

        // Covers two chained EMAs plus the sum; with defaults 11 and 25 the arity is 21 + 24 = 45.
        final int length = ((extendedPeriod * 2 - 1) + (period - 1));
        context.setArity(length);

        for (int i = 0; i < 2; i++) {
            context.setMemoryValue(i, symbols[i]);
        }
    }
}
