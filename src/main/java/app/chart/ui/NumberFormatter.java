/*
 * Turns doubles into display strings with US separators; every formatting method ends in
 * formatDecimal, which rounds, may swap a value in a range for a fixed string, and then formats.
 * formatWithPrecision sits in front of it and turns a precision code into fraction-digit limits,
 * using getDecimalDigits when the code is negative. formatNumber, formatPrice and formatWithUnit
 * are presets over it, and formatWithUnit also scales large values and appends a unit suffix from
 * resources.
 */
package app.chart.ui;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Locale;

import app.aadc.ChartStrings;

public class NumberFormatter {

    /**
     * Format a number by grouping digits with minimum integer and fraction digits.
     */
    public static String formatNumber(double number, int minIntDigits, boolean grouping, int minFractionDigits) {
        // Precision is set to minFractionDigits, so a non-negative value fixes the fraction digits
        // exactly: formatPrice(1234.5, 2) gives "1,234.50".
        return formatWithPrecision(number, false, minIntDigits, grouping, minFractionDigits, false, 0, 0, "");
    }

    /**
     * A price with the given number of decimal places, digits grouped.
     */
    public static String formatPrice(double price, int precision) {
        return formatNumber(price, 1, true, precision);
    }

    /**
     * Format a number with unit
     */
    public static String formatWithUnit(double number, boolean isSign, int minIntDigits, Context context) {
        // Only a locale equal to Locale.ENGLISH (language en, no country) takes the thousand,
        // million and billion scale; any other locale, en_US included, takes the scale further
        // down.
        if (context.getResources().getConfiguration().locale.equals(Locale.ENGLISH)) {
            if ((number / 1E9) >= 1) {
                // The caller's minIntDigits goes in as the precision, so it sets the fraction
                // digits: 2,500,000 with 2 gives "2.50" plus the million suffix. Negative numbers
                // pass no threshold and are printed unscaled.
                return formatWithPrecision(number / 1E9, isSign, 1, true, minIntDigits, false, 0, 0, "") + context.getString(ChartStrings.enBillion);
            }
            if ((number / 1E6) >= 1) {
                return formatWithPrecision(number / 1E6, isSign, 1, true, minIntDigits, false, 0, 0, "") + context.getString(ChartStrings.enMillion);
            }
            if ((number / 1E3) >= 1) {
                return formatWithPrecision(number / 1E3, isSign, 1, true, minIntDigits, false, 0, 0, "") + context.getString(ChartStrings.enThousand);
            }
            return formatWithPrecision(number, isSign, 1, true, minIntDigits, false, 0, 0, "");
        }
        // The first threshold that matches wins, checked at 1E8, 1E7, 1E6, 1E4 and 1E3: 12,000,000
        // fails 1E8 (0.12) and gives 1.2 with the ten-million suffix, and 35,000 gives 3.5 with
        // the ten-thousand suffix.
        if ((number / 1E8) >= 1) {
            return formatWithPrecision(number / 1E8, isSign, 1, true, minIntDigits, false, 0, 0, "") + context.getString(ChartStrings.zhHundredMillion);
        }
        if ((number / 10000000) >= 1) {
            return formatWithPrecision(number / 1E7, isSign, 1, true, minIntDigits, false, 0, 0, "") + context.getString(ChartStrings.zhTenMillion);
        }
        if ((number / 1E6) >= 1) {
            return formatWithPrecision(number / 1E6, isSign, 1, true, minIntDigits, false, 0, 0, "") + context.getString(ChartStrings.zhMillion);
        }
        if ((number / 10000) >= 1) {
            return formatWithPrecision(number / 10000, isSign, 1, true, minIntDigits, false, 0, 0, "") + context.getString(ChartStrings.zhTenThousand);
        }
        if ((number / 1E3) >= 1) {
            return formatWithPrecision(number / 1E3, isSign, 1, true, minIntDigits, false, 0, 0, "") + context.getString(ChartStrings.zhThousand);
        }
        return formatWithPrecision(number, isSign, 1, true, minIntDigits, false, 0, 0, "");
    }

    /**
     * Format a decimal number with minimum and maximum fraction digits.
     */
    public static String formatDecimal(double number, boolean isSign, int minIntDigits, boolean grouping,
                                       int minFractionDigits, int maxFractionDigits, boolean negativeInfinite, double high, double low, String infinite) {
        NumberFormat decimalFormat = NumberFormat.getInstance(Locale.US);
        decimalFormat.setGroupingUsed(grouping);
        decimalFormat.setMinimumIntegerDigits(minIntDigits);
        decimalFormat.setMinimumFractionDigits(minFractionDigits);
        decimalFormat.setMaximumFractionDigits(maxFractionDigits);

        double temp = Math.pow(10, maxFractionDigits);
        // Rounds to maxFractionDigits by scaling, e.g. 2.3456 with 2 digits gives 234.56, which
        // rounds to 235, then 2.35.
        number = Math.round(number * temp) / temp;

        // When this is set, a rounded value inside the closed range between high and low, given in
        // either order, is replaced by the infinite string.
        if (negativeInfinite) {
            double max = Math.max(high, low);
            double min = Math.min(high, low);
            if (number >= min && number <= max) {
                return infinite;
            }
        }
        // The plus sign appears only when isSign is true and the value is above zero; the
        // formatter supplies the minus for negatives, and zero gets no sign.
        return (((isSign || number < 0) && number > 0) ? "+" : "") + decimalFormat.format(number);
    }

    public static String formatWithPrecision(double number, boolean isSign, int minIntDigits, boolean grouping,
                                             int precision, boolean negativeInfinite, double high, double low, String infinite) {
        int decimalDigit = precision < 0 ? getDecimalDigits(number) : precision;
        // A precision of 0 or more fixes both limits. With -1, getDecimalDigits sets both; with -2
        // it sets only the maximum, so trailing zeros drop: 12.5 gives "12.500" under -1 and
        // "12.5" under -2.
        int minFraction = precision == -2 ? 0 : (precision == -1 ? decimalDigit : precision);
        return formatDecimal(number, isSign, minIntDigits, grouping, minFraction, decimalDigit, negativeInfinite, high, low, infinite);
    }

    /**
     * Get the number of decimal digits for given number.
     */
    public static int getDecimalDigits(double number) {
        if (number >= 1e3 || number <= -1e3) return 0; //>=1k or <=-1k
        if (number >= 1e2 || number <= -1e2) return 2; // >=100 or <=-100
        if ((number < 1e-3 && number > 0) || (number > -1e-3 && number < 0)) { //0 < |number| < 1e-3
            // For example, 0.00042 has a log10 of about -3.38, which gives 4 digits. Zero, NaN,
            // and values from 0.001 up to just under 100 in size fall through to 3.
            return (int) Math.ceil(Math.abs(Math.log10(Math.abs(number))));
        }
        return 3;
    }
}
