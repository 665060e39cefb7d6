package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid: horizontalSpacing between neighbouring columns and
 * verticalSpacing between rows, none on the outer edges.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public static class SpacingParams {
        public int horizontalSpacing;
        public int verticalSpacing;
    }

    private SpacingParams params = new SpacingParams();

    public void setParams(SpacingParams params) {
        this.params = params;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int column = position % spanCount;
        // Each column gives up an equal share of the gaps, so all cells keep the same width.
        outRect.left = column * params.horizontalSpacing / spanCount;
        outRect.right = params.horizontalSpacing - (column + 1) * params.horizontalSpacing / spanCount;
        outRect.top = position >= spanCount ? params.verticalSpacing : 0;
    }
}
