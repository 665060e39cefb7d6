package json

/**
 * Keeps char buffers released by JsonStringWriter for reuse, up to a bounded total size.
 */
object BufferPool {
    private const val BUFFER_SIZE = 128
    private const val MAX_TOTAL = 1024 * 1024

    private val arrays = ArrayDeque<CharArray>()
    private var charsTotal = 0

    fun take(): CharArray {
        val candidate = synchronized(this) {
            arrays.removeLastOrNull()?.also { charsTotal -= it.size }
        }
        return candidate ?: CharArray(BUFFER_SIZE)
    }

    fun release(array: CharArray) = synchronized(this) {
        if (charsTotal + array.size >= MAX_TOTAL) return@synchronized
        charsTotal += array.size
        arrays.addLast(array)
    }
}
