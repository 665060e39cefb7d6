/*
 * Gson model grouping three login backgrounds under the JSON keys "TC", "SC" and "EN", each parsed
 * as an ApiLoginBg.
 */
package login.background

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApiLoginBgConfig constructor(
    @Expose @field:SerializedName("TC")
    val tc: ApiLoginBg,
    @Expose @field:SerializedName("SC")
    val sc: ApiLoginBg,
    @Expose @field:SerializedName("EN")
    val en: ApiLoginBg
) {
    override fun toString(): String {
        return "ApiLoginBgConfig(tc=$tc, sc=$sc, en=$en)"
    }
}
