package convert

import app.dto.TextTable
import app.schema.StockGroup

/**
 * Turns the groups StockParser.parseCounters reads into the counters of one group.
 */
object DataConverter {
    /** The converter, under the name Java callers reach it by. */
    @JvmField
    val instance: DataConverter = this

    /**
     * The counters of group number [chiType] (0 is the first group) of [data], or null when there
     * are no groups or no such group. Counters left null by the JSON are dropped.
     */
    @JvmStatic
    fun convert(chiType: Int, data: List<StockGroup?>?): ArrayList<TextTable>? {
        val group = data?.getOrNull(chiType) ?: return null
        val stocks = group.getStocks() ?: return null
        return ArrayList(stocks.filterNotNull())
    }

    @JvmStatic
    fun toFieldSpecs(chiType: Int, data: List<StockGroup?>?): ArrayList<TextTable>? = convert(chiType, data)

    @JvmStatic
    fun parse(chiType: Int, data: List<StockGroup?>?): ArrayList<TextTable>? = convert(chiType, data)
}
