/*
 * Gson-mapped settings for the main chart panel, with one LineSettings per overlay under the keys
 * SMA, EMA, WMA, Bollinger and SAR; an absent key leaves its field null.
 */
package app.config.indicator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MovingAverageSettings {

    @Expose
    @SerializedName("SMA")
    public LineSettings sma;

    @Expose
    @SerializedName("EMA")
    public LineSettings ema;

    @Expose
    @SerializedName("WMA")
    public LineSettings wma;

    @Expose
    @SerializedName("Bollinger")
    public LineSettings bollinger;

    @Expose
    @SerializedName("SAR")
    public LineSettings sar;
}
