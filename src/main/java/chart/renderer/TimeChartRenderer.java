package chart.renderer;

import android.content.Context;

import chart.model.ChartLabel;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

/**
 * Settings of a timeline chart: minutes on the x axis with the breaks between sessions left out, time labels
 * on the x axis and price markers (previous close, high, low) per series scale.
 */
public class TimeChartRenderer extends XYMultipleSeriesRenderer {
	private float tickLength;
	private float lineWidth = 1;
	private boolean showLabels = true;
	private boolean autoScale;
	private boolean showBorder = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;

	public TimeChartRenderer(Context context) {
		super(context);
	}

	public void addXTextLabel(double x, ChartLabel label) {
		addXLabel(x, label);
	}

	public void clearXTextLabels() {
		clearXLabels();
	}

	/** Leaves the minutes from start to end (a session break) out of the x axis. */
	public void addBreak(double start, double end) {
		addSkipArea(start, end);
	}

	public void clearBreaks() {
		clearSkipAreas();
	}

	/** The first minute of each break, in order. */
	public double[] getBreaks() {
		List<double[]> areas = getSkipAreas();
		double[] starts = new double[areas.size()];
		for (int i = 0; i < starts.length; i++) {
			starts[i] = areas.get(i)[0];
		}
		return starts;
	}

	public void addMarker(double y, ChartLabel label, int scale) {
		addYLabel(y, label, scale);
	}

	public void clearMarkers(int scale) {
		clearYTextLabels(scale);
	}

	public void resetSeries(int scale) {
		resetYMaxMin(scale);
	}

	public void setShowGrid(boolean show) {
		setShowGridX(show);
		setShowGridY(show);
	}

	public void setGridLineWidth(float width) {
		setGridWidth(width);
	}

	public void setAxisLineWidth(float width) {
		setAxesWidth(width);
	}

	public void setZoomXEnabled(boolean enabled) {
		zoomXEnabled = enabled;
		setZoomEnabled(zoomXEnabled || zoomYEnabled);
	}

	public void setZoomYEnabled(boolean enabled) {
		zoomYEnabled = enabled;
		setZoomEnabled(zoomXEnabled || zoomYEnabled);
	}

	public void setShowLabels(boolean show) {
		showLabels = show;
		setShowXLabels(show);
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setTickLength(float length) {
		tickLength = length;
	}

	public float getTickLength() {
		return tickLength;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	public void setShowBorder(boolean show) {
		showBorder = show;
	}

	public boolean isShowBorder() {
		return showBorder;
	}

	private long timeSpan;
	private int axisLabelSize;
	private int nightZoneColor;
	private int labelAngle;

	/** Minutes of the session start that the x axis counts from. */
	public void setTimeSpan(long minutes) {
		timeSpan = minutes;
	}

	public long getTimeSpan() {
		return timeSpan;
	}

	public void setAxisLabelSize(int size) {
		axisLabelSize = size;
		setAxisTitleTextSize(size);
	}

	public int getAxisLabelSize() {
		return axisLabelSize;
	}

	public void setNightZoneColor(int color) {
		nightZoneColor = color;
	}

	public int getNightZoneColor() {
		return nightZoneColor;
	}

	public void setLabelAngle(int degrees) {
		labelAngle = degrees;
	}

	public int getLabelAngle() {
		return labelAngle;
	}
}
