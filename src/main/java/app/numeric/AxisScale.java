package app.numeric;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

/**
 * Utility class for chart axis calculations.
 */
public class AxisScale {
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private final static NumberFormat integerFormat = new DecimalFormat("####0");
    private final static NumberFormat oneDecimalFormat = new DecimalFormat("###0.0");
    private final static NumberFormat twoDecimalFormat = new DecimalFormat("##0.00");
    private final static NumberFormat threeDecimalFormat = new DecimalFormat("#0.000");

    /**
     * Computes a nice number range that lies within the provided range.
     *
     * @param start  The minimum value of the range.
     * @param end    The maximum value of the range.
     * @param ticks  The desired number of ticks running between the minimum
     *               and maximum of the range.
     * @return A double array containing the start, end, and interval in that
     * order.
     */
    private static double[] computeNiceRange(double start, double end, int ticks) {
        // A near-empty range returns start twice with interval 0, which also keeps niceNumber away
        // from log10(0).
        if (Math.abs(start - end) < 1.0E-7f) {
            return new double[]
                    {start, start, 0};
        }

        boolean negative = false;

        //If the range is "negative" (going from a large value to smaller
        // value), then swap start and end and set negative to true.
        if (start > end) {
            double t = start;
            start = end;
            end = t;
            negative = true;
        }

        // Absolute difference between start and end.
        double spread = Math.abs(start - end);

        //Pick a nice interval for the desired number of ticks.
        double interval = niceNumber(spread / (ticks));

        //Round using the given interval as the spacing between tick marks.
        double niceStart = Math.ceil(start / interval) * interval;
        // Start rounds up and end rounds down, so the nice range never extends past the input.
        // Example: 3 to 97 with 5 ticks gives spread 94, interval niceNumber(18.8)=20, range 20 to
        // 80.
        double niceEnd = Math.floor(end / interval) * interval;
        // Descending input gets swapped ends and a negated interval, so ticks run in the caller's
        // direction.
        if (negative) {
            return new double[]
                    {niceEnd, niceStart, -interval};
        } else {
            return new double[]
                    {niceStart, niceEnd, interval};
        }
    }

    /**
     * Orders the provided range and uses a fixed interval of 30.
     *
     * @param start  The minimum value of the range.
     * @param end    The maximum value of the range.
     * @param ticks  Not used.
     * @return A double array containing the start, end, and interval in that
     * order.
     */
    private static double[] computeLinearRange(double start, double end, int ticks) {
        if (Math.abs(start - end) < 1.0E-7f) {
            return new double[]
                    {start, start, 0};
        }
        // The interval is always 30, and its sign follows the direction of the range.
        if (start > end) {
            return new double[]
                    {start, end, -30};
        } else {
            return new double[]
                    {start, end, 30};
        }
    }

    public static String formatCompact(double value) {
        // NaN and Integer.MIN_VALUE both count as no value and give an empty string.
        if (Double.isNaN(value) || value == Integer.MIN_VALUE) {
            return "";
        }

        double absValue = Math.abs(value);
        if (absValue < 1000) {
            return twoDecimalFormat.format(value);
        }
        // Each band divides by its unit and keeps two decimals. For example, 1234567 becomes
        // "1.23M".
        if (absValue < 1_000_000) {
            return twoDecimalFormat.format(value / 1000) + "K";
        }
        if (absValue < 1_000_000_000) {
            return twoDecimalFormat.format(value / 1_000_000) + "M";
        }
        return twoDecimalFormat.format(value / 1_000_000_000) + "B";
    }

    public static double[] toDoubleArray(List<Double> list) {
        double[] result = new double[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Unboxing a null element throws NullPointerException.
            result[i] = list.get(i);
        }
        return result;
    }

    public static void fillLinearSpace(double start, double end, int numberOfTicks, List<Double> tickList) {
        // All fill methods share this format, so each call sets five fraction digits again before
        // using it.
        numberFormat.setMaximumFractionDigits(5);
        if (tickList != null) {
            // With equal endpoints the list is left as it was, not even cleared.
            if (start == end) {
                return;
            }
            tickList.clear();
            double range = end - start;
            // The ticks include both ends, so there are numberOfTicks - 1 gaps. For example, 0 to
            // 10 with 3 ticks gives 0, 5, 10.
            double step = range / (numberOfTicks - 1);

            for (int i = 0; i < numberOfTicks; i++) {
                double x = (step * i) + start;
                //Round to at most five fraction digits by formatting and parsing.
                try {
                    // If parsing fails, the unrounded value is kept.
                    x = numberFormat.parse(numberFormat.format(x)).doubleValue();
                } catch (ParseException ex) {
                }
                tickList.add(x);

            }
        }
    }

    public static void fillNiceTicks(double min, double max, int ticks, List<Double> tickList) {
        numberFormat.setMaximumFractionDigits(5);
        if (tickList != null) {
            tickList.clear();
            // Compute ticks using the nice range algorithm.
            double[] niceRange = computeNiceRange(min, max, ticks);

            // Truncates the computed ticks to avoid double rounding error.
            int numTicks = (int) ((niceRange[1] - niceRange[0]) / niceRange[2]) + 1;
            // Fill the tickList with the truncated number of ticks.
            for (int i = 0; i < numTicks; i++) {
                // For a near-empty range the interval is 0, the count is cast from NaN to 0, and a
                // single tick at start results.
                double x = niceRange[0] + niceRange[2] * i;
                //Round to at most five fraction digits by formatting and parsing.
                try {
                    x = numberFormat.parse(numberFormat.format(x)).doubleValue();
                } catch (ParseException ex) {
                }
                tickList.add(x);
            }
        }
    }

    public static void fillLinearTicks(double start, double end, int numberOfTicks, List<Double> tickList) {
        numberFormat.setMaximumFractionDigits(5);
        if (tickList != null) {
            tickList.clear();

            // Compute the range with a fixed interval.
            double[] niceRange = computeLinearRange(start, end, numberOfTicks);

            // Truncates the computed ticks to avoid double rounding error.
            int numTicks = (int) ((niceRange[1] - niceRange[0]) / niceRange[2]) + 1;
            // Fill the tickList with the truncated number of ticks.
            for (int i = 0; i < numTicks; i++) {
                // Example: 0 to 100 gives (int)(100/30)+1 = 4 ticks: 0, 30, 60, 90.
                double x = niceRange[0] + niceRange[2] * i;
                //Round to at most five fraction digits by formatting and parsing.
                try {
                    x = numberFormat.parse(numberFormat.format(x)).doubleValue();
                } catch (ParseException ex) {
                }
                tickList.add(x);
            }
        }
    }

    /**
     * Calculates a nice number such as .02, .05, 1, 20, etc.
     *
     * @param range Range in which to find a nice number.
     */
    private static double niceNumber(double range) {
        // The range is scaled to a fraction in [1,10) and snapped up to 1, 2, 5 or 10 times its
        // power of ten. For example, 0.034 gives 0.05. The range must be positive.
        int exponent = (int) Math.floor(Math.log10(range));
        double fraction = range * Math.pow(10, -exponent);
        if (fraction > 5) {
            fraction = 10;
        } else if (fraction > 2) {
            fraction = 5;
        } else if (fraction > 1) {
            fraction = 2;
        }
        return fraction * Math.pow(10, exponent);
    }

    public static float[] toFloatArray(List<Float> list) {
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static void fillStepSpace(double min,
                                     double max,
                                     int count,
                                     double step,
                                     double intercept,
                                     List<Double> tickList) {
        numberFormat.setMaximumFractionDigits(5);
        if (tickList != null) {
            tickList.clear();

            // The count is the truncated quotient, and ticks start at intercept rather than min.
            // For example, min 0, max 10, step 3, intercept 1 gives 1, 4, 7.
            int numTicks = (int) ((max - min) / step);

            for (int i = 0; i < numTicks; i++) {
                double x = step * i + intercept;
                try {
                    x = numberFormat.parse(numberFormat.format(x)).doubleValue();
                } catch (ParseException ex) {
                }
                tickList.add(x);
            }
        }
    }

}
