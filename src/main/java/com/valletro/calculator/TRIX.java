/*
 * Computes a triple exponential moving average of the single source and writes its rate of change.
 * Each row passes through three chained EMA stages kept in named set variables, and the third
 * stage's ROC over 2 goes to the result.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * <p>
 * TRIX class.
 * </p>
 *
 */
@FunctionDefinition (
    symbol = "TRIX", numberOfParameters = 1, argumentType = { ObservableDataSet.class, Number.class }, numberOfSources = 1,
    onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL
)
@SuppressWarnings("rawtypes")
public class TRIX extends AritySetFunction2<AritySetFunction2.Context> {

    /**
     * {@inheritDoc}
     */
    @Override
    protected ObservableDataSet<?> calculateDefault(Context funcCtx, FormulaCalculator calculator, int traces, byte trig, int begin, int end) {
        ObservableDataSet<?> ds = funcCtx.getSource(0);
        ObservableDataSet<?> result = super.createResultSet(funcCtx);
        ObservableDataSet<?> ema1 = funcCtx.defineSetVariable("EMASS");
        ObservableDataSet<?> ema2 = funcCtx.defineSetVariable("EMADS");
        ObservableDataSet<?> xma = funcCtx.defineSetVariable("EMATS");
        // Memory slot 0 holds the period that configureArity saved before rewriting the arity.
        int n = (int) funcCtx.getMemoryValue(0);

        funcCtx.begin(begin, end);
        int i = 0;
        while (true) {
            int j = funcCtx.next();
            if (j == -1) {
                break;
            }
            // Each stage is seeded from its own set variable, read at row j with argument 1, and
            // its value is stored back at j to feed the next stage.
            double ref = calculator.REF(ema1, j,  1);
            ref = calculator.EMA(ds, j, n, ref);
            // An undefined stage skips the row, leaving the later stages and the result unwritten
            // for it.
            if (is$undefine(ref)) {
                continue;
            }
            calculator.SET(ema1, j, ref);
            ref = calculator.REF(ema2, j, 1);
            ref = calculator.EMA(ema1, j, n, ref);
            if (is$undefine(ref)) {
                continue;
            }
            calculator.SET(ema2, j, ref);
            ref = calculator.REF(xma, j,  1);
            ref = calculator.EMA(ema2, j, n, ref);
            if (is$undefine(ref)) {
                continue;
            }
            calculator.SET(xma, j, ref);
            ref = calculator.ROC(xma, j, 2);
            if (is$undefine(ref)) {
                continue;
            }
            // The result is compacted: i advances only on written rows, so the result index and
            // the source row can differ.
            calculator.SET(result, i, ref);
            ++i;
        }
        funcCtx.end();
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureArity(Context funcCtx, Object data, ObservableDataSet<?>... traces) {
        super.configureArity(funcCtx, data, traces);
        // ASSUME only one data source
        funcCtx.setMemoryValue(0, funcCtx.getArity());
        // For example, arity 12 stores a period of 12 and sets the arity to 35.
        funcCtx.setArity(funcCtx.getArity() * 3 - 1);
    }
}
