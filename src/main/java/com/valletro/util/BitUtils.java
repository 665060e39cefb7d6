/*
 * Bit-flag helpers for int masks: clear bits, test that all given bits are set (a zero mask always
 * passes), and merge two masks.
 */
package com.valletro.util;

public class BitUtils {

    public static int andNot(int exchangeCat, int exchange) {
        return exchangeCat & (~exchange);
    }

    public static boolean hasFlags(int exchangeCat, int exchange) {
        return (exchangeCat & exchange) == exchange;
    }

    public static int combine(int flag1, int flag2) {
        return flag1 | flag2;
    }
}
