/*
 * Gson-mapped chart settings: per-panel indicator settings under the key PS and an integer under
 * the key V.
 */
package app.config.indicator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChartConfig {

    @Expose
    @SerializedName("PS")
    public PanelSettings panels;

    @Expose
    @SerializedName("V")
    public int volume;
}
