/*
 * RecyclerView asks getItemOffsets for each child during layout, and this decoration answers with
 * a pixel gap on one edge chosen by the layout manager's scroll direction.
 */
package app.widget;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space (in dp) after every item of a list but the last, along the list's direction.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacingDp;

    public SpacingItemDecoration(int spacingDp) {
        this.spacingDp = spacingDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION marks a view with no adapter position, and state's item count minus one is
        // the last index; both get no offset.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        // Converts dp to pixels with the screen density and rounds: 8 dp gives 12 px at density
        // 1.5 and 22 px at density 2.75.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                view.getResources().getDisplayMetrics()));
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // With no layout manager, the gap goes on the bottom edge.
        if (lm != null && lm.canScrollHorizontally()) {
            outRect.right = px;
        } else {
            outRect.bottom = px;
        }
    }
}
