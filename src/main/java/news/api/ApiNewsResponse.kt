package news.api

import com.google.gson.annotations.SerializedName

/**
 * Envelope for a news list: a status code and its items.
 */
data class ApiNewsResponse(
        @SerializedName("status") val status: Int,
        @SerializedName("data") val data: List<ApiNews>
)
