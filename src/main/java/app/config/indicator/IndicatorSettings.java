/*
 * Gson-mapped settings for one indicator panel, with one LineSettings per indicator. Each is read
 * from and written to the short JSON key in its SerializedName annotation. Every field carries
 * @Expose, so a Gson built to skip unannotated fields still maps all of them. An indicator whose
 * key is absent from the JSON stays null.
 */
package app.config.indicator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndicatorSettings {

    @Expose
    @SerializedName("BIAS")
    public LineSettings bias;

    @Expose
    @SerializedName("CHAIKIN")
    public LineSettings chaikin;

    @Expose
    @SerializedName("CMF")
    public LineSettings cmf;

    @Expose
    @SerializedName("DMI")
    public LineSettings dmi;

    @Expose
    @SerializedName("FastSTC")
    public LineSettings fastStc;

    @Expose
    @SerializedName("ROC")
    public LineSettings roc;

    @Expose
    @SerializedName("KDJ")
    public LineSettings kdj;

    @Expose
    @SerializedName("MACD")
    public LineSettings macd;

    @Expose
    @SerializedName("MTM")
    public LineSettings mtm;

    @Expose
    @SerializedName("PSY")
    public LineSettings psy;

    @Expose
    @SerializedName("RSI")
    public LineSettings rsi;

    @Expose
    @SerializedName("SlowSTC")
    public LineSettings slowStc;

    /**
     * Keys such as Turn+, Vol+ and Will%R are not valid Java names, so the field name differs from
     * the stored key, and renaming the field leaves the JSON format unchanged.
     */
    @Expose
    @SerializedName("Turn+")
    public LineSettings turnover;

    @Expose
    @SerializedName("ULT")
    public LineSettings ult;

    @Expose
    @SerializedName("Vol+")
    public LineSettings volumeRatio;

    @Expose
    @SerializedName("Will%R")
    public LineSettings williamsR;

    @Expose
    @SerializedName("Trix")
    public LineSettings trix;
}
