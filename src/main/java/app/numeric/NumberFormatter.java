package app.numeric;

import android.content.Context;
import android.util.TypedValue;

import java.text.NumberFormat;
import java.util.Locale;

/** Number formatter
 *
 */
public class NumberFormatter {

    /** format a number according to the default rules
     *
     * @param value the value.
     *
     * @param minimumIntegerDigits the number of integer digits.
     *
     * @param useGroupingSeparator whether to group the digits'.
     *
     * @param maximumFractionDigits the maximum number of fraction digits.
     *
     * @return the string.
     *
     */
    public static String formatDefault (final double value,
                                        final int minimumIntegerDigits,
                                        final boolean useGroupingSeparator,
                                        final int maximumFractionDigits) {
        // hasMinimum is false here, so the range bounds and minimumString are never used.
        return formatWithPrecision(
                value,       // this is the value
                false,       // this is to show the '+' sign
                minimumIntegerDigits,       // this is the minimum integer digit
                useGroupingSeparator,      // this is use grouping separator
                maximumFractionDigits,      // this is maximum fraction digit
                false,      // no range check
                0.0,
                0.0,
                ""
        );
    }

    /** format with precision.
     *
     * @param value the value.
     *
     * @param showSign show sign or not.
     *
     * @param minimumIntegerDigits the minimum number of integer digits of the value.
     *
     * @param useGroupingSeparator construct output with the groups separator.
     *
     * @param maximumFractionDigits the number of digits after the decimal separator.
     *                              If the value provided is a negative one,
     *                              use the default amount instead.
     *
     * @param hasMininum if hasMinimum number - set it to true.
     *
     * @param minimum the minimum number of the range.
     *
     * @param maximum the maximum number of the range.
     *
     * @param minimumString returned when the rounded value lies within the range.
     *
     * @return the string.
     *
     */
    public static String formatWithPrecision (final double value,
                                              final boolean showSign,
                                              final int minimumIntegerDigits,
                                              final boolean useGroupingSeparator,
                                              final int maximumFractionDigits,
                                              final boolean hasMininum,
                                              final double minimum,
                                              final double maximum,
                                              final String minimumString) {
        // These are sentinel values for maximumFractionDigits. Any negative value takes its digits
        // from decimalPlacesFor(value). -1 also sets the minimum equal, so 12.5 prints "12.500",
        // while -2 sets the minimum to 0, giving "12.5".
        final int DEFVALUE = -1, ZEROVALUE = -2;
        // decimalPlacesFor receives the magnitude, so negative values match equal positives.
        final int maxFractionDigits = maximumFractionDigits < 0 ?
                decimalPlacesFor(Math.abs(value)) :
                maximumFractionDigits;
        final int minFractionDigits = maximumFractionDigits == ZEROVALUE ? 0 :
                maximumFractionDigits == DEFVALUE ?
                        maxFractionDigits :
                        maximumFractionDigits;
        return formatWithOptions(value,
                showSign,
                minimumIntegerDigits,
                useGroupingSeparator,
                minFractionDigits,
                maxFractionDigits,
                hasMininum,
                minimum,
                maximum,
                minimumString);
    }

    /** format with precision.
     *
     * @param value the value.
     *
     * @param showSign show sign or not.
     *
     * @param minimumIntegerDigits the minimum number of integer digits of the value.
     *
     * @param useGroupingSeparator construct output with the groups separator.
     *
     * @param minimumFractionDigits the minimum number of the digits after the decimal separator.
     *
     * @param maximumFractionDigits the maximum number of the digits after the decimal separator.
     *
     * @param hasMininum if hasMinimum number - set it to true.
     *
     * @param minimum the minimum number of the range.
     *
     * @param maximum the maximum number of the range.
     *
     * @param minimumString returned when the rounded value lies within the range.
     *
     * @return the string.
     */
    public static String formatWithOptions(final double value,
                                           final boolean showSign,
                                           final int minimumIntegerDigits,
                                           final boolean useGroupingSeparator,
                                           final int minimumFractionDigits,
                                           final int maximumFractionDigits,
                                           final boolean hasMininum,
                                           final double minimum,
                                           final double maximum,
                                           final String minimumString) {
        // Locale.US fixes '.' as the decimal mark and ',' for grouping, whatever the device
        // locale.
        final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setGroupingUsed(useGroupingSeparator);
        formatter.setMinimumIntegerDigits(minimumIntegerDigits);
        formatter.setMinimumFractionDigits(minimumFractionDigits);
        formatter.setMaximumFractionDigits(maximumFractionDigits);

        // this rounds it to maximum number of fraction digits,
        // starting from the value at full double precision
        double newValue = value;
        // The value is rounded half up at maximumFractionDigits. For example, 2.375 with 2
        // digits becomes 237.5, rounds to 238, and gives 2.38. Math.round sends ties toward
        // positive infinity.
        newValue *= Math.pow(10f, maximumFractionDigits);
        newValue = Math.round(newValue);
        newValue /= Math.pow(10f, maximumFractionDigits);

        // The test uses the rounded value and accepts bounds in either order. For example, with a
        // range of -0.001 to 0.001 and 3 digits, 0.0004 rounds to 0.0 and returns minimumString.
        if (hasMininum &&
                newValue >= Math.min(minimum, maximum) &&
                newValue <= Math.max(minimum, maximum)) {
            return minimumString;
        } else {
            // The plus sign appears only for strictly positive rounded values. Negatives keep the
            // formatter's own minus.
            final String output = (showSign && newValue > 0.0) ? "+" : "";
            return output + formatter.format(newValue);
        }
    }

    /** Determine how many places numbers are rounded to by default
     *  when formatting a number of the given magnitude. Numbers which represent
     *  larger values are rounded to fewer places than smaller numbers.
     *
     * @param absval the value to examine.
     *
     * @return the number of places after the decimal point to round to.
     */
    public static int decimalPlacesFor (final double absval) {
        // Larger magnitudes get fewer places: 12345 gives 0, 1234 gives 1, 123 gives 2, and 99.9
        // gives 3.
        if (absval >= 10000.0) {
            return 0;
        }
        if (absval >= 1000.0) {
            return 1;
        }
        if (absval >= 100.0) {
            return 2;
        }
        return 3;
    }


    /** converts a value in density-independent pixels to pixels.
     *
     * @param context : the context.
     *
     * @param value : the value.
     *
     * @return the value in pixels, or the original value if the context is null.
     *
     */
    public static float dipToPx (final Context context, final float value) {
        // With a null context the value comes back unscaled. Otherwise it is scaled by the display
        // density.
        return (context == null) ? value : TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        value,
                        context.getResources().getDisplayMetrics());
    }

    /** converts a value in DIP to PX.
     *
     * @param context : the context.
     *
     * @param value : the value.
     *
     * @return the value in pixels, or the original value, if the context is null.
     *
     */
    public static float toPixels (final Context context, final float value) {
        // This gives the same result as dipToPx. The null check repeats the one there.
        return (context == null) ? value : dipToPx(context, value);
    }
}
