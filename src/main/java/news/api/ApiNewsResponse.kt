/*
 * Envelope for a news list reply: a numeric status code and the ApiNews items under data.
 */
package news.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApiNewsResponse(
        @Expose @SerializedName("status") val status: Int,
        @Expose @SerializedName("data") val data: List<ApiNews>
)
