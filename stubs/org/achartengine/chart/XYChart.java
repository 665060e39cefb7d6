// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): draws an x/y chart on a Canvas: grid, the fork's extra labels, axes, and the
// series (drawn by the subclass), with skipped x ranges closed up.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.achartengine.model.XYLabel;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public abstract class XYChart implements Serializable {
    protected final XYMultipleSeriesDataset mDataset;
    protected final XYMultipleSeriesRenderer mRenderer;
    private List<double[]> mSkip;
    private double mXMin;
    private double mXMax;
    private double mYMin;
    private double mYMax;
    private RectF mPlot;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = mRenderer.getMargins();
        // The legend height is kept free below the plot, but nothing is drawn there. AChartEngine
        // draws the legend in that space, along with the chart title, axis titles and background,
        // and this stub draws none of these.
        mPlot = new RectF(x + margins[1], y + margins[0], x + width - margins[3],
                y + height - margins[2] - mRenderer.getLegendHeight());
        if (mPlot.width() <= 0 || mPlot.height() <= 0) {
            return;
        }
        mSkip = mRenderer.getSkipAreas();
        computeRanges();
        paint.setAntiAlias(true);

        if (mRenderer.isShowGridX() && mRenderer.getYLabels() > 0) {
            paint.setColor(mRenderer.getGridColor());
            paint.setStrokeWidth(mRenderer.getGridWidth());
            paint.setStyle(Paint.Style.STROKE);
            int n = mRenderer.getYLabels();
            for (int i = 0; i <= n; i++) {
                float gy = mPlot.bottom - mPlot.height() * i / n;
                canvas.drawLine(mPlot.left, gy, mPlot.right, gy, paint);
            }
        }
        if (mRenderer.isShowYLabels() && mRenderer.getYLabels() > 0 && mYMax > mYMin) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mRenderer.getYLabelsColor(0));
            paint.setTextSize(mRenderer.getLabelsYTextSize());
            boolean right = mRenderer.getYAxisAlign(0) == Align.RIGHT;
            paint.setTextAlign(right ? Align.LEFT : Align.RIGHT);
            int n = mRenderer.getYLabels();
            for (int i = 0; i <= n; i++) {
                double value = mYMin + (mYMax - mYMin) * i / n;
                canvas.drawText(format(value), right ? mPlot.right + 4 : mPlot.left - 4, toScreenY(value) + paint.getTextSize() / 3, paint);
            }
        }
        if (mRenderer.isShowExtraYLabels()) {
            for (Map.Entry<Double, XYLabel> e : mRenderer.getYLabelMap(0).entrySet()) {
                drawYLabel(canvas, e.getKey(), e.getValue(), paint);
            }
        }
        // AChartEngine also draws numeric x labels from the renderer's x-label count, but this
        // stub does not: the only text on the x axis is the entries of this label map.
        if (mRenderer.isShowExtraXLabels()) {
            for (Map.Entry<Double, XYLabel> e : mRenderer.getXLabelMap().entrySet()) {
                drawXLabel(canvas, e.getKey(), e.getValue(), paint);
            }
        }
        if (mRenderer.isShowAxes()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(mRenderer.getAxesColor());
            paint.setStrokeWidth(mRenderer.getAxesWidth());
            canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, paint);
            float axisX = mRenderer.getYAxisAlign(0) == Align.RIGHT ? mPlot.right : mPlot.left;
            canvas.drawLine(axisX, mPlot.top, axisX, mPlot.bottom, paint);
        }
        canvas.save();
        canvas.clipRect(mPlot);
        for (int i = 0; i < mDataset.getSeriesCount() && i < mRenderer.getSeriesRendererCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            List<double[]> points = series.points();
            if (points.isEmpty()) {
                continue;
            }
            int step = mRenderer.getXStep();
            float[] screen = new float[2 * ((points.size() + step - 1) / step)];
            int k = 0;
            for (int p = 0; p < points.size(); p += step) {
                screen[k++] = toScreenX(points.get(p)[0]);
                screen[k++] = toScreenY(points.get(p)[1]);
            }
            paint.setPathEffect(null);
            drawSeries(canvas, paint, screen, mRenderer.getSeriesRendererAt(i), mPlot, toScreenY(Math.max(mYMin, Math.min(mYMax, 0))));
        }
        canvas.restore();
        paint.setPathEffect(null);
        paint.setShader(null);
    }

    /** Draws one series through its screen points (x, y pairs); baseline is the screen y of zero or the axis. */
    protected abstract void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer renderer,
            RectF plot, float baseline);

    private void computeRanges() {
        mXMin = mRenderer.getXAxisMin();
        mXMax = mRenderer.getXAxisMax();
        // Only scale 0 is read for the y range, the labels and the axis, and each series' scale
        // number is ignored, so every series shares one y range. AChartEngine keeps a separate
        // range and axis for each scale.
        mYMin = mRenderer.getYAxisMin(0);
        mYMax = mRenderer.getYAxisMax(0);
        boolean needX = !mRenderer.isMinXSet() || !mRenderer.isMaxXSet();
        boolean needY = !mRenderer.isMinYSet(0) || !mRenderer.isMaxYSet(0);
        if (needX || needY) {
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (int i = 0; i < mDataset.getSeriesCount(); i++) {
                for (double[] p : mDataset.getSeriesAt(i).points()) {
                    minX = Math.min(minX, p[0]);
                    maxX = Math.max(maxX, p[0]);
                    minY = Math.min(minY, p[1]);
                    maxY = Math.max(maxY, p[1]);
                }
            }
            if (!mRenderer.isMinXSet()) mXMin = minX;
            if (!mRenderer.isMaxXSet()) mXMax = maxX;
            if (!mRenderer.isMinYSet(0)) mYMin = minY;
            if (!mRenderer.isMaxYSet(0)) mYMax = maxY;
        }
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1;
        }
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }
    }

    /** x on the axis with the skipped ranges before it taken out. */
    private double closeUp(double x) {
        double shift = 0;
        for (double[] area : mSkip) {
            if (x > area[1]) {
                shift += area[1] - area[0];
            } else if (x > area[0]) {
                shift += x - area[0];
            }
        }
        return x - shift;
    }

    public float toScreenX(double x) {
        double min = closeUp(mXMin);
        double max = closeUp(mXMax);
        return (float) (mPlot.left + (closeUp(x) - min) / (max - min) * mPlot.width());
    }

    public float toScreenY(double y) {
        return (float) (mPlot.bottom - (y - mYMin) / (mYMax - mYMin) * mPlot.height());
    }

    /** Pixels per unit of x. */
    protected float xUnit() {
        return (float) (mPlot.width() / (closeUp(mXMax) - closeUp(mXMin)));
    }

    private void drawYLabel(Canvas canvas, double value, XYLabel label, Paint paint) {
        if (value < mYMin || value > mYMax) {
            return;
        }
        float sy = toScreenY(value);
        if (label.isShowGrid()) {
            stroke(paint, label.getGridColor(), label.getGridWidth(), label.getGridStyle());
            canvas.drawLine(mPlot.left, sy, mPlot.right, sy, paint);
        }
        Drawable image = label.getImage();
        float tx = mPlot.right + label.getTextXOffset();
        if (image != null) {
            int w = image.getIntrinsicWidth(), h = image.getIntrinsicHeight();
            int ix = (int) (mPlot.right + label.getImageXOffset());
            int iy = (int) (sy + label.getImageYOffset());
            image.setBounds(ix, iy, ix + Math.max(w, 0), iy + Math.max(h, 0));
            image.draw(canvas);
        }
        if (label.getText() != null && !label.getText().isEmpty() && label.isTextVisible()) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mRenderer.getYLabelsColor(0));
            paint.setTextSize(mRenderer.getLabelsYTextSize());
            paint.setTextAlign(Align.LEFT);
            canvas.drawText(label.getText(), tx, sy + label.getTextYOffset() + paint.getTextSize() / 3, paint);
        }
    }

    private void drawXLabel(Canvas canvas, double value, XYLabel label, Paint paint) {
        if (value < mXMin || value > mXMax) {
            return;
        }
        float sx = toScreenX(value);
        if (label.isShowGrid()) {
            stroke(paint, label.getGridColor(), label.getGridWidth(), label.getGridStyle());
            canvas.drawLine(sx, mPlot.top, sx, mPlot.bottom, paint);
        }
        if (label.getText() != null && !label.getText().isEmpty() && mRenderer.getLabelsXTextSize() > 0) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mRenderer.getXLabelsColor());
            paint.setTextSize(mRenderer.getLabelsXTextSize());
            paint.setTextAlign(Align.CENTER);
            canvas.drawText(label.getText(), sx + label.getTextXOffset(),
                    mPlot.bottom + paint.getTextSize() + 2 + label.getTextYOffset(), paint);
        }
    }

    private static void stroke(Paint paint, int color, float width, BasicStroke style) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setPathEffect(style == null ? null : style.pathEffect());
    }

    private String format(double value) {
        if (mRenderer.isSimplifyLargeNumber()) {
            double abs = Math.abs(value);
            if (abs >= 1e9) return new DecimalFormat("#,##0.##B").format(value / 1e9);
            if (abs >= 1e6) return new DecimalFormat("#,##0.##M").format(value / 1e6);
            if (abs >= 1e3) return new DecimalFormat("#,##0.##K").format(value / 1e3);
        }
        return new DecimalFormat("#,##0.###").format(value);
    }
}
