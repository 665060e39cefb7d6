package u8;

import com.valletro.dzh.R;

/**
 * Layouts of the speech bubble view, one for each item count.
 */
public final class LayoutRes {
    public static final int bubble_view_4 = R.layout.bubble_view_4;
    public static final int bubble_view_5 = R.layout.bubble_view_5;
    public static final int bubble_view_6 = R.layout.bubble_view_6;
    public static final int bubble_view_7 = R.layout.bubble_view_7;
    public static final int bubble_view_8 = R.layout.bubble_view_8;
    public static final int bubble_view_9 = R.layout.bubble_view_9;

    private LayoutRes() {
    }
}
