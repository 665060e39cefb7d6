package u8;

import com.valletro.dzh.R;

/**
 * View ids of the speech bubble layouts.
 */
public final class IdRes {
    public static final int layout_items = R.id.layout_items;

    private IdRes() {
    }
}
