/*
 * Decodes quote replies in two formats. parseGroups and parseCounters read JSON with a lenient
 * Gson starting from a "root" entry. parseRecords splits text on ASCII control separators into
 * QuoteResponse lists, naming fields by position from caller-supplied order lists, one per group.
 * parseRecordsWithOrders only packs separate order lists into the list form parseRecords takes.
 */
package news.parse

import app.schema.FieldSpecs
import app.schema.PortfolioResponse
import app.schema.StockGroup
import quote.QuoteRecord
import quote.QuoteResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

object StockParser {
    /** The one parser, under the name Java callers reach it by. */
    @JvmField
    val instance: StockParser = this

    /**
     * Reads root.gp as an array of groups. A JSON null group stays null in the result, so
     * positions line up with gp; any other group has its stock array decoded into clazz.
     */
    @JvmStatic
    fun <T : FieldSpecs> parseGroups(input: String, clazz: Class<T>): List<List<T>?> {
        // Lenient mode lets Gson accept loosely formed JSON such as unquoted names.
        val gson = GsonBuilder().setLenient().create()

        val response = gson.fromJson(input, JsonObject::class.java)

        val root = response.getAsJsonObject("root")

        val gp = root.getAsJsonArray("gp")

        return gp.map { el ->
            if (el.isJsonNull) {
                null
            } else {
                val stock = el.asJsonObject.getAsJsonArray("stock")
                // Each stock element is turned back into text and parsed into clazz, and
                // mapNotNull drops elements that decode to null, such as JSON null entries.
                stock.mapNotNull { gson.fromJson(it.toString(), clazz) }
            }
        }
    }

    /**
     * Packet i is decoded with orders[i] naming its fields, and details[i], when present, names
     * the fields of its detail rows. Example: with orders [["code","na","price"]], the packet "A
     * US x US 9" gives one record with code=A and price=9, and the middle field is dropped.
     */
    fun parseRecords(
            input: String,
            orders: List<List<String>>,
            details: List<List<String>>? = null
    ): List<QuoteResponse?> {
        val result = mutableListOf<QuoteResponse?>()

        // Separators: FS between groups, GS between records, RS between a record and its detail rows, US between fields
        val packets = input.split('\u001c')

        packets.forEachIndexed { i, s ->
            val item = s
            // orders needs a list for every packet in input, or this lookup throws
            // IndexOutOfBoundsException.
            val ord = orders[i]
            // When details is shorter than the packet count, the later packets simply get no
            // detail names.
            val extraOrd =
                    if (details != null && details.isNotEmpty() && i < details.size) details[i] else null

            if (item.isNullOrEmpty() || ord.isEmpty()) {
                return@forEachIndexed
            }

            // One QuoteResponse gathers every record of this packet, and its quotes and
            // detailQuotes lists are filled in place.
            with(QuoteResponse()) {
                item.split('\u001d').forEach { each ->
                    val stockInfo = QuoteRecord()

                    // In a record, the first RS piece holds the main fields and any further pieces
                    // are detail rows.
                    val infoItems = each.split('\u001e')
                    val commonString = infoItems.first().split('\u001f')

                    // Detail rows are read only when this group has a detail order. Rows from all
                    // records of the packet land in the one shared detailQuotes list.
                    if (infoItems.count() > 1 && extraOrd != null) {
                        infoItems.forEachIndexed { index, item_a ->
                            if (index > 0) {
                                val detailInfo = QuoteRecord()

                                val detailValues = item_a.split('\u001f')
                                // Values map to extraOrd by position, so a detail row may not have
                                // more values than extraOrd has names.
                                detailValues.forEachIndexed { a_index, a_value ->
                                    detailInfo[extraOrd!![a_index]] = a_value
                                }
                                detailQuotes.add(detailInfo)
                            }
                        }
                    }

                    if (ord.isNotEmpty()) {
                        commonString.forEachIndexed { index1, s1 ->
                            if (index1 < ord.size && ord[index1] != "na") {
                                stockInfo[ord[index1]] = s1
                            }
                        }
                    }
                    quotes.add(stockInfo)
                }
                // Entries are appended in group order; skipped groups leave no entry.
                result.add(this)
            }
        }

        return result
    }

    /**
     * Example: (input, a, b, c) gives orders [a, b] and details [c], so c names detail rows for
     * the first group only. A null or empty orderGp1 leaves a single order list.
     */
    fun parseRecordsWithOrders(
            input: String,
            orderGp0: List<String>,
            orderGp1: List<String>? = null,
            orderGp2: List<String>? = null
    ): List<QuoteResponse?> {
        return parseRecords(
                input,
                mutableListOf<List<String>>().apply {
                    add(orderGp0)
                    if (!orderGp1.isNullOrEmpty()) add(orderGp1)
                },
                if (orderGp2.isNullOrEmpty()) null else listOf(orderGp2)
        )
    }

    /**
     * Decodes input as a map whose "root" entry is a PortfolioResponse and returns its groups, or
     * null when there is no root entry.
     */
    fun parseCounters(input: String): ArrayList<StockGroup>? {
        val gson = GsonBuilder().setLenient().create()
        // The TypeToken keeps the generic Map type at runtime, which Gson needs in order to build
        // PortfolioResponse values.
        val container = gson.fromJson<Map<String, PortfolioResponse>>(
                input, object : TypeToken<Map<String, PortfolioResponse>>() {}.type
        )

        return container["root"]?.getGroups()
    }
}
