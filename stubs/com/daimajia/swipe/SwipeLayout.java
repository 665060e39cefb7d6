// Stand-in for daimajia SwipeLayout (com.daimajia.swipelayout:library), whose AAR is built on the old support
// library and cannot be linked here: a FrameLayout whose top child (the surface) is dragged aside to show the child below it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    public enum Status {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private DragEdge dragEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private Status lastStatus = Status.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet goes only to FrameLayout, so drag edge and show mode are not read from XML
     * in this stub and always start at Right and PullOut. SwipeLayout, by contrast, reads them
     * from its layout attributes.
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return swipeEnabled && child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int reach = dragDistance();
                // Only Right is treated apart here; Left, Top and Bottom all slide the surface
                // horizontally to the right in this stub, unlike SwipeLayout, which drags the
                // surface vertically for Top and Bottom.
                return dragEdge == DragEdge.Right ? Math.max(-reach, Math.min(0, left)) : Math.max(0, Math.min(reach, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return dragDistance();
            }

            @Override
            public void onViewPositionChanged(View changed, int left, int top, int dx, int dy) {
                View bottom = getBottomView();
                if (bottom != null && showMode == ShowMode.PullOut) {
                    bottom.offsetLeftAndRight(dx);
                }
                dispatchUpdate(left, top);
            }

            @Override
            public void onViewReleased(View released, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                int left = Math.abs(released.getLeft());
                if (left > dragDistance() / 2) {
                    open();
                } else {
                    close();
                }
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void removeAllSwipeListener() {
        listeners.clear();
    }

    public void setDragEdge(DragEdge edge) {
        dragEdge = edge;
        requestLayout();
    }

    public DragEdge getDragEdge() {
        return dragEdge;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * Child 0 is the only bottom view whatever the drag edge, unlike SwipeLayout, which can hold
     * one bottom view for each edge.
     */
    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surface.getLeft() == getPaddingLeft()) {
            return Status.Close;
        }
        return Math.abs(surface.getLeft() - getPaddingLeft()) >= dragDistance() ? Status.Open : Status.Middle;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int target = getPaddingLeft() + (dragEdge == DragEdge.Right ? -dragDistance() : dragDistance());
        moveSurface(surface, target, smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        moveSurface(surface, getPaddingLeft(), smooth);
    }

    public void toggle() {
        if (getOpenStatus() == Status.Open) {
            close();
        } else {
            open();
        }
    }

    private void moveSurface(View surface, int left, boolean smooth) {
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
            postInvalidateOnAnimation();
        } else {
            int dx = left - surface.getLeft();
            surface.offsetLeftAndRight(dx);
            View bottom = getBottomView();
            if (bottom != null && showMode == ShowMode.PullOut) {
                bottom.offsetLeftAndRight(dx);
            }
            dispatchUpdate(surface.getLeft(), surface.getTop());
        }
    }

    private int dragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    private void dispatchUpdate(int left, int top) {
        Status status = getOpenStatus();
        if (status == Status.Middle && lastStatus == Status.Close) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        } else if (status == Status.Middle && lastStatus == Status.Open) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        }
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onUpdate(this, left - getPaddingLeft(), top - getPaddingTop());
        }
        if (status != lastStatus) {
            if (status == Status.Open) {
                for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
            } else if (status == Status.Close) {
                for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
            }
        }
        lastStatus = status;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View bottom = getBottomView();
        View surface = getSurfaceView();
        if (bottom == null || surface == null) {
            return;
        }
        int width = bottom.getMeasuredWidth();
        int right = getWidth() - getPaddingRight();
        int offset = lastStatus == Status.Open ? (dragEdge == DragEdge.Right ? -width : width) : 0;
        surface.layout(getPaddingLeft() + offset, surface.getTop(), getPaddingLeft() + offset + surface.getMeasuredWidth(), surface.getBottom());
        if (dragEdge == DragEdge.Right) {
            int left = showMode == ShowMode.PullOut ? right + offset : right - width;
            bottom.layout(left, bottom.getTop(), left + width, bottom.getBottom());
        } else {
            int left = showMode == ShowMode.PullOut ? getPaddingLeft() - width + offset : getPaddingLeft();
            bottom.layout(left, bottom.getTop(), left + width, bottom.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
