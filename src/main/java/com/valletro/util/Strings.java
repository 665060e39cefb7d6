/*
 * Static string helpers that all route through a single Strings instance. They cover emptiness
 * checks, boolean parsing, and number parsing that either rethrows the parse error or returns a
 * given default.
 */
package com.valletro.util;

public class Strings {

    private static Strings INSTANCE = new Strings();

    protected Strings() {
    }

    static Strings getInstance() {
        return INSTANCE;
    }

    public static boolean isNullOrEmpty(CharSequence chars) {
        return getInstance().isEmptyChars(chars);
    }

    public static boolean isNullOrEmptyString(String text) {
        return getInstance().isEmptyText(text);
    }

    boolean isEmptyChars(CharSequence chars) {
        return chars == null || chars.length() == 0 || chars.equals("");
    }

    boolean isEmptyText(String text) {
        return text == null || text.length() == 0 || text.equals("");
    }

    /**
     * Exactly "T", or any case of "true" through Boolean.parseBoolean, gives true. "t" and null
     * give false.
     */
    boolean parseBoolean(String ticket) {
        return (ticket != null && ticket.equals("T")) || Boolean.parseBoolean(ticket);
    }

    public static boolean toBoolean(String ticket) {
        return getInstance().parseBoolean(ticket);
    }

    public static float toFloat(String text) {
        return getInstance().parseFloat(text, false);
    }

    /**
     * With safe false, a NumberFormatException propagates. With safe true, a failure returns
     * Float.MIN_VALUE, which is the smallest positive float, not a negative value.
     */
    float parseFloat(String text, boolean safe) {
        float value = Float.MIN_VALUE;

        try {
            value = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            if (!safe) {
                throw e;
            }
        }

        return value;
    }

    public static final int toInt(String text) {
        return getInstance().parseInt(text, false, Integer.MIN_VALUE);
    }

    public static final int toIntOrDefault(String text, int defaultVal) {
        return getInstance().parseInt(text, true, defaultVal);
    }

    /**
     * Integer.parseInt does not trim and rejects null with NumberFormatException. So
     * toIntOrDefault(" 5", 7) and toIntOrDefault(null, 7) both return 7, while toInt rethrows.
     */
    protected int parseInt(String text, boolean safe, int defaultVal) {
        int value;

        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            if (!safe) {
                throw e;
            }
            return defaultVal;
        }

        return value;
    }

    public static long toLong(String text) {
        return getInstance().parseLong(text, false, Long.MIN_VALUE);
    }

    protected long parseLong(String text, boolean safe, long defaultVal) {
        long value;

        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            if (!safe) {
                throw e;
            }
            return defaultVal;
        }

        return value;
    }
}
