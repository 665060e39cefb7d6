/*
 * Reserves space beside each list item in getItemOffsets and paints a filled rectangle into that
 * same space in onDraw. Both methods decide which sides get a line through hasLineBefore and
 * hasLineAfter, so they always agree. All settings come from a DividerBuilder at build time and
 * sit in final fields. Only the first item can have a line before it; every other line is drawn
 * after an item.
 */
package divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a solid line between the rows of a list (RecyclerView.VERTICAL, the default) or between the
 * columns of a horizontal list (RecyclerView.HORIZONTAL), and reserves room for it. The line before the
 * first row and after the last one are optional, rows of excluded view types get none, and the
 * margins shorten the line at both ends. Sizes are in pixels.
 */
public class DividerDecorations extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int marginStart;
    private final int marginEnd;
    private final int orientation;
    private final boolean showDivider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;
    /**
     * Items whose view type is listed get no room and no lines of their own, though the line after
     * the item before them is still drawn.
     */
    private final int[] excludedViewTypes;

    private DividerDecorations(DividerBuilder builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
        marginStart = builder.marginStart;
        marginEnd = builder.marginEnd;
        orientation = builder.orientation;
        showDivider = builder.showDivider;
        showFirstDivider = builder.showFirstDivider;
        showLastDivider = builder.showLastDivider;
        excludedViewTypes = builder.excludedViewTypes;
    }

    private boolean isExcluded(RecyclerView parent, View child) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        if (holder == null) return false;
        for (int type : excludedViewTypes) {
            if (holder.getItemViewType() == type) return true;
        }
        return false;
    }

    /** Whether a line goes before (first) or after the row at position, of itemCount rows. */
    private boolean hasLineBefore(int position) {
        // With showFirstDivider true only position 0 gets a line above (or left of) it; later
        // positions rely on the line after the item before them.
        return position == 0 && showFirstDivider;
    }

    private boolean hasLineAfter(int position, int itemCount) {
        // The last position follows showLastDivider and every other one follows showDivider. With
        // 3 items and the defaults, positions 0, 1 and 2 all get a line after them; with
        // showLastDivider false, position 2 gets none.
        return position == itemCount - 1 ? showLastDivider : showDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items with no adapter position and excluded types are left with the empty rect, so no
        // room is reserved for them.
        if (position == RecyclerView.NO_POSITION || isExcluded(parent, view)) return;
        // The last position is found from the State's item count. A list of one item with
        // showFirstDivider true therefore gets both a line before and a line after it.
        int itemCount = state.getItemCount();
        int before = hasLineBefore(position) ? size : 0;
        int after = hasLineAfter(position, itemCount) ? size : 0;
        // A horizontal list puts lines left and right of each item, a vertical one above and
        // below. For example, size 2 on a middle row of a vertical list gives (0, 0, 0, 2).
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the item views, so each line has to fall in the gap getItemOffsets
        // reserved or the item covers it.
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Same skip rule as getItemOffsets, so nothing is painted where no room was reserved.
            if (position == RecyclerView.NO_POSITION || isExcluded(parent, child)) continue;
            if (orientation == RecyclerView.HORIZONTAL) {
                // marginStart trims the top and marginEnd the bottom, inside the padding. For
                // example, height 100, no padding and margins 8 and 4 give a line from 8 to 96.
                int top = parent.getPaddingTop() + marginStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - marginEnd;
                if (hasLineBefore(position)) {
                    int right = child.getLeft();
                    // The line before fills the size pixels just left of the child's left edge.
                    canvas.drawRect(right - size, top, right, bottom, paint);
                }
                if (hasLineAfter(position, itemCount)) {
                    int left = child.getRight();
                    canvas.drawRect(left, top, left + size, bottom, paint);
                }
            } else {
                // In a vertical list marginStart trims the left end and marginEnd the right end,
                // inside the padding.
                int left = parent.getPaddingLeft() + marginStart;
                int right = parent.getWidth() - parent.getPaddingRight() - marginEnd;
                if (hasLineBefore(position)) {
                    int bottom = child.getTop();
                    canvas.drawRect(left, bottom - size, right, bottom, paint);
                }
                if (hasLineAfter(position, itemCount)) {
                    // The line after starts at the child's bottom edge and fills the size pixels
                    // reserved below it.
                    int top = child.getBottom();
                    canvas.drawRect(left, top, right, top + size, paint);
                }
            }
        }
    }

    public static class DividerBuilder {
        /**
         * Defaults: a 1 px line after every row including the last, none before the first, a
         * vertical list, no margins and no excluded types.
         */
        private int color = 0xffd0d0d0;
        private int size = 1;
        private int marginStart;
        private int marginEnd;
        private int orientation = RecyclerView.VERTICAL;
        private boolean showDivider = true;
        private boolean showFirstDivider = false;
        private boolean showLastDivider = true;
        private int[] excludedViewTypes = new int[0];

        /**
         * The context is not used, so sizes must already be in pixels, for example from
         * Resources.dimensionPx.
         */
        public DividerBuilder(Context context) {
        }

        public DividerBuilder color(int color) {
            this.color = color;
            return this;
        }

        public DividerBuilder size(int size) {
            this.size = size;
            return this;
        }

        public DividerBuilder marginStart(int marginStart) {
            this.marginStart = marginStart;
            return this;
        }

        public DividerBuilder marginEnd(int marginEnd) {
            this.marginEnd = marginEnd;
            return this;
        }

        /** 1: a vertical list, lines between rows; 0: a horizontal list, lines between columns. */
        public DividerBuilder orientation(int orientation) {
            // Any value other than RecyclerView.HORIZONTAL is treated as a vertical list.
            this.orientation = orientation;
            return this;
        }

        /** Lines between the rows. */
        public DividerBuilder showDivider(boolean show) {
            this.showDivider = show;
            return this;
        }

        public DividerBuilder showFirstDivider(boolean show) {
            this.showFirstDivider = show;
            return this;
        }

        public DividerBuilder showLastDivider(boolean show) {
            this.showLastDivider = show;
            return this;
        }

        public DividerBuilder excludedViewTypes(int[] viewTypes) {
            // null becomes an empty array, so isExcluded can loop without a null check; the given
            // array is kept as is, not copied.
            this.excludedViewTypes = viewTypes == null ? new int[0] : viewTypes;
            return this;
        }

        public DividerDecorations build() {
            // Each build reads the builder's current values, so one builder can produce several
            // decorations.
            return new DividerDecorations(this);
        }
    }
}
