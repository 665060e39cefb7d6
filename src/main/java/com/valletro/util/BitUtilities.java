package com.valletro.util;

/**
 * The names the data layer uses for BitUtils' flag tests: isBitSet is hasFlags, markBit is
 * combine.
 */
public class BitUtilities extends BitUtils {

    public static boolean isBitSet(int iValue, int iMask) {
        return hasFlags(iValue, iMask);
    }

    public static int markBit(int iValue, int iMask) {
        return combine(iValue, iMask);
    }
}
