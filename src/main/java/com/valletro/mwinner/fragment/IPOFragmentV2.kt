/*
 * Shows a pull-to-refresh list of IPOs and keeps grey-market quotes for them live while a
 * grey-market session is pending. Each refresh sends two requests through MainActivity: one for
 * the IPO list and one for the push-alert state. onResponse2 tells the replies apart by their main
 * flags, 124 and 144. A list reply replaces ipoList and starts a coroutine that polls watchlist
 * quotes into stockMap once per second. The adapter reads ipoList and stockMap, and its listener
 * calls back here for push toggles, detail pages and the fee calculator dialog.
 */
package com.valletro.mwinner.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import convert.CountParser
import app.adapter.IpoListAdapter2
import app.dialog.input.InterestCalculatorDialog
import app.quote.QuoteDataSource
import com.valletro.android.dm.model.Alert
import com.valletro.android.dm.model.IPO
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.android.dm.model.Stock
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity
import com.valletro.mwinner.PreferenceStore
import com.valletro.mwinner.model.Setting
import com.valletro.mwinner.util.GmTimeChecks
import com.valletro.mwinner.util.StockCodes
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

@SuppressLint("NotifyDataSetChanged")
class IPOFragmentV2 : BaseDataFragment() {
    /**
     * Set in onRestoreState from MainActivity; it is lateinit, so any read before that throws.
     */
    private lateinit var setting: Setting
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewEmpty: View
    private lateinit var ipoAdapter: IpoListAdapter2

    /**
     * The same list and map instances are handed to the adapter, so they are changed in place and
     * then followed by a notify call rather than replaced.
     */
    private val ipoList: MutableList<IPO> = mutableListOf()
    private val stockMap = mutableMapOf<String, Stock>()

    private val repository by inject<QuoteDataSource>()
    /**
     * The running quote-polling coroutine; each refresh cancels it before starting anew so that
     * only one poller runs.
     */
    private var fetchJob: Job? = null
    /**
     * Kept so that a second offer click dismisses the dialog already open before showing a new
     * one.
     */
    private var orderFragment: InterestCalculatorDialog? = null

    /**
     * flag false only asks for the current push-alert state, and the reply sets the adapter's
     * switch; flag true comes from the user toggling push, and the reply is forwarded to
     * MainActivity with the adapter's current switch value.
     */
    private fun sendIpoRequest(flag: Boolean) {
        val request = getRequest(ACTION_IPO_CHECK)
        request.putExtra("device_id", setting.getStringExtra("aa_device_id"))
        request.putExtra("flag_checking", flag)
        (activity as? MainActivity)?.sendRequest(request, this)
    }

    private fun refreshData() {
        // Stops any poller for the old list; a new one starts only once a non-empty list arrives.
        fetchJob?.cancel()

        (activity as? MainActivity)?.let { mainActivity ->
            val request = getRequest(ACTION_REQUEST_DATA)
            request.putExtra("language", mainActivity.setting.getIntExtra("language", 0))
            mainActivity.sendRequest(request, this)

            sendIpoRequest(false)

            // Passes null only to log the page view; onRequestPrepared does not use its argument.
            onRequestPrepared(null)
        }
    }

    private fun requestQuoteData() {
        fetchJob?.cancel()
        // Builds one quote key per grey-market item in every IPO whose first item is still
        // pending. latestGm becomes the first such item seen, and its end time decides when
        // polling stops.
        fetchJob = lifecycleScope.launch {
            val keys = mutableListOf<String>()
            var latestGm: IPO.GMData? = null

            // Only the first grey-market entry is kept for the timing checks
            ipoList
                .filter { hasGmData(it) }
                .map { getGmData(it) }
                .filter { isValidGmData(it) }
                .forEach { keys += collectGmKeys(ref = { if (latestGm == null) latestGm = it }, list = it) }

            // With no pending item or no keys there is nothing to poll, so the job cancels itself
            // at once.
            if (latestGm == null || keys.isEmpty()) {
                cancel()
                return@launch
            }

            // Poll quotes every second until the grey-market session ends
            while (isAdded) {
                // A failing flow is logged by catch and just ends; the loop then waits and tries
                // again.
                repository.watchlistStocks(symbols = keys)
                    .catch {
                        AppUtils.logThrowable(logTag, it)
                    }
                    .collect { stocks ->
                    if (stocks.isEmpty()) {
                        // An empty quote reply cancels this job, which stops at its next
                        // suspension point.
                        cancel()
                    } else {
                        // Quotes are keyed by their "code" extra, which must be present or the !!
                        // throws.
                        stocks.forEach { stockMap[it.getStringExtra("code")!!] = it}
                        ipoAdapter.notifyDataSetChanged()
                    }
                }

                // Keeps polling every second while the session's end lies ahead; once it has
                // passed, the job cancels itself.
                if (GmTimeChecks.isGmEndInFuture(latestGm!!)) {
                    delay(1000)
                } else {
                    cancel()
                }
            }
        }
    }

    private fun hasGmData(ipo: IPO): Boolean = ipo.hasExtra("gm_data")

    /**
     * Assumes gm_data holds a List; anything else throws a ClassCastException.
     */
    private fun getGmData(ipo: IPO): List<*> =
        ipo.getSerializableExtra("gm_data") as List<*>

    /**
     * Only the first item's pending state decides whether the whole list is used.
     */
    private fun isValidGmData(list: List<*>): Boolean =
        list.isNotEmpty() && GmTimeChecks.isGmPending(list[0] as IPO.GMData)

    /**
     * Maps each item to a "name.stockCode" key, so an item with name N and stockCode C gives
     * "N.C". ref is called for every item, and the caller keeps only the first.
     */
    private fun collectGmKeys(
        ref: (IPO.GMData) -> Unit,
        list: List<*>
    ): List<String> {
        return list.map {
            val item = it as IPO.GMData
            ref(item)
            "${item.name}.${item.stockCode}"
        }
    }

    private fun handleAlert(alert: Alert) {
        (activity as? MainActivity)?.setGcmAlert(alert, false, false)
    }

    /**
     * Maps the local action ids to main flags, 124 for the list and 144 for the alert check, and
     * onResponse2 matches on the same numbers. Any other action gives a request with no main
     * flags.
     */
    override fun createRequest(action: Int): Request {
        val request = Request()

        when (action) {
            ACTION_REQUEST_DATA -> {
                request.addMainFlags(124)
            }
            ACTION_IPO_CHECK -> {
                request.addMainFlags(144)
            }
            else -> { }
        }

        return request
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ipo_v2, container, false)

        refreshLayout = view.findViewById(R.id.smart_refresh_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        viewEmpty = view.findViewById(R.id.view_empty)

        return view
    }

    override fun onViewCreated(view: View) {
        // The listener's callbacks run on user actions in the list rows.
        ipoAdapter = IpoListAdapter2(ipoList, true, stockMap, setting, object : IpoListAdapter2.OnActionListener {
            override fun onPushChanged(enabled: Boolean) {
                sendIpoRequest(true)
            }

            override fun onGmClick(ipo: IPO) {
                (activity as? MainActivity)?.let { mainActivity ->
                    mainActivity.openPageWithArgs(
                        149,
                        bundleOf("symbol" to "${ipo.getIntExtra("code", 0)}.HK")
                    )
                }
            }

            override fun onDetailClick(ipo: IPO) {
                (activity as? MainActivity)?.let { mainActivity ->
                    val industry = ipo.getStringExtra("industry_code")

                    // With no industry code, the page opens without changing the saved category
                    // positions.
                    if (industry.isNullOrEmpty()) {
                        mainActivity.openPage(11)

                    } else {
                        val setting = mainActivity.setting

                        // The parsed index goes into slot 0 of both position arrays. Both arrays
                        // must already exist in setting, or the !! throws, and they are saved
                        // before the page opens so it reads the new index.
                        val index = CountParser.parseIndex(ipo.getStringExtra("industry_code"))

                        setting
                            .getIntArrayExtra("industry_constituent_type_position")!!
                            .let {
                                it[0] = index
                                setting.putExtra("industry_constituent_type_position", it)
                            }

                        setting
                            .getIntArrayExtra("industry_constituent_type_position_zoom")!!
                            .let {
                                it[0] = index
                                setting.putExtra("industry_constituent_type_position_zoom", it)
                            }

                        PreferenceStore.saveMarketCategoryPositions(mainActivity, setting)

                        mainActivity.openPage(11)
                    }
                }
            }

            override fun onOfferClick(ipo: IPO) {
                orderFragment?.dismiss()
                orderFragment = InterestCalculatorDialog().apply {
                    setInputBundle(
                        bundleOf(
                            "price" to ipo.getFloatExtra("upper_limit", 0f),
                            "sfc_transaction_levy" to ipo.getFloatExtra("transaction_levy", 0f),
                            "ex_trade_fee" to ipo.getFloatExtra("ex_trade_fee", 0f)
                        )
                    )
                }
                orderFragment!!.show(parentFragmentManager, InterestCalculatorDialog::class.java.simpleName)
            }
        })
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)
        // The cast is unchecked here, unlike the safe casts elsewhere, so this fragment expects a
        // MainActivity host.
        setting = (activity as MainActivity).getSetting()
        // These header labels are static fields, so they apply to every ClassicsHeader in the
        // process, not just this one.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.pull_to_refresh)
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing)
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh)
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.done)

    }

    override fun onReceiveEvent(action: Int) {
        when (action) {
            3 -> {
                AppUtils.initNewsHeadline(
                    setting,
                    "104",
                    "AAFN",
                    StockCodes.Market.HK
                )
                // Sets the headline title format before the news page opens, so that page can read
                // it from setting.
                setting.putExtra("news_headline_title_string_format", getString(R.string.news_ipo_news))

                (activity as? MainActivity)?.openPage(6)
            }
            77 -> {
                // A dialog appears only when push is on; when push is off this event does nothing.
                if (ipoAdapter.pushEnabled) {
                    progressDialog?.dismiss()
                    progressDialog = AppUtils.createSimpleDialog(
                        activity,
                        getString(R.string.gm_push_alert_on_msg),
                        getString(R.string.confirm),
                        null
                    )
                    progressDialog?.show()
                }
            }
            else -> {
                super.onReceiveEvent(action)
            }
        }
    }

    override fun onBindViews(view: View) {
        // ipoAdapter must already exist, so this relies on onViewCreated having run first.
        refreshLayout.setRefreshHeader(ClassicsHeader(activity).setEnableLastTime(false))
        refreshLayout.setOnRefreshListener { refreshData() }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = ipoAdapter
    }

    override fun onRequestPrepared(request: Request?) {
        (activity as? MainActivity)?.let { mainActivity ->
            val subUrl = mainActivity.getBaseUrl(mainActivity.hasFullAccess(), mainActivity.setting.getIntExtra("language", 0))
            mainActivity.trackEvent("${subUrl}upcomingipo", "grey_market_trading")
        }
    }

    /**
     * Every return to the foreground reloads the list and the push state.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    override fun onResponse2(response: Response) {
        val request = response.getParcelableExtra<Request>("request")!!
        // A missing status reads as 5, so it counts as a failure.
        val isSuccess = response.getIntExtra("status", 5) == 0

        when (request.getMainFlags()) {
            144 -> {
                if (isSuccess) {
                    val alert = response.getParcelableExtra<Alert>("body")!!
                    // flag_checking tells a push toggle, which forwards the adapter's current
                    // switch as "1" or "0", from a plain state query, which copies the server's
                    // value into the adapter and redraws row 0.
                    if (request.getBooleanExtra("flag_checking", false)) {
                        alert.putExtra("gm_alert", if (ipoAdapter.pushEnabled) "1" else "0")
                        handleAlert(alert)
                    } else {
                        ipoAdapter.pushEnabled = alert.getStringExtra("gm_alert") == "1"
                        ipoAdapter.notifyItemChanged(0)
                    }
                }
            }
            124 -> {
                // The refresh spinner stops whether the request succeeded or failed.
                refreshLayout.finishRefresh()
                // On failure the old list stays shown and only an error dialog appears.
                if (!isSuccess) {
                    progressDialog?.dismiss()
                    progressDialog = AppUtils.createSimpleDialog(
                        activity,
                        getString(R.string.network_error),
                        getString(R.string.confirm),
                        null
                    )
                    progressDialog?.show()
                } else {
                    ipoList.clear()
                    // A missing body is treated as an empty list, which shows the empty view and
                    // starts no polling.
                    ipoList.addAll(response.getParcelableArrayListExtra<IPO>("body") ?: emptyList())

                    if (ipoList.isEmpty()) {
                        viewEmpty.visibility = View.VISIBLE

                    } else {
                        viewEmpty.visibility = View.GONE
                        requestQuoteData()
                    }
                }

                // Runs on both the success and failure paths, so the list always matches ipoList
                // after a reply.
                ipoAdapter.notifyDataSetChanged()
            }
            else -> { }
        }
    }

    companion object {
        /**
         * Local action ids, used only by getRequest and createRequest in this class.
         */
        private const val ACTION_REQUEST_DATA = 0
        private const val ACTION_IPO_CHECK = 1
    }
}
