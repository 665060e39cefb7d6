/*
 * Shows a live, sortable list of crypto quotes. While the fragment is resumed, a coroutine sends a
 * quote request about once a second. Each successful response replaces allStocks and adds a
 * last-update section header. sort then copies allStocks into displayedStocks, in server order or
 * ordered by the column the user tapped. Those rows are shown through a StockListAdapter wrapped
 * in a SectionedListAdapter. The lateinit views, adapters and comparator are filled in
 * onCreateContentView and onViewCreated, so onBindViews and everything after it depend on those
 * two running first. Row taps open a details page and record an analytics event, as does each
 * resume.
 */
package com.valletro.mwinner.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.adapter.SectionedListAdapter
import app.adapter.StockListAdapter
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.android.dm.model.Stock
import com.valletro.android.network.repo.DateTimeUtils
import com.valletro.dzh.R
import com.valletro.mwinner.AppConstants
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity
import com.valletro.mwinner.view.BounceListView
import sort.StockComparator
import java.util.Collections
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CryptoFragment : BaseDataFragment() {
    companion object {
        /**
         * Symbols sent as "code_list" with every quote request. The order here does not decide the
         * display order; the response body does.
         */
        private val cryptoCodes: ArrayList<String> = arrayListOf(
            "ethusdt.CT",
            "btcusdt.CT",
            "solusdt.CT",
            "dogeusdt.CT",
            "xrpusdt.CT",
            "bnbusdt.CT",
            "avaxusdt.CT",
            "adausdt.CT",
            "trxusdt.CT",
            "linkusdt.CT",
            "ltcusdt.CT",
            "uniusdt.CT",
            "dotusdt.CT",
            "xlmusdt.CT",
            "bchusdt.CT",
            "sandusdt.CT",
            "atomusdt.CT",
            "manausdt.CT",
            "neousdt.CT",
            "xtzusdt.CT",
            "dashusdt.CT",
        )
    }

    /**
     * NA means server order, with no column highlighted. The other values name the header column
     * that drives sort.
     */
    enum class SortType {
        NA,
        SYMBOL,
        CHANGE,
        PCT_CHANGE,
        PRICE,
    }

    private lateinit var mListView: BounceListView
    private lateinit var mAdapter: SectionedListAdapter<Stock, String>
    private lateinit var comparator: StockComparator

    private lateinit var mLayoutWatchlistHeader: View
    private lateinit var mSortCode: TextView
    private lateinit var mTextViewPrice: TextView
    private lateinit var mTextViewChange: TextView
    private lateinit var mTextViewPctChange: TextView
    private lateinit var mViewFooter: View
    private lateinit var mTextViewFooter: TextView

    /**
     * Together with sortReversed, this encodes the header state. A column is either unsorted (NA),
     * first tap (sortReversed false) or second tap (sortReversed true).
     */
    private lateinit var mSorting: SortType
    private var sortReversed = false

    private var pollingJob: Job? = null

    /**
     * allStocks keeps the rows exactly as the last successful response delivered them.
     * displayedStocks is rebuilt from it on every sort, so re-sorting never loses the server
     * order.
     */
    private val allStocks = ArrayList<Stock>()
    private val displayedStocks = ArrayList<Stock>()

    /**
     * Request code 0 is the only one this fragment builds; requestQuotes fetches it through
     * getRequest(0). onResponse2 recognises replies by the same main flag, 560.
     */
    override fun createRequest(requestCode: Int): Request? {
        if (requestCode == 0) {
            val request = Request()
            request.addMainAndModeFlags(560, 0)
            return request
        }
        return null
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_crypto, container, false)

        mListView = view.findViewById(R.id.list_view)

        // The header and footer are inflated against mListView with attachToRoot false, so they
        // get the list's layout params without being attached yet. onBindViews adds them as list
        // header and footer.
        mLayoutWatchlistHeader = inflater.inflate(R.layout.list_item_watchlist_header, mListView, false)
        mSortCode = mLayoutWatchlistHeader.findViewById(R.id.text_view_sort_name)
        mTextViewPrice = mLayoutWatchlistHeader.findViewById(R.id.text_view_header_last)
        mTextViewChange = mLayoutWatchlistHeader.findViewById(R.id.text_view_header_change)
        mTextViewPctChange = mLayoutWatchlistHeader.findViewById(R.id.text_view_header_pct_change)
        mTextViewChange.setText(R.string.watchlist_chg)
        mTextViewPctChange.setText(R.string.watchlist_chg_pct)

        mLayoutWatchlistHeader.findViewById<View>(R.id.layout_data_column)?.visibility = View.GONE

        mViewFooter = inflater.inflate(R.layout.list_item_adr_footer, mListView, false)
        mTextViewFooter = mViewFooter.findViewById(R.id.text_view_exchange_rate)

        return view
    }

    override fun onViewCreated(view: View) {
        // The adapter is given displayedStocks, the list that sort clears and refills before
        // calling mAdapter.notifyDataSetChanged.
        val listViewAdapter = StockListAdapter(activity, displayedStocks)
        listViewAdapter.setMode(0)
        listViewAdapter.setLayout(R.layout.lite_list_item_latest_search_stock, false)
        listViewAdapter.setShowIcon(true)
        // Picks a row icon from the lowercased "code" extra, for example "BTC" gives
        // R.drawable.btc. A code not listed, or a missing code, yields 0.
        listViewAdapter.setIconProvider { stock ->
            return@setIconProvider when (stock.getStringExtra("code")?.lowercase()) {
                "ada" -> R.drawable.ada
                "bch" -> R.drawable.bch
                "bnb" -> R.drawable.bnb
                "btc" -> R.drawable.btc
                "dot" -> R.drawable.dot
                "eos" -> R.drawable.eos
                "eth" -> R.drawable.eth
                "ltc" -> R.drawable.ltc
                "neo" -> R.drawable.neo
                "sol" -> R.drawable.sol
                "trx" -> R.drawable.trx
                "uni" -> R.drawable.uni
                "xlm" -> R.drawable.xlm
                "xmr" -> R.drawable.xmr
                "xrp" -> R.drawable.xrp
                "xtz" -> R.drawable.xtz
                "atom" -> R.drawable.atom
                "avax" -> R.drawable.avax
                "dash" -> R.drawable.dash
                "doge" -> R.drawable.doge
                "link" -> R.drawable.link
                "luna" -> R.drawable.luna
                "mana" -> R.drawable.mana
                "sand" -> R.drawable.sand
                "matic" -> R.drawable.matic
                else -> 0
            }
        }
        listViewAdapter.setHighlightChanges(true)
        // Wraps the stock adapter so section headers, such as the last-update line set in
        // onResponse2, can sit among the stock rows.
        mAdapter = SectionedListAdapter(activity, listViewAdapter, R.layout.list_item_header)

        comparator = StockComparator()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViews(view: View) {
        // Must be set before changeSort below, which reads mSorting. Reading an uninitialised
        // lateinit would throw.
        mSorting = SortType.NA

        mLayoutWatchlistHeader.findViewById<View>(R.id.layout_data_column)?.visibility = View.GONE
        (mLayoutWatchlistHeader.findViewById<View>(R.id.layout_data_column_change)?.layoutParams as LinearLayout.LayoutParams).leftMargin =
            resources.getDimensionPixelSize(R.dimen.watch_list_stock_header_data_column_margin_left_width)
        mLayoutWatchlistHeader.layoutParams.height = resources.getDimensionPixelOffset(R.dimen.watch_list_stock_header)

        mListView.addHeaderView(mLayoutWatchlistHeader)
        mListView.addFooterView(mViewFooter)
        mListView.setBouceRefreshHeaderVisibility(View.GONE)

        // getItem goes through the list's own adapter, so the position already accounts for the
        // header view. The "is Stock" check skips the header, footer and section-header rows.
        mListView.setOnItemClickListener { parent: AdapterView<*>, _: View?, position: Int, _: Long ->
            val obj = parent.adapter.getItem(position)
            if (obj is Stock) {
                val activity = requireActivity() as MainActivity
                val intent = activity.getSetting()
                val symbol = obj.getStringExtra("code")?.lowercase()
                // pn and style are query values for the details page. The theme falls back to
                // AppUtils.marketType and maps 3 to 5, 2 to 6, 1 to 4, and anything else to 1.
                val pn = if (AppUtils.isColorSignPositive()) 2 else 1
                val style = when (intent.getIntExtra("theme", AppUtils.marketType)) {
                    3 -> 5
                    2 -> 6
                    1 -> 4
                    else -> 1
                }
                val message = "http://wdata.quotes.example/web/crypto.aspx?symbol=${symbol}usdt" +
                        "&pn=$pn&style=$style&lang=${AppConstants.languageCodes[intent.getIntExtra("language", 0)]}"
                activity.openPageWithArgs(
                    57, bundleOf(
                        "message" to message,
                        "main_title" to getString(R.string.page_title_crypto_details),
                        "flag" to false,
                    )
                )
                // The tracking label is the code plus "usdt", lowercased, so "BTC" becomes
                // "btcusdt".
                val code = "${obj.getStringExtra("code")}usdt".lowercase()
                trackCrypto("details", code)
            }
        }

        mListView.setAdapter(mAdapter)

        // Each header tap cycles its column through first tap, second tap, and back to unsorted;
        // changeSort holds that logic.
        mSortCode.setOnClickListener {
            changeSort(SortType.SYMBOL, false)
        }
        mTextViewChange.setOnClickListener {
            changeSort(SortType.CHANGE, false)
        }
        mTextViewPctChange.setOnClickListener {
            changeSort(SortType.PCT_CHANGE, false)
        }
        mTextViewPrice.setOnClickListener {
            changeSort(SortType.PRICE, false)
        }

        val padding = resources.getDimensionPixelSize(R.dimen.valletro_chart_line_text_margin)
        mTextViewFooter.setSingleLine(false)
        // 12.3 dp on phones. When the is_tablet string is "true" it is scaled by 1.65625, giving
        // about 20.37 dp.
        mTextViewFooter.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            12.3f * if (getString(R.string.is_tablet).equals("true", ignoreCase = true)) 1.65625f else 1f
        )
        mTextViewFooter.setGravity(Gravity.START)
        mTextViewFooter.setPadding(padding, padding, padding, padding)
        val textfooter = getString(R.string.crypto_remark)
        val spannableString = SpannableString.valueOf(textfooter)
        val string = getString(R.string.crypto_binance)
        // Both spans below cover the same range: the part of the remark text that equals the
        // crypto_binance string.
        val startIndex: Int = spannableString.indexOf(string)
        val endIndex: Int = startIndex + string.length
        spannableString.setSpan(
            ForegroundColorSpan(
                when(AppUtils.marketType) {
                    3 -> Color.parseColor("#fec301")
                    2 -> Color.parseColor("#ad74c4")
                    1 -> Color.parseColor("#77c7d3")
                    else -> Color.parseColor("#264b5c")
                }
            ),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = "https://www.binance.com"
                    val args = bundleOf("message" to url)
                    (activity as? MainActivity)?.showFullScreen(
                        52, args, R.id.container_surface
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Left empty so the link does not get the default link color and underline
                }
            },
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Without LinkMovementMethod, taps on the TextView are not routed to the ClickableSpan, so
        // onClick would never run.
        mTextViewFooter.setMovementMethod(LinkMovementMethod.getInstance())
        mTextViewFooter.setText(spannableString)

        mTextViewPrice.setText(getString(R.string.quote_last) + " (" + getString(R.string.usd) + ")")

        mSortCode.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Clears any compound drawable on the text_view_sort_code view. The sort arrows are drawn
        // on the tapped column through updateSortIcon.
        mLayoutWatchlistHeader.findViewById<TextView>(R.id.text_view_sort_code).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        // mSorting is NA and forced is true, so this takes changeSort's reset branch. That
        // deselects every column, sets the neutral icons and shows the list in server order.
        changeSort(mSorting, true)
    }

    override fun onPause() {
        super.onPause()
        stopCryptoPolling()
    }

    override fun onResume() {
        super.onResume()
        // Polling restarts on every resume, matching the cancel in onPause.
        startCryptoPolling()
        // Logs the "list" view event on each resume; a null label makes trackCrypto use
        // reportEvent.
        trackCrypto("list")
    }

    override fun onResponse2(response: Response?) {
        if (response != null) {
            val request = response.getParcelableExtra<Request>("request")
            val mainFlag = request?.getMainFlags()
            // Only replies whose request carries main flag 560, the value createRequest sets, are
            // handled here. Anything else, including a null response, goes to super.onResponse2.
            if (mainFlag != null && mainFlag == 560) {
                // A missing status counts as 5, so a reply without a status is treated as a
                // failure.
                val status = response.getIntExtra("status", 5)
                if (status != 0) {
                    // Polling runs every second, so repeated failures would stack dialogs. An
                    // error dialog that is still showing suppresses a new one.
                    progressDialog?.let {
                        if (it.isShowing) return
                    }
                    progressDialog = AppUtils.createSimpleDialog(
                        activity, getString(R.string.network_error), getString(R.string.ok), null
                    )
                    progressDialog!!.show()
                    return
                }

                // The old rows and section header are dropped before the new body is loaded. A
                // missing body leaves the list empty.
                mAdapter.clearAll()
                allStocks.clear()

                allStocks.addAll(
                    response.getParcelableArrayListExtra<Stock>("body") ?: emptyList()
                )
                val headerCount = mListView.headerViewsCount
                // The section header sits at the header-view count. Its time comes from the first
                // stock's "last_update", formatted in UTC; with an empty body it formats 0L.
                mAdapter.setItemAt(
                    headerCount,
                    getString(R.string.last_update)
                            + " " + DateTimeUtils.formatInZone(
                        allStocks.firstOrNull()?.getLongExtra("last_update", 0L) ?: 0L,
                        "yyyy-MM-dd HH:mm:ss",
                        DateTimeUtils.utcZone()
                    )
                )
                // Re-applies the current column and direction, so a sort the user chose survives
                // each poll.
                sort(mSorting)

                return
            }
        }

        super.onResponse2(response)
    }

    /**
     * Runs a three-state cycle per column. For example, tapping PRICE from NA selects PRICE with
     * sortReversed false. Tapping PRICE again sets sortReversed true and changes its icon. A third
     * tap resets to NA. When forced is true and the type matches, the code goes straight to the
     * reset.
     */
    private fun changeSort(sortType: SortType, forced: Boolean) {
        if (mSorting == sortType) {
            if (!sortReversed && !forced) {
                sortReversed = true
                // Only the second tap reaches here. SYMBOL switches to the descend icon; the
                // numeric columns switch to the ascend icon, matching the direction sort derives
                // from sortReversed.
                when (sortType) {
                    SortType.NA -> {

                    }

                    SortType.SYMBOL -> {
                        updateSortIcon(mSortCode, false)
                    }

                    SortType.CHANGE -> {
                        updateSortIcon(mTextViewChange, true)
                    }

                    SortType.PCT_CHANGE -> {
                        updateSortIcon(mTextViewPctChange, true)
                    }

                    SortType.PRICE -> {
                        updateSortIcon(mTextViewPrice, true)
                    }
                }
            } else {
                // Do no sorting
                mSorting = SortType.NA
                sortReversed = false
                mSortCode.isSelected = false
                mTextViewChange.isSelected = false
                mTextViewPctChange.isSelected = false
                mTextViewPrice.isSelected = false
                updateSortIcon(mSortCode, true)
                updateSortIcon(mTextViewChange, false)
                updateSortIcon(mTextViewPctChange, false)
                updateSortIcon(mTextViewPrice, false)
            }
        } else {
            // A different column always starts at its first-tap state, with only that column's
            // view selected.
            mSorting = sortType
            sortReversed = false
            when (sortType) {
                SortType.NA -> {

                }

                SortType.SYMBOL -> {
                    mSortCode.isSelected = true
                    mTextViewChange.isSelected = false
                    mTextViewPctChange.isSelected = false
                    mTextViewPrice.isSelected = false
                }

                SortType.CHANGE -> {
                    mSortCode.isSelected = false
                    mTextViewChange.isSelected = true
                    mTextViewPctChange.isSelected = false
                    mTextViewPrice.isSelected = false
                }

                SortType.PCT_CHANGE -> {
                    mSortCode.isSelected = false
                    mTextViewChange.isSelected = false
                    mTextViewPctChange.isSelected = true
                    mTextViewPrice.isSelected = false
                }

                SortType.PRICE -> {
                    mSortCode.isSelected = false
                    mTextViewChange.isSelected = false
                    mTextViewPctChange.isSelected = false
                    mTextViewPrice.isSelected = true
                }
            }
        }

        // Every path, including the reset, ends by rebuilding displayedStocks.
        sort(mSorting)
    }

    private fun requestQuotes() {
        val request = getRequest(0)
        request.putExtra("code_list", cryptoCodes)
        (activity as MainActivity?)?.sendRequest(request, this)
    }

    /**
     * The icon list is indexed by AppUtils.marketType, giving one ascend or descend selector per
     * market type.
     */
    private fun updateSortIcon(view: TextView, ascend: Boolean) {
        val iconResId = if (ascend) {
            listOf(
                R.drawable.watchlist_sort_ascend_selector,
                R.drawable.watchlist_sort_ascend_selector_dark,
                R.drawable.watchlist_sort_ascend_selector_female,
                R.drawable.watchlist_sort_ascend_selector_male
            )[AppUtils.marketType]
        } else {
            listOf(
                R.drawable.watchlist_sort_descend_selector,
                R.drawable.watchlist_sort_descend_selector_dark,
                R.drawable.watchlist_sort_descend_selector_female,
                R.drawable.watchlist_sort_descend_selector_male
            )[AppUtils.marketType]
        }
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0)
    }

    /**
     * lifecycleScope runs on the main thread, so the lists and the adapter are touched on the UI
     * thread. The job is tied to the view lifecycle.
     */
    private fun sort(sortType: SortType) {
        viewLifecycleOwner.lifecycleScope.launch {
            if (sortType == SortType.NA) {
                displayedStocks.clear()
                displayedStocks.addAll(allStocks)
            } else {
                // The symbol column sorts ascending on its first tap. The numeric columns sort
                // descending first, because ascending equals sortReversed, and flip on the second
                // tap.
                val ascending = when (sortType) {
                    SortType.NA -> {
                        throw Exception("Unexpected")
                    }

                    SortType.SYMBOL -> {
                        !sortReversed
                    }

                    SortType.CHANGE -> {
                        sortReversed
                    }

                    SortType.PCT_CHANGE -> {
                        sortReversed
                    }

                    SortType.PRICE -> {
                        sortReversed
                    }
                }
                comparator.setAscending(ascending)

                val sortKey = when (sortType) {
                    SortType.NA -> {
                        throw Exception("Unexpected")
                    }

                    SortType.SYMBOL -> {
                        "desp"
                    }

                    SortType.CHANGE -> {
                        "change"
                    }

                    SortType.PCT_CHANGE -> {
                        "pct_change"
                    }

                    SortType.PRICE -> {
                        "last"
                    }
                }
                // The comparator receives 3 with the text key "desp" and 1 with the numeric keys
                // "change", "pct_change" and "last".
                val sortOrder = when (sortType) {
                    SortType.NA -> {
                        throw Exception("Unexpected")
                    }

                    SortType.SYMBOL -> {
                        3
                    }

                    SortType.CHANGE, SortType.PCT_CHANGE, SortType.PRICE -> {
                        1
                    }
                }
                comparator.setSortKey(sortKey, sortOrder)
                // The sort works on a fresh copy of allStocks, so a reset to NA can later restore
                // the server order.
                displayedStocks.clear()
                displayedStocks.addAll(allStocks)
                Collections.sort(displayedStocks, comparator)
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun startCryptoPolling() {
        // Sends a quote request about once a second while the fragment is resumed. runCatching
        // keeps a failed send from ending the loop. Cancelling the job in onPause, or destroying
        // the view, stops it at the next delay.
        pollingJob = viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                runCatching {
                    requestQuotes()
                }

                delay(1000)
            }
        }
    }

    private fun stopCryptoPolling() {
        // Does nothing when polling never started. Cancelling an already-cancelled job is also
        // harmless, so repeated pauses are fine.
        pollingJob?.cancel()
    }

    /**
     * Event names join the activity's base URL, which depends on full-access state and language
     * setting, with "CRYPTO_" and the suffix. For example, trackCrypto("details", "btcusdt") sends
     * "<base>CRYPTO_details" with label "btcusdt" through trackEvent. A null or empty label uses
     * reportEvent with no label.
     */
    fun trackCrypto(suffix: String, label: String? = null) {
        // Returns early when the fragment is detached, because the MainActivity cast below needs a
        // live activity.
        if (activity == null || !isAdded) {
            return
        }
        val activity = activity as MainActivity
        val url = activity.getBaseUrl(
            activity.hasFullAccess(),
            activity.getSetting().getIntExtra("language", 0)
        )
        if (label.isNullOrEmpty()) {
            activity.reportEvent("${url}CRYPTO_$suffix")
        } else {
            activity.trackEvent("${url}CRYPTO_$suffix", label)
        }
    }
}
