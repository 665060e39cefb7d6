/*
 * The constructor and setSeries store three parallel inputs: the series list, the renderer with
 * its per-series renderers, and names, whose entry k selects how series k is drawn. Each onDraw
 * finds the y range of each scale from the points inside the x window. It then draws the grid,
 * value lines and x labels, and finally every series that has a renderer. The drawn range is kept
 * for getValueAt. minX and maxX serve drawing, hit-testing and panning alike, and a drag writes
 * the shifted x range back into the renderer.
 */
package com.valletro.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import app.chart.render.SeriesRenderer;

import android.util.SparseArray;

import java.util.Map;

import app.chart.listener.AxisChangeListener;
import app.chart.render.ChartRenderer;
import app.chart.render.TextLabel;
import app.indicator.IndicatorStyle;
import app.indicator.IndicatorSeries;
import app.indicator.SeriesList;

/**
 * The view of a combined chart: draws each indicator series of the list against its index on the x
 * axis, by its series name: candlesticks, OHLC or HLC bars from the open, high, low and close bands,
 * volume and histogram bars, scatter dots, or a (filled) line, over the range its renderer sets (the
 * main chart's volume on its own scale in the lowest quarter), and pans the x range with a drag.
 */
public class GraphicalView extends View {
    /**
     * Stored as given. The factory rejects a null list or renderer, and onDraw draws nothing while
     * either is null.
     */
    private SeriesList series;
    private ChartRenderer renderer;
    /**
     * names[k] selects the style of series k. A name other than the candle and bar styles, or no
     * entry at all, draws a line or scatter dots.
     */
    private String[] names;
    private AxisChangeListener axisChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * NaN while no drag is in progress; otherwise the x of the last touch event handled.
     */
    private float lastTouchX = Float.NaN;
    // The y range of the last drawing, for getValueAt.
    private double drawnMinY;
    private double drawnMaxY;

    public GraphicalView(Context context, SeriesList series, ChartRenderer renderer, String[] names) {
        super(context);
        this.series = series;
        this.renderer = renderer;
        this.names = names;
    }

    /** Takes new series and settings and draws them. */
    public void setSeries(SeriesList series, ChartRenderer renderer, String[] names) {
        this.series = series;
        this.renderer = renderer;
        this.names = names;
        repaint();
    }

    public String[] getSeriesNames() {
        return names;
    }

    public void setAxisChangeListener(AxisChangeListener listener) {
        this.axisChangeListener = listener;
    }

    public void repaint() {
        // postInvalidate only queues a redraw, so repaint and setSeries may be called from a
        // thread other than the UI thread.
        postInvalidate();
    }

    private double minX() {
        // Without a set minimum, the axis starts half a slot before index 0, so each point sits in
        // the middle of its slot.
        return renderer.isMinXSet() ? renderer.getXAxisMin() : -0.5;
    }

    private double maxX() {
        if (renderer.isMaxXSet()) {
            return renderer.getXAxisMax();
        }
        // Without a set maximum, the longest series decides. Sizes 30 and 50 give 49.5, so the
        // range -0.5 to 49.5 spans 50 equal slots.
        int n = 0;
        for (IndicatorSeries s : series.toArray()) {
            n = Math.max(n, s.size());
        }
        return n - 0.5;
    }

    private int[] plotArea() {
        int[] m = renderer.getMargins();
        // The margins run top, left, bottom, right, and the result holds the plot's left, top,
        // right and bottom edges in view pixels.
        return new int[] { m[1], m[0], getWidth() - m[3], getHeight() - m[2] };
    }

    /** The data index under the screen x. */
    public int getIndexAt(float x) {
        int[] area = plotArea();
        double min = minX();
        double max = maxX();
        // An empty plot or x range gives index 0 rather than a division by zero.
        if (area[2] <= area[0] || max <= min) {
            return 0;
        }
        // Maps linearly, rounds, and does not clamp. With the plot from 0 to 500 px and x from
        // -0.5 to 49.5, x = 255 gives -0.5 + 255 * 50 / 500 = 25.
        return (int) Math.round(min + (x - area[0]) * (max - min) / (area[2] - area[0]));
    }

    /** The value under the screen y, on the range last drawn. */
    public float getValueAt(float y) {
        int[] area = plotArea();
        if (area[3] <= area[1] || drawnMaxY <= drawnMinY) {
            return Float.NaN;
        }
        // Inverts the y mapping of the range stored by the last onDraw. With top 0, bottom 200 and
        // a range of 10 to 20, y = 50 gives 20 - 50 * 10 / 200 = 17.5.
        return (float) (drawnMaxY - (y - area[1]) * (drawnMaxY - drawnMinY) / (area[3] - area[1]));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer == null || !renderer.isPanEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // Returning true on the down event is what lets the view receive the move events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!Float.isNaN(lastTouchX)) {
                    int[] area = plotArea();
                    double min = minX();
                    double max = maxX();
                    if (area[2] > area[0]) {
                        // Moving the finger left shifts the range forward. With 50 slots over 500
                        // px, a 100 px move to the left gives a shift of +10.
                        double shift = (lastTouchX - event.getX()) * (max - min) / (area[2] - area[0]);
                        // Once both ends are written, minX and maxX return the renderer's values.
                        // The range is not clamped to the data.
                        renderer.setXAxisMin(min + shift);
                        renderer.setXAxisMax(max + shift);
                        if (axisChangeListener != null) {
                            // The listener receives the new maximum before the new minimum.
                            axisChangeListener.onAxisRangeChanged(0, max + shift, min + shift, null);
                        }
                        invalidate();
                    }
                    // Updated on every move, so each shift covers only the distance since the
                    // previous event.
                    lastTouchX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = Float.NaN;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (series == null || renderer == null) {
            return;
        }
        // The background is painted before the early returns, so an empty chart still shows its
        // colour.
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int[] area = plotArea();
        if (area[2] <= area[0] || area[3] <= area[1]) {
            return;
        }
        IndicatorSeries[] all = series.toArray();
        double minX = minX();
        double maxX = maxX();
        if (maxX <= minX) {
            return;
        }
        // Index 0 is the value scale and index 1 the volume scale. A minimum left above its
        // maximum marks a scale with no points.
        double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE};
        double[] hi = {-Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int k = 0; k < all.length; k++) {
            IndicatorSeries s = all[k];
            int scale = scaleOf(s);
            boolean bars = isBars(k);
            int n = sizeOf(k, s);
            // Only slots inside the visible x window count, so the y range follows the panned
            // window.
            for (int i = Math.max(0, (int) Math.floor(minX)); i < n && i <= maxX; i++) {
                // A candle contributes its high, low and close. A bar pairs its value with 0, so
                // bars reach the zero line. A line's NaN partner is skipped.
                double[] values = isCandle(k, s) ? new double[] {s.getMiddleAt(i), s.getLowerAt(i), s.getValueAt(i)}
                        : new double[] {s.getValueAt(i), bars ? 0 : Double.NaN};
                for (double v : values) {
                    if (!Double.isNaN(v) && v != Integer.MIN_VALUE) {
                        lo[scale] = Math.min(lo[scale], v);
                        hi[scale] = Math.max(hi[scale], v);
                    }
                }
            }
        }
        for (int scale = 0; scale < 2; scale++) {
            if (renderer.isMinYSet(scale)) {
                lo[scale] = renderer.getYAxisMin(scale);
            }
            if (renderer.isMaxYSet(scale)) {
                hi[scale] = renderer.getYAxisMax(scale);
            }
            // A flat series would give a scale of zero height, so a range of 5 to 5 is widened to
            // 4 to 6.
            if (lo[scale] == hi[scale]) {
                lo[scale] -= 1;
                hi[scale] += 1;
            }
        }
        double minY = lo[0];
        double maxY = hi[0];
        // If the value scale has no points, the volume scale's range is used instead. With
        // neither, there is nothing to draw.
        if (minY > maxY) {
            if (lo[1] > hi[1]) {
                return;
            }
            minY = lo[1];
            maxY = hi[1];
        }
        drawnMinY = minY;
        drawnMaxY = maxY;
        double sx = (area[2] - area[0]) / (maxX - minX);
        double sy = (area[3] - area[1]) / (maxY - minY);

        if (renderer.isShowGridY()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(renderer.getGridColor());
            paint.setStrokeWidth(renderer.getGridWidth());
            // Draws lines + 1 evenly spaced rules, including the top and bottom edges.
            int lines = Math.max(1, renderer.getYLabels());
            for (int i = 0; i <= lines; i++) {
                float y = area[1] + (area[3] - area[1]) * i / (float) lines;
                canvas.drawLine(area[0], y, area[2], y, paint);
            }
        }

        // Value lines (e.g. the RSI levels) with their text at the right edge.
        SparseArray<IndicatorStyle> values = renderer.getValues(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.getLabelsTextSize());
        for (int i = 0; i < values.size(); i++) {
            IndicatorStyle style = values.valueAt(i);
            // Keys hold the value times 1000, so key 70000 draws its line at 70.
            double v = values.keyAt(i) / 1000d;
            if (style == null || !style.isVisible() || v < minY || v > maxY) {
                continue;
            }
            float y = (float) (area[3] - (v - minY) * sy);
            // The style's getGravity value gives the line colour, getScale the width (at least 1)
            // and getLayer the text colour.
            paint.setColor(style.getGravity());
            paint.setStrokeWidth(Math.max(1f, style.getScale()));
            canvas.drawLine(area[0], y, area[2], y, paint);
            if (style.getText() != null && !style.getText().isEmpty()) {
                paint.setColor(style.getLayer());
                canvas.drawText(style.getText(), area[2] - paint.measureText(style.getText()), y, paint);
            }
        }
        // Axis labels under the plot at their x positions.
        if (renderer.isShowXLabels()) {
            paint.setColor(renderer.getXLabelsColor());
            for (Map.Entry<Double, TextLabel> e : renderer.getTextLabels().entrySet()) {
                TextLabel label = e.getValue();
                if (!label.isVisible() || e.getKey() < minX || e.getKey() > maxX) {
                    continue;
                }
                // Each label is centred on its key's x position, one text size below the plot.
                float x = (float) (area[0] + (e.getKey() - minX) * sx);
                if (label.getText() != null && !label.getText().isEmpty()) {
                    canvas.drawText(label.getText(), x - paint.measureText(label.getText()) / 2, area[3] + paint.getTextSize(), paint);
                }
            }
        }

        int count = Math.min(all.length, renderer.getSeriesRendererCount());
        // Each bar or candle body takes 70% of a slot, and never less than one pixel.
        float barWidth = (float) Math.max(1, sx * 0.7);
        for (int k = 0; k < count; k++) {
            IndicatorSeries s = all[k];
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(k);
            // series on the second scale (the main chart's volume) take the lowest quarter
            int scale = scaleOf(s);
            double low = scale == 0 ? minY : lo[1];
            double high = scale == 0 ? maxY : hi[1];
            if (low > high) {
                continue;
            }
            // The volume scale has its own range and only the lowest quarter of the plot. On a 200
            // px plot, its top lies 50 px above the bottom.
            float top = scale == 0 ? area[1] : area[3] - (area[3] - area[1]) / 4f;
            double ky = (area[3] - top) / (high - low);
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r instanceof XYSeriesRenderer ? ((XYSeriesRenderer) r).getLineWidth() : 1);
            // Dashing is set for every series, so one series' dashes cannot carry over to the
            // next.
            paint.setPathEffect(r.getStroke() == null ? null : r.getStroke().pathEffect());
            path.reset();
            boolean open = false;
            boolean candle = isCandle(k, s);
            boolean bars = isBars(k);
            boolean scatter = r instanceof SeriesRenderer && ((SeriesRenderer) r).isScatter();
            // The bar base is 0 clamped into the scale's range, so a range of 10 to 20 puts the
            // base on the bottom edge.
            float zero = (float) (area[3] - (Math.max(low, Math.min(high, 0)) - low) * ky);
            int n = sizeOf(k, s);
            // The loop runs to the ceiling of maxX, so a slot that is only partly visible on the
            // right is still drawn.
            for (int i = Math.max(0, (int) Math.floor(minX)); i < n && i <= Math.ceil(maxX); i++) {
                double v = s.getValueAt(i);
                if (Double.isNaN(v) || v == Integer.MIN_VALUE) {
                    // A missing point breaks the line: the next valid point starts a new subpath
                    // with moveTo.
                    open = false;
                    continue;
                }
                float x = (float) (area[0] + (i - minX) * sx);
                float y = (float) (area[3] - (v - low) * ky);
                if (candle) {
                    drawCandle(canvas, names[k], x, barWidth, s.getUpperAt(i), s.getMiddleAt(i), s.getLowerAt(i), v, low, ky, area[3]);
                } else if (bars) {
                    if (names[k].equals("MainBar") || v < 0) {
                        // MainBar bars and negative bars take candle colours: index 1 when
                        // negative or below the previous bar, otherwise index 0. The series colour
                        // is restored after each bar.
                        paint.setColor(ChartTheme.mainBarColors[v < 0 || (i > 0 && v < s.getValueAt(i - 1)) ? 1 : 0]);
                    }
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x - barWidth / 2, Math.min(y, zero), x + barWidth / 2, Math.max(y, zero) + 1, paint);
                    paint.setColor(r.getColor());
                } else if (scatter) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, Math.max(2f, barWidth / 4), paint);
                } else if (open) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    open = true;
                }
            }
            if (!candle && !bars && !scatter) {
                boolean filled = r instanceof SeriesRenderer && ((SeriesRenderer) r).isFilled();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                // The fill closes the stroked path down to the plot's bottom edge at the path's
                // outermost x positions. It is painted at alpha 60, then the alpha is restored.
                if (filled && !path.isEmpty()) {
                    android.graphics.RectF bounds = new android.graphics.RectF();
                    path.computeBounds(bounds, false);
                    path.lineTo(bounds.right, area[3]);
                    path.lineTo(bounds.left, area[3]);
                    path.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(60);
                    canvas.drawPath(path, paint);
                    paint.setAlpha(255);
                }
            }
        }
        // Clears the dashing so the grid and value lines of the next onDraw are drawn solid.
        paint.setPathEffect(null);
    }
    /** The scale a series is drawn on: 0 the values, 1 the main chart's volume. */
    private static int scaleOf(IndicatorSeries s) {
        // Only a period of 1 selects the volume scale.
        return s.getPeriod() == 1 ? 1 : 0;
    }

    /** The points a series holds: a candle's also in its open, high and low bands (none when its stock has no bars). */
    private int sizeOf(int k, IndicatorSeries s) {
        // Limiting the count to the shortest of the close series and its three bands keeps every
        // band read in drawCandle within bounds.
        return isCandle(k, s) ? Math.min(Math.min(s.size(), s.getUpper().getLength()),
                Math.min(s.getMiddle().getLength(), s.getLower().getLength())) : s.size();
    }

    private boolean isCandle(int k, IndicatorSeries s) {
        // A candle style name on a series without bands is drawn as a line or as dots instead.
        return names != null && k < names.length && s.hasBands()
                && (names[k].equals("Candlestick") || names[k].equals("OHLC") || names[k].equals("HLC"));
    }

    private boolean isBars(int k) {
        return names != null && k < names.length
                && (names[k].equals("Bar") || names[k].equals("BarLine") || names[k].equals("MainBar"));
    }

    /** One bar of a candlestick, OHLC or HLC chart, green when it closes at or above its open. */
    private void drawCandle(Canvas canvas, String style, float x, float width, double open, double high, double low,
                            double close, double min, double ky, float bottom) {
        float yOpen = (float) (bottom - (open - min) * ky);
        float yHigh = (float) (bottom - (high - min) * ky);
        float yLow = (float) (bottom - (low - min) * ky);
        float yClose = (float) (bottom - (close - min) * ky);
        paint.setColor(ChartTheme.mainBarColors[close >= open ? 0 : 1]);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(x, yHigh, x, yLow, paint);
        if (style.equals("Candlestick")) {
            canvas.drawRect(x - width / 2, Math.min(yOpen, yClose), x + width / 2, Math.max(yOpen, yClose) + 1, paint);
        } else {
            if (style.equals("OHLC")) {
                // OHLC adds the open as a left tick. Both OHLC and HLC show the close as a right
                // tick.
                canvas.drawLine(x - width / 2, yOpen, x, yOpen, paint);
            }
            canvas.drawLine(x, yClose, x + width / 2, yClose, paint);
        }
    }
}
