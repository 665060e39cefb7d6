/*
 * Gson-mapped settings for one chart: whether the pointer is on, one main chart, three sub-chart
 * slots with a type string each, a data type, and flags for the series popup and lock.
 */
package app.chart.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChartConfig {
    @Expose @SerializedName("pointerEnabled") public boolean pointerEnabled;
    /**
     * The JSON keys for the chart blocks are mainChartSetting and subChartSetting1 to 3, not the
     * field names, so the fields can be renamed without changing stored JSON.
     */
    @Expose @SerializedName("mainChartSetting") public MainChartSetting mainChart;
    @Expose @SerializedName("subChartSetting1") public SubChartSetting subChart1;
    @Expose @SerializedName("subChartSetting2") public SubChartSetting subChart2;
    @Expose @SerializedName("subChartSetting3") public SubChartSetting subChart3;
    @Expose @SerializedName("dataType") public String dataType;
    @Expose @SerializedName("subChartType1") public String subChartType1;
    @Expose @SerializedName("subChartType2") public String subChartType2;
    @Expose @SerializedName("subChartType3") public String subChartType3;
    @Expose @SerializedName("popupSeriesData") public boolean popupSeriesData;
    @Expose @SerializedName("locked") public boolean locked;
}
