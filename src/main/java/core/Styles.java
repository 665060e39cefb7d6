package core;

import com.valletro.dzh.R;

/**
 * Theme style ids of the video activities.
 */
public final class Styles {
    public static final int themeDark = R.style.themeDark;
    public static final int themeLight = R.style.themeLight;

    private Styles() {
    }
}
