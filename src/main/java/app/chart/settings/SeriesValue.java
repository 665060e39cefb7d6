/*
 * A named slice of a series from start to end with untyped data, enabled by default.
 */
package app.chart.settings;

public class SeriesValue {
    public boolean enabled = true;
    public int start;
    public int end;

    public String name;

    public Object data;
}
