/*
 * Shared date formats for the list pages, each fixed to the English locale so output does not
 * change with the device language; the no-second format and the second no-time format are the same
 * instances AppConstants holds.
 */
package com.valletro.android.dm;

import com.valletro.mwinner.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats the list pages show update times and event dates with.
 */
public final class C {
    public static final SimpleDateFormat DATE_FORMAT_FULL = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_NO_SECOND = AppConstants.DATE_FORMAT_NO_SECOND;
    public static final SimpleDateFormat DATE_FORMAT_NO_SECOND_2 = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_NO_DATE = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_NO_TIME = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_NO_TIME_2 = AppConstants.DATE_FORMAT_NO_TIME_2;

    /**
     * Private so the holder is never instantiated.
     */
    private C() {
    }
}
