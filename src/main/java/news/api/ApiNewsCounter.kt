/*
 * Bull, bear and recommend counts for a news item, each read from its JSON key and defaulting to
 * zero.
 */
package news.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ApiNewsCounter(
        @Expose @SerializedName("bull") val bull: Int = 0,
        @Expose @SerializedName("bear") val bear: Int = 0,
        @Expose @SerializedName("recommand") val recommend: Int = 0
) : Serializable
