// Stand-in for BadgeView (com.itingchunyu.badgeview:badgeview, not served here): a view that, given a target
// view, puts itself over the target's place in its parent and draws the badge in the corner.
package com.itingchunyu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeTextView extends TextView {
    private final BadgeViewUtil badge;

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badge = new BadgeViewUtil(this, context);
    }

    public BadgeViewUtil setBadgeCount(int count) {
        return badge.setCount(count);
    }

    public BadgeViewUtil setBadgeShown(boolean shown) {
        return badge.setShown(shown);
    }

    /**
     * Wraps the target in a FrameLayout in the target's place (unless its parent is one already) and
     * adds this view over it.
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this, new FrameLayout.LayoutParams(target.getLayoutParams().width, target.getLayoutParams().height));
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setLayoutParams(params);
        target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(target);
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(container, index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        badge.draw(canvas);
    }
}
