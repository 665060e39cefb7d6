/*
 * Parses a fixed three-item response with Gson into ApiNewsResponse and maps each item to a News,
 * whose values the tests read back as extras. A fake RemoteNewsDataSource feeds
 * NewsRepositoryImpl, whose top-50 ids and last update time are checked, and Top50Marker applies
 * those ids to the parsed list in place. The tests cover marking, a failed load that must leave
 * the earlier state alone, the mapping of a plain item, an ad and an item without an image, and
 * ApiNews.parse on the loosely quoted attachment format.
 */
package news

import android.app.Application
import app.result.Result
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import news.api.ApiNews
import news.api.ApiNewsResponse
import news.remote.RemoteNewsDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.Config

/**
 * The headline list of a category as the news API answers it: items mapped to News, the top 50
 * ids loaded through NewsRepositoryImpl and marked on the list.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsHeadlineTest {

    /**
     * Three items: a plain one with counters and an abstract, an ad whose news_time does not parse
     * and whose attachment uses single quotes and unquoted keys, and one with an empty id and
     * image.
     */
    private val body = """{"status":1,"data":[
        {"source":"AAFN","news_id":"N1","news_time":"20260105093000","title":"Index opens higher",
         "image":"abc.jpg","counter":{"bull":3,"bear":1,"recommand":2},"abstract":"Summary 1","ai":"1"},
        {"source":"AD","news_id":"N2","news_time":"bad","title":"Sponsored","image":"p.png",
         "attachment":"{sponsor:'Acme',img:'false',imp:'http://imp'}"},
        {"source":"AAFN","news_id":"","news_time":"20260105100000","title":"No id","image":""}]}"""

    /** Answers the ids it holds for a source, or fails for a source it has none for. */
    private class Ids(val bySource: Map<Int, List<String>>) : RemoteNewsDataSource {
        /**
         * A source missing from the map yields Failed, which drives the failure path in
         * failedLoadKeepsPreviousIdsAndTime.
         */
        override suspend fun loadTop50NewsId(source: Int): Result<List<String>> =
            bySource[source]?.let { Result.Success(it) } ?: Result.Failed("no data")
    }

    /**
     * Parses anew on each call, so each caller gets fresh News objects to mark.
     */
    private fun headlines() = Gson().fromJson(body, ApiNewsResponse::class.java).data.map { it.toNews() }

    @Test
    fun headlinesLoadAndTop50IsMarked() {
        // N2 matches the ad and N9 matches no item, so only the second item should end up marked.
        val repo = NewsRepositoryImpl(Ids(mapOf(0 to listOf("N2", "N9"))))
        runBlocking { repo.loadTop50NewsId(0) }
        val list = headlines()
        Top50Marker.markTop50(list, repo.getTop50NewsIds())

        assertEquals(listOf("Index opens higher", "Sponsored", "No id"), list.map { it.getStringExtra("headline") })
        // The default passed is the opposite of the expected value, so this passes only when the
        // extra was actually set.
        assertFalse(list[0].getBooleanExtra("is_top_50", true))
        assertTrue(list[1].getBooleanExtra("is_top_50", false))
        // The item with an empty news_id gets no top-50 extra at all, neither true nor false.
        assertFalse(list[2].hasExtra("is_top_50"))
        assertTrue(repo.getLastUpdateTime().value!! > 0)
    }

    @Test
    fun failedLoadKeepsPreviousIdsAndTime() {
        val repo = NewsRepositoryImpl(Ids(mapOf(0 to listOf("N1"))))
        runBlocking { repo.loadTop50NewsId(0) }
        val time = repo.getLastUpdateTime().value
        val copy = repo.getTop50NewsIds()
        // Source 1 is not in the map, so this load fails.
        runBlocking { repo.loadTop50NewsId(1) }
        assertEquals(listOf("N1"), repo.getTop50NewsIds())
        assertEquals(time, repo.getLastUpdateTime().value)
        // a list handed out earlier is a copy
        assertEquals(listOf("N1"), copy)
    }

    @Test
    fun itemFieldsMapToNewsExtras() {
        val (plain, ad, noImage) = headlines()
        // The image name abc.jpg becomes abc_s.jpg under the image path.
        assertEquals("http://plib.example/news/image/medialib/abc_s.jpg", plain.getStringExtra("thumbnail"))
        assertEquals("3", plain.getStringExtra("bullish_count"))
        assertEquals("2", plain.getStringExtra("recommend_count"))
        assertEquals("Summary 1", plain.getStringExtra("content"))
        assertTrue(plain.getBooleanExtra("is_ai_translated", false))
        assertTrue(plain.hasExtra("date_time"))
        assertFalse(plain.getBooleanExtra("is_ad", true))

        // an ad whose sponsor hides the image: no thumbnail; an unparsable time leaves date_time unset
        assertTrue(ad.getBooleanExtra("is_ad", false))
        assertEquals("Acme", ad.getStringExtra("sponsor"))
        assertEquals("", ad.getStringExtra("thumbnail"))
        assertEquals("bad", ad.getStringExtra("dtd"))
        assertFalse(ad.hasExtra("date_time"))
        // The ad has no counter object, so its counts fall back to "0".
        assertEquals("0", ad.getStringExtra("bearish_count"))

        assertEquals("", noImage.getStringExtra("thumbnail"))
        assertFalse(noImage.hasExtra("content"))
    }

    @Test
    fun attachmentParsing() {
        assertNull(ApiNews.parse(null))
        assertNull(ApiNews.parse(""))
        // The imp value holds a colon and must stay whole, 'TRUE' must count as true, and the
        // absent short sponsor comes back as an empty string.
        val a = ApiNews.parse("{sponsor:'x',img:'TRUE',imp:'http://a:b'}")!!
        assertEquals("x", a.sponsor)
        assertTrue(a.showImg)
        assertEquals("http://a:b", a.impression)
        assertEquals("", a.sponsorShort)
    }
}
