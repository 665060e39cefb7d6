package app.chart.render;

import org.achartengine.renderer.XYSeriesRenderer;

/**
 * How one indicator series of a combined chart is drawn.
 */
public class SeriesRenderer extends XYSeriesRenderer {
}
