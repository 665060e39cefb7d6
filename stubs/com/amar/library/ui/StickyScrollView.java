// Stand-in for StickyScrollView (com.amar.library.ui, JitPack only, not served here): a ScrollView that keeps
// the descendant tagged "sticky" drawn at the top once it has scrolled past.
package com.amar.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView {
    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View sticky = findSticky(this);
        if (sticky == null || sticky.getVisibility() != VISIBLE) {
            return;
        }
        int top = 0;
        int left = 0;
        for (View v = sticky; v != null && v != this; v = (View) v.getParent()) {
            top += v.getTop();
            left += v.getLeft();
        }
        if (getScrollY() > top) {
            canvas.save();
            canvas.translate(left, getScrollY());
            canvas.clipRect(0, 0, sticky.getWidth(), sticky.getHeight());
            sticky.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * This stub finds the header by the view tag "sticky" and only draws it over the content; the
     * library takes its header and footer from the stickyHeader and stickyFooter attributes.
     */
    private static View findSticky(View view) {
        if (view != null && "sticky".equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findSticky(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
