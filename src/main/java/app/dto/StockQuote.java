/*
 * Gson model of one quote row under short JSON keys, such as n for name, s for symbol, pc for
 * percent change and pcls for previous close.
 */
package app.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockQuote {
    @Expose
    @SerializedName("n")
    public String name;
    @Expose
    @SerializedName("s")
    public String symbol;
    /**
     * Prices, changes, volume and ratios all arrive and stay as strings, so callers parse them
     * themselves.
     */
    @Expose
    @SerializedName("l")
    public String last;
    @Expose
    @SerializedName("r")
    public String range;
    @Expose
    @SerializedName("c")
    public String change;
    @Expose
    @SerializedName("pc")
    public String percentChange;
    @Expose
    @SerializedName("v")
    public String volume;
    @Expose
    @SerializedName("pe")
    public String peRatio;
    @Expose
    @SerializedName("y")
    public String dividendYield;
    @Expose
    @SerializedName("hlInd")
    public String highLowIndicator;
    @Expose
    @SerializedName("pcls")
    public String previousClose;
    @Expose
    @SerializedName("o")
    public String open;
}
