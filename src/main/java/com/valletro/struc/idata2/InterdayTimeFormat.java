/*
 * Packs a calendar date into one int and unpacks it again, both through static helpers and through
 * the NumberFormat parse and format methods. Parsing reads fixed positions of an "MM/DD/YYYY"
 * string and returns 1000000000 + year*10000 + month*100 + day. Formatting splits the number apart
 * with the same divisors. The format overloads ignore FieldPosition and truncate their argument to
 * int first.
 */
package com.valletro.struc.idata2;

import com.valletro.util.StringUtilities;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class InterdayTimeFormat extends NumberFormat {

    public static final int MASK_MOD = 1000000000;
    public static final int YEAR_MOD = 10000;
    public static final int MONTH_MOD = 100;
    public static final int DD_MOD = 1;
    private static final long serialVersionUID = -4100769754564858840L;

    @Override
    public StringBuffer format(double dNumber, StringBuffer sbAppendTo, FieldPosition oPos) {
        return format32BitToTime((int) dNumber, sbAppendTo);
    }

    @Override
    public StringBuffer format(long lNumber, StringBuffer sbAppendTo, FieldPosition oPos) {
        return format32BitToTime((int) lNumber, sbAppendTo);
    }

    @Override
    public Number parse(String sTime, ParsePosition oPos) {

        int iTime = parseTimeTo32Bit(sTime);
        // Marks the whole string as consumed, wherever oPos started.
        oPos.setIndex(sTime.length());
        return iTime;
    }

    public static int parseTimeTo32Bit(String sTime) {
        // Empty input gives -1 instead of an exception; a string that is too short fails in
        // substring, and non-digit characters fail in Integer.parseInt.
        if (StringUtilities.isEmpty(sTime)) {
            return -1;
        } else {
            // Month 3, day 15 and year Y give 1000000000 + Y*10000 + 315; years up to 114748 still
            // fit below Integer.MAX_VALUE.
            return Integer.parseInt(getDay(sTime)) +
                   Integer.parseInt(getMonth(sTime)) * MONTH_MOD +
                   Integer.parseInt(getYearFull(sTime)) * YEAR_MOD + MASK_MOD;
        }
    }

    public static StringBuffer format32BitToTime(int iTime, StringBuffer sbAppendTo) {
        int iFlag = iTime / MASK_MOD;
        int iRest = iTime % MASK_MOD;
        int iYear = iRest / YEAR_MOD;
        int iMonthDay = iRest % YEAR_MOD;
        int iMonth = iMonthDay / MONTH_MOD;
        int iDay = iMonthDay % MONTH_MOD;

        if (sbAppendTo == null) {
            sbAppendTo = new StringBuffer(10);
        }
        // The modulo drops the leading flag digit, and month and day are written without zero
        // padding, so month 3 and day 5 end in "/3/5".
        sbAppendTo.append(iYear).append('/').append(iMonth).append('/').append(iDay);
        return sbAppendTo;
    }

    static String getMonth(String sTimestamp) {
        return safeSubString(sTimestamp, 0, 2);
    }

    static String getDay(String sTimestamp) {
        return safeSubString(sTimestamp, 3, 5);
    }

    static String getYearFull(String sTimestamp) {
        return safeSubString(sTimestamp, 6, 10);
    }

    /**
     * Characters 8-10, the last two digits of a four-digit year.
     */
    static String getYearSuffix(String sTimestamp) {
        return safeSubString(sTimestamp, 8, 10);
    }

    private static String safeSubString(String str, int iStart, int iEnd) {
        return str == null ? null : str.substring(iStart, iEnd);
    }
}
