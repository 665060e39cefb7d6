package chart.renderer;

import android.content.Context;

import org.achartengine.renderer.XYSeriesRenderer;

/**
 * How the line of a timeline chart is drawn.
 */
public class LineSeriesRenderer extends XYSeriesRenderer {
	private float pointStrokeWidth = 1;

	public LineSeriesRenderer(Context context) {
	}

	public void setPointStrokeWidth(float width) {
		pointStrokeWidth = width;
	}

	public float getPointStrokeWidth() {
		return pointStrokeWidth;
	}
}
