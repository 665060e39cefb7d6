/*
 * Envelope pairing a numeric status with a plain list of strings under data.
 */
package news.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApiTop20List(
        @Expose @SerializedName("status") val status: Int,
        @Expose @SerializedName("data") val data: List<String>
)
