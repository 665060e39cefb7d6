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
}
