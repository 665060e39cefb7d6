/*
 * Parameter blocks for a sub-chart: one OverlayParams field for each of seventeen indicators, each
 * serialized under its own params key. A SubChartSetting holds every block at the same time.
 * ChartConfig stores three of these objects and keeps separate subChartType strings beside them.
 */
package app.chart.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubChartSetting {
    @Expose @SerializedName("macdParams") public OverlayParams macdParams;
    @Expose @SerializedName("biasParams") public OverlayParams biasParams;
    @Expose @SerializedName("dmiParams") public OverlayParams dmiParams;
    @Expose @SerializedName("rocParams") public OverlayParams rocParams;
    @Expose @SerializedName("cmfParams") public OverlayParams cmfParams;
    @Expose @SerializedName("chaikinParams") public OverlayParams chaikinParams;
    @Expose @SerializedName("mtmParams") public OverlayParams mtmParams;
    @Expose @SerializedName("kdjParams") public OverlayParams kdjParams;
    @Expose @SerializedName("rsiParams") public OverlayParams rsiParams;
    @Expose @SerializedName("trixParams") public OverlayParams trixParams;
    @Expose @SerializedName("psyParams") public OverlayParams psyParams;
    @Expose @SerializedName("willRParams") public OverlayParams willRParams;
    @Expose @SerializedName("ultParams") public OverlayParams ultParams;
    /**
     * Fast and slow STC get separate blocks, so their lines and parameters are stored
     * independently.
     */
    @Expose @SerializedName("fastSTCParams") public OverlayParams fastSTCParams;
    @Expose @SerializedName("slowSTCParams") public OverlayParams slowSTCParams;
    @Expose @SerializedName("volPlusParams") public OverlayParams volPlusParams;
    @Expose @SerializedName("turnPlusParams") public OverlayParams turnPlusParams;

}
