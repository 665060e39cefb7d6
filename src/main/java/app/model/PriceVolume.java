/*
 * Gson-mapped pair of a price and a volume, read from JSON keys P and V.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PriceVolume {
    @com.google.gson.annotations.Expose
    @SerializedName("P") public double price;
    @com.google.gson.annotations.Expose
    @SerializedName("V") public double volume;
}
