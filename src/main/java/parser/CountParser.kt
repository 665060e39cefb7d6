package parser

/**
 * Reads the numbers that quote feeds send as text. Text that is missing or not a number reads as 0.
 */
object CountParser {

    @JvmStatic
    fun parse(text: String?): Int = parseInt(text)

    @JvmStatic
    fun parseInt(text: String?): Int {
        val s = text?.trim()?.replace(",", "") ?: return 0
        return s.toIntOrNull() ?: s.toDoubleOrNull()?.toInt() ?: 0
    }

    @JvmStatic
    fun parseLong(text: String?): Long {
        val s = text?.trim()?.replace(",", "") ?: return 0L
        return s.toLongOrNull() ?: s.toDoubleOrNull()?.toLong() ?: 0L
    }

    @JvmStatic
    fun parseFloat(text: String?): Float {
        val s = text?.trim()?.replace(",", "") ?: return 0f
        return s.toFloatOrNull() ?: 0f
    }

    /**
     * A quantity such as "1,200", "27K", "1.5M" or "2B".
     */
    @JvmStatic
    fun parseQuantity(text: String?): Long {
        val s = text?.trim()?.replace(",", "")?.uppercase() ?: return 0L
        if (s.isEmpty()) return 0L
        val multiplier = when (s.last()) {
            'K' -> 1_000.0
            'M' -> 1_000_000.0
            'B' -> 1_000_000_000.0
            else -> 1.0
        }
        val number = if (multiplier == 1.0) s else s.dropLast(1)
        return ((number.toDoubleOrNull() ?: return 0L) * multiplier).toLong()
    }

    @JvmStatic
    fun parseIndex(text: String?): Int = parseInt(text)

    @JvmStatic
    fun parseCount(text: String?): Int = parseInt(text)

    @JvmStatic
    fun parseCode(text: String?): Int = parseInt(text)
}
