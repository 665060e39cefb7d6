/*
 * Holds one Gson-decoded bid-side snapshot for a security: a bid price plus ten numbered levels,
 * each a pair of Int fields read from keys ending in c and v. Data carries it under key Q.
 */
package d5

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use; a
 * level missing from the JSON, such as bid7v, then stays at 0, so 0 can mean absent as well as
 * zero.
 */
data class BidQueueMessage(
        @SerializedName("secID")
        val secId: Int = 0,
        @SerializedName("bid")
        val bid: Float = 0.0f,
        @SerializedName("bid1c")
        val bid1c: Int = 0,
        @SerializedName("bid1v")
        val bid1Vol: Int = 0,
        @SerializedName("bid2c")
        val bid2c: Int = 0,
        @SerializedName("bid2v")
        val bid2Vol: Int = 0,
        @SerializedName("bid3c")
        val bid3c: Int = 0,
        @SerializedName("bid3v")
        val bid3Vol: Int = 0,
        @SerializedName("bid4c")
        val bid4c: Int = 0,
        @SerializedName("bid4v")
        val bid4Vol: Int = 0,
        @SerializedName("bid5c")
        val bid5c: Int = 0,
        @SerializedName("bid5v")
        val bid5Vol: Int = 0,
        @SerializedName("bid6c")
        val bid6c: Int = 0,
        @SerializedName("bid6v")
        val bid6Vol: Int = 0,
        @SerializedName("bid7c")
        val bid7c: Int = 0,
        @SerializedName("bid7v")
        val bid7Vol: Int = 0,
        @SerializedName("bid8c")
        val bid8c: Int = 0,
        @SerializedName("bid8v")
        val bid8Vol: Int = 0,
        @SerializedName("bid9c")
        val bid9c: Int = 0,
        @SerializedName("bid9v")
        val bid9Vol: Int = 0,
        @SerializedName("bid10c")
        val bid10c: Int = 0,
        @SerializedName("bid10v")
        val bid10Vol: Int = 0
)
