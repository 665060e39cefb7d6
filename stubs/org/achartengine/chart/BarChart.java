// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): a bar from the baseline to each point.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {
    public enum Type {
        DEFAULT, STACKED
    }

    private final Type mType;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer renderer, RectF plot, float baseline) {
        // mType is ignored here: each series' bars are centred on its x, so DEFAULT does not set
        // several series side by side as AChartEngine does.
        float halfWidth = Math.max(0.5f, xUnit() * (float) (1 - mRenderer.getBarSpacing()) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getColor());
        for (int i = 0; i < points.length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            canvas.drawRect(x - halfWidth, Math.min(y, baseline), x + halfWidth, Math.max(y, baseline), paint);
        }
    }
}
