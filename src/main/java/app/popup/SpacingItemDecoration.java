/*
 * Gives every RecyclerView item the same fixed pixel offsets on each side, so neighbours end up
 * separated by the sum of their facing offsets, for example 8 + 8 = 16 with the one-argument
 * constructor.
 */
package app.popup;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int top;
    private int left;
    private int right;
    private int bottom;

    public SpacingItemDecoration(int space) {
        this(space, space, space, space);
    }

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
        outRect.top = top;
    }
}
