package com.valletro.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.util.SparseArray;

import java.util.Map;

import app.chart.listener.AxisChangeListener;
import app.chart.render.ChartRenderer;
import app.chart.render.TextLabel;
import app.indicator.IndicatorStyle;
import app.indicator.IndicatorSeries;
import app.indicator.SeriesList;

/**
 * The view of a combined chart: draws each indicator series of the list as a line (or bars) against its
 * index on the x axis, over the range its renderer sets, and pans the x range with a horizontal drag.
 */
public class GraphicalView extends View {
    private SeriesList series;
    private ChartRenderer renderer;
    private String[] names;
    private AxisChangeListener axisChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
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
        postInvalidate();
    }

    private double minX() {
        return renderer.isMinXSet() ? renderer.getXAxisMin() : -0.5;
    }

    private double maxX() {
        if (renderer.isMaxXSet()) {
            return renderer.getXAxisMax();
        }
        int n = 0;
        for (IndicatorSeries s : series.toArray()) {
            n = Math.max(n, s.size());
        }
        return n - 0.5;
    }

    private int[] plotArea() {
        int[] m = renderer.getMargins();
        return new int[] { m[1], m[0], getWidth() - m[3], getHeight() - m[2] };
    }

    /** The data index under the screen x. */
    public int getIndexAt(float x) {
        int[] area = plotArea();
        double min = minX();
        double max = maxX();
        if (area[2] <= area[0] || max <= min) {
            return 0;
        }
        return (int) Math.round(min + (x - area[0]) * (max - min) / (area[2] - area[0]));
    }

    /** The value under the screen y, on the range last drawn. */
    public float getValueAt(float y) {
        int[] area = plotArea();
        if (area[3] <= area[1] || drawnMaxY <= drawnMinY) {
            return Float.NaN;
        }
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
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!Float.isNaN(lastTouchX)) {
                    int[] area = plotArea();
                    double min = minX();
                    double max = maxX();
                    if (area[2] > area[0]) {
                        double shift = (lastTouchX - event.getX()) * (max - min) / (area[2] - area[0]);
                        renderer.setXAxisMin(min + shift);
                        renderer.setXAxisMax(max + shift);
                        if (axisChangeListener != null) {
                            axisChangeListener.onAxisRangeChanged(0, max + shift, min + shift, null);
                        }
                        invalidate();
                    }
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
        double minY = renderer.isMinYSet(0) ? renderer.getYAxisMin(0) : Double.MAX_VALUE;
        double maxY = renderer.isMaxYSet(0) ? renderer.getYAxisMax(0) : -Double.MAX_VALUE;
        if (!renderer.isMinYSet(0) || !renderer.isMaxYSet(0)) {
            for (IndicatorSeries s : all) {
                int n = s.size();
                for (int i = Math.max(0, (int) Math.floor(minX)); i < n && i <= maxX; i++) {
                    double v = s.getValueAt(i);
                    if (!Double.isNaN(v)) {
                        if (!renderer.isMinYSet(0)) {
                            minY = Math.min(minY, v);
                        }
                        if (!renderer.isMaxYSet(0)) {
                            maxY = Math.max(maxY, v);
                        }
                    }
                }
            }
        }
        if (minY > maxY) {
            return;
        }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
        drawnMinY = minY;
        drawnMaxY = maxY;
        double sx = (area[2] - area[0]) / (maxX - minX);
        double sy = (area[3] - area[1]) / (maxY - minY);

        if (renderer.isShowGridY()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(renderer.getGridColor());
            paint.setStrokeWidth(renderer.getGridWidth());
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
            double v = values.keyAt(i) / 1000d;
            if (style == null || !style.isVisible() || v < minY || v > maxY) {
                continue;
            }
            float y = (float) (area[3] - (v - minY) * sy);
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
                float x = (float) (area[0] + (e.getKey() - minX) * sx);
                if (label.getText() != null && !label.getText().isEmpty()) {
                    canvas.drawText(label.getText(), x - paint.measureText(label.getText()) / 2, area[3] + paint.getTextSize(), paint);
                }
            }
        }

        int count = Math.min(all.length, renderer.getSeriesRendererCount());
        for (int k = 0; k < count; k++) {
            IndicatorSeries s = all[k];
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(k);
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r instanceof XYSeriesRenderer ? ((XYSeriesRenderer) r).getLineWidth() : 1);
            paint.setPathEffect(r.getStroke() == null ? null : r.getStroke().pathEffect());
            path.reset();
            boolean open = false;
            int n = s.size();
            for (int i = Math.max(0, (int) Math.floor(minX)); i < n && i <= Math.ceil(maxX); i++) {
                double v = s.getValueAt(i);
                if (Double.isNaN(v)) {
                    open = false;
                    continue;
                }
                float x = (float) (area[0] + (i - minX) * sx);
                float y = (float) (area[3] - (v - minY) * sy);
                if (open) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    open = true;
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
    }
}
