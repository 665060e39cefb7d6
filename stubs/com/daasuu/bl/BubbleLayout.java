// Stand-in for BubbleLayout (com.daasuu:BubbleLayout, jcenter/JitPack only, not served here): a FrameLayout
// drawn as a rounded bubble with an arrow on one side, in the set fill and stroke colours; the content is
// padded clear of the arrow.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowWidth;
    private float arrowHeight;
    private float arrowPosition;
    private float cornersRadius;
    private float strokeWidth;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet goes only to FrameLayout, so none of the bubble's own XML attributes are
     * read: arrow size, arrow position, corner radius, colours, stroke width and arrow direction
     * always start at these defaults. BubbleLayout, by contrast, takes them from the layout's
     * attributes.
     */
    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        arrowWidth = dp(8);
        arrowHeight = dp(8);
        arrowPosition = dp(12);
        cornersRadius = 0;
        strokeWidth = 0;
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        initPadding();
    }

    public float getArrowHeight() {
        return arrowHeight;
    }

    public float getArrowWidth() {
        return arrowWidth;
    }

    public float getArrowPosition() {
        return arrowPosition;
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    public BubbleLayout setArrowDirection(ArrowDirection direction) {
        resetPadding();
        this.arrowDirection = direction;
        initPadding();
        return this;
    }

    public BubbleLayout setArrowPosition(float position) {
        this.arrowPosition = position;
        invalidate();
        return this;
    }

    public BubbleLayout setBubbleColor(int color) {
        fillPaint.setColor(color);
        invalidate();
        return this;
    }

    public BubbleLayout setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
        return this;
    }

    public BubbleLayout setStrokeWidth(float width) {
        resetPadding();
        this.strokeWidth = width;
        initPadding();
        return this;
    }

    private void initPadding() {
        int l = getPaddingLeft(), t = getPaddingTop(), r = getPaddingRight(), b = getPaddingBottom();
        int arrow = (int) arrowWidth;
        int stroke = (int) strokeWidth;
        switch (arrowDirection) {
            case LEFT: l += arrow; break;
            case RIGHT: r += arrow; break;
            case TOP: t += (int) arrowHeight; break;
            case BOTTOM: b += (int) arrowHeight; break;
        }
        setPadding(l + stroke, t + stroke, r + stroke, b + stroke);
        invalidate();
    }

    private void resetPadding() {
        int l = getPaddingLeft(), t = getPaddingTop(), r = getPaddingRight(), b = getPaddingBottom();
        int arrow = (int) arrowWidth;
        int stroke = (int) strokeWidth;
        switch (arrowDirection) {
            case LEFT: l -= arrow; break;
            case RIGHT: r -= arrow; break;
            case TOP: t -= (int) arrowHeight; break;
            case BOTTOM: b -= (int) arrowHeight; break;
        }
        setPadding(l - stroke, t - stroke, r - stroke, b - stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        buildPath(getWidth(), getHeight());
        canvas.drawPath(path, fillPaint);
        if (strokeWidth > 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, strokePaint);
        }
        super.onDraw(canvas);
    }

    private void buildPath(float width, float height) {
        path.reset();
        RectF body = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        switch (arrowDirection) {
            case LEFT: body.left += arrowWidth; break;
            case RIGHT: body.right -= arrowWidth; break;
            case TOP: body.top += arrowHeight; break;
            case BOTTOM: body.bottom -= arrowHeight; break;
        }
        path.addRoundRect(body, cornersRadius, cornersRadius, Path.Direction.CW);
        Path arrow = new Path();
        float half = arrowWidth / 2;
        switch (arrowDirection) {
            case LEFT:
                arrow.moveTo(body.left, arrowPosition);
                arrow.lineTo(body.left - arrowWidth, arrowPosition + arrowHeight / 2);
                arrow.lineTo(body.left, arrowPosition + arrowHeight);
                break;
            case RIGHT:
                arrow.moveTo(body.right, arrowPosition);
                arrow.lineTo(body.right + arrowWidth, arrowPosition + arrowHeight / 2);
                arrow.lineTo(body.right, arrowPosition + arrowHeight);
                break;
            case TOP:
                arrow.moveTo(arrowPosition, body.top);
                arrow.lineTo(arrowPosition + half, body.top - arrowHeight);
                arrow.lineTo(arrowPosition + arrowWidth, body.top);
                break;
            case BOTTOM:
                arrow.moveTo(arrowPosition, body.bottom);
                arrow.lineTo(arrowPosition + half, body.bottom + arrowHeight);
                arrow.lineTo(arrowPosition + arrowWidth, body.bottom);
                break;
        }
        arrow.close();
        path.op(arrow, Path.Op.UNION);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
