/*
 * Pairs a security id with its previous closing price, carried under Data key C.
 */
package d5

import com.google.gson.annotations.SerializedName

data class PreviousCloseMessage(
        @SerializedName("secID")
        val secId: Int = 0,
        @SerializedName("pc")
        val prevClose: Float = 0.0f
)
