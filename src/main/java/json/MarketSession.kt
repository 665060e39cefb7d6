package json

/**
 * The sink JsonStringWriter writes JSON text into: single chars, quoted and escaped strings,
 * longs and raw text.
 */
interface MarketSession {
    fun writeChar(char: Char)

    fun writeString(str: String)

    fun writeLong(long: Long)

    fun writeRaw(str: String)
}
