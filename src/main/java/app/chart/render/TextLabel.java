package app.chart.render;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.indicator.IndicatorStyle;

/**
 * An axis label or value line of a combined chart: an indicator mark whose text colour is its layer colour,
 * whose line colour is its gravity colour, and whose line width is its scale; a marker can carry a
 * background, point left or right and float beside its position.
 */
public class TextLabel extends IndicatorStyle {
    private boolean anchorStart;
    private boolean showBackground;
    private boolean floating;
    private int minWidth;
    private int minHeight;

    public TextLabel() {
        super();
    }

    public TextLabel(Context context) {
        super(context);
    }

    @Override
    public TextLabel setText(String text) {
        super.setText(text);
        return this;
    }

    @Override
    public TextLabel setVisible(boolean visible) {
        super.setVisible(visible);
        return this;
    }

    public TextLabel setTextColor(int color) {
        setLayer(color);
        return this;
    }

    public TextLabel setLineColor(int color) {
        setGravity(color);
        return this;
    }

    public TextLabel setLineStyle(RenderStyle style) {
        setAlignment(style);
        return this;
    }

    public TextLabel setLineWidth(float width) {
        setScale(width);
        return this;
    }

    public TextLabel setOffsets(float x, float y) {
        setPosition(x, y);
        return this;
    }

    public TextLabel setHorizontalOffset(float x) {
        setPositionX(x);
        return this;
    }

    public TextLabel setBackground(Drawable background) {
        setDrawable(background);
        return this;
    }

    public TextLabel setPointLeft(boolean left) {
        setMirror(left);
        return this;
    }

    public TextLabel setAnchorStart(boolean anchorStart) {
        this.anchorStart = anchorStart;
        return this;
    }

    public boolean isAnchorStart() {
        return anchorStart;
    }

    public TextLabel setShowBackground(boolean show) {
        showBackground = show;
        return this;
    }

    public boolean isShowBackground() {
        return showBackground;
    }

    public TextLabel setFloating(boolean floating) {
        this.floating = floating;
        return this;
    }

    public boolean isFloating() {
        return floating;
    }

    public TextLabel setMinWidth(int width) {
        minWidth = width;
        return this;
    }

    public TextLabel setMinHeight(int height) {
        minHeight = height;
        return this;
    }
}
