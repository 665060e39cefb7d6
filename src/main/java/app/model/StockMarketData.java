/*
 * Gson model holding per-market maps keyed by string; the HK entry maps each key to a list of
 * PriceVolume pairs, while the other markets map keys to single numbers.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.annotations.SerializedName;

public class StockMarketData {
    @com.google.gson.annotations.Expose
    @SerializedName("SH") public HashMap<String, Double> shanghaiValues;
    @com.google.gson.annotations.Expose
    @SerializedName("SZ") public HashMap<String, Double> shenzhenValues;
    @com.google.gson.annotations.Expose
    @SerializedName("US") public HashMap<String, Double> usValues;
    @com.google.gson.annotations.Expose
    @SerializedName("HK") public HashMap<String, ArrayList<PriceVolume>> hongKongGroups;
    /**
     * Maps string keys to string values, unlike the numeric maps above.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("HKSpecialGroup") public HashMap<String, String> hongKongSpecialGroups;
}
