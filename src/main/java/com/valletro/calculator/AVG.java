/*
 * Computes the arithmetic mean of a primitive data set by asking SUM for the total in the set's
 * own numeric type and dividing it by the set's length. execute applies this to the context's
 * primary data set and either writes the mean into datum 0 of an existing result or wraps it in a
 * new one-element double set. The four-argument calculate first narrows a buffer to a window.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.DataSets;

@FunctionDefinition(symbol = "AVG", numberOfSources = 1, numberOfParameters = 0, argumentType = {ObservableDataSet.class})
class AVG extends AbstractNumericFunction {

    static final AVG SINGLETON = new AVG();

    final double calculate(ObservableDataSet<?> ods) {
        double sum = 0.0f;

        // Any data type other than short, long, integer, float or double throws before a sum is
        // taken.
        switch (ods.getDataType()) {
            default:
                throw new IllegalArgumentException("Does not support non-primitive data-set for calculating AVG");
            case IDataSet.DATA_TYPE_SHORT:
                sum = calculateS(ods);
                break;
            case IDataSet.DATA_TYPE_LONG:
                sum = calculateL(ods);
                break;
            case IDataSet.DATA_TYPE_INTEGER:
                sum = calculateI(ods);
                break;
            case IDataSet.DATA_TYPE_FLOAT:
                sum = calculateF(ods);
                break;
            case IDataSet.DATA_TYPE_DOUBLE:
                sum = calculateD(ods);
                break;
        }
        return sum;
    }

    final strictfp double calculateD(ObservableDataSet<?> ods) {
        if (ods == null) throw new NullPointerException("Missing 'data' dataset to calculate AVG.");
        double sum = SUM.SINGLETON.calculateD(ods);
        // The division is floating point, so an empty set yields NaN or an infinity rather than an
        // exception.
        return sum / ods.getLength();
    }

    final strictfp double calculateF(ObservableDataSet<?> ods) {
        if (ods == null) throw new NullPointerException("Missing 'data' dataset to calculate AVG.");
        return SUM.SINGLETON.calculateF(ods) / ods.getLength();
    }

    final strictfp float calculateI(ObservableDataSet<?> ods) {
        if (ods == null) throw new NullPointerException("Missing 'data' dataset to calculate AVG.");
        long sum = SUM.SINGLETON.calculateI(ods);
        // The long sum is cast to float before dividing, so the division is floating and keeps the
        // fraction: a sum of 7 over 2 gives 3.5 instead of 3.
        return (float) sum / ods.getLength();
    }

    final strictfp float calculateL(ObservableDataSet<?> ods) {
        if (ods == null) throw new NullPointerException("Missing 'data' dataset to calculate AVG.");
        long sum = SUM.SINGLETON.calculateL(ods);
        // Dividing in double and narrowing afterwards keeps more precision for large long sums
        // than a float division would.
        return (float) ((double) sum / (double) ods.getLength());
    }

    final strictfp float calculateS(ObservableDataSet<?> ods) {
        if (ods == null) throw new NullPointerException("Missing 'data' dataset to calculate AVG.");
        long sum = (long) SUM.SINGLETON.calculateS(ods);
        return (float) ((double) sum / (double) ods.getLength());
    }

    @Override
    public ObservableDataSet<?> execute(AbstractFunction.AbstractContext<ObservableDataSet<?>> context) {
        double dSum = this.calculate(context.getPrimaryDataSet());
        ObservableDataSet<?> ods = context.getResult();
        if (ods == null) {
            return DataSets.DoubleArrayFactory.wrapDoubles(new double[]{dSum});
        } else {
            ods.setDatum(0, dSum);
            return ods;
        }
    }

    final double calculate(ObservableDataSet<?> ods, int startIndex, int length, ObservableDataSet<?> buffer) {
        if (ods == null) throw new NullPointerException("Missing 'data' dataset to calculate SUM.");
        // Without a buffer, a duplicate of the data set is the one moved; a supplied buffer is
        // moved in place and keeps the new offset and limit after the call.
        if (buffer == null) buffer = ods.duplicate();
        buffer.setOffset(startIndex);
        buffer.setLimit(length);
        return this.calculate(buffer);
    }
}
