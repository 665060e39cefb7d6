/*
 * Converts between Calendar or Date values and dates packed as decimal ints such as YYYYMMDD,
 * YYMMDD, YYYYMM and MMDDHHmm. Each field is placed by multiplying by a power of ten and read back
 * with division and remainder, one digit group per field. The Calendar getters read fields in that
 * calendar's own zone, while the Date getters use the deprecated Date accessors, which work in the
 * default time zone.
 */
package com.valletro.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils2 {

    /**
     * @param value YYYYMM digits
     *
     * @return YYYY digits
     */
    public static final int toYearMonth(int value) {
        // Drops the last two digits, e.g. 202403 gives 2024.
        return value/100;
    }

    protected static final int getDayOfMonth(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar months run 0 to 11, so one is added to give 1 to 12.
     */
    protected static final int getMonthValue(Calendar cal) {
        return cal.get(Calendar.MONTH) + 1;
    }

    protected static final int getYearValue(Calendar cal) {
        return cal.get(Calendar.YEAR);
    }

    protected static final int getYearLastTwoDigits(Calendar cal) {
        return cal.get(Calendar.YEAR) % 100;
    }

    protected static final int getHourOfDay(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    protected static final int getMinuteOfHour(Calendar cal) {
        return cal.get(Calendar.MINUTE);
    }

    protected static final int getDayOfMonth(Date date) {
        return date.getDate();
    }

    protected static final int getMonthValue(Date date) {
        return date.getMonth() + 1;
    }

    /**
     * Date.getYear counts from 1900, so 124 becomes 2024.
     */
    protected static final int getYearValue(Date date) {
        return date.getYear() + 1900;
    }

    /**
     * @param digits MMDDHHmm
     *
     * @return Calendar (seconds are set to 0)
     */
    public static final Calendar parseMonthDayTime(int digits) {
        // For example, 3151430 gives month 3 and remainder 151430, hence day 15 and HHmm 1430, so
        // 14:30. The year and zone come from the current default calendar.
        int month = digits/1000000;
        int dd$HHmm = digits%1000000;
        int dayOfMonth = dd$HHmm/10000;
        int HHmm = dd$HHmm % 10000;
        int hours = HHmm/100;
        int minutes = HHmm % 100;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        return cal;
    }

    /**
     * @return MMDD
     */
    public static final int toMonthDay(Date date) {
        return getMonthValue(date)*100 + getDayOfMonth(date);
    }

    /**
     * @return MMDDHHmm
     */
    public static final int toMonthDayHourMinute(Calendar cal) {
        // For example, 31 December 23:59 packs to 12*1000000 + 31*10000 + 23*100 + 59 = 12312359.
        return getMonthValue(cal)*1000000 + getDayOfMonth(cal)*10000 + getHourOfDay(cal)*100 + getMinuteOfHour(cal);
    }

    /**
     * @return YYMMDD
     */
    public static final int toYearLastTwoMonthDay(Calendar cal) {
        // For example, 5 March 2024 gives 24*10000 + 3*100 + 5 = 240305.
        return getYearLastTwoDigits(cal)*10000 + getMonthValue(cal)*100 + getDayOfMonth(cal);
    }

    /**
     * @return YYYYMM
     */
    public static final int toYearMonthKey(Calendar cal) {
        return getYearValue(cal)*100 + getMonthValue(cal);
    }

    /**
     * @return YYYYMMDD
     */
    public static final int toDateKey(Calendar cal) {
        return getYearValue(cal)*10000 + getMonthValue(cal)*100 + getDayOfMonth(cal);
    }

    /**
     * @return YYYYMMDD
     */
    public static final int toDateKey(Date date) {
        return getYearValue(date)*10000 + toMonthDay(date);
    }

    /**
     * @param digits YYYYMMDD
     * @return Calendar in default timezone
     */
    public static final Calendar parseDate(int digits) {
        return parseDate(digits, null);
    }

    /**
     * @param digits YYYYMMDD
     * @param tz TimeZone for the Calendar
     * @return Calendar in the specified timezone
     */
    public static final Calendar parseDate(int digits, TimeZone tz) {
        // A null zone falls back to the default zone.
        tz = (tz != null) ? tz : TimeZone.getDefault();
        int year = digits/10000;
        int MMDD = digits%10000;
        int month = MMDD/100;
        int dayOfMonth = MMDD%100;
        Calendar cal = Calendar.getInstance(tz);
        // clear leaves the time fields unset, so the result is midnight; the calendar stays
        // lenient, so 20240230 rolls over to 1 March 2024.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.getTimeInMillis(); // forces the calendar fields to be computed
        return cal;
    }

    /**
     * @param digits YYYYMMDD
     */
    public static final Date toDate(int digits) {
        Calendar cal = parseDate(digits);
        return cal.getTime();
    }

    public static final Calendar parseYearMonth(int yyyyMM, TimeZone tz) {
        tz = (tz != null) ? tz : TimeZone.getDefault();
        int year = yyyyMM/100;
        int month = yyyyMM%100;
        Calendar cal = Calendar.getInstance(tz);
        // After clear the day is unset and defaults to the 1st, so 202402 gives 1 February 2024 at
        // midnight.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.getTimeInMillis();
        return cal;
    }

    /**
     * Compares day, month and year as each calendar reports them in its own zone, so the same
     * instant in two zones can compare unequal.
     */
    public static final boolean isSameDay(Calendar cal, Calendar other) {
        return getDayOfMonth(cal) == getDayOfMonth(other) && getMonthValue(cal) == getMonthValue(other) && getYearValue(cal) == getYearValue(other);
    }

    public static final boolean isSameDay(Date date, Calendar other) {
        return getDayOfMonth(date) == getDayOfMonth(other) && getMonthValue(date) == getMonthValue(other) && getYearValue(date) == getYearValue(other);
    }

    public static final boolean isSameDay(Date date, Date other) {
        return getDayOfMonth(date) == getDayOfMonth(other) && getMonthValue(date) == getMonthValue(other) && getYearValue(date) == getYearValue(other);
    }

    public final static int toDateFromDateTime(int yyyyMMddHHmm) {
        return toDateOnly(yyyyMMddHHmm);
    }

    /**
     * Keeps the last four decimal digits, e.g. 12345678 gives 5678.
     */
    public final static int getMonthDay(int yyyyMMddHHmm) {
        return yyyyMMddHHmm % 10000;
    }

    /**
     * Drops the last two decimal digits, e.g. 12345678 gives 123456.
     */
    public final static int toDateOnly(int yyyyMMddHHmm) {
        return yyyyMMddHHmm/100;
    }
}
