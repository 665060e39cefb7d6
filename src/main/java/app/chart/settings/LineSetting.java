/*
 * One drawn line of an indicator, stored under the JSON keys nameKey, id and show.
 */
package app.chart.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineSetting {
    @Expose @SerializedName("nameKey") public String lineNameKey;
    @Expose @SerializedName("id") public int lineId;
    @Expose @SerializedName("show") public boolean show;
    public int order;
}
