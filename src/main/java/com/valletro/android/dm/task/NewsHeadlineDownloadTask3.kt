/*
 * Builds the news-headline API URL from a request's extras and turns the JSON reply into a
 * Response. When no paging cursor is given, it also starts a background refresh of the top 50 news
 * ids. The refresh runs on the main dispatcher, in the Lifecycle's coroutine scope when one was
 * passed and in GlobalScope otherwise. buildUrls returns without waiting for it. parseResponse
 * fills the status, body and header extras that callers read back from the Response.
 */
package com.valletro.android.dm.task

import app.common.RequestHandler
import android.content.Context
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.valletro.android.dm.model.Header
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity
import com.google.gson.GsonBuilder
import app.common.LogonConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import news.NewsRepository
import news.toNews
import news.api.ApiNewsResponse

class NewsHeadlineDownloadTask3(context: Context?, request: Request?, taskCallback: RequestHandler?,
                                bwListener: RequestHandler?,
                                private val lifecycleOwner: Lifecycle?)
    : WdataDownloadTask(context, request, taskCallback, bwListener) {

    /** The news API's host, the one buildUrls names. */
    override fun getHost(): String = "wdata.marketdata.example"

    /**
     * A request needs "language" plus at least one of "category_id" or "from". Each failing check
     * logs an event naming what is missing before returning false.
     */
    override fun validateParams(request: Request?): Boolean {
        return if (request == null) {
            false
        } else {
            if (!request.hasExtra("language")) {
                AppUtils.trackEvent(tag, "Missing language")
                return false
            }
            if (!request.hasExtra("category_id") && !request.hasExtra("from")) {
                AppUtils.trackEvent(tag, "Missing category_id or from")
                return false
            }
            return true
        }
    }

    override fun buildUrls(request: Request): Array<String> {
        val symbol: String? = request.getStringExtra("from")
        val categoryId: String? = request.getStringExtra("category_id")
        val lastId: String? = request.getStringExtra("news_id")
        val lastEpoch: String? = request.getStringExtra("news_date_time")
        val topicId: String? = request.getStringExtra("category_id_1")
        val period: String? = request.getStringExtra("period")
        // settings may be null; location is then null and counts as not CN, which sends sen=1.
        val params = MainActivity.settings
        val location = params?.getStringExtra("location")

        // abs is y only for categories 1309 and 1120, the same two that take a topic below. The
        // language extra indexes LANGUAGE_CODES, so the default language 0 picks the first code.
        // sen is -1 only when location equals CN, ignoring case.
        val urlBuilder = Uri.parse("http://wdata.marketdata.example/apps/getnewsapi.ashx")
            .buildUpon()
            .appendQueryParameter("s", "all")
            .appendQueryParameter("abs",
                if (categoryId == "1309" || categoryId == "1120") "y" else "n")
            .appendQueryParameter("ps",
                request.getIntExtra("page_size", 20).toString())
            .appendQueryParameter("aaphoto", "0")
            .appendQueryParameter("l",
                LogonConfig.LANGUAGE_CODES[request.getIntExtra("language", 0)])
            .appendQueryParameter("sen",
                if (location != null && location.equals("CN", true)) "-1" else "1")
            .appendQueryParameter("ai", "1")

        if (!categoryId.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("tt", categoryId)
            // Only listed categories get extra keys: the six period categories add p and the two
            // topic categories add topic, each only when that value is non-empty. Any other
            // category sends tt alone.
            when (categoryId) {
                "1114",
                "1115",
                "1116",
                "1305",
                "1306",
                "1307" -> {
                    if (!period.isNullOrEmpty()) {
                        urlBuilder.appendQueryParameter("p", period)
                    }
                }
                "1120",
                "1309" -> {
                    if (!topicId.isNullOrEmpty()) {
                        urlBuilder.appendQueryParameter("topic", topicId)
                    }
                }
            }
        }
        if (!symbol.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("sym", symbol)
        }
        // Paging needs both news_id and news_date_time. With only one present, neither is sent and
        // the request is treated as a first page, which triggers the refresh.
        if (!lastId.isNullOrEmpty() && !lastEpoch.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter("nid", lastId)
                .appendQueryParameter("nt", lastEpoch)
        } else {
            // No paging cursor: refresh the top news ids in the background
            if (lifecycleOwner == null) {
                // GlobalScope jobs aren't tied to any lifecycle, while the branch below cancels
                // its job when the Lifecycle is destroyed.
                GlobalScope.launch(Dispatchers.Main) {
                    (org.koin.java.KoinJavaComponent.get(NewsRepository::class.java) as NewsRepository)
                        .loadTop50NewsId(
                            request.getIntExtra(
                                "language",
                                0
                            )
                        )
                }
            } else {
                lifecycleOwner.coroutineScope.launch(Dispatchers.Main) {
                    (org.koin.java.KoinJavaComponent.get(NewsRepository::class.java) as NewsRepository)
                        .loadTop50NewsId(
                            request.getIntExtra(
                                "language",
                                0
                            )
                        )
                }
            }
        }

        return arrayOf("").also {
            it[0] = urlBuilder.toString()
        }
    }

    override fun parseResponse(request: Request, vararg rawData: String): Response {
        val response = Response()
        try {
            // With excludeFieldsWithoutExposeAnnotation, Gson fills only the fields of
            // ApiNewsResponse marked @Expose.
            val gson = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create()

            val newsResponse = gson.fromJson(rawData[0], ApiNewsResponse::class.java)
            // API status 1 maps to status 0 here and any other API status gives 6. Any exception,
            // such as from malformed JSON or an empty rawData, gives 3 after logging.
            if (newsResponse.status == 1) {
                response.putExtra(
                    "status",
                    0
                )
                val newsList = newsResponse.data.map { it.toNews() }
                response.putExtra("body", ArrayList(newsList))

                val header = Header()
                // total is fixed rather than counted: any non-empty list, say 5 items, reports
                // 100, and an empty one reports 1.
                header.putExtra(
                    "total",
                    if (newsList.isNotEmpty()) {
                        100
                    } else {
                        1
                    }
                )

                response.putExtra(
                    "header",
                    header
                )
            } else {
                response.putExtra(
                    "status", 6)
            }
        } catch (e: Exception) {
            response.putExtra("status", 3)
            AppUtils.logThrowable(tag, e)
        }
        return response
    }
}
