/*
 * Holds one decoded price summary for a security: high, low, close and open prices, vol and turn
 * counts, iep, iev and a timestamp read from key tt.
 */
package d5

import com.google.gson.annotations.SerializedName

/**
 * nominalType has no default, so Kotlin emits no no-argument constructor for Gson to call; numeric
 * keys absent from the JSON still read as 0.
 */
data class LiveMessage(
        @SerializedName("secID")
        val secId: Int = 0,
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("type")
        val nominalType: String,
        @SerializedName("h")
        val high: Float = 0.0f,
        @SerializedName("l")
        val low: Float = 0.0f,
        @SerializedName("c")
        val close: Float = 0.0f,
        @SerializedName("o")
        val open: Float = 0.0f,
        @SerializedName("v")
        val vol: Long = 0,
        @SerializedName("t")
        val turn: Long = 0,
        @SerializedName("iep")
        val iep: Float = 0.0f,
        @SerializedName("iev")
        val iev: Long = 0,
        @SerializedName("tt")
        val timestamp: Long = 0
)
