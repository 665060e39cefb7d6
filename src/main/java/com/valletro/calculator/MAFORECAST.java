/*
 * Produces moving-average forecasts beyond the end of a source. configure stores the window
 * parameter (default 5) in memory slot 0, which the Context reads as the forecast period.
 * calculateDefault sets the source's offset to its last index. Each step sums window minus counter
 * source values plus the counter forecasts already written, then divides by the period. The
 * Context maps source changes only through the source's last slot: result index 0 maps to capacity
 * - 1, and a change affects result indices 0 to period - 1.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(argumentType = {ObservableDataSet.class, Number.class, Number.class}, 
                    numberOfParameters = 2, 
                    numberOfSources = 1,
                    onDataInsert = FunctionDefinition.SyncMode.FULL,
                    onDataUpdate = FunctionDefinition.SyncMode.FULL,
                    symbol = "MAFORECAST")
class MAFORECAST extends AritySetFunction2<MAFORECAST.Context> {

    static MAFORECAST g_uniqueInstance = new MAFORECAST();

    @Override
    protected ObservableDataSet<?> calculateDefault(final Context context, final FormulaCalculator fc, final int window, final byte type, final int startIndex, final int endIndex) {
        final ObservableDataSet<?> source = context.getSource(0);
        final ObservableDataSet<?> result = super.createResultSet(context);
        
        // Sets the offset on the source object itself, not on a copy, before any sums are taken.
        source.setOffset(source.getLength() - 1);
        
        double accumulatedSum;

        final int period = context.getForecastPeriod();
        int counter = 0;

        context.begin(startIndex, endIndex);

        while (context.next() != -1) {

            // Each step blends fewer source values with more earlier forecasts; with window 5, the
            // third step sums 3 source values and forecasts 0 and 1.
            accumulatedSum = fc.SUM(source, 0, window - counter);

            // An undefined sum writes nothing and leaves counter unchanged, so the next step uses
            // the same window size.
            if (!is$undefine(accumulatedSum)) { // for null test.
                for (int j = 0; j < counter; j++) {
                    accumulatedSum += fc.REF(result, counter - 1, j);
                }
                fc.SET(result, counter, accumulatedSum / (double) period);
                counter++;
            }

        }

        context.end();
        return result;
    }
    
    @Override
    public void configure(final Context context, final Object symbol, final ObservableDataSet<?>... sources) {
        super.configure(context, symbol, sources);
        
        // Default window 5 when parameter 0 is absent.
        final int maWindow = (int) super.getNumericValue(symbol, 0, 5);
        
        context.setMemoryValue(0, maWindow);
    }

    static class Context extends AritySetFunction2.Context {

        /**
         * One memory slot, which holds the forecast period.
         */
        Context() {
            this(MAFORECAST.g_uniqueInstance, 1);
        }

        protected int getForecastPeriod() {
            return (int) super.getMemoryValue(0);
        }

        @Override
        protected int[] mapAffectedRegionFxByType(final int index, final int length, final byte type) {

            // Whatever the index or type, only result slots 0 to period - 1 are affected.
            final int[] db = getLocalIndex();

            if (getSource() != null) {
                db[0] = 0;
                db[1] = getForecastPeriod() - 1;
            } else {
                db[0] = db[1] = -1;
            }
            return db;
        }

        @Override
        protected int[] mapAffectedRegionSrc2Fx() {
            final int[] db = super.getLocalIndex();
            final ObservableDataSet<?> temp = getPrimaryDataSet();
            // Falls back to the source when no primary dataset is set.
            final ObservableDataSet<?> source = temp == null ? this.getSource() : temp;
            // For a source of length L the new region is L to L + period - 1; L = 100 and period 5
            // give 100 to 104, while period 0 makes the start exceed the end and yields -1, -1.
            db[0] = db[1] = source.getLength();
            db[1] += getForecastPeriod() - 1;
            if (db[0] > db[1]) {
                db[0] = db[1] = -1;
            }
            return db;
        }

        @Override
        protected int[] mapAffectedRegionSrcByType(final int index, final int length, final byte type) {

            final int[] db = getLocalIndex();

            final ObservableDataSet<?> source = getSource();
            if (source != null) {
                db[0] = 0;
                // A result change maps back to the whole source, 0 to its capacity.
                db[1] = source.getCapacity();
            } else {
                db[0] = db[1] = -1;
            }
            return db;
        }

        @Override
        protected final int mapFx2Src(final int index) {
            final ObservableDataSet<?> source = getSource();
            // Only result index 0 maps to a source slot, the last one by capacity; any other
            // index, or a null source, gives -1.
            return (index == 0 ? (source != null ? source.getCapacity() - 1 : -1) : -1);
        }

        @Override
        protected final int mapLengthSrc2Fx(final int n) {
            return getForecastPeriod();
        }

        @Override
        protected final int mapSrc2Fx(final int dataIndex) {
            final ObservableDataSet<?> source = getSource();

            // With no source the last slot becomes Integer.MAX_VALUE - 1, so ordinary indices map
            // to -1.
            final int lastSlot = (source != null ? source.getCapacity() - 1 : Integer.MAX_VALUE - 1);

            return dataIndex == lastSlot ? 0 : -1;
        }

        protected Context(final AbstractSetFunction function) {
            super(function);
        }

        protected Context(final AbstractSetFunction function, final int memoryCapacity) {
            super(function, memoryCapacity);
        }
    }

    @Override
    public MAFORECAST.Context createContext() {
        return new Context();
    }
}
