/*
 * Holds one Gson-decoded ask-side snapshot for a security: an ask price plus ten numbered levels,
 * each a pair of Int fields read from keys ending in c and v. Data carries it under key P.
 */
package d5

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use; a
 * level missing from the JSON, such as ask7v, then stays at 0, so 0 can mean absent as well as
 * zero.
 */
data class AskQueueMessage(
        @SerializedName("secID")
        val secId: Int = 0,
        @SerializedName("ask")
        val ask: Float = 0.0f,
        @SerializedName("ask1c")
        val ask1c: Int = 0,
        @SerializedName("ask1v")
        val ask1Vol: Int = 0,
        @SerializedName("ask2c")
        val ask2c: Int = 0,
        @SerializedName("ask2v")
        val ask2Vol: Int = 0,
        @SerializedName("ask3c")
        val ask3c: Int = 0,
        @SerializedName("ask3v")
        val ask3Vol: Int = 0,
        @SerializedName("ask4c")
        val ask4c: Int = 0,
        @SerializedName("ask4v")
        val ask4Vol: Int = 0,
        @SerializedName("ask5c")
        val ask5c: Int = 0,
        @SerializedName("ask5v")
        val ask5Vol: Int = 0,
        @SerializedName("ask6c")
        val ask6c: Int = 0,
        @SerializedName("ask6v")
        val ask6Vol: Int = 0,
        @SerializedName("ask7c")
        val ask7c: Int = 0,
        @SerializedName("ask7v")
        val ask7Vol: Int = 0,
        @SerializedName("ask8c")
        val ask8c: Int = 0,
        @SerializedName("ask8v")
        val ask8Vol: Int = 0,
        @SerializedName("ask9c")
        val ask9c: Int = 0,
        @SerializedName("ask9v")
        val ask9Vol: Int = 0,
        @SerializedName("ask10c")
        val ask10c: Int = 0,
        @SerializedName("ask10v")
        val ask10Vol: Int = 0
)
