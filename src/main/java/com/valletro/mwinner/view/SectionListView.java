/*
 * Extends ListView with a section header pinned over the top of the list, supplied by an
 * IndexedListAdapter. On each dispatchDraw, updateSectionHeader finds the item under the pinned
 * area and fetches and measures the header for a new section. It lays the header out at the top or
 * pushed up by the next row, and draws it over the rows. Touches inside the header are consumed,
 * and taps are routed by hand to the clickable view under the finger. requestLayout and setAdapter
 * drop the cached header so the next draw rebuilds it.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.adapter.IndexedListAdapter;

public class SectionListView extends ListView {

    protected final String canonicalName = this.getClass().getCanonicalName();

    /**
     * Pinned header view; it is not a child of the list, so it is measured, laid out, drawn and
     * hit-tested by hand.
     */
    private View sectionHeaderView;
    private IndexedListAdapter<?> sectionAdapter;
    /**
     * Section position of the current header; -1 after setAdapter so the first lookup always
     * counts as a new section.
     */
    private int sectionPosition;
    private final Rect tmpRect = new Rect();
    private GestureDetector gestureDetector;
    /**
     * Raw measure specs from onMeasure, not pixel sizes, reused to measure the header as a child.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * The listener accepts the down event so the detector keeps following the gesture; both
     * constructors build the same detector.
     */
    public SectionListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        GestureDetector.SimpleOnGestureListener gestureListener =
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent event) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        return true;
                    }
                };

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public SectionListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        GestureDetector.SimpleOnGestureListener gestureListener =
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent event) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        return true;
                    }
                };

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Walks the children of view from index on, depth first, and clicks a view with a click
     * listener that contains the touch point; a group with a listener takes the click itself when
     * entered at index 0.
     */
    private void dispatchClickToChild(View view, MotionEvent event, int index) {
        if (view instanceof ViewGroup) {
            // the group itself takes the click when it is clickable and hit
            if ((index == 0)
                    && (view.hasOnClickListeners())
                    && (isPointInView(view, event.getX(), event.getY()))) {
                view.performClick();
            } else {
                // Call recursively for all other children
                ViewGroup viewGroup = (ViewGroup) view;
                if (index < viewGroup.getChildCount()) {
                    View nextView = viewGroup.getChildAt(index);
                    if (nextView instanceof ViewGroup) {
                        dispatchClickToChild(nextView, event, 0);
                    } else if (isPointInView(nextView, event.getX(), event.getY())
                            && nextView.hasOnClickListeners()) {
                        nextView.performClick();
                        return;
                    }
                    // Moves on to the next sibling after a nested group or a miss.
                    dispatchClickToChild(view, event, index + 1);
                }
            }
        } else if (isPointInView(view, event.getX(), event.getY())
                && view.hasOnClickListeners()) {
            view.performClick();
        }
    }

    /**
     * Uses the view's hit rectangle in its parent's coordinates, widened at the bottom by the
     * list's top padding and narrowed by its side padding; tmpRect is reused across calls.
     */
    private boolean isPointInView(View view, float x, float y) {
        view.getHitRect(tmpRect);
        tmpRect.bottom += getPaddingTop();
        tmpRect.left += getPaddingLeft();
        tmpRect.right -= getPaddingRight();
        return tmpRect.contains((int) x, (int) y);
    }

    protected void updateSectionHeader() {
        if ((sectionAdapter == null) || getChildCount() == 0) {
            return;
        }

        // Adapter position of the first visible row; negative while a ListView header view is at
        // the top, where no section header is pinned.
        int firstItem = getFirstVisiblePosition() - getHeaderViewsCount();
        if (firstItem < 0) {
            sectionHeaderView = null;
            return;
        }

        int viewIndex = -1;
        int nextPosition;

        // find the first child reaching below the pinned header
        while (true) {
            nextPosition = viewIndex + 1;
            View next = getChildAt(nextPosition);
            boolean childChanged = sectionHeaderView != null
                    && next.getBottom() < sectionHeaderView.getMeasuredHeight();
            if (childChanged) {
                viewIndex = nextPosition;
            } else {
                break;
            }
        }

        // With no header yet, or when no row lies fully behind it, the first child is used;
        // otherwise the last row ending above the header's bottom. E.g. header height 40 and child
        // bottoms 10, 30, 70 pick child 1.
        if (sectionHeaderView == null || nextPosition <= 0) {
            viewIndex = nextPosition;
        }

        int firstItemPos = firstItem + viewIndex;
        int headerType = sectionAdapter.getHeaderIndex(firstItemPos);
        // Header type 0 means no pinned header, 1 pins it at the top, 2 lets the next row push it
        // up.
        if (headerType != 0) {
            int newSectionPosition = sectionAdapter.getPositionInSection(
                    firstItemPos, sectionPosition);
            // The header view is fetched and measured again only when none is cached, the section
            // changed, or the first item is at the top.
            if (sectionHeaderView == null || newSectionPosition != sectionPosition || firstItem == 0) {
                sectionHeaderView = sectionAdapter.getHeaderView(
                        firstItemPos, null, this);
                if (sectionHeaderView != null) {
                    measureChild(sectionHeaderView, viewWidth, viewHeight);
                }
            }
            sectionPosition = newSectionPosition;
        } else {
            sectionHeaderView = null;
        }

        if (sectionHeaderView != null) {
            switch (headerType) {
                case 1:
                    sectionHeaderView.layout(0, 0, sectionHeaderView.getMeasuredWidth(),
                            sectionHeaderView.getMeasuredHeight());
                    break;
                case 2:
                    // Example: header height 40 and next row top 25 give off 25, so the header
                    // spans -15 to 25 and slides off as the row rises.
                    int off = Math.min(getChildAt(viewIndex + 1).getTop(),
                            sectionHeaderView.getMeasuredHeight());
                    sectionHeaderView.layout(0, off - sectionHeaderView
                                    .getMeasuredHeight(),
                            sectionHeaderView.getMeasuredWidth(), off);
                    break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is updated before the rows are drawn and drawn after them, so it lies on top.
        if (sectionAdapter != null) {
            updateSectionHeader();
        }

        super.dispatchDraw(canvas);

        if (sectionHeaderView != null) {
            drawChild(canvas, sectionHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Every event inside the header is consumed, so the list beneath neither scrolls nor
        // clicks; only events the detector reports as handled are routed to the header's children.
        if (sectionHeaderView != null && isPointInView(sectionHeaderView, x, y)) {
            if (gestureDetector.onTouchEvent(event)) {
                dispatchClickToChild(sectionHeaderView, event, 0);
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = widthMeasureSpec;
        viewHeight = heightMeasureSpec;
    }

    @Override
    public void requestLayout() {
        // Dropping the header makes the next draw fetch and measure it again for the new layout.
        sectionHeaderView = null;
        super.requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof IndexedListAdapter) {
            sectionAdapter = (IndexedListAdapter<?>) adapter;
            // Fading edges are turned off while a header can be pinned over the top.
            setVerticalFadingEdgeEnabled(false);
        } else {
            sectionAdapter = null;
            setVerticalFadingEdgeEnabled(true);
        }

        sectionHeaderView = null;
        sectionPosition = -1;

        super.setAdapter(adapter);
    }
}
