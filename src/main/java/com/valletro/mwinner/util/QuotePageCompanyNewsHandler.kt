/*
 * Shows up to two company news headlines for one stock on a quote page and logs sponsor
 * impressions for ad headlines. requestNews asks for the news and, on a good response, marks
 * top-50 items and hands the list to bindNews, which creates the adapter and its click listener on
 * the first call only. The scroll hooks call logVisibleAdImpressions, which reports each ad's
 * impression URL at most once, tracked in loggedAdIds until reset is called. observeTop50Changes
 * re-marks the shown list when the repository's update time changes. Until a list has been bound,
 * both the impression logging and the top-50 refresh do nothing.
 */
package com.valletro.mwinner.util

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.adapter.NewsHeadlineAdapter
import app.common.RequestHandler
import app.theme.WebViewPool
import com.valletro.android.dm.model.News
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.android.dm.model.Stock
import com.valletro.android.network.repo.DateTimeUtils
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity
import com.valletro.mwinner.util.StockCodes.Market
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import news.NewsRepository
import news.Top50Marker
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The container must hold views with the ids container_data, text_view_extra_news_counter and
 * layout_extra_news_title, because all three are looked up while the object is constructed.
 */
class QuotePageCompanyNewsHandler(
    private val container: ViewGroup,
    onTitleClick: View.OnClickListener
) : KoinComponent {

    companion object {
        private const val LOG_TAG = "QuotePageCompanyNewsHandler"
    }

    private val viewModel: NewsRepository by inject()

    /**
     * The recycler is set up once, at construction, and the cast requires its item animator to be
     * a SimpleItemAnimator.
     */
    private val recyclerView = container.findViewById<RecyclerView>(R.id.container_data)
        .apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SpacingDecoration(4f.dpToPx(context)))
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

    private val counterView = container.findViewById<TextView>(R.id.text_view_extra_news_counter)

    init {
        container.findViewById<View>(R.id.layout_extra_news_title)
            .setOnClickListener(onTitleClick)
    }

    private var adapter: NewsHeadlineAdapter? = null
    /**
     * News ids whose impression has already been sent. The list only grows until resetLoggedAds
     * clears it, so a page that calls reset will log the same ad again.
     */
    private val loggedAdIds = mutableListOf<String>()
    /**
     * Set in bindNews before the listener is created, so the listener's callbacks always find it
     * initialized.
     */
    private lateinit var boundActivity: MainActivity
    private var boundStockCode: String = ""

    private fun bindNews(activity: MainActivity, newsList: ArrayList<News>, stockCode: String) {
        // The adapter and its listener are built once and reused; later calls swap the data and
        // the activity and stock code the listener reads.
        boundActivity = activity
        boundStockCode = stockCode
        if (adapter == null) {
            adapter = NewsHeadlineAdapter(
                activity.setting,
                listener = object : NewsHeadlineAdapter.NewsActionListener {
                    override fun onItemClick(news: News) {
                        boundActivity.sendIssuerScript("aafn_0", "pageview", "companynews_from_quote")
                        val market = StockCodes.detectMarket(boundStockCode)
                        // The market is asserted non-null. Its slot count comes from
                        // slotsForMarket, so an SZ code passes 2 and a US code passes 4.
                        AppUtils.openNewsForMarket(boundActivity.setting, news, market!!, market.slotsForMarket())
                        boundActivity.openPage(33)
                    }

                    override fun onRecommend(news: News, voteString: String) {
                        sendVote(boundActivity, news, voteString)
                    }

                    override fun onBearish(news: News, voteString: String) {
                        sendVote(boundActivity, news, voteString)
                    }

                    override fun onTop50Click(news: News) {
                        AppUtils.initNewsSetting(
                            boundActivity.setting,
                            "mostread",
                            false,
                            R.string.news_main_page_header_hot_news,
                            1
                        )
                        boundActivity.openPage(6)
                    }

                    override fun onBullish(news: News, voteString: String) {
                        sendVote(boundActivity, news, voteString)
                    }
                },
                limit = 2
            )
            recyclerView.adapter = adapter
        }
        // Every successful response replaces the adapter's data, and the adapter shows at most two
        // rows because of limit = 2.
        adapter!!.replaceData(newsList)
    }

    /**
     * Because the when covers every Market constant without an else branch, adding a constant to
     * Market stops this from compiling until it is given a count.
     */
    private fun Market.slotsForMarket(): Int = when (this) {
        Market.UNDEFINE, Market.HK -> 1
        Market.SH, Market.SZ -> 2
        Market.US -> 4
    }

    /**
     * Sends a vote request with the news id, the news time formatted as yyyyMMddHHmm in Hong Kong
     * time, the vote string and the source id. If formatting fails, the error is logged and an
     * empty date is sent. onDone runs only when status is 0, and a missing status reads as 5, so
     * it counts as failure. The callers in this file pass no onDone.
     */
    private fun sendVote(activity: MainActivity, news: News, vote: String, onDone: (() -> Unit)? = null) {
        Request().apply {
            addMainFlags(452)
            putExtra("news_id", news.getStringExtra("news_id"))

            var newsDateTime = ""
            try {
                newsDateTime = DateTimeUtils.formatHongKong(news.getLongExtra("date_time", 0L), "yyyyMMddHHmm")
            } catch (e: Exception) {
                AppUtils.logThrowable(LOG_TAG, e)
            }
            putExtra("news_date_time", newsDateTime)

            putExtra("news_vote", vote)
            putExtra("source_id", news.getStringExtra("source_id"))
        }.also { request ->
            activity.sendRequest(request, object : RequestHandler {
                override fun handles(request: Request): Boolean {
                    return true
                }

                override fun onResponse2(response: Response) {
                    if (response.getIntExtra("status", 5) == 0) {
                        onDone?.invoke()
                    }
                }
            })
        }
    }

    fun bindScrollListener(lifecycleOwner: LifecycleOwner, scrollView: NestedScrollView, listener: NestedScrollView.OnScrollChangeListener?) {
        // This replaces any listener already on the scroll view. The caller's listener runs first
        // and the impression check runs after it, on every scroll event.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            listener?.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
            logVisibleAdImpressions(lifecycleOwner, v)
        })
    }

    /**
     * The same for a page that scrolls in a plain ScrollView.
     */
    fun bindScrollView(lifecycleOwner: LifecycleOwner, scrollView: View, listener: View.OnScrollChangeListener?) {
        scrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            listener?.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
            logVisibleAdImpressions(lifecycleOwner, v)
        }
    }

    /**
     * Each scroll event launches its own coroutine that waits 500 ms before checking, so several
     * checks can overlap. They run on the lifecycle scope's main dispatcher, which is why the
     * check and the add on loggedAdIds do not interleave. Child i is paired with newsList[i],
     * which relies on the recycler laying out every row in order from position 0.
     */
    private fun logVisibleAdImpressions(lifecycleOwner: LifecycleOwner, v: View) {
        adapter?.also { adapter ->
            if (adapter.newsList.isEmpty()) {
                return@also
            }
            // After scrolling settles, log an impression once for each visible ad item
            lifecycleOwner.lifecycleScope.launch {
                delay(500L)
                for (i in 0 until recyclerView.childCount) {
                    recyclerView.getChildAt(i).also { child ->
                        val news = adapter.newsList[i]
                        val newsId = news.getStringExtra("news_id")!!
                        // A news item that lacks is_ad counts as an ad, because the default is
                        // true.
                        if (child.isVisibleOnScreen() && news.getBooleanExtra("is_ad", true)) {
                            if (!loggedAdIds.contains(newsId)) {
                                AppUtils.logInfo(
                                    LOG_TAG,
                                    "[AD] Log impression: ${news.getStringExtra("headline")}($newsId) - ${news.getStringExtra("sponsor_impression")}"
                                )
                                WebViewPool.getInstance(v.context).enqueueUrl(news.getStringExtra("sponsor_impression"))
                                loggedAdIds.add(newsId)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The observer is tied to the fragment's lifecycle, but the work runs in the view lifecycle's
     * scope. The update time itself is ignored and only serves as a trigger to re-mark the current
     * list and redraw every row.
     */
    fun observeTop50Changes(fragment: Fragment) {
        viewModel.getLastUpdateTime().observe(fragment, { _ ->
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                adapter?.also { adapter ->
                    Top50Marker.markTop50(adapter.newsList, viewModel.getTop50NewsIds())
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Only market id 0 (or a missing id) and market id 4 get through. Any other id, such as 1,
     * hides the whole section and sends no request.
     */
    fun requestNews(activity: MainActivity, stock: Stock) {
        val marketId = stock.getIntExtra("aa_market_id", 0)
        if (marketId != 0 && marketId != 4) {
            container.visibility = View.GONE
            return
        }
        val stockCode = stock.getStringExtra("code")!!
        Request()
            .apply {
                addMainFlags(556)
                putExtra("language", activity.setting.getIntExtra("language", 0))
                putExtra("from", StockCodes.toFullCode(stockCode))
                // A page size of 2 matches the adapter's limit of two rows.
                putExtra("page_size", 2)
            }
            .also { request ->
                activity.sendRequest(request, object : RequestHandler {
                    override fun handles(request: Request): Boolean {
                        return true
                    }

                    override fun onResponse2(response: Response) {
                        // Any outcome other than status 0 with a non-empty body falls through to
                        // hiding the container. That covers a non-zero or missing status, a null
                        // body and an empty list.
                        activity.lifecycleScope.launch {
                            if (response.getIntExtra("status", 5) == 0) {
                                response.getParcelableArrayListExtra<News>("body")?.also { newsList ->
                                    if (newsList.isNotEmpty()) {
                                        container.visibility = View.VISIBLE
                                        // Items are marked before binding, so the first draw
                                        // already shows their top-50 state.
                                        Top50Marker.markTop50(newsList, viewModel.getTop50NewsIds())
                                        bindNews(activity, newsList, stockCode)
                                        return@launch
                                    }
                                }
                            }
                            container.visibility = View.GONE
                        }
                    }
                })
            }
    }

    fun resetLoggedAds() {
        loggedAdIds.clear()
    }

    /**
     * A counter of 0, a negative counter or a missing one hides the badge. A value of 12 shows the
     * text "12".
     */
    fun updateCounter(stock: Stock) {
        val counter = stock.getIntExtra("news_counter_tc", 0)
        if (counter > 0) {
            counterView.visibility = View.VISIBLE
            counterView.text = counter.toString()
        } else {
            counterView.visibility = View.GONE
        }
    }

    /**
     * These four short forms just forward to the longer methods above.
     */
    fun load(activity: MainActivity, stock: Stock) = requestNews(activity, stock)

    fun update(stock: Stock) = updateCounter(stock)

    fun reset() = resetLoggedAds()

    fun attach(fragment: Fragment) = observeTop50Changes(fragment)
}
