/*
 * Gson model of one currency-pair quote, read from the keys curfrom, curto, last and last_update,
 * with private setters leaving the values to deserialisation. equals compares the rate with
 * Float.compare and hashCode uses floatToIntBits, so both agree, NaN included.
 */
package fx

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FxCache {
    @SerializedName("curfrom")
    @Expose
    lateinit var from: String
        private set

    @SerializedName("curto")
    @Expose
    lateinit var to: String
        private set

    @SerializedName("last")
    @Expose
    var exRate: Float = 0.0f
        private set

    @SerializedName("last_update")
    @Expose
    private lateinit var lastUpdate: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FxCache) return false
        return from == other.from &&
                to == other.to &&
                java.lang.Float.compare(exRate, other.exRate) == 0 &&
                lastUpdate == other.lastUpdate
    }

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
