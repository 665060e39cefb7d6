/*
 * Collects drawable resource ids under fields named after their resources, in a stateless class
 * that cannot be instantiated. Themed drawables come as sets whose field names end in Theme0 to
 * Theme3, and callers choose among them by theme.
 */
package app.core2;

import com.valletro.dzh.R;

/**
 * Drawable resource ids of the video screens, with one entry per theme where the look changes.
 */
public final class DrawableRes {
    public static final int author_placeholder = R.drawable.author_placeholder;
    /**
     * The back icon set has entries for themes 0, 2 and 3 only and no field for theme 1, unlike
     * the four-entry sets below it.
     */
    public static final int backIconTheme0 = R.drawable.back_icon_theme0;
    public static final int backIconTheme2 = R.drawable.back_icon_theme2;
    public static final int backIconTheme3 = R.drawable.back_icon_theme3;
    public static final int backToTopTheme0 = R.drawable.back_to_top_theme0;
    public static final int backToTopTheme1 = R.drawable.back_to_top_theme1;
    public static final int backToTopTheme2 = R.drawable.back_to_top_theme2;
    public static final int backToTopTheme3 = R.drawable.back_to_top_theme3;
    /**
     * The two banner icons are not themed; they come as a primary and a secondary variant.
     */
    public static final int bannerIconPrimary = R.drawable.banner_icon_primary;
    public static final int bannerIconSecondary = R.drawable.banner_icon_secondary;
    public static final int dropdownIconTheme0 = R.drawable.dropdown_icon_theme0;
    public static final int dropdownIconTheme1 = R.drawable.dropdown_icon_theme1;
    public static final int dropdownIconTheme2 = R.drawable.dropdown_icon_theme2;
    public static final int dropdownIconTheme3 = R.drawable.dropdown_icon_theme3;
    public static final int iconContainerBackgroundTheme0 = R.drawable.icon_container_background_theme0;
    public static final int iconContainerBackgroundTheme1 = R.drawable.icon_container_background_theme1;
    public static final int iconContainerBackgroundTheme2 = R.drawable.icon_container_background_theme2;
    public static final int iconContainerBackgroundTheme3 = R.drawable.icon_container_background_theme3;
    public static final int placeholder = R.drawable.placeholder;
    public static final int topButtonTheme0 = R.drawable.top_button_theme0;
    public static final int topButtonTheme1 = R.drawable.top_button_theme1;
    public static final int topButtonTheme2 = R.drawable.top_button_theme2;
    public static final int topButtonTheme3 = R.drawable.top_button_theme3;

    private DrawableRes() {
    }
}
