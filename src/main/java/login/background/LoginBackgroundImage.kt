package login.background

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The image URLs of one login background, one per screen width class: w360 for screens wider than
 * 320 dp, w320 for the rest.
 */
data class LoginBackgroundImage constructor(
    @Expose @field:SerializedName("w360")
    val w360Url: String,
    @Expose @field:SerializedName("w320")
    val w320Url: String
)
