/*
 * Gson model of the reply envelope: a status code, a time value and the FxCache quotes under the
 * stocks key. Equality and hashing cover all three fields, and the list is compared element by
 * element through FxCache.equals.
 */
package fx

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FxCacheResponse {
    @SerializedName("status")
    @Expose
    private var status: Int = 0

    @SerializedName("time")
    @Expose
    private var time: Long = 0

    @SerializedName("stocks")
    @Expose
    lateinit var stocks: List<FxCache>
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FxCacheResponse) return false
        return status == other.status &&
                time == other.time &&
                stocks == other.stocks
    }

    override fun hashCode(): Int {
        var result = status
        result = 31 * result + time.hashCode()
        result = 31 * result + stocks.hashCode()
        return result
    }

    override fun toString(): String {
        return "FXCacheResponse(status=$status, time=$time, fx=$stocks)"
    }
}
