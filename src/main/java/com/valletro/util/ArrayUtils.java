/*
 * Singleton array helper that joins two arrays or grows one; appendAll and prependAll both route
 * through concatArrays, which builds a new array of the chosen array class.
 */
package com.valletro.util;

import java.util.Arrays;

public class ArrayUtils {

    private static ArrayUtils INSTANCE = new ArrayUtils();

    protected ArrayUtils() {
    }

    public static ArrayUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A null side returns the other array itself, not a copy. With preAppend the second array goes
     * first, e.g. prependAll([a, b], c) gives [c, a, b] while appendAll(null, [a, b], c) gives [a,
     * b, c]. A null cls takes the class of whichever array is placed first.
     */
    private <A> A[] concatArrays(Class<A[]> cls, boolean preAppend, A[] array1, A... array2) {
        if (array1 == null) {
            return array2;
        }
        if (array2 == null) {
            return array1;
        }

        int len = array1.length + array2.length;
        if (cls == null) {
            if (preAppend) {
                cls = (Class<A[]>) array2.getClass();
            } else {
                cls = (Class<A[]>) array1.getClass();
            }
        }

        if (preAppend) {
            Object[] dest = Arrays.copyOf(array2, len, cls);
            // append the first array
            System.arraycopy(array1, 0, dest, array2.length, array1.length);
            return (A[]) dest;
        }

        A[] dest = Arrays.copyOf(array1, len, cls);
        // append the second array
        System.arraycopy(array2, 0, dest, array1.length, array2.length);
        return dest;
    }

    /**
     * Pads with nulls up to minLength; an array already long enough is returned unchanged.
     */
    public <A> A[] ensureLength(A[] array, int minLength) {
        if (array.length < minLength) {
            return Arrays.copyOf(array, minLength);
        }
        return array;
    }

    public <A> A[] appendAll(Class<A[]> cls, A[] array, A... others) {
        return concatArrays(cls, false, array, others);
    }

    public <A> A[] prependAll(A[] array, A... others) {
        return concatArrays(null, true, array, others);
    }
}
