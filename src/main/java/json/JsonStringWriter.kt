/*
 * Appends JSON tokens to a char array taken from BufferPool and grown on demand, with pos marking
 * the end of the written text. writeString copies the string between quotes in one pass and scans
 * the copy. At the first char the escape table marks, it hands over to writeWithEscaping. Read
 * toString before calling release, which gives the array back to the pool.
 */
package json

class JsonStringWriter : MarketSession {

    private var buffer: CharArray = BufferPool.take()
    private var pos: Int = 0

    /**
     * Marker 0 copies the char. Marker 1 writes the table's replacement string. Any other marker
     * writes a backslash followed by the marker as a char, so two slots are reserved per char.
     */
    private fun writeWithEscaping(startIndex: Int, startPos: Int, str: String) {
        var currentPos = startPos
        for (i in startIndex until str.length) {
            currentPos = ensureCapacity(currentPos, 2)

            val currentChar = str[i]

            if (currentChar.code < EscapeTable.escapeMarkers().size
                    && EscapeTable.escapeMarkers()[currentChar.code] != 0.toByte()
            ) {

                val b = EscapeTable.escapeMarkers()[currentChar.code]

                if (b == 1.toByte()) {
                    val escapedSequence = EscapeTable.escapeStrings()[currentChar.code]!!
                    currentPos = ensureCapacity(currentPos, escapedSequence.length)
                    escapedSequence.toCharArray(buffer, currentPos, 0, escapedSequence.length)
                    currentPos += escapedSequence.length
                    pos = currentPos
                } else {
                    buffer[currentPos] = '\\'
                    buffer[currentPos + 1] = b.toInt().toChar()
                    currentPos += 2
                    pos = currentPos
                }
            } else {
                buffer[currentPos++] = currentChar
            }
        }

        currentPos = ensureCapacity(currentPos, 1)
        buffer[currentPos] = '"'
        pos = currentPos + 1
    }

    private fun reserve(capacity: Int) {
        ensureCapacity(pos, capacity)
    }

    private fun ensureCapacity(index: Int, additional: Int): Int {
        val requiredCapacity = index + additional
        if (buffer.size <= requiredCapacity) {
            // E.g. size 16, index 15, additional 2: the required 17 triggers growth to max(17, 30)
            // = 30. The index comes back unchanged.
            buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(index * 2))
        }
        return index
    }

    public override fun writeChar(char: Char) {
        reserve(1)
        buffer[pos++] = char
    }

    public override fun writeString(str: String) {
        // The two extra slots hold the opening and closing quotes.
        reserve(str.length + 2)

        val buffer = this.buffer
        val startPos = pos
        var currentPos = startPos

        // Open quote
        buffer[currentPos++] = '"'

        // Copy all chars, then scan them for one that needs escaping
        val len = str.length
        str.toCharArray(buffer, currentPos, 0, len)

        val end = currentPos + len
        for (i in currentPos until end) {
            val ch = buffer[i]
            val escapeCode = if (ch.code < EscapeTable.escapeMarkers().size) EscapeTable.escapeMarkers()[ch.code].toInt() else 0
            if (escapeCode != 0) {
                // Found a char needing escape: continue on the slow path from here
                writeWithEscaping(i - currentPos, i, str)
                return
            }
        }

        // Close quote
        buffer[end] = '"'
        pos = end + 1
    }

    public override fun writeLong(long: Long) {
        writeRaw(long.toString())
    }

    /**
     * Text goes in verbatim, with no quotes or escaping; writeLong uses this to write decimal
     * digits.
     */
    public override fun writeRaw(str: String) {
        val len = str.length
        if (len == 0) return
        reserve(len)
        str.toCharArray(buffer, pos, 0, len)
        pos += len
    }

    override fun toString(): String {
        return String(buffer, 0, pos)
    }

    fun release() {
        BufferPool.release(buffer)
    }
}
