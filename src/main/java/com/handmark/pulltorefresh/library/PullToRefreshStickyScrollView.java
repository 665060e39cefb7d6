/*
 * Wraps a StickyScrollView as the vertically pulled content of a PullToRefreshBase.
 * createRefreshableView supplies the inner view, and the two readiness checks read its scroll
 * position to decide when a drag may pull the start or end indicator. The nested ScrollView
 * subclass forwards each over-scroll and its own scroll range to OverscrollHelper, while keeping
 * the platform's normal over-scroll result.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.valletro.dzh.R;
import com.amar.library.ui.StickyScrollView;

public class PullToRefreshStickyScrollView extends PullToRefreshBase<StickyScrollView> {

    @TargetApi(9)
    final class InternalScrollViewSDK9 extends ScrollView {
        PullToRefreshStickyScrollView pullToRefreshView;

        /**
         * Range is the child's height minus the inner viewport, floored at 0; e.g. child 1500,
         * height 800, top padding 20, bottom padding 30 gives 1500 - 750 = 750.
         */
        private int getScrollRange() {
            if (getChildCount() <= 0) {
                return 0;
            }
            return Math.max(0, getChildAt(0).getHeight() - ((getHeight() - getPaddingBottom()) - getPaddingTop()));
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The platform handling runs first, and its result is returned unchanged, so scrolling
            // behaves as usual while the helper also sees the deltas.
            boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverscrollHelper.overScrollBy(pullToRefreshView, deltaX, scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent);
            return returnValue;
        }

        protected InternalScrollViewSDK9() {
            super(null);
        }
    }

    public PullToRefreshStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = mRefreshableView.getChildAt(0);
        // A missing child is never ready. Otherwise, with a child of 2000 and this view at 800,
        // pulling from the end is allowed once scrollY reaches 1200.
        if (scrollViewChild != null && mRefreshableView.getScrollY() >= scrollViewChild.getHeight() - getHeight()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Only the exact top counts, so any scroll offset blocks a pull from the start.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected StickyScrollView createRefreshableView(Context context, AttributeSet attrs) {
        StickyScrollView scrollView = new StickyScrollView(context, attrs);
        // A fixed id lets Android save and restore the scroll view's state.
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }
}
