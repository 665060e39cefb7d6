/*
 * Computes the first exponential average of one source minus the second, with periods taken from
 * parameters 0 and 1 (defaults 12 and 26). The running value of each average is written per index
 * into set variables EMA1 and EMA2. Each pass seeds from those stored values, so a partial
 * recomputation continues from earlier results. Only defined differences are appended, packed from
 * result index 0.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "EMADiff", argumentType = {Number.class, Number.class, ObservableDataSet.class, ObservableDataSet.class}, numberOfParameters = 2, numberOfSources = 2, onDataInsert = FunctionDefinition.SyncMode.FULL, onDatumAdd = FunctionDefinition.SyncMode.PARTIAL, onDatumUpdate = FunctionDefinition.SyncMode.PARTIAL, onDataUpdate = FunctionDefinition.SyncMode.FULL)
class EMADiff2 extends AritySetFunction2<AritySetFunction2.Context> {
    
    @Override
    protected ObservableDataSet<?> calculateDefault(AritySetFunction2.Context context, FormulaCalculator calculator, int period, byte dataType, int start, int end) {
        ObservableDataSet source = context.getSource(0);
        ObservableDataSet result = super.createResultSet(context);
        int firstPeriod = (int) context.getMemoryValue(0);

        int secondPeriod = (int) context.getMemoryValue(1);

        ObservableDataSet firstEMASet = context.defineSetVariable("EMA1");
        ObservableDataSet secondEMASet = context.defineSetVariable("EMA2");
        // Each average is seeded from its stored set at offset 1 relative to start, instead of
        // starting over.
        double firstEMA = calculator.REF(firstEMASet, start, 1);
        double secondEMA = calculator.REF(secondEMASet, start, 1);

        context.begin(start, end);

        int resultIndex = 0;
        int index;

        while ((index = context.next()) != -1) {
            firstEMA = calculator.EMA(source, index, firstPeriod, firstEMA);
            calculator.SET(firstEMASet, index, firstEMA);
            // When the first average is undefined, the second is not advanced at that index.
            // secondEMA then carries over from the last index where the first was defined.
            if (this.is$undefine(firstEMA)) {
                continue;
            }

            secondEMA = calculator.EMA(source, index, secondPeriod, secondEMA);
            calculator.SET(secondEMASet, index, secondEMA);
            if (!this.is$undefine(secondEMA)) {
                calculator.SET(result, resultIndex, firstEMA - secondEMA);
                ++resultIndex;
            }
        }

        context.end();
        return result;
    }

    @Override
    protected void configureArity(AritySetFunction2.Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(context, parameters, sources);
        
        // Defaults give EMA(12) - EMA(26). The arity is the larger period, e.g. 12 and 26 give 26.
        int firstPeriod = super.getNumericValue(parameters, 0, 12);
        int secondPeriod = super.getNumericValue(parameters, 1, 26);

        context.setArity(Math.max(firstPeriod, secondPeriod));
        context.setMemoryValue(0, firstPeriod);
        context.setMemoryValue(1, secondPeriod);
    }

    @Override
    public Function<AritySetFunction2.Context, ObservableDataSet<?>> getUniqueInstance() {
        return g_uniqueInstance;
    }

    static EMADiff2 g_uniqueInstance = new EMADiff2();
}
