/*
 * Re-exports drawable resource ids from the app's generated R class as int constants, so chart
 * screen code can name every icon and background id through this one class; each field holds the
 * matching R.drawable value unchanged.
 */
package app.aadc;

import com.valletro.dzh.R;

/**
 * Icon and background drawable ids of the chart screens.
 */
public final class IconResources {
    public static final int ACTION_ICON = R.drawable.action_icon;
    public static final int MARKER_ICON = R.drawable.marker_icon;
    public static final int candlestick = R.drawable.candlestick;
    public static final int candlestick_secondary = R.drawable.candlestick_secondary;
    public static final int chartBackground = R.drawable.chart_background;
    public static final int filled_line = R.drawable.filled_line;
    public static final int filled_line_secondary = R.drawable.filled_line_secondary;
    public static final int hlc = R.drawable.hlc;
    public static final int hlc_secondary = R.drawable.hlc_secondary;
    public static final int iconSymbol = R.drawable.icon_symbol;
    public static final int last_line = R.drawable.last_line;
    public static final int last_line_secondary = R.drawable.last_line_secondary;
    public static final int main_bar = R.drawable.main_bar;
    public static final int main_bar_secondary = R.drawable.main_bar_secondary;
    public static final int ohlc = R.drawable.ohlc;
    public static final int ohlc_secondary = R.drawable.ohlc_secondary;

    /**
     * Private and empty, so the class cannot be instantiated and serves only as a holder of the
     * static constants above.
     */
    private IconResources() {
    }
}
