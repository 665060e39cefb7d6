/*
 * Static helpers that each throw one unchecked exception type with the given message. Because the
 * compiler sees them as void methods, callers such as DerivativeProviderAccess still need their
 * own return statement.
 */
package com.valletro.util;

public class ExceptionThrower {

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }
}
