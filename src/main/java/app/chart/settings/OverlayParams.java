/*
 * Settings for one indicator: a one2one flag, the lines it draws with their visibility, and its
 * numeric parameters.
 */
package app.chart.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OverlayParams {
    @Expose @SerializedName("one2one") public boolean one2one;
    @Expose @SerializedName("lines") public List<LineSetting> lines;
    @Expose @SerializedName("params") public List<ParamValue> params;
}
