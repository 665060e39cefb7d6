/*
 * Gson-mapped panel layout keyed by the strings 0 to 3: panel 0 holds moving-average overlay
 * settings and panels 1 to 3 each hold a full IndicatorSettings.
 */
package app.config.indicator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PanelSettings {

    @Expose
    @SerializedName("0")
    public MovingAverageSettings mainPanel;

    @Expose
    @SerializedName("1")
    public IndicatorSettings panel1;

    @Expose
    @SerializedName("2")
    public IndicatorSettings panel2;

    @Expose
    @SerializedName("3")
    public IndicatorSettings panel3;
}
