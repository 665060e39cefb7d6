/*
 * Maps colour resource names to their R.color ids in one holder class that has no state.
 */
package app.core2;

import com.valletro.dzh.R;

/**
 * Colour resource ids of the video screens, with one entry per theme where the look changes.
 */
public final class ColorRes {
    public static final int banner_background = R.color.banner_background;
    public static final int highlight = R.color.highlight;
    public static final int itemAlternate = R.color.itemAlternate;
    public static final int itemDisabled = R.color.itemDisabled;
    public static final int itemNormal = R.color.itemNormal;
    /**
     * Title bar background and title text each have four variants, Theme0 to Theme3, so code
     * choosing a colour by theme picks the field with the matching number.
     */
    public static final int titleBarBackgroundTheme0 = R.color.titleBarBackgroundTheme0;
    public static final int titleBarBackgroundTheme1 = R.color.titleBarBackgroundTheme1;
    public static final int titleBarBackgroundTheme2 = R.color.titleBarBackgroundTheme2;
    public static final int titleBarBackgroundTheme3 = R.color.titleBarBackgroundTheme3;
    public static final int titleTextTheme0 = R.color.titleTextTheme0;
    public static final int titleTextTheme1 = R.color.titleTextTheme1;
    public static final int titleTextTheme2 = R.color.titleTextTheme2;
    public static final int titleTextTheme3 = R.color.titleTextTheme3;

    /**
     * Private, so the class is never instantiated.
     */
    private ColorRes() {
    }
}
