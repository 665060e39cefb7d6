/*
 * Despite its name it holds R.drawable ids, not colours; pass them where a drawable resource id is
 * expected.
 */
package app.trading2;

import com.valletro.dzh.R;

/**
 * Drawable resource ids of the trading screens (arrows, dividers, status icons).
 */
public final class ColorIds2 {
    public static final int arrowDown = R.drawable.arrow_down;
    public static final int arrowDownIcon = R.drawable.arrow_down_icon;
    public static final int arrowUp = R.drawable.arrow_up;
    public static final int arrowUpIcon = R.drawable.arrow_up_icon;
    public static final int divider = R.drawable.divider;
    public static final int mfaFailIcon = R.drawable.mfa_fail_icon;
    public static final int mfaSuccessIcon = R.drawable.mfa_success_icon;

    /**
     * No instances; the fields are reached statically.
     */
    private ColorIds2() {
    }
}
