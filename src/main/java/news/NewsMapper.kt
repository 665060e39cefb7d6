/*
 * Converts an ApiNews record into a News by copying its fields into named extras, and derives a
 * timestamp, a small-thumbnail URL and ad and sponsor values along the way.
 */
package news

import com.valletro.android.dm.model.News
import com.valletro.android.network.repo.DateTimeUtils
import news.api.ApiNews

fun ApiNews.toNews(): News {
    val news = News()
    news.putExtra("news_id", newsId)
    news.putExtra("source_id", source)
    news.putExtra("dtd", updateTime)

    // If updateTime doesn't parse as yyyyMMddHHmmss in Hong Kong time, date_time is simply left
    // out.
    try {
        val date = DateTimeUtils.parseHongKong(updateTime, "yyyyMMddHHmmss")
        news.putExtra("date_time", date.millis)
    } catch (ignored: Exception) { }

    var thumbnail = ""
    val dotIndex = this.thumbnail.indexOf(".")
    // Inserts _s before the first dot, so "pic.jpg" becomes "pic_s.jpg" and "a.b.jpg" becomes
    // "a_s.b.jpg"; a name with no dot leaves the thumbnail empty.
    if (this.thumbnail.isNotEmpty() && dotIndex >= 0) {
        val headImageUrl = this.thumbnail.substring(0, dotIndex)
        val footImageUrl = this.thumbnail.substring(dotIndex)
        val thumbImageUrl = "${headImageUrl}_s${footImageUrl}"
        thumbnail = "http://plib.example/news/image/medialib/${thumbImageUrl}"
    }
    news.putExtra("thumbnail", thumbnail)
    news.putExtra("headline", title)
    // A missing counter or count is stored as the string "0".
    news.putExtra("bullish_count", counter?.bull?.toString() ?: "0")
    news.putExtra("bearish_count", counter?.bear?.toString() ?: "0")
    news.putExtra("recommend_count", counter?.recommend?.toString() ?: "0")
    news.putExtra("is_ai_translated", isAI == "1")

    // is_ad needs both an "AD" source and a parsable attachment; an attachment whose showImg is
    // false also clears the thumbnail set above.
    val newsAttachment = ApiNews.parse(rawAttachment)
    ("AD" == source).let {
        news.putExtra("is_ad", it && newsAttachment != null)
    }
    newsAttachment?.let {
        news.putExtra("sponsor", it.sponsor)
        if (!it.showImg) {
            news.putExtra("thumbnail", "")
        }
        news.putExtra("sponsor_impression", it.impression)
    }
    if (!content.isNullOrEmpty()) {
        news.putExtra("content", content)
    }
    return news
}
