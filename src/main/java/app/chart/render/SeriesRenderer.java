package app.chart.render;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * How one indicator series of a combined chart is drawn: as a line (optionally filled below, with a
 * gradient), as points of a shape (scatter), or as bars coloured by sign.
 */
public class SeriesRenderer extends XYSeriesRenderer {
    private RenderStyle style = RenderStyle.DEFAULT;
    private boolean visible = true;
    private boolean displayed = true;
    private boolean displayLine = true;
    private boolean filled;
    private boolean fillPoints;
    private boolean pointsVisible = true;
    private boolean scatter;
    private int fillBelowColor;
    private int fillAboveColor;
    private int positiveColor;
    private int negativeColor;
    private float barWidth = 1;

    public void setStroke(RenderStyle stroke) {
        setStroke(stroke == RenderStyle.DASHED ? BasicStroke.DASHED
                : stroke == RenderStyle.DOTTED ? BasicStroke.DOTTED : BasicStroke.SOLID);
    }

    /** Where the series' marks sit against their points. */
    public void setStyle(RenderStyle style) {
        this.style = style;
    }

    public RenderStyle getStyle() {
        return style;
    }

    public void setShape(PointStyle shape) {
        setPointStyle(shape);
    }

    public void setStrokeWidth(float width) {
        setLineWidth(width);
    }

    public boolean isGradient() {
        return isGradientEnabled();
    }

    public void setGradientEnd(double value, int color) {
        setGradientStop(value, color);
    }

    /** Fills the area below the line down to value with color. */
    public void setFillBelow(int value, int color) {
        setFillBelowLine(true);
        fillBelowColor = color;
    }

    /** Fills the area above the line up to value with color. */
    public void setFillAbove(int value, int color) {
        fillAboveColor = color;
    }

    public int getFillAboveColor() {
        return fillAboveColor;
    }

    public int getFillBelowColor() {
        return fillBelowColor;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
        setFillBelowLine(filled);
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
        super.setFillPoints(fillPoints);
    }

    public void setPointsVisible(boolean visible) {
        pointsVisible = visible;
    }

    public boolean isPointsVisible() {
        return pointsVisible;
    }

    public void setScatter(boolean scatter) {
        this.scatter = scatter;
    }

    public boolean isScatter() {
        return scatter;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayLine(boolean displayLine) {
        this.displayLine = displayLine;
    }

    public boolean isDisplayLine() {
        return displayLine;
    }

    /** Bar colour for values at or above zero. */
    public void setPositiveColor(int color) {
        positiveColor = color;
    }

    public int getPositiveColor() {
        return positiveColor;
    }

    /** Bar colour for values below zero. */
    public void setNegativeColor(int color) {
        negativeColor = color;
    }

    public int getNegativeColor() {
        return negativeColor;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
