/*
 * Drives a calculation for each position: execute calls calculate for each index from 0 to the
 * length of source 0 minus one and returns only the last result, or null when that source is
 * empty; the function serves as its own unique instance.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "LOOPING", numberOfParameters = 0, numberOfSources = 0, argumentType = {ObservableDataSet.class})
public abstract class AbstractLoopingFunction<Fx extends AbstractFunction.AbstractContext<R>, R> extends AbstractFunction<Fx, R> {

    public abstract R calculate(Fx context, int pos);

    @Override
    public final R execute(Fx context) {
        ObservableDataSet<?> ods = context.getSource(0);
        int iDataLen = ods.getLength();
        R result = null;
        for (int i = 0; i < iDataLen; i++) {
            result = this.calculate(context, i);
        }
        return result;
    }

    @Override
    public Function<Fx, R> getUniqueInstance() {
        return this;
    }
}
