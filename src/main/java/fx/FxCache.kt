package fx

import ki.a_2
import ki.c_2

class FxCache {
    @c_2("curfrom")
    @a_2
    lateinit var from: String
        private set

    @c_2("curto")
    @a_2
    lateinit var to: String
        private set

    @c_2("last")
    @a_2
    var exRate: Float = 0.0f
        private set

    @c_2("last_update")
    @a_2
    private lateinit var lastUpdate: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FxCache) return false
        return from == other.from &&
                to == other.to &&
                java.lang.Float.compare(exRate, other.exRate) == 0 &&
                lastUpdate == other.lastUpdate
    }

    /**
     * This hashes the same four fields as equals, in the same order.
     */
    override fun hashCode(): Int {
        var result = from.hashCode()
        result = 31 * result + to.hashCode()
        result = 31 * result + java.lang.Float.floatToIntBits(exRate)
        result = 31 * result + lastUpdate.hashCode()
        return result
    }

    override fun toString(): String {
        return "FXCache(from=$from, to=$to, exRate=$exRate, lastUpdateTs=$lastUpdate)"
    }
}
