package quote

/**
 * One record of a quote packet as StockParser splits it: each field's raw text under the name
 * its column order gives it. The typed getters read a field that is absent or not a number as 0.
 */
class QuoteRecord {
    private val fields = LinkedHashMap<String, String>()

    operator fun set(name: String, value: String) {
        fields[name] = value
    }

    operator fun get(name: String): String? = fields[name]

    fun getString(name: String): String? = fields[name]

    fun getInt(name: String): Int = fields[name]?.trim()?.toIntOrNull()
        ?: fields[name]?.trim()?.toDoubleOrNull()?.toInt() ?: 0

    fun getLong(name: String): Long = fields[name]?.trim()?.toLongOrNull()
        ?: fields[name]?.trim()?.toDoubleOrNull()?.toLong() ?: 0L

    fun getFloat(name: String): Float = fields[name]?.trim()?.toFloatOrNull() ?: 0f

    override fun toString(): String = fields.toString()
}
