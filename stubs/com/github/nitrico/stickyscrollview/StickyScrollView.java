// Stand-in for StickyScrollView (com.github.nitrico.stickyscrollview, not served here): a NestedScrollView
// that keeps the descendant tagged "sticky" drawn at the top once it has scrolled past, and tells its
// listeners of every scroll change.
package com.github.nitrico.stickyscrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

public class StickyScrollView extends NestedScrollView {
    public static final String STICKY_TAG = "sticky";

    public interface OnStickyScrollViewListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private final List<OnStickyScrollViewListener> listeners = new ArrayList<>();

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnStickyScrollViewListener(OnStickyScrollViewListener listener) {
        listeners.add(listener);
    }

    public void removeOnStickyScrollViewListener(OnStickyScrollViewListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnStickyScrollViewListener listener : new ArrayList<>(listeners)) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View sticky = findSticky(this);
        if (sticky == null || sticky.getVisibility() != VISIBLE) {
            return;
        }
        int top = topInContent(sticky);
        if (getScrollY() > top) {
            canvas.save();
            canvas.translate(left(sticky), getScrollY());
            canvas.clipRect(0, 0, sticky.getWidth(), sticky.getHeight());
            sticky.draw(canvas);
            canvas.restore();
        }
    }

    private static View findSticky(View view) {
        if (view != null && STICKY_TAG.equals(view.getTag())) {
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

    private int topInContent(View view) {
        int top = 0;
        for (View v = view; v != null && v != this; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    private int left(View view) {
        int left = 0;
        for (View v = view; v != null && v != this; v = (View) v.getParent()) {
            left += v.getLeft();
        }
        return left;
    }
}
