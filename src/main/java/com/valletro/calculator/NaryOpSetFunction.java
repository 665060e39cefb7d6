package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * An abstract set aritySetFunction implementation taking several data-set sources.
 * <p>
 * <h1>Introduction</h1>
 * This abstract class is designed for creating aritySetFunction calculating value from variable arguments
 * sources. Here, the aritySetFunction is analogous to a mathematical function and the sources are analogous to
 * the arguments of a function.
 * <p>
 * For every data point, the values of all sources at that point are collected
 * into an array and passed to {@link #calculateDatumD(double[])},
 * {@link #calculateDatumF(float[])} or {@link #calculateDatumI(int[])},
 * depending on the data type of the first source.
 * <p>
 * If any source value at a point is undefined, the result at that point is
 * taken from the matching <code>calculateUndefined</code> method, which returns
 * the undefined value by default. Such points are not included in the range.
 * <p>
 * The arity of this function is one more than the largest displacement of its
 * sources, and at least one.
 * <p>
 * <h1>Implementation</h1>
 * To implement an aritySetFunction from this class, the following are required:
 * <ol>
 * <li>the methods {@link #calculateDatumD(double[])}, {@link #calculateDatumF(float[])}
 * and {@link #calculateDatumI(int[])}, calculating a value from the source values of one point</li>
 * <li>the {@link FunctionDefinition} metadata, defining the f-signature, type, etc</li>
 * </ol>
 * <p>
 * See also {@link AritySetFunction}, {@link FunctionDefinition}, {@link DataSetFunction}
 */
public abstract class NaryOpSetFunction<Fx extends AritySetFunction.Context> extends
        AritySetFunction<Fx> {

    /**
     * Evaluates source indices from arity - 1 to the last index of the first source and writes
     * each result at index - (arity - 1). For example, with length 10 and arity 3, indices 2 to 9
     * fill results 0 to 7. Every source is read at the same index, up to the first source's last
     * index.
     */
    @Override
    public ObservableDataSet<?> calculate(Fx context) {

        /*
         *   Obtain source data sets of this function
         */
        ObservableDataSet<?> source = context.getSource(0);
        context.getResult();

        int dataLength = source.getLength();
        int beginIndex = context.getArity() - 1;         // lower bound of this position is (arity - 1)
        int endIndex = dataLength - 1;

        /*
        *   Only the length of the first source is used for the range calculation.
        */
        ObservableDataSet<?> targetSet = super.createResultSet(source, context.getResult(), dataLength - context.getArity() + 1, generateKey(context));

        /*
        *	Nothing to calculate when the first source is shorter than the arity
        */
        if (beginIndex > endIndex)
            return targetSet;

        ObservableDataSet<?> pTempSource;
        // Only the first source's type picks the branch. All other sources are read through that
        // branch's accessor, whatever their own type.
        byte eFirstSourceType = source.getDataType();
        int nSourceCount = context.getSourceCount();

        switch (eFirstSourceType) {

            // double data
            case 3:
                // One array is reused for every point, so its contents change on the next point.
                double[] dSourceArray = new double[nSourceCount];
                for (; beginIndex <= endIndex; ++beginIndex) {
                    boolean dNoData = false;
                    int pCount = 0;
                    while (pCount < nSourceCount) {
                        pTempSource = context.getSource(pCount);
                        double dValue = pTempSource.getDatum2D(beginIndex);
                        // Reading stops at the first undefined source. Later slots keep the
                        // previous point's values, or zeros on the first point, so
                        // calculateUndefined may see a partly stale array.
                        if (dValue == -2.147483648E09) {
                            dNoData = true;
                            break;
                        }

                        dSourceArray[pCount++] = dValue;
                    }

                    if (dNoData) {
                        double dNoDataValue = calculateUndefined(dSourceArray);
                        // Undefined points are written but never passed to calculateRange, so they
                        // do not stretch the range.
                        targetSet.setDatum2D(beginIndex - context.getArity() + 1, dNoDataValue);
                    } else {
                        double result = calculateDatumD(dSourceArray);

                        targetSet.setDatum2D(beginIndex - context.getArity() + 1, result);
                        FunctionUtilities.calculateRange(targetSet, result);
                    }
                }

                break;

            // integer data
            case 1:
                // Integer sources yield float results, which are written with setDatum2F.
                int[] iSourceArray = new int[nSourceCount];
                for (; beginIndex <= endIndex; ++beginIndex) {
                    int pCount = 0;
                    boolean dNoData = false;
                    while (pCount < nSourceCount) {
                        pTempSource = context.getSource(pCount);
                        // The int is widened to float before the test, so it is matched against
                        // the float undefined marker.
                        float dValue = pTempSource.getDatum2I(beginIndex);
                        if (dValue == -2.1474836E09F) {
                            dNoData = true;
                            break;
                        }

                        iSourceArray[pCount++] = (int) dValue;
                    }

                    if (dNoData) {
                        float dNoDataValue = calculateUndefined(iSourceArray);
                        targetSet.setDatum2F(beginIndex - context.getArity() + 1, dNoDataValue);

                    } else {
                        float result = calculateDatumI(iSourceArray);

                        targetSet.setDatum2F(beginIndex - context.getArity() + 1, result);
                        FunctionUtilities.calculateRange(targetSet, result);
                    }
                }

                break;

            // Default type is float
            default:
                // Any type other than 1 or 3 is read and written as float.
                float[] fSourceArray = new float[nSourceCount];
                for (; beginIndex <= endIndex; ++beginIndex) {
                    int pCount = 0;
                    boolean dNoData = false;
                    while (pCount < nSourceCount) {
                        pTempSource = context.getSource(pCount);
                        float dValue = pTempSource.getDatum2F(beginIndex);
                        if (dValue == -2.1474836E09F) {
                            dNoData = true;
                            break;
                        }

                        fSourceArray[pCount++] = dValue;
                    }

                    if (dNoData) {
                        float dNoDataValue = calculateUndefined(fSourceArray);
                        targetSet.setDatum2F(beginIndex - context.getArity() + 1, dNoDataValue);

                    } else {
                        float result = calculateDatumF(fSourceArray);

                        targetSet.setDatum2F(beginIndex - context.getArity() + 1, result);
                        FunctionUtilities.calculateRange(targetSet, result);
                    }
                }
                break;
        }

        return targetSet;
    }

    /**
     * These hooks return the undefined marker unless overridden. The array passed in may be only
     * partly filled for this point.
     */
    protected double calculateUndefined(double[] values) {
        return -2.147483648E09;
    }

    protected float calculateUndefined(float[] values) {
        return -2.1474836E09F;
    }

    protected float calculateUndefined(int[] values) {
        return -2.1474836E09F;
    }

    /**
     * The core calculation part of this class. This method provides easy access
     * for concrete sub-class to a decimated source. This method is only
     * activated if all values are set (i.e. non UNDEFINED values).
     * 
     * @param values
     *            the decimated data set value for calculation
     * 
     * @return the calculate value
     */
    protected abstract double calculateDatumD(double values[]);

    /**
     * The core calculation part of this class. This method provides easy access
     * for concrete sub-class to a decimated source. This method is only
     * activated if all values are set (i.e. non UNDEFINED values).
     * 
     * @param values
     *            the decimated data set value for calculation
     * 
     * @return the calculate value
     */
    protected abstract float calculateDatumF(float values[]);

    /**
     * The core calculation part of this class. This method provides easy access
     * for concrete sub-class to a decimated source. This method is only
     * activated if all values are set (i.e. non UNDEFINED values).
     * 
     * @param values
     *            the decimated data set value for calculation
     * 
     * @return the calculate value
     */
    protected abstract float calculateDatumI(int values[]);


    @Override
    public String getSymbol() {
        return null;
    }

    /**
     * Arity is one more than the largest displacement among sources that are DataSetFunctions;
     * other sources count as 0. For example, displacements 0 and 2 give arity 3.
     */
    @Override
    protected void configureArity(Fx context, Object parameters, ObservableDataSet<?>... sources) {
        int maxDisplacement = 0;
        for (ObservableDataSet<?> source : sources) {
            if (source instanceof DataSetFunction)
                maxDisplacement = Math.max(
                        maxDisplacement,
                        ((DataSetFunction<?>) source).getFuncContext()
                                .getDisplacement());
        }

        // The outer max keeps arity at least 1, even if a displacement is negative.
        context.setArity(Math.max(1, 1 + maxDisplacement));
    }

}
