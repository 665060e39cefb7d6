/*
 * Re-exports layout resource ids from the app's generated R class as int constants, so chart
 * screen code can name every layout it inflates through this one class; each field holds the
 * matching R.layout value unchanged, and the fields mix camelCase and underscore names, which
 * callers must use as written.
 */
package app.aadc;

import com.valletro.dzh.R;

/**
 * Layout resource ids of the chart screens.
 */
public final class LayoutIds {
    public static final int activityLayout = R.layout.activity_layout;
    public static final int dividerLayout = R.layout.divider_layout;
    public static final int fragmentLayout = R.layout.fragment_layout;
    public static final int gridItem = R.layout.grid_item;
    public static final int groupLayout = R.layout.group_layout;
    public static final int headerLayout = R.layout.header_layout;
    public static final int indicatorListLayout = R.layout.indicator_list_layout;
    public static final int indicator_item = R.layout.indicator_item;
    public static final int indicator_item_multiline = R.layout.indicator_item_multiline;
    public static final int indicator_popup = R.layout.indicator_popup;
    public static final int item_list_popup = R.layout.item_list_popup;
    public static final int mainLayout = R.layout.main_layout;
    public static final int paramGroupLayout = R.layout.param_group_layout;
    public static final int paramRowLayout = R.layout.param_row_layout;
    public static final int removableItemLayout = R.layout.removable_item_layout;
    public static final int rowLayout = R.layout.row_layout;
    public static final int textItem = R.layout.text_item;
    public static final int titleLayout = R.layout.title_layout;

    /**
     * Private and empty, so the class cannot be instantiated; it serves only as a holder of the
     * static constants above.
     */
    private LayoutIds() {
    }
}
