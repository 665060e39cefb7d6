package com.valletro.achartengine;

import android.graphics.Color;

import com.valletro.dzh.R;

import app.chart.combined.CombinedChart;

/**
 * Colours of the combined charts per theme (default, dark, female, male, by theme index) and the number of
 * slots a chart shows at first for each period.
 */
public final class ChartTheme {

    /** Overlay lines: line i of an overlay takes entry i. */
    public static final int[] lineColorIds = ChartColors.lineColors;

    /** Upper band, middle line, lower band. */
    public static final int[] bollingerColorIds = ChartColors.bollingerColors;

    /** The close line of the price chart, by colour index. */
    public static final int[] closeLineColorIds = ChartColors.lineColors;

    public static final int[] scatterColorIds = ChartColors.lineColors;

    /** Background colour per theme: theme 2 is the light one (as ChartStyleTable.chartStyleDefaults). */
    public static final int[] backgroundColorIds = { R.color.chart_default, R.color.chart_default,
            R.color.chart_default_alt, R.color.chart_default };

    /** Volume bars per theme, as colour values. */
    public static final int[] barColors = { Color.rgb(0x6d, 0x8f, 0xc4), Color.rgb(0x8a, 0xa4, 0xd6),
            Color.rgb(0xd9, 0x7a, 0xa6), Color.rgb(0x4f, 0x86, 0xc6) };

    /** Price bars (candles) by colour index, as colour values. */
    public static final int[] mainBarColors = { Color.rgb(0x2e, 0x9e, 0x4f), Color.rgb(0xd6, 0x3a, 0x3a),
            Color.rgb(0x80, 0x80, 0x80) };

    private static final int[] PRIMARY = { Color.WHITE, Color.WHITE, Color.BLACK, Color.WHITE };
    private static final int[] SECONDARY = { Color.rgb(0x50, 0x50, 0x50), Color.rgb(0x50, 0x50, 0x50),
            Color.rgb(0xc8, 0xc8, 0xc8), Color.rgb(0x50, 0x50, 0x50) };

    private ChartTheme() {
    }

    private static int index(int theme) {
        return Math.max(0, Math.min(theme, PRIMARY.length - 1));
    }

    /** Text colour of the theme. */
    public static int getPrimaryColor(int theme) {
        return PRIMARY[index(theme)];
    }

    /** Grid, axis and guide-line colour of the theme. */
    public static int getSecondaryColor(int theme) {
        return SECONDARY[index(theme)];
    }

    /** Axis and border colour ids of the theme. */
    public static int[] getFrameColorIds(int theme) {
        return theme == 2 ? new int[] { R.color.chart_default_alt, R.color.chart_default_alt }
                : new int[] { R.color.chart_default, R.color.chart_default };
    }

    /** Top colour of the fill below line colourIndex. */
    public static int getGradientStartColorId(int colorIndex) {
        return ChartColors.lineColors[Math.abs(colorIndex) % ChartColors.lineColors.length];
    }

    /** Bottom colour of the fill below line colourIndex. */
    public static int getGradientEndColorId(int colorIndex) {
        return R.color.chart_default;
    }

    /** How many slots the x axis shows at first for the period. */
    public static double getDefaultRange(CombinedChart.Period period) {
        if (period == null) {
            return 60;
        }
        switch (period) {
            case INTRA_DAY:
            case _5DAYS:
                return 120;
            case _1MIN:
            case _2MIN:
            case _3MIN:
            case _5MIN:
            case _10MIN:
            case _15MIN:
            case _30MIN:
            case _1HR:
                return 90;
            case _1WEEK:
            case _1MONTH:
                return 52;
            default:
                return 60;
        }
    }
}
