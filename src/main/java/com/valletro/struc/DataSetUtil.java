/*
 * Static helpers for ObservableDataSet instances: summing capacity and length over arrays, integer
 * and double padding arithmetic, picking an IndexResolver kind, and building exception messages
 * and stderr log lines. The throw helpers share keyPrefix and describe, so their messages start
 * with the set's key in brackets and, except throwIllegalState and throwReadOnly, end with its
 * offset, limit and capacity. Every throw helper always throws, so code after a call to one never
 * runs.
 */
package com.valletro.struc;

class DataSetUtil {
    /**
     * A null array gives 0 and null entries add 0, so sparse arrays can be summed directly.
     */
    static final int totalCapacity(ObservableDataSet<?>[] dataSetArr) {
        if(dataSetArr == null) {
            return 0;
        }
        int capacity = 0;
        for(ObservableDataSet<?> dataSet:dataSetArr) {
            capacity += dataSet != null ? dataSet.getCapacity() : 0;
        }
        return capacity;
    }
    
    static final int totalLength(ObservableDataSet<?>[] dataSetArr) {
        if(dataSetArr == null) {
            return 0;
        }
        int length = 0;
        for(ObservableDataSet<?> dataSet:dataSetArr) {
            length += dataSet != null ? dataSet.getLength() : 0;
        }
        return length;
    }
    
    /**
     * Plain double division, so a zero unit gives Infinity or NaN instead of an exception; e.g.
     * (4/2)/(1/1) = 2.0.
     */
    static final double ratio(int pad0, int padUnit0, int pad1, int padUnit1) {
        return ((double) pad0 / padUnit0) / ((double) pad1 / padUnit1);    
    }
    
    static final double paddingRatio(ObservableDataSet<?> dataSet0, ObservableDataSet<?> dataSet1) {
        return ratio(dataSet0.getPadding(), dataSet0.getPaddingGroupSize(), dataSet1.getPadding(), dataSet1.getPaddingGroupSize());
    }

    /**
     * A non-positive paddingUnit returns 0 before it can be a divisor; a zero capacity still
     * throws ArithmeticException.
     */
    final static int computeCapacity(int dataSetPadding, int duplicate, int paddingUnit, int dataSetPaddingUnit, int capacity) {
        if(paddingUnit <= 0) {
            return 0;
        }
        // Each integer division truncates: duplicate 100, capacity 10, dataSetPadding 2,
        // paddingUnit 4, dataSetPaddingUnit 3 gives (10 - 2) / 4 * 3 = 6.
        final int computedSize = (duplicate / capacity - dataSetPadding) / paddingUnit * dataSetPaddingUnit;
        return computedSize < 0 ? 0 : computedSize;
    }
    
    
    static final int scaledSize(int paddingUnit, int capacity, int scale, int paddingUnitValue) {
        int size = paddingUnit * paddingUnitValue;
        // capacity / scale truncates before the multiply: units 2 and 3 with capacity 10 and scale
        // 4 give 6 * 2 = 12.
        return size * (capacity / scale);
    }
    
    static final int countBetween(int offset, int capacity, double magnifier) {
        // Each quotient is truncated on its own: offset 10, capacity 3, magnifier 2.5 gives 4 - 1
        // = 3.
        return (int) (offset / magnifier) - (int) (capacity / magnifier);
    }
    
    /**
     * Needs at least four entries; the checks run in order, so {x,1,1,1} is DIRECT before the
     * equality tests, {x,3,2,2} is PADDED and {x,3,2,4} is GROUPED.
     */
    static final IndexResolver classifyMapping(int[] info) {
        final int f = info[0];
        final int summation = info[1];
        final int sx = info[2];
        final int ex = info[3];
        if(sx == 1 && summation == 1 && ex == 1) {
            return IndexResolver.DIRECT;
        } else if(sx == summation) {
            info[1] = ex;
            info[2] = ex;
            info[3] = ex;
            return IndexResolver.PADDED;
        } else if(sx == ex) {
            return IndexResolver.PADDED;
        } else {
            return IndexResolver.GROUPED;
        }
    }
    
    /**
     * Method createMapping.
     * @param destination ObservableDataSet<?>
     * @param dataSet ObservableDataSet<?>
     * @param viewMapping IndexResolver
     * @param padding boolean
     * @return IndexResolver
     */
    static final IndexResolver createMapping(ObservableDataSet<?> destination, ObservableDataSet<?> dataSet,
            IndexResolver viewMapping, boolean padding) {
        if(padding) {
            return new IndexResolver.PaddedSourceIndexResolver(viewMapping, destination, dataSet);
        } else {
            return new IndexResolver.SourceIndexResolver(viewMapping, destination, dataSet);
        }
    }
    
    static String describe(ObservableDataSet<?> source) {
        return "(" + source.getKey() + " [ offset: " + source.getOffset() + ", limit::" + source.getLimit() + ", cap:"
        + source.getCapacity() + "])";
    }
    
    
    private static String keyPrefix(ObservableDataSet<?> source) {
        // A null key gives an empty prefix, so messages then start with the text itself.
        return source.getKey() == null ? "" :
            "[" + source.getKey().toString() + "] ";
    }
    
    static final boolean isEven(int n) { return n%2==0; }
    
    static void logMessage(String msg, int indent) {
        printFormatted("DS", msg, indent);
    }
    
    static void printFormatted(String prefix, String msg, int indent) {
        // An indent of 0 leaves a bare %s, so no spacing is printed; an indent n pads the empty
        // argument to n spaces after the prefix, which is right-aligned in 10 columns.
        System.err.printf("[%10s]%" + (indent==0 ? "" : indent) + "s%s\n", prefix, "", msg);
    }
    
    static void rejectCharSequence(ObservableDataSet<?> dataSet) {
        throwUnsupported(dataSet, "This data set does not support charSequence stroage");
    }
    
    static void throwIllegalArgument(ObservableDataSet<?> dataSet, String msg) {
        String dataSetName = keyPrefix(dataSet);
        String desc = describe(dataSet);
        throw new IllegalArgumentException(dataSetName + msg + " " + desc);
    }
    
    static void throwIllegalState(ObservableDataSet<?> dataSet, String msg) {
        throw new IllegalStateException(keyPrefix(dataSet) + msg);
    }
    
    /**
     * Method throwReadOnly.
     */
    static void throwReadOnly(String operation) {
        throw new UnsupportedOperationException("The data-set is read-only: invoking #"
                + operation + " lead to error.");
    }
    
    static void throwUnsupported(ObservableDataSet<?> dataSet, String msg) {
        String dataSetName = keyPrefix(dataSet);
        String desc = describe(dataSet);
        throw new UnsupportedOperationException(dataSetName + msg + " " + desc);
    }
    
} // class DataSetUtil
