/*
 * Mutable view state for one chart item, with a tag and label; changed starts false.
 */
package app.chart.settings;

public class ChartViewState {
    public boolean enabled;
    public boolean visible;
    public boolean changed = false;
    public boolean selected;
    public boolean expanded;

    public String tag;
    public String label;
}
