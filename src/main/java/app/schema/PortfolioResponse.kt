/*
 * Gson model whose "gp" array becomes a list of StockGroup, left null when that field is absent.
 */
package app.schema

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class PortfolioResponse {
    @SerializedName("gp")
    @Expose
    private var gps: ArrayList<StockGroup>? = null

    fun getGroups(): ArrayList<StockGroup>? {
        return gps
    }
}
