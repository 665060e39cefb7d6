// Stand-in for BadgeView (com.itingchunyu.badgeview:badgeview, not served here): draws the red dot or count
// badge in the top-right corner of the view it is attached to.
package com.itingchunyu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class BadgeViewUtil {
    private final View view;
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private boolean shown = true;
    private int radius;
    private int topPadding;
    private int rightPadding;

    public BadgeViewUtil(View view, Context context) {
        this.view = view;
        this.context = context;
        paint.setColor(Color.parseColor("#FE6270"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        radius = dp(count > 0 ? 8 : 4);
    }

    public BadgeViewUtil setCount(int count) {
        this.count = count;
        view.invalidate();
        return this;
    }

    public int getCount() {
        return count;
    }

    public BadgeViewUtil setShown(boolean shown) {
        this.shown = shown;
        view.invalidate();
        return this;
    }

    public BadgeViewUtil setBackgroundColor(int color) {
        paint.setColor(color);
        view.invalidate();
        return this;
    }

    public BadgeViewUtil setTextColor(int color) {
        textPaint.setColor(color);
        view.invalidate();
        return this;
    }

    public BadgeViewUtil setmDefaultRadius(int radius) {
        this.radius = radius;
        view.invalidate();
        return this;
    }

    public BadgeViewUtil setmDefaultTopPadding(int topPadding) {
        this.topPadding = topPadding;
        view.invalidate();
        return this;
    }

    public BadgeViewUtil setmDefaultRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
        view.invalidate();
        return this;
    }

    /** The badge: a circle of the set radius, with the count (99+ above 99) when it is positive. */
    public void draw(Canvas canvas) {
        if (!shown) {
            return;
        }
        float cx = view.getWidth() - radius - rightPadding;
        float cy = radius + topPadding;
        canvas.drawCircle(cx, cy, radius, paint);
        if (count > 0) {
            textPaint.setTextSize(radius * 1.4f);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(count > 99 ? "99+" : String.valueOf(count), cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
