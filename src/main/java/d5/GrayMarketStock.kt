/*
 * Top-level Gson record: a symbol, type strings and the nested Data payload under key data.
 */
package d5

import com.google.gson.annotations.SerializedName

data class GrayMarketStock(
        @SerializedName("s")
        val symbol: String,
        @SerializedName("t")
        val responseType: String,
        @SerializedName("mt")
        val messageType: String? = null,
        @SerializedName("data")
        val data: Data
)
