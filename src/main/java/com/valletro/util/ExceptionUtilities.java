package com.valletro.util;

/**
 * The short names the callers use for ExceptionThrower's methods. Every method always throws.
 */
public class ExceptionUtilities extends ExceptionThrower {

    public static void throwIAE(String message) {
        throwIllegalArgument(message);
    }

    public static void throwIGS(String message) {
        throwIllegalState(message);
    }

    public static void throwNPE(String message) {
        throwNullPointer(message);
    }

    public static void throwRT(String message) {
        throwRuntime(message);
    }

    public static void throwUnsupportedOp(String message) {
        throwUnsupported(message);
    }
}
