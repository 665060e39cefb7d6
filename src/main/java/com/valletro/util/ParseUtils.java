/*
 * getCharAt forwards its string and default unchanged to Strings.toIntOrDefault.
 */
package com.valletro.util;

public class ParseUtils {

    public static int getCharAt(String data, int defaultValue) {
        return Strings.toIntOrDefault(data, defaultValue);
    }
}
