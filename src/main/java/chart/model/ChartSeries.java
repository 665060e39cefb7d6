package chart.model;

import org.achartengine.model.XYSeries;

/**
 * One x/y series of a timeline chart, bound to the observable time and value sets.
 */
public class ChartSeries extends XYSeries {

	public ChartSeries(String title) {
		super(title);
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
