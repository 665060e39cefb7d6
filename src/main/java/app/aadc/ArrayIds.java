/*
 * Holds the ids of array resources under short names, copied from the generated R class, so chart
 * code can load the arrays through these constants. The ids can change from one build to the next,
 * so they should only be resolved at run time and never stored.
 */
package app.aadc;

import com.valletro.dzh.R;

/**
 * Array resource ids of the chart screens.
 */
public final class ArrayIds {
    public static final int aframe_index_codes = R.array.aframe_index_codes;
    public static final int aframe_index_names = R.array.aframe_index_names;
    public static final int chart_intervals = R.array.chart_intervals;
    public static final int chart_intervals_alt = R.array.chart_intervals_alt;
    public static final int chart_styles = R.array.chart_styles;
    /**
     * These arrays are named in pairs, such as codes and names or keys and values. Nothing here
     * ties the lengths of a pair together, so code that reads a pair side by side depends on the
     * resource files keeping them equal.
     */
    public static final int hintKeys = R.array.hintKeys;
    public static final int hintValues = R.array.hintValues;
    public static final int indicator_params = R.array.indicator_params;
    public static final int indicators = R.array.indicators;
    public static final int labelKeys = R.array.labelKeys;
    public static final int labelNameKeys = R.array.labelNameKeys;
    public static final int labelNameValues = R.array.labelNameValues;
    public static final int labelValues = R.array.labelValues;
    public static final int ma_periods = R.array.ma_periods;
    public static final int ma_types = R.array.ma_types;
    public static final int main_index_codes = R.array.main_index_codes;
    public static final int main_index_names = R.array.main_index_names;
    public static final int other_index_codes = R.array.other_index_codes;
    public static final int other_index_names = R.array.other_index_names;
    public static final int stockListCodes = R.array.stockListCodes;
    public static final int stockListNames = R.array.stockListNames;
    public static final int sub_index_codes = R.array.sub_index_codes;
    public static final int sub_index_names = R.array.sub_index_names;
    public static final int valueNameKeys = R.array.valueNameKeys;
    public static final int valueNameValues = R.array.valueNameValues;

    /**
     * No instances; the class only carries constants.
     */
    private ArrayIds() {
    }
}
