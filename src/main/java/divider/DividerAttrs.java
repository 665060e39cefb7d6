package divider;

import com.valletro.dzh.R;

/**
 * Theme attribute that sets the divider size.
 */
public final class DividerAttrs {
    public static final int dividerSize = R.attr.dividerSize;

    private DividerAttrs() {
    }
}
