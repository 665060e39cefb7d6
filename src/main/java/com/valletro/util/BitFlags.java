package com.valletro.util;

/**
 * The names the latency tracker and flag formatters use for BitUtils' flag operations: isSet and
 * hasFlags test that every bit of the flag is set, set turns the flag's bits on.
 */
public class BitFlags extends BitUtils {

    public static boolean isSet(int iFlags, int iFlag) {
        return hasFlags(iFlags, iFlag);
    }

    public static int set(int iFlags, int iFlag) {
        return combine(iFlags, iFlag);
    }
}
