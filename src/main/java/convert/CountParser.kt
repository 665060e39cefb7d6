package convert

/**
 * Lenient number parsing for the text fields of quote feeds: surrounding blanks and thousands
 * separators are ignored, and text that is null, empty or not a number reads as 0.
 */
object CountParser {
    /** The parser, under the name Java callers reach it by. */
    @JvmField
    val instance: CountParser = this

    private fun clean(text: String?): String? = text?.trim()?.replace(",", "")?.takeIf { it.isNotEmpty() }

    /** A whole number; a decimal is cut to its integer part ("12.7" is 12). */
    @JvmStatic
    fun parse(text: String?): Int = parseInt(text)

    @JvmStatic
    fun parseInt(text: String?): Int {
        val s = clean(text) ?: return 0
        return s.toIntOrNull() ?: s.toDoubleOrNull()?.toInt() ?: 0
    }

    @JvmStatic
    fun parseLong(text: String?): Long {
        val s = clean(text) ?: return 0L
        return s.toLongOrNull() ?: s.toDoubleOrNull()?.toLong() ?: 0L
    }

    @JvmStatic
    fun parseFloat(text: String?): Float = clean(text)?.toFloatOrNull() ?: 0f

    /** A share quantity (lot size, queue volume). */
    @JvmStatic
    fun parseQuantity(text: String?): Long = parseLong(text)

    /** A count of items (news, announcements ...). */
    @JvmStatic
    fun parseCount(text: String?): Int = parseInt(text)

    /** A position in a list, read from a code such as an industry code; -1 when there is none. */
    @JvmStatic
    fun parseIndex(text: String?): Int {
        val s = clean(text) ?: return -1
        return s.toIntOrNull() ?: -1
    }
}
