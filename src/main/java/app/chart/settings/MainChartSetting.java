/*
 * Main chart settings: chart type, whether volume is shown, an indicator string and one
 * OverlayParams block for each of five overlays. All five blocks are stored together, whatever the
 * indicator string holds.
 */
package app.chart.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MainChartSetting {
    @Expose @SerializedName("chartType") public String chartType;
    @Expose @SerializedName("showVolume") public boolean showVolume;
    @Expose @SerializedName("indicator") public String indicator;
    @Expose @SerializedName("smaParams") public OverlayParams smaParams;
    @Expose @SerializedName("wmaParams") public OverlayParams wmaParams;
    @Expose @SerializedName("emaParams") public OverlayParams emaParams;
    @Expose @SerializedName("sarParams") public OverlayParams sarParams;
    @Expose @SerializedName("bbParams") public OverlayParams bbParams;

}
