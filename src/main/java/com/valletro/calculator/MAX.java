/*
 * Returns the largest value of a dataset as a one-value double result. calculate rejects null and
 * picks a path by type code: int, float and double types scan the element range directly. Type 7
 * treats the dataset as a composite and takes the largest of each child's getMax. Each scan starts
 * from its type's lowest value, so an empty range returns -Double.MAX_VALUE, -Float.MAX_VALUE or
 * Integer.MIN_VALUE.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.CompositeDataSet;

/**
 * <p>
 * The function returns the maximum(highest) value of <code>data</code>
 * collection. This function cannot be used for {@link java.lang.String String}
 * data-type.
 * </p>
 * 
 * <p>
 * Syntax: MAX(arg)
 * </p>
 */

@FunctionDefinition(argumentType = ObservableDataSet.class, numberOfParameters = 0, numberOfSources = 1, symbol = "MAX")
class MAX extends AbstractNumericFunction {

    static final MAX g_uniqueInstance = new MAX();

    static final MAX getSingleton() {
        return g_uniqueInstance;
    }

    private double calculateCollection(final CompositeDataSet collection) {

        // -Double.MAX_VALUE is the most negative finite double, unlike Double.MIN_VALUE, which is
        // the smallest positive one; a composite with no children returns it.
        double max = -Double.MAX_VALUE;
        final int count = collection.getChildCount();
        double actual;

        for (int i = 0; i < count; i++) {
            actual = collection.getChild(i).getMax();
            // Math.max returns NaN if either argument is NaN, so one NaN child makes the whole
            // result NaN.
            max = Math.max(actual, max);
        }
        return max;
    }

    final double calculate(final ObservableDataSet<?> data) {
        // Scans the half-open range 0 to length.
        return calculate(data, 0, data.getLength());
    }

    final double calculateD(final ObservableDataSet<?> collection) {
        return calculateD(collection, 0, collection.getLength());
    }
    
    final double calculateD(final ObservableDataSet<?> collection, int startIndex, final int endIndex) {
        double max = -Double.MAX_VALUE;        
                
        // The range is half-open, [startIndex, endIndex); startIndex is advanced in place, and an
        // empty range returns the starting value.
        for ( ; startIndex < endIndex; startIndex++) {      
            max = Math.max(max, collection.getDatum2D(startIndex));
            System.err.println("datum at " + startIndex + " " + collection.getDatum2D(startIndex));
        }        
       
        return max;
    }

    final float calculateF(final ObservableDataSet<?> collection) {
        return calculateF(collection, 0, collection.getLength());
    }
    
    final float calculateF(final ObservableDataSet<?> collection, int startIndex, final int endIndex) {
        float max = -Float.MAX_VALUE;
        
        for ( ; startIndex < endIndex; startIndex++) {      
            max = Math.max(max, collection.getDatum2F(startIndex));
        }
        
        return max;
    }

    final int calculateI(final ObservableDataSet<?> collection) {
        return calculateI(collection, 0, collection.getLength());
    }
    
    final int calculateI(final ObservableDataSet<?> collection, int startIndex, final int endIndex) {
        int max = Integer.MIN_VALUE;        
                
        for ( ; startIndex < endIndex; startIndex++) {      
            max = Math.max(max, collection.getDatum2I(startIndex));
        }        
       
        return max;
    }

    @Override
    public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> context) {
        // Scans the whole primary dataset and stores the result with type code 3.
        return super.setAndGetResult(context, calculate(context.getPrimaryDataSet()), (byte) 3);
    }

    @Override
    public AbstractNumericFunction getUniqueInstance() {
        return g_uniqueInstance;
    }

    final double calculate(final ObservableDataSet<?> collection, final int startIndex, final int endIndex) {

        if (collection == null) {
            throw new NullPointerException("Missing 'data' dataset to calculate MAX.");
        }

        // Type codes: 1 int, 2 float, 3 double, 7 composite; any other code throws.
        final byte type = collection.getDataType();
        switch (type) {
        case 1:
            return calculateI(collection, startIndex, endIndex);

        case 2:
            return calculateF(collection, startIndex, endIndex);

        case 3:
            return calculateD(collection, startIndex, endIndex);

        case 7:
            // start and end are ignored for composites; every child is read.
            return calculateCollection((CompositeDataSet) collection);

        default:
            throw new IllegalArgumentException("Invalid data-type: " + (int) type);
        }
    }
}
