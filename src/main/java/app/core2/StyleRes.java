/*
 * Holds the two theme style ids, alternate and default, in a class that cannot be instantiated.
 */
package app.core2;

import com.valletro.dzh.R;

/**
 * Theme style ids.
 */
public final class StyleRes {
    public static final int alternateTheme = R.style.alternateTheme;
    public static final int defaultTheme = R.style.defaultTheme;

    private StyleRes() {
    }
}
