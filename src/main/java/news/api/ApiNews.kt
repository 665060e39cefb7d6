/*
 * Holds one news item as Gson maps it from JSON keys, with a static parse that turns loose
 * attachment text of single-quoted key:value pairs into an ApiNewsAttachment.
 */
package news.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ApiNews(
    @Expose @SerializedName("source") val source: String,
    @Expose @SerializedName("news_id") val newsId: String,
    @Expose @SerializedName("news_time") val updateTime: String,
    @Expose @SerializedName("title") val title: String,
    @Expose @SerializedName("image") val thumbnail: String,

    /* Related stocks */
    @Expose @SerializedName("related_stocks") val relatedStock: String? = null,
    @Expose @SerializedName("others_stocks") val otherSymbol: String? = null,
    /* Attachment */
    @Expose @SerializedName("attachment") val rawAttachment: String? = null,

    /* Summary */
    @Expose @SerializedName("abstract") val content: String? = null,

    /* Counter */
    @Expose @SerializedName("counter") val counter: ApiNewsCounter? = null,

    /* AI generated */
    @Expose @SerializedName("ai") val isAI: String? = null
) : Serializable {
    companion object {
        // Parses an attachment of the form {key:'value',key:'value',...}
        @JvmStatic
        fun parse(s: String?): ApiNewsAttachment? {
            // Null or empty input yields null rather than an attachment with blank fields.
            if (s.isNullOrEmpty()) return null

            val map = mutableMapOf<String, String>()
            // Every brace anywhere in the text is dropped before splitting on commas, so a value
            // containing a comma is cut in two. Example: "{img:'TRUE',imp:'a'}" becomes the pieces
            // "img:'TRUE'" and "imp:'a'".
            s.replace("{", "").replace("}", "").trim().split(",")
                .forEach {
                    with (it.indexOf(":")) {
                        // A piece without a ':' is skipped.
                        if (this < 0) return@forEach
                        // The key is everything before the first colon and is not trimmed, so "
                        // img" would not match "img". The value keeps any later colons but loses
                        // all quote marks, and a repeated key keeps its last value.
                        val key = it.substring(0, this)
                        val v = it.substring(this + 1).replace("'", "")
                        map.put(key, v)
                    }
                }

            // Missing keys become empty strings. showImg is true only for "true" in any letter
            // case, so "TRUE" gives true and "1" gives false.
            return ApiNewsAttachment(
                sponsor = map["sponsor"] ?: "",
                sponsorShort = map["sponsorshort"] ?: "",
                showImg = "true".equals(map["img"] ?: "", ignoreCase = true),
                impression = map["imp"] ?: ""
            )
        }
    }
}
