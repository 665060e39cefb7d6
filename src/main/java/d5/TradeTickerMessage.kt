/*
 * Describes one entry of Data's T list: trade time, volume, price, tranxCount and an indicator
 * string read from key ind.
 */
package d5

import com.google.gson.annotations.SerializedName

data class TradeTickerMessage(
        @SerializedName("tt")
        val tradeTime: Long = 0,
        @SerializedName("v")
        val tradeVolume: Long = 0,
        @SerializedName("c")
        val tradePrice: Float = 0.0f,
        @SerializedName("tcnt")
        val tranxCount: Long = 0,
        @SerializedName("ind")
        val tradeIndicator: String
)
