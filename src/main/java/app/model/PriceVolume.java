package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * One price and volume pair, serialized under the keys P and V.
 */
public class PriceVolume {
    @serialization.Expose
    @SerializedName("P") public double price;
    @serialization.Expose
    @SerializedName("V") public double volume;
}
