/*
 * Gson model of one login background: the "images" object and "landing" string, plus a transient
 * local file path that Gson neither reads nor writes.
 */
package login.background

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApiLoginBg constructor(
    @Expose @field:SerializedName("images")
    val img: LoginBackgroundImage,
    @Expose @field:SerializedName("landing")
    val landing: String,
    @Transient val localFilePath: String?
) {
    override fun toString(): String {
        return "ApiLoginBg(img=$img, landing=$landing, localFilePath=$localFilePath)"
    }
}
