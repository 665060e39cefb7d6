package app.aadc;

import com.valletro.dzh.R;

/**
 * Theme style ids of the chart screens.
 */
public final class StyleIds {
    public static final int alternateTheme = R.style.alternateTheme;
    public static final int defaultTheme = R.style.defaultTheme;

    private StyleIds() {
    }
}
