package app.chart.listener;

/**
 * Told when the visible range of a chart axis changes: axis 0 (or below) is the x axis, 1 and up the y
 * scales; label is the axis text at the new range.
 */
public interface AxisChangeListener {

    /** The user moved or zoomed the range. */
    void onAxisRangeChanged(int axis, double max, double min, String label);

    /** The range was set again from new data. */
    void onAxisRangeUpdated(int axis, double max, double min, String label);
}
