package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list with pull-to-refresh. Its refresh header is the first header view: pulling the list down
 * from the top opens it, and letting go once it is fully open starts a refresh, which the
 * listener hears of. The header stays open until setRefreshing(false).
 */
public class BounceListView extends ListView {

    /** Told when the user asks for a refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Told on every refresh the user pulls for. */
    public interface BounceListener {
        void onRefreshTick();
    }

    public interface RefreshListener extends BounceListener {
    }

    private final FrameLayout refreshHeader;
    private final ProgressBar refreshIndicator;
    private final int refreshHeight;
    private final int touchSlop;

    private OnRefreshListener onRefreshListener;
    private BounceListener bounceListener;

    private boolean refreshing = false;
    private float pullStartY = -1f;
    private int headerVisibility = View.VISIBLE;

    public BounceListView(Context context) {
        this(context, null);
    }

    public BounceListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeader = new FrameLayout(context);
        refreshIndicator = new ProgressBar(context);
        refreshHeader.addView(refreshIndicator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refreshHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshIndicator.setVisibility(View.GONE);
        addHeaderView(refreshHeader, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(BounceListener listener) {
        this.bounceListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Opens the header while refreshing and closes it when the refresh is done. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        setHeaderHeight(refreshing && headerVisibility == View.VISIBLE ? refreshHeight : 0);
    }

    /** VISIBLE allows pulling to refresh; INVISIBLE or GONE turns it off. */
    public void setBouceRefreshHeaderVisibility(int visibility) {
        this.headerVisibility = visibility;
        refreshHeader.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            setHeaderHeight(0);
        }
    }

    /** How much of the refresh header is now on screen, in pixels. */
    public int getRefreshHeaderVisibleHeight() {
        return refreshHeader.getVisibility() == View.VISIBLE ? refreshHeader.getLayoutParams().height : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerVisibility == View.VISIBLE && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = atTop() ? ev.getY() : -1f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullStartY < 0 && atTop()) {
                        pullStartY = ev.getY();
                    }
                    if (pullStartY >= 0) {
                        // The header opens at half the finger's travel.
                        int pulled = (int) ((ev.getY() - pullStartY) / 2);
                        if (pulled > 0) {
                            if (getRefreshHeaderVisibleHeight() * 2 <= touchSlop && pulled * 2 > touchSlop) {
                                // The list lets go of the touched row once the pull passes the touch slop.
                                MotionEvent cancel = MotionEvent.obtain(ev);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                super.onTouchEvent(cancel);
                                cancel.recycle();
                            }
                            setHeaderHeight(Math.min(pulled, refreshHeight));
                            return true;
                        }
                        setHeaderHeight(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean release = pullStartY >= 0 && getRefreshHeaderVisibleHeight() >= refreshHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    pullStartY = -1f;
                    if (release) {
                        setRefreshing(true);
                        notifyRefresh();
                        return true;
                    }
                    setHeaderHeight(0);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void notifyRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        if (bounceListener != null) {
            bounceListener.onRefreshTick();
        }
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setHeaderHeight(int height) {
        // A list measures a header of height 0 at its content's height, so the closed header holds nothing.
        refreshIndicator.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            refreshHeader.setLayoutParams(params);
        }
    }
}
