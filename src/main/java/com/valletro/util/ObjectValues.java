/*
 * getByte, getDouble and getInt all go through getNumber and narrow its Number, using the default
 * again when it returns null; getOrDefault does the same lookup without the numeric cast.
 */
package com.valletro.util;

/**
 * Utility for extracting values from dynamic objects,
 * either from a single value or from an indexed array.
 *
 * <p>
 * The terminology "dynamic object" refers to a value that can be either a single <code>Object</code> or an <code>Object[]</code> array.
 * </p>
 */
public class ObjectValues {

    public static byte getByte(Object dynamicObject, int index, byte defaultValue) {
        Number number = getNumber(dynamicObject, index, defaultValue);
        return number != null ? number.byteValue() : defaultValue;
    }

    public static double getDouble(Object dynamicObject, int index, double defaultValue) {
        Number number = getNumber(dynamicObject, index, defaultValue);
        return number != null ? number.doubleValue() : defaultValue;
    }

    public static int getInt(Object dynamicObject, int index, int defaultValue) {
        Number number = getNumber(dynamicObject, index, defaultValue);
        return number != null ? number.intValue() : defaultValue;
    }

    public static boolean isNumber(Object dynamicObject) {
        return dynamicObject instanceof Number;
    }

    public static boolean isArray(Object dynamicObject) {
        return dynamicObject instanceof Object[];
    }

    /**
     * From an array, an index past the end yields the default boxed as a Double, and a negative
     * index or a non-Number element throws inside the try, which also yields the default. A null
     * element is returned as null. A lone Number is returned whatever the index; anything else,
     * null included, gives the default.
     */
    public static Number getNumber(Object dynamicObject, int index, double defaultValue) {
        if (isArray(dynamicObject)) {
            Object[] array = (Object[]) dynamicObject;
            try {
                return (Number) (index < array.length ? array[index] : defaultValue);
            } catch (Throwable ignored) {
                return defaultValue;
            }
        }
        if (isNumber(dynamicObject)) {
            return (Number) dynamicObject;
        }
        return defaultValue;
    }

    /**
     * The cast to T is unchecked, so a value of the wrong type is not caught here but fails where
     * the caller uses it. A negative index prints the stack trace and returns the default, and a
     * non-null lone object is returned for any index.
     */
    public static <T> T getOrDefault(Object dynamicObject, int index, T defaultValue) {
        if (isArray(dynamicObject)) {
            Object[] array = (Object[]) dynamicObject;
            try {
                return (T) (index < array.length ? array[index] : defaultValue);
            } catch (Throwable t) {
                t.printStackTrace();
                return defaultValue;
            }
        } else if (dynamicObject != null) {
            return (T) dynamicObject;
        } else {
            return defaultValue;
        }
    }
}
