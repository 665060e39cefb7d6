package quote

/**
 * One group of a quote packet as StockParser splits it: its records in order, and the detail
 * rows that followed them.
 */
class QuoteResponse {
    val quotes: MutableList<QuoteRecord> = ArrayList()

    val detailQuotes: MutableList<QuoteRecord> = ArrayList()

    fun getRecords(): List<QuoteRecord> = quotes
}
