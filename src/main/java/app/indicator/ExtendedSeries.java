/*
 * Extends IndicatorSeries with a private list of doubles and a min/max over it; reset clears the
 * base datasets and the list, then rescans entries up to the base size() to rebuild that range.
 */
package app.indicator;

import java.util.ArrayList;
import java.util.List;

public class ExtendedSeries extends IndicatorSeries {
    private double maxValue;
    private double minValue;
    private List<Double> values = new ArrayList<>();

    private void resetRange() {
        // Starting from the extremes lets the first value set both bounds; when size() is 0 they
        // stay at these extremes.
        this.minValue = Double.MAX_VALUE;
        this.maxValue = -Double.MAX_VALUE;
        int size = size();
        for (int i = 0; i < size; i++) {
            expandValueRange(getListValueAt(i));
        }
    }

    private void expandValueRange(double t) {
        this.minValue = Math.min(this.minValue, t);
        this.maxValue = Math.max(this.maxValue, t);
    }

    @Override
    public synchronized void reset() {
        super.reset();
        this.values.clear();
        resetRange();
    }

    public double getMaxValue() {
        return this.maxValue;
    }

    public synchronized double getListValueAt(int index) {
        return this.values.get(index).doubleValue();
    }

    protected ExtendedSeries() {
        super(null);
    }
}
