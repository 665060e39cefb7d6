/*
 * Sets is_top_50 on each News that has a non-empty news_id, true when that ID is in top50Ids;
 * items without an ID get no flag.
 */
package news

import com.valletro.android.dm.model.News

object Top50Marker {

    @JvmStatic
    fun markTop50(displayList: List<News>, top50Ids: List<String>) {
        try {
            val displayListWithId = displayList.filter { it.getStringExtra("news_id")?.isNotEmpty() == true }
            displayListWithId.forEach {
                val isTop50 = top50Ids.contains(it.getStringExtra("news_id"))
                it.putExtra("is_top_50", isTop50)
            }
        } catch (ignored: Exception) { }
    }
}
