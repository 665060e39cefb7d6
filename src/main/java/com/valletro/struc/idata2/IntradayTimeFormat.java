/*
 * Packs month, day, hour and minute into one int and unpacks it again, reading fixed positions of
 * an "MM/DD/YYYY HH:MM" string; the year is skipped and not stored. The packed value is 100000000
 * + month*1000000 + day*10000 + hour*100 + minute. Month and day are read through
 * InterdayTimeFormat's substring helpers, so both formats use the same date positions. The
 * NumberFormat overrides truncate to int and ignore FieldPosition, and parse marks the whole
 * string as consumed.
 */
package com.valletro.struc.idata2;

import com.valletro.util.StringUtilities;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class IntradayTimeFormat extends NumberFormat {

    public static final int HOUR_MOD = 100;
    public static final int DAILY_MOD = 10000;
    public static final int MONTH_MOD = 1000000;
    public static final int MASK_MOD = 100000000;
    public static final int MIN_MOD = 1;
    public static final int THIRTY_MIN_MOD = 30;
    public static final int TEN_MIN_MOD = 10;
    private static final long serialVersionUID = -960614186347486655L;

    @Override
    public StringBuffer format(final double dNumber, final StringBuffer sbAppendTo,
                               final FieldPosition oPos) {
        return format32BitToTime((int) dNumber, sbAppendTo);
    }

    @Override
    public StringBuffer format(final long lNumber, final StringBuffer sbAppendTo,
                               final FieldPosition oPos) {
        return format32BitToTime((int) lNumber, sbAppendTo);
    }

    @Override
    public Number parse(final String sTime, final ParsePosition oPos) {

        int iTime = parseTimeTo32Bit(sTime);

        oPos.setIndex(sTime.length());
        return iTime;
    }

    public static int parseTimeTo32Bit(final String sTime) {
        if (StringUtilities.isEmpty(sTime)) {
            // Empty input gives -1, which format32BitToTime then renders as nothing because its
            // flag works out to 0.
            return -1;
        } else {
            // Example: month 3, day 15 at 09:30 gives 100000000 + 3000000 + 150000 + 900 + 30 =
            // 103150930.
            return Integer.parseInt(getMinutes(sTime)) +
                   Integer.parseInt(getHour(sTime)) * HOUR_MOD +
                   Integer.parseInt(InterdayTimeFormat.getDay(sTime)) * DAILY_MOD +
                   Integer.parseInt(InterdayTimeFormat.getMonth(sTime)) * MONTH_MOD + MASK_MOD;
        }
    }

    public static StringBuffer format32BitToTime(final int iTime, StringBuffer sbAppendTo) {

        final int iFlag = iTime / MASK_MOD;

        // Only values from 100000000 to 199999999 are unpacked; any other value leaves the buffer
        // untouched, and a null buffer is then returned as null.
        if (iFlag == 1) {
            int iRest = iTime % MASK_MOD;
            int iMonth = iRest / MONTH_MOD;
            int iDayPart = iRest % MONTH_MOD;
            int iDay = iDayPart / DAILY_MOD;
            int iHourMin = iDayPart % DAILY_MOD;
            int iHour = iHourMin / HOUR_MOD;
            int iMinutes = iHourMin % HOUR_MOD;

            if (sbAppendTo == null) {
                sbAppendTo = new StringBuffer(11);
            }
            // No zero padding is added, so 103150905 becomes "3/15 9:5".
            sbAppendTo.append(iMonth).append('/').append(iDay).append(' ').append(iHour)
                    .append(':').append(iMinutes);
        }
        return sbAppendTo;
    }

    static String getHour(final String sTimestamp) {
        // Hour and minute sit at characters 11-13 and 14-16, after the 10-character date and a
        // separator.
        return safeSubString(sTimestamp, 11, 13);
    }

    static String getMinutes(final String sTimestamp) {
        return safeSubString(sTimestamp, 14, 16);
    }

    private static String safeSubString(final String str, final int iStart, final int iEnd) {
        return str == null ? null : str.substring(iStart, iEnd);
    }
}
