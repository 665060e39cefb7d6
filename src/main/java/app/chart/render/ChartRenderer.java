package app.chart.render;

import android.content.Context;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The settings of a combined chart (price overlay or sub-indicator): axes, labels, colours and the renderers
 * of its series.
 */
public class ChartRenderer extends XYMultipleSeriesRenderer {
    private final int scaleCount;

    public ChartRenderer(int scaleCount, Context context) {
        super(context);
        this.scaleCount = scaleCount;
    }

    public int getScaleCount() {
        return scaleCount;
    }
}
