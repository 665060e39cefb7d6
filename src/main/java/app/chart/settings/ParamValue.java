/*
 * One numeric indicator parameter with its bounds and spread, stored under the JSON keys nameKey,
 * id, max, min, value and spread. Nothing in this class keeps value between min and max.
 */
package app.chart.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParamValue {
    @Expose @SerializedName("nameKey") public String paramName;
    @Expose @SerializedName("id") public int paramId;
    @Expose @SerializedName("max") public double maxValue;
    @Expose @SerializedName("min") public double minValue;
    @Expose @SerializedName("value") public double value;
    @Expose @SerializedName("spread") public double spread;
}
