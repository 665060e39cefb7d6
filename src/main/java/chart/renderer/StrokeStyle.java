package chart.renderer;

import org.achartengine.renderer.BasicStroke;

/**
 * Strokes of a timeline chart: dashed guide lines and the solid series line.
 */
public final class StrokeStyle {
	public static final BasicStroke GUIDE = BasicStroke.DASHED;
	public static final BasicStroke SERIES = BasicStroke.SOLID;

	private StrokeStyle() {
	}
}
