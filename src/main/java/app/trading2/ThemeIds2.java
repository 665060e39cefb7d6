/*
 * Holds R.style ids to be applied as themes for the trading panels; the type-numbered styles are
 * separate resources from defaultTheme.
 */
package app.trading2;

import com.valletro.dzh.R;

/**
 * Theme style ids of the trading panels.
 */
public final class ThemeIds2 {
    public static final int defaultTheme = R.style.defaultTheme;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int typeOneTheme = R.style.typeOneTheme;
    public static final int typeThreeTheme = R.style.typeThreeTheme;
    public static final int typeTwoTheme = R.style.typeTwoTheme;

    private ThemeIds2() {
    }
}
