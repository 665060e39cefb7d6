package aadc;

import com.valletro.dzh.R;

/**
 * String resource ids of the chart activity.
 */
public final class StringIds {
    public static final int noData = R.string.noData;
    public static final int shareTitle = R.string.shareTitle;

    private StringIds() {
    }
}
