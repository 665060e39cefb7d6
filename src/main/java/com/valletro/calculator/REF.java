/*
 * Looks up the value of a dataset at a position shifted back by a bias. configure stores the
 * position and the bias in two memory slots, and execute reads them, calls calculate in non-raw
 * mode and stores the value as result type 3.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Defines function to get data reference based on specified position and bias.
 *
 */
@FunctionDefinition(symbol = "REF", argumentType = {ObservableDataSet.class}, numberOfParameters = 2, numberOfSources = 1)
public class REF extends AbstractNumericFunction {

    static final REF SINGLETON = new REF();

    final double calculate(ObservableDataSet<?> source, int idx, final int bias, boolean isRaw) {
        int targetIdx = 0;
        if (source == null) {
            throw new NullPointerException("Missing 'data' dataset to calculate REF.");
        } else {
            // Position 10 with bias 3 reads index 7; bias 0 reads the position itself.
            targetIdx = idx - bias;
        }
        byte type = FunctionUtilities.determineFunctionResultType(source);
        // Type 19 reads the dataset directly, type 20 asks the geometry context held as the
        // dataset's user object, and every other type returns -2.147483648E9, as do negative
        // targets in the raw and geometry branches.
        switch (type) {
            case 19:
                if (isRaw) {
                    if (targetIdx >= 0) {
                        return source.getDatumLAbs(targetIdx);
                    } else {
                        return -2.147483648E9;
                    }
                } else {
                    return source.getDatum(targetIdx);
                }
            case 20:
                if (targetIdx >= 0) {
                    GeometryFunction.GeometryContext gf = (GeometryFunction.GeometryContext) source.getUserObject();
                    return gf.solveValue(targetIdx, 0);
                } else {
                    return -2.147483648E9;
                }
            default:
                return -2.147483648E9;
        }
    }

    @Override
    public void configure(AbstractContext<ObservableDataSet<?>> ct, Object parameters, ObservableDataSet<?>... sources) {
        super.configure(ct, parameters, sources);
        int num = super.getFirstNumericValue(parameters, 0);
        int bias = super.getNumericValue(parameters, 1, 0);
        // Two memory slots are allocated before slots 0 and 1 are written.
        ct.initMemoryValue(2);
        ct.setMemoryValue(0, num);
        ct.setMemoryValue(1, bias);
    }

    @Override
    public ObservableDataSet<?> execute(AbstractContext<ObservableDataSet<?>> context) {
        ObservableDataSet<?> srcData = context.getPrimaryDataSet();
        int num = (int) context.getMemoryValue(0);
        int bias = (int) context.getMemoryValue(1);
        double dValue = calculate(srcData, num, bias, false);
        return super.setAndGetResult(context, dValue, (byte) 3);
    }
}
