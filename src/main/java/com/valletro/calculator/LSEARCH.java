/*
 * Finds the first index in a dataset whose value lies within a tolerance of a target. configure
 * stores the numeric parameter as the target in memory slot 0. execute searches the primary
 * dataset with precision 3 and wraps the index, or -1 when nothing matches, in a one-element int
 * dataset. search picks a loop by the dataset's type code; each loop scans up from index 0 and
 * returns the first hit.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.DataSets;

/**
 * <p>
 * Returns the index value of a datum identified with a specified value.
 * </p>
 * 
 * <p>
 * Caution: This function is using a linear-search to find the requesting value,
 * it may potentially take a long time to complete search if the targeted value
 * cannot be found in the initial lookup-cycle.
 * </p>
 */

@FunctionDefinition(argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1, symbol = "LSEARCH")
public class LSEARCH extends AbstractNumericFunction {

    static final byte LSEARCH_EXACT_INDEX = 2;
    static final byte LSEARCH_CEILING_INDEX = 1;
    static final byte LSEARCH_FLOOR_INDEX = 0;

    static final LSEARCH SINGLETON = new LSEARCH();

    static final LSEARCH getSingleton() {
        return SINGLETON;
    }
    
    @Override
    public void configure(final AbstractContext<ObservableDataSet<?>> context, final Object symbol, final ObservableDataSet<?>... sources) {
        super.configure(context, symbol, sources);

        // One memory slot is allocated before slot 0 is written.
        context.initMemoryValue(1);
        context.setMemoryValue(0, super.getFirstNumericValue(symbol, 0));

    }

    @Override
    public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> context) {
        // Precision 3 gives a tolerance of 0.001, so a target of 2.5 matches 2.5004 in double
        // data.
        return DataSets.IntFactory.wrapInts(new int[]{search(context.getPrimaryDataSet(), context.getMemoryValue(), 3)});     
    }

    final int search(final ObservableDataSet<?> collection, final double targetValue) {
        return search(collection, targetValue, 3);
    }
    
    final int searchD(final ObservableDataSet<?> collection, double value, int precision){
        
        // The tolerance is 10^-precision and the test is inclusive, so a difference exactly equal
        // to delta still matches.
        double delta = 1 / Math.pow(10, precision);
        
        final int length = collection.getLength();
        double actualValue;
        for (int i=0, len=length; i<len; i++) {
            actualValue = collection.getDatum2D(i);
            if (Math.abs(actualValue-value)<=delta) {
                return i;
            }
        }
        return -1;
    }
    
    final int searchF(final ObservableDataSet<?> collection, float value, int precision){
        
        // Same scan in float arithmetic, so both the tolerance and the differences carry float
        // rounding.
        float delta = 1 / (float)Math.pow(10, precision);
        
        final int length = collection.getLength();
        float actualValue;
        for (int i=0, len=length; i<len; i++) {
            actualValue = collection.getDatum2F(i);
            if (Math.abs(actualValue-value)<=delta) {
                return i;
            }
        }
        return -1;
    }
    

    final int searchI(final ObservableDataSet<?> collection, int value, int precision) {
        
        // With precision 1 or more, delta is below 1, so only equal ints match; with precision 0,
        // delta is 1 and a target of 5 also matches 4 or 6.
        float delta = 1 / (float)Math.pow(10, precision);
        
        final int length = collection.getLength();
        int actualValue;     
        for (int i=0, len=length; i<len; i++) {
            actualValue = collection.getDatum2I(i);
            if (Math.abs(actualValue-value)<=delta) {
                return i;
            }
        }
        return -1;
    }
    
    
    final int searchL(final ObservableDataSet<?> collection, long value, int precision) {
        
        // Same rule as for ints, applied to long values.
        float delta = 1 / (float)Math.pow(10, precision);
        
        final int length = collection.getLength();
        long actualValue;
        for (int i=0, len=length; i<len; i++) {
            actualValue = collection.getDatum2L(i);
            if (Math.abs(actualValue-value)<=delta) {
                return i;
            }
        }
        return -1;
    }
    
    final int searchS(final ObservableDataSet<?> collection, short value, int precision) {
        
        float delta = 1 / (float)Math.pow(10, precision);
        
        final int length = collection.getLength();
        float actualValue;
        for (int i=0, len=length; i<len; i++) {
            // Each short is widened to float before the difference is taken.
            actualValue = (float)collection.getDatum2S(i);
            if (Math.abs(actualValue-value)<=delta) {
                return i;
            }
        }
        return -1;
    }
    
    // fixedPointType is passed on as the precision. The target is cast to the element type first,
    // so for integer types its fraction is dropped: 4.9 searched in int data looks for 4.
    final int search(final ObservableDataSet<?> collection, double targetValue, int fixedPointType) {

        if (collection == null) {
            throw new NullPointerException("Missing 'data' dataset to calculate MAX.");
        }

        final byte type = collection.getDataType();
        switch (type) {
        case 1:
            return searchI(collection,(int)targetValue, fixedPointType);

        case 2:
            return searchF(collection, (float)targetValue, fixedPointType);

        case 3:
            return searchD(collection, (double)targetValue, fixedPointType);

        case 4:
            return searchS(collection, (short)targetValue, fixedPointType);

        case 6:
            return searchL(collection, (long)targetValue, fixedPointType);
            
        // Any type code other than 1, 2, 3, 4 or 6 throws.
        default:
            throw new IllegalArgumentException("Invalid data-type: " + (int)type);
        }
    }

}
