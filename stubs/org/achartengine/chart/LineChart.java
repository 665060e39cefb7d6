// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): a line through the points, optionally filled below with a gradient, and a mark at
// the last point.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {
    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer simple, RectF plot, float baseline) {
        XYSeriesRenderer renderer = (XYSeriesRenderer) simple;
        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            line.lineTo(points[i], points[i + 1]);
        }
        if (renderer.isFillBelowLine() && points.length >= 4) {
            Path fill = new Path(line);
            fill.lineTo(points[points.length - 2], plot.bottom);
            fill.lineTo(points[0], plot.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            if (renderer.isGradientEnabled()) {
                paint.setColor(renderer.getGradientStartColor());
                paint.setShader(new LinearGradient(0, plot.top, 0, plot.bottom, renderer.getGradientStartColor(),
                        renderer.getGradientStopColor(), Shader.TileMode.CLAMP));
            } else {
                paint.setShader(null);
                paint.setColor(renderer.getColor());
                // Without a gradient, this stub fills with the line colour at quarter alpha, while
                // AChartEngine's renderer takes a separate fill-below colour.
                paint.setAlpha(64);
            }
            canvas.drawPath(fill, paint);
            paint.setShader(null);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(renderer.getColor());
        paint.setStrokeWidth(renderer.getLineWidth());
        paint.setPathEffect(renderer.getStroke() == null ? null : renderer.getStroke().pathEffect());
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);
        if (renderer.isDrawLastPoint()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(points[points.length - 2], points[points.length - 1], Math.max(3, renderer.getLineWidth() * 2.5f), paint);
        }
    }
}
