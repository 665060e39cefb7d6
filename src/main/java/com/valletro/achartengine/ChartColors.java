package com.valletro.achartengine;

import com.valletro.dzh.R;

/**
 * Colour resource ids of the chart series. Line i of an indicator takes entry i of its palette;
 * the theme-indexed arrays hold the default, dark, female and male variant, in that order.
 */
public final class ChartColors {
    public static final int[] lineColors = { R.color.chart_series_1, R.color.chart_series_2,
            R.color.chart_series_3, R.color.chart_series_4, R.color.chart_series_5,
            R.color.chart_series_6, R.color.chart_series_7, R.color.chart_series_8 };

    public static final int[] maColors = lineColors;

    public static final int[] indicatorColors = lineColors;

    public static final int[] subChartColors = lineColors;

    /** DIF, DEA and histogram. */
    public static final int[] macdColors = { R.color.chart_macd_dif, R.color.chart_macd_dea,
            R.color.chart_macd_histogram };

    /** Upper band, middle line, lower band. */
    public static final int[] bollingerColors = { R.color.chart_band, R.color.chart_band_middle,
            R.color.chart_band };

    public static final int[] bbColors = bollingerColors;

    public static final int[] sarColors = { R.color.chart_sar, R.color.chart_sar_dark,
            R.color.chart_sar_female, R.color.chart_sar_male };

    public static final int[] volumeColors = { R.color.chart_volume, R.color.chart_volume_dark,
            R.color.chart_volume_female, R.color.chart_volume_male };

    private ChartColors() {
    }

    /** Volume bars of the given theme, then the line drawn over them. */
    public static int[] volumePlusColors(int theme) {
        return new int[] { volumeColors[theme], R.color.chart_volume_sma };
    }

    public static int[] getVolumePlusColors(int theme) {
        return volumePlusColors(theme);
    }

    /** Bars of a volume-style sub chart for the given theme index, then its line. */
    public static int[] barColors(int index) {
        return volumePlusColors(index);
    }
}
