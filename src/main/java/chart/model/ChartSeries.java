package chart.model;

import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * One x/y series of a timeline chart, bound to the observable time and value sets.
 */
public class ChartSeries extends XYSeries {

	public ChartSeries(String title) {
		super(title);
	}

	/** The time sets hold the feed's hhmm (MMddhhmm) stamps; the timeline's x axis is minutes of the day. */
	@Override
	public synchronized List<double[]> points() {
		List<double[]> points = new ArrayList<>();
		for (double[] p : super.points()) {
			long hhmm = (long) p[0] % 10000;
			points.add(new double[] { hhmm / 100 * 60 + hhmm % 100, p[1] });
		}
		return points;
	}

	public synchronized void setXValues(Object x) {
		setX(x);
	}

	public synchronized void setYValues(Object y) {
		setY(y);
	}

	private int radius;
	private boolean visible = true;

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getRadius() {
		return radius;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
