/*
 * Exposes the chart screens' dimension resource ids as constants. The int here is only an id, so
 * code must resolve it through the resources, for example with getDimensionPixelSize, to get a
 * size in pixels.
 */
package app.aadc;

import com.valletro.dzh.R;

/**
 * Dimension resource ids of the chart screens.
 */
public final class DimenIds {
    /**
     * LINE_WIDTH and lineWidth are two separate resources, even though their names are close.
     */
    public static final int LINE_WIDTH = R.dimen.LINE_WIDTH;
    public static final int PADDING = R.dimen.PADDING;
    public static final int actionBarHeight = R.dimen.actionBarHeight;
    public static final int chartLabelTextSize = R.dimen.chartLabelTextSize;
    public static final int chartLineWidth = R.dimen.chartLineWidth;
    public static final int columnMargin = R.dimen.columnMargin;
    public static final int columnWidth = R.dimen.columnWidth;
    public static final int labelLeftMargin = R.dimen.labelLeftMargin;
    public static final int legendColumnMargin = R.dimen.legendColumnMargin;
    public static final int legendItemWidth = R.dimen.legendItemWidth;
    public static final int lineWidth = R.dimen.lineWidth;
    public static final int pointerLineWidth = R.dimen.pointerLineWidth;
    /**
     * ItemAdapter resolves popup_item_height with getDimensionPixelSize and uses it as the height
     * of every grid cell.
     */
    public static final int popup_item_height = R.dimen.popup_item_height;
    public static final int popup_margin = R.dimen.popup_margin;
    public static final int popup_padding = R.dimen.popup_padding;
    public static final int rangeIndentDimen = R.dimen.rangeIndentDimen;
    public static final int topOffset = R.dimen.topOffset;

    private DimenIds() {
    }
}
