package model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One ETF category as GetETFCategory lists it: its name and the codes of the stocks in it.
 */
class CategoryItem {
    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("codes")
    @Expose
    var codes: List<String> = emptyList()
}
