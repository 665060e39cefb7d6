package app.chart.render;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

/**
 * How a line is drawn (solid, dashed, dotted) and where a label or mark sits against its point (left,
 * centre, right).
 */
public enum RenderStyle {
    DEFAULT(null, Paint.Align.LEFT),
    SOLID(null, Paint.Align.CENTER),
    DASHED(new float[] { 10, 10 }, Paint.Align.CENTER),
    DOTTED(new float[] { 2, 10 }, Paint.Align.CENTER),
    LEFT(null, Paint.Align.LEFT),
    CENTER(null, Paint.Align.CENTER),
    RIGHT(null, Paint.Align.RIGHT);

    private final float[] intervals;
    private final Paint.Align align;

    RenderStyle(float[] intervals, Paint.Align align) {
        this.intervals = intervals;
        this.align = align;
    }

    public PathEffect pathEffect() {
        return intervals == null ? null : new DashPathEffect(intervals, 0);
    }

    public Paint.Align getAlign() {
        return align;
    }
}
