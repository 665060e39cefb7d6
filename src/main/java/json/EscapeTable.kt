package json

/**
 * How JsonStringWriter escapes a char inside a JSON string, indexed by char code. A marker of 0
 * copies the char as it is; 1 takes the whole replacement string from escapeStrings(); any other
 * marker is the char written after a backslash. Chars past the table need no escaping.
 */
object EscapeTable {
    private const val SIZE = 93

    private val strings: Array<String?> = arrayOfNulls<String>(SIZE).also { table ->
        for (c in 0..0x1f) {
            table[c] = "\\u" + String.format("%04x", c)
        }
        table['"'.code] = "\\\""
        table['\\'.code] = "\\\\"
        table['\t'.code] = "\\t"
        table['\b'.code] = "\\b"
        table['\n'.code] = "\\n"
        table['\r'.code] = "\\r"
        table[0x0c] = "\\f"
    }

    private val markers: ByteArray = ByteArray(SIZE).also { table ->
        for (c in 0..0x1f) {
            table[c] = 1
        }
        table['"'.code] = '"'.code.toByte()
        table['\\'.code] = '\\'.code.toByte()
        table['\t'.code] = 't'.code.toByte()
        table['\b'.code] = 'b'.code.toByte()
        table['\n'.code] = 'n'.code.toByte()
        table['\r'.code] = 'r'.code.toByte()
        table[0x0c] = 'f'.code.toByte()
    }

    fun escapeMarkers(): ByteArray = markers

    fun escapeStrings(): Array<String?> = strings
}
