package news.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each count defaults to 0. The JSON key is spelled "recommand".
 */
data class ApiNewsCounter(
        @SerializedName("bull") val bull: Int = 0,
        @SerializedName("bear") val bear: Int = 0,
        @SerializedName("recommand") val recommend: Int = 0
) : Serializable
