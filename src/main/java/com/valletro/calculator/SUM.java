/*
 * Sums the values of a data set, either all of them or those in the half-open range from to to,
 * with one routine per primitive element type. calculate picks the routine from the set's data
 * type and returns its result as a double. execute sums the primary data set and writes the total
 * at index 0 of the context's result set, or wraps it in a new one-element set when there is none.
 */
package com.valletro.calculator;

import com.valletro.struc.DataSets;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "SUM", numberOfSources = 1, numberOfParameters = 0, argumentType = { ObservableDataSet.class })
class SUM extends AbstractNumericFunction {
    static final SUM SINGLETON = new SUM();

    // Sums the whole set by passing 0 and its length as the range.
    final double calculate(ObservableDataSet<?> iDataSet) {
        return calculate(iDataSet, 0, iDataSet.getLength());
    }

    final strictfp double calculateD(ObservableDataSet<?> iDataSet) {
        return calculateD(iDataSet, 0, iDataSet.getLength());
    }

    final strictfp double calculateF(ObservableDataSet<?> iDataSet) {
        return calculateF(iDataSet, 0, iDataSet.getLength());
    }

    final strictfp int calculateI(ObservableDataSet<?> iDataSet) {
        return calculateI(iDataSet, 0, iDataSet.getLength());
    }

    final strictfp long calculateL(ObservableDataSet<?> iDataSet) {
        return calculateL(iDataSet, 0, iDataSet.getLength());
    }

    final strictfp short calculateS(ObservableDataSet<?> iDataSet) {
        return calculateS(iDataSet, 0, iDataSet.getLength());
    }

    @Override
    public ObservableDataSet<?> execute(AbstractFunction.AbstractContext<ObservableDataSet<?>> context) {
        double result = this.calculate(context.getPrimaryDataSet());
        ObservableDataSet target = context.getResult();
        // With no result set supplied, a new one-element set holding the total is returned.
        if (target == null) {
            return DataSets.DoubleArrayFactory.wrapDoubles(new double[] { result });
        }
        target.setDatum(0, result);
        return target;
    }

    final double calculate(ObservableDataSet<?> iDataSet, int from, int to) {
        if (iDataSet == null) {
            throw new NullPointerException("Missing 'data' dataset to calculate SUM.");
        }

        // Int, long and short sums are widened to double on return; any other type, such as a
        // non-primitive set, is rejected.
        switch (iDataSet.getDataType()) {
        case IDataSet.DATA_TYPE_DOUBLE:
            return calculateD(iDataSet, from, to);
        case IDataSet.DATA_TYPE_FLOAT:
            return calculateF(iDataSet, from, to);
        case IDataSet.DATA_TYPE_INTEGER:
            return calculateI(iDataSet, from, to);
        case IDataSet.DATA_TYPE_LONG:
            return calculateL(iDataSet, from, to);
        case IDataSet.DATA_TYPE_SHORT:
            return calculateS(iDataSet, from, to);
        default:
            throw new IllegalArgumentException("Does not support non-primitive data-set for calculating SUM");
        }
    }

    // An empty range, where from is not below to, returns 0.
    final strictfp double calculateD(ObservableDataSet<?> iDataSet, int from, int to) {
        double iSum = 0;

        for (int i = from; i < to; i++) {
            iSum += iDataSet.getDatum2D(i);
        }

        return iSum;
    }

    // Float values are added in a double accumulator, so the total is not rounded to float after
    // each addition.
    final strictfp double calculateF(ObservableDataSet<?> iDataSet, int from, int to) {
        double iSum = 0;

        for (int i = from; i < to; i++) {
            iSum += iDataSet.getDatum2F(i);
        }

        return iSum;
    }

    // Accumulates in int, so a total past Integer.MAX_VALUE wraps around following Java int
    // arithmetic.
    final int calculateI(ObservableDataSet<?> iDataSet, int from, int to) {
        int iSum = 0;

        for (int i = from; i < to; i++) {
            iSum += (int) iDataSet.getDatum2I(i);
        }

        return iSum;
    }

    final strictfp long calculateL(ObservableDataSet<?> iDataSet, int from, int to) {
        long iSum = 0;

        for (int i = from; i < to; i++) {
            iSum += iDataSet.getDatum2L(i);
        }

        return iSum;
    }

    // Adds in a long, then the cast keeps only the low 16 bits: a total of 40000 returns -25536.
    final strictfp short calculateS(ObservableDataSet<?> iDataSet, int from, int to) {
        long iSum = 0;

        for (int i = from; i < to; i++) {
            iSum += (long) iDataSet.getDatum2S(i);
        }

        return (short) iSum;
    }

    // Checks iDataSet for null, then returns the same range sum as the three-argument form.
    final double calculate(ObservableDataSet<?> iDataSet, int from, int to, ObservableDataSet<?> given) {
        if (iDataSet == null) {
            throw new NullPointerException("Missing 'data' dataset to calculate SUM.");
        }

        return calculate(iDataSet, from, to);
    }

}
