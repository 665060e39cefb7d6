/*
 * Copies the chart screens' colour resource ids from the generated R class into constants. Each
 * one is an id to resolve through the resources, not a colour value itself.
 */
package app.aadc;

import com.valletro.dzh.R;

/**
 * Colour resource ids of the chart screens.
 */
public final class ColorResources {
    public static final int CANDLE_COLOR = R.color.CANDLE_COLOR;
    public static final int chartAxes = R.color.chartAxes;
    public static final int chartLabels = R.color.chartLabels;
    public static final int chart_default = R.color.chart_default;
    public static final int chart_default_alt = R.color.chart_default_alt;
    public static final int iconColorAlternate = R.color.iconColorAlternate;
    public static final int iconColorDefault = R.color.iconColorDefault;

    private ColorResources() {
    }
}
