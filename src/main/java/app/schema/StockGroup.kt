/*
 * Gson model for one group; its "stock" array maps to TextTable entries, left null when absent.
 */
package app.schema

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class StockGroup {
    @SerializedName("stock")
    @Expose
    private var stocks: ArrayList<app.dto.TextTable>? = null

    fun getStocks(): ArrayList<app.dto.TextTable>? {
        return stocks
    }
}
