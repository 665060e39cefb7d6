/*
 * Shows a grey-market quote for one stock code from the selected provider, PH or FU, and a
 * one-line last/change quote from the other provider. On resume a type 1 request is sent; its
 * flag-124 reply fills ipoByCode with IPOs that have grey-market data. checkProviderAvailable then
 * decides whether quoting may start, and requestQuotes subscribes to one code per entry of the
 * IPO's grey-market map. Each emitted Stock is stored in stocksByCode and sent to updateQuote or
 * updateAlternativeQuote by the suffix of its code. currentDataProvider, stockCode and the two
 * maps are shared by these steps, view tags carry the chart size, charted symbol and drawn ticker
 * count between updates, and onPause cancels all quote requests.
 */
package com.valletro.mwinner.fragment

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.dialog.input.LotPriceCalculatorDialog
import app.quote.QuoteDataSource
import app.theme.ThemeResourceSets
import convert.CountParser
import com.valletro.android.dm.model.IPO
import com.valletro.android.dm.model.News
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.android.dm.model.Stock
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity
import com.valletro.mwinner.PreferenceStore
import com.valletro.mwinner.model.Setting
import com.valletro.mwinner.util.GmTimeChecks
import com.valletro.mwinner.util.PortfolioManager
import com.valletro.mwinner.util.StockCodes
import com.valletro.mwinner.util.fromHtml
import com.valletro.mwinner.util.formatDate
import com.valletro.mwinner.util.setHtmlText
import com.valletro.mwinner.view.AskQueueView
import com.valletro.mwinner.view.BidQueueView
import com.valletro.mwinner.view.ChartWebView
import com.valletro.mwinner.view.QuoteItemView
import com.valletro.mwinner.view.TradeItemView
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

// Grey market quote page; shows quotes from both the FU and PH data providers.
class GreyMarketQuoteFragment : BaseDataFragment() {

    companion object

    /**
     * Page id from the arguments; onRequestPrepared uses it to pick the tracking name, with 72, 84
     * and 134 giving quick_quote.
     */
    private var page = 0
    private lateinit var setting: Setting
    /**
     * Formatted code used as the key into ipoByCode; stays empty when there is no symbol argument,
     * and the symbol tooltip can replace it to switch stocks in place.
     */
    private var stockCode = ""
    private lateinit var tvName: TextView
    private lateinit var tvSymbol: TextView
    private lateinit var tvLastLabel: TextView
    private lateinit var tvLast: TextView
    private lateinit var tvChange: TextView
    private lateinit var tvOpen: QuoteItemView
    private lateinit var tvHigh: QuoteItemView
    private lateinit var tvLow: QuoteItemView
    private lateinit var tvPrevClose: QuoteItemView
    private lateinit var tvVolume: QuoteItemView
    private lateinit var tvTurnover: QuoteItemView
    private lateinit var ivPriceArrow: ImageView
    private lateinit var tvBid: TextView
    private lateinit var tvAsk: TextView
    private lateinit var vBid: View
    private lateinit var vAsk: View
    private lateinit var bidQueueView: BidQueueView
    private lateinit var askQueueView: AskQueueView
    private lateinit var tradeItemView: TradeItemView
    private lateinit var tvExtra1: QuoteItemView
    private lateinit var tvExtra2: QuoteItemView
    private lateinit var tvExtra3: QuoteItemView
    private lateinit var tvDataProvider: TextView
    private lateinit var tvTimestamp: TextView
    private lateinit var tvAlternativeDataProvider: TextView
    private lateinit var tvAlternativeLast: TextView
    private lateinit var tvAlternativeChange: TextView
    /**
     * Kept so that an open lot calculator dialog is dismissed before a new one is shown.
     */
    private var stockDialogFragment: LotPriceCalculatorDialog? = null
    private lateinit var wvChart: ChartWebView
    private lateinit var vLastFlashRed: View
    private lateinit var vLastFlashGreen: View
    private lateinit var vBidFlashGreen: View
    private lateinit var vBidFlashRed: View
    private lateinit var vAskFlashGreen: View
    private lateinit var vAskFlashRed: View
    /**
     * Holds "PH" or "FU" in the paths here; each stock's code suffix is compared with it to decide
     * which side of the screen the stock fills. Set in onRestoreState and flipped by the
     * alternative provider label.
     */
    private lateinit var currentDataProvider: String

    private val quoteService: QuoteDataSource by inject()
    /**
     * Latest Stock for each value of its "code" extra, replaced on every emission; the provider
     * label reads it to swap sides without a new request.
     */
    private val stocksByCode = mutableMapOf<String, Stock>()
    /**
     * IPOs with grey-market data, keyed by StockCodes.formatCode of their numeric code; rebuilt
     * from scratch on each successful flag-124 reply.
     */
    private val ipoByCode = mutableMapOf<String, IPO>()

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // Every view is looked up once here, so the lateinit view fields are only usable after
        // this has run.
        val view = inflater.inflate(R.layout.fragment_grey_market_quote, container, false)
        tvName = view.findViewById(R.id.text_view_name)
        tvSymbol = view.findViewById(R.id.text_view_input)
        tvLastLabel = view.findViewById(R.id.text_view_last_label)
        tvLast = view.findViewById(R.id.text_view_last_price)
        tvChange = view.findViewById(R.id.text_view_rise_drop)
        tvOpen = view.findViewById(R.id.quote_item_102)
        tvHigh = view.findViewById(R.id.quote_item_103)
        tvLow = view.findViewById(R.id.quote_item_104)
        tvPrevClose = view.findViewById(R.id.quote_item_101)
        tvVolume = view.findViewById(R.id.quote_item_105)
        tvTurnover = view.findViewById(R.id.quote_item_106)
        ivPriceArrow = view.findViewById(R.id.image_view_price_arrow)
        tvBid = view.findViewById(R.id.text_view_bid_price)
        tvAsk = view.findViewById(R.id.text_view_ask_price)
        vBid = view.findViewById(R.id.text_view_bid_text)
        bidQueueView = view.findViewById(R.id.quote_item_bid)
        vAsk = view.findViewById(R.id.text_view_ask_text)
        askQueueView = view.findViewById(R.id.quote_item_ask)
        tradeItemView = view.findViewById(R.id.quote_item_record)
        tvExtra1 = view.findViewById(R.id.quote_item_1)
        tvExtra2 = view.findViewById(R.id.quote_item_2)
        tvExtra3 = view.findViewById(R.id.quote_item_3)
        tvDataProvider = view.findViewById(R.id.text_view_gm_provider)
        tvTimestamp = view.findViewById(R.id.text_view_gm_timestamp)
        tvAlternativeDataProvider = view.findViewById(R.id.text_view_alternative_gm_provider)
        tvAlternativeLast = view.findViewById(R.id.text_view_alt_gm_last)
        tvAlternativeChange = view.findViewById(R.id.text_view_alt_gm_change)
        wvChart = view.findViewById(R.id.web_view_chart)
        vLastFlashGreen = view.findViewById(R.id.view_last_data_flash_green)
        vLastFlashRed = view.findViewById(R.id.view_last_data_flash_red)
        vBidFlashGreen = view.findViewById(R.id.view_bid_data_flash_green)
        vBidFlashRed = view.findViewById(R.id.view_bid_data_flash_red)
        vAskFlashGreen = view.findViewById(R.id.view_ask_data_flash_green)
        vAskFlashRed = view.findViewById(R.id.view_ask_data_flash_red)
        return view
    }

    override fun onViewCreated(view: View) {}

    fun getStockCode(): String {
        return stockCode
    }

    override fun onRestoreState(bundle: Bundle?) {
        super.onRestoreState(bundle)
        // A missing symbol argument leaves the code empty and skips formatting.
        stockCode = arguments?.getString("symbol") ?: ""

        if (stockCode.isNotEmpty()) {
            stockCode = StockCodes.formatCode(stockCode)
        }
        page = arguments?.getInt("page", 0) ?: 0
        setting = (activity as MainActivity).setting
        // Falls back to PH when no provider choice has been saved.
        currentDataProvider = setting.getStringExtra("grey_market_data_provider") ?: "PH"
    }

    override fun onReceiveEvent(eventType: Int) {
        // Event 24 puts the formatted code into the current portfolio group's note before opening
        // page 22. Event 25 sets up company news for the code without its market part and opens
        // page 114. Other events go to the base class.
        when (eventType) {
            24 -> {
                val group = PortfolioManager.getInstance().currentGroup
                group.note = StockCodes.formatCode(stockCode)
                val mainActivity = activity as MainActivity
                mainActivity.openPage(22)
            }
            25 -> {
                setting.putExtra("company_news", true)
                setting.putExtra("news_headline_company_code", StockCodes.removeMarket(stockCode))
                setting.putExtra("news_content_page_no", 1)
                setting.putExtra("news_headline_last_visit", 0)
                setting.putExtra("refresh_news_data", true)
                val mainActivity = activity as MainActivity
                mainActivity.openPage(114)
            }
            else -> {
                super.onReceiveEvent(eventType)
            }
        }
    }

    override fun onBindViews(fragmentContentView: View) {
        tradeItemView.setTextX(intArrayOf(0, 0, 0))
        applyQuoteColors()
        tvExtra3.setDrawableLeft(ThemeResourceSets.calculatorIcons[AppUtils.marketType])
        // The same animation object is started on both labels, so they fade together.
        val alphaFade = AnimationUtils.loadAnimation(activity, R.anim.alpha_100_to_0)
        vBid.startAnimation(alphaFade)
        vAsk.startAnimation(alphaFade)

        val webSettings: WebSettings = wvChart.settings
        // JavaScript and DOM storage are enabled because the chart is a local HTML page driven by
        // the query string that updateQuote builds.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // The chart size is kept in the view's tag and read back when the chart page is loaded
        wvChart.setChartWebViewEventListener(object : ChartWebView.ChartWebViewEventListener {
            override fun onChartSizeChanged(wrapContentWidth: Int, wrapContentHeight: Int) {
                // Example: a wrap-content size of 200 x 100 is stored as Size(300, 150).
                // updateQuote casts the tag to Size, so this callback must have fired before the
                // first quote arrives.
                val chartSize = Size(
                    (1.5f * wrapContentWidth).toInt(),
                    (1.5f * wrapContentHeight).toInt()
                )
                wvChart.tag = chartSize
            }
        })
        wvChart.webViewClient = ChartWebViewClient()
        wvChart.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                AppUtils.logInfo(logTag, "WebViewConsole: " + consoleMessage?.message())
                return super.onConsoleMessage(consoleMessage)
            }
        }
        wvChart.isScrollbarFadingEnabled = false
        wvChart.isHorizontalScrollBarEnabled = false
        wvChart.isVerticalScrollBarEnabled = false
        // Starts the page at 100 percent scale instead of letting the view pick one.
        wvChart.setInitialScale(100)
        tvAlternativeDataProvider.setOnClickListener {
            // Any exception during the swap is logged and shown as a network error dialog.
            try {
                // Both candidate keys are rebuilt from the bare code padded to five digits; for
                // example "2498" becomes "02498.FU" and "02498.PH".
                val alternativeProviderCode = StockCodes.removeMarket(stockCode).padStart(5, '0')
                var fuCode = "$alternativeProviderCode.FU"
                var phCode = "$alternativeProviderCode.PH"
                // If the other provider has no stored stock, the click does nothing: there is no
                // switch and no dialog.
                if (currentDataProvider == "PH" && stocksByCode[fuCode] == null ||
                    currentDataProvider == "FU" && stocksByCode[phCode] == null
                ) {
                    return@setOnClickListener
                }
                if (currentDataProvider == "PH") {
                    if (stocksByCode[fuCode] == null) {
                        val message = getString(R.string.gm_not_support_quote_2_for_dialog, getString(R.string.gm_data_provider_futu))
                        showConfirmDialog(message)
                        return@setOnClickListener
                    }
                    // The provider is switched first so that updateQuote and saveDataProvider see
                    // FU as current. The PH stock then fills the alternative line, or that line is
                    // marked unsupported.
                    currentDataProvider = "FU"
                    stocksByCode[fuCode]?.let {
                        updateQuote(it)
                    }
                    stocksByCode[phCode]?.let {
                        updateAlternativeQuote(it)
                    } ?: run {
                        showAlternativeUnsupported(getString(
                            R.string.gm_short, getString(R.string.gm_data_provider_phillip)
                        ))
                    }
                    // Saves the new choice into the setting, where onRestoreState reads it next
                    // time.
                    saveDataProvider()
                } else if (currentDataProvider == "FU") {
                    if (stocksByCode[phCode] == null) {
                        val message = getString(R.string.gm_not_support_quote_2_for_dialog, getString(R.string.gm_data_provider_phillip))
                        showConfirmDialog(message)
                        return@setOnClickListener
                    }
                    // Mirror of the PH branch, with PH becoming current and FU moving to the
                    // alternative line.
                    currentDataProvider = "PH"
                    stocksByCode[phCode]?.let {
                        updateQuote(it)
                    }
                    stocksByCode[fuCode]?.let {
                        updateAlternativeQuote(it)
                    } ?: run {
                        showAlternativeUnsupported(getString(
                            R.string.gm_short, getString(R.string.gm_data_provider_futu)
                        ))
                    }
                    saveDataProvider()
                }
            } catch (t: Exception) {
                val message = getString(R.string.network_error)
                showConfirmDialog(message)
                AppUtils.logThrowable(logTag, t)
            }
        }
        // Tapping bid or ask only shows a notice that trading is not supported; any dialog already
        // held in progressDialog is dismissed first.
        fragmentContentView.findViewById<View>(R.id.layout_bid_container).setOnClickListener {
            progressDialog?.dismiss()
            progressDialog = AppUtils.createSimpleDialog(
                activity,
                getString(R.string.gm_not_support_trade),
                getString(R.string.confirm),
                null
            )
            progressDialog?.show()
        }
        fragmentContentView.findViewById<View>(R.id.layout_ask_container).setOnClickListener {
            progressDialog?.dismiss()
            progressDialog = AppUtils.createSimpleDialog(
                activity,
                getString(R.string.gm_not_support_trade),
                getString(R.string.confirm),
                null
            )
            progressDialog?.show()
        }
    }

    private fun getDataProviderName(): String {
        // Only "PH" and "FU" have display names; any other value gives an empty string.
        return if (currentDataProvider == "PH") {
            getString(R.string.gm_data_provider_phillip)
        } else if (currentDataProvider == "FU") {
            getString(R.string.gm_data_provider_futu)
        } else {
            ""
        }
    }

    /**
     * Builds one quote code per entry of the current IPO's grey-market map, as the entry's name, a
     * dot and the provider id. Requires ipoByCode to hold stockCode with a non-null map;
     * checkProviderAvailable returns false in the null cases, before requestQuotes runs.
     */
    private fun getIpoCodes(): Array<String> {
        val codes = mutableListOf<String>()

        val gmDataMap = ipoByCode[stockCode]!!.gmDataMap!!
        for ((providerId, gmData) in gmDataMap) {
            codes.add("${gmData.name}.$providerId")
        }
        return codes.toTypedArray()
    }

    private fun isCurrentProviderStock(stock: Stock): Boolean {
        // Suffix match on the stock's code; a stock without a code counts as not current.
        return stock.getStringExtra("code")?.endsWith(currentDataProvider) ?: false
    }

    /**
     * Clears the bid queue and trade rows and sets the drawn-ticker tag to -1, so the first trade
     * update always redraws. It then subscribes to all codes of the current IPO and sends the type
     * 0 request, whose flag-420 reply updates the news indicator.
     */
    private fun requestQuotes() {
        (activity as MainActivity).startQuoteAd(2)
        bidQueueView.clearCells()
        tradeItemView.clearCells()
        tradeItemView.setTag(R.id.view_dummy_upper, -1)
        val codes = getIpoCodes()
        // flowOn moves only the upstream request onto IO; onEach runs in lifecycleScope on the
        // main thread, where view updates are allowed. Because catch comes after onEach, an
        // exception thrown in updateQuote also ends collection and shows the network error dialog.
        quoteService.requestQuote(*codes).flowOn(Dispatchers.IO)
            .onEach { stock ->
                val code = stock.getStringExtra("code")!!
                stocksByCode[code] = stock
                // The current provider's stock fills the main panel, and any other stock fills the
                // one-line alternative quote.
                if (isCurrentProviderStock(stock)) {
                    updateQuote(stock)
                } else {
                    updateAlternativeQuote(stock)
                }
            }
            .catch {
                AppUtils.logThrowable(logTag, it)
                val message = getString(R.string.network_error)
                showConfirmDialog(message)
            }
            .launchIn(lifecycleScope)
        requestIpoDetail()
    }

    /**
     * Provider short name comes from the code suffix and is empty for other suffixes. Last price
     * and change are shown with both texts coloured by the sign of change.
     */
    private fun updateAlternativeQuote(stock: Stock) {
        val code = stock.getStringExtra("code") ?: ""
        var providerName = ""
        if (code.endsWith("PH")) {
            providerName = getString(R.string.gm_short, getString(R.string.gm_data_provider_phillip))
        } else if (code.endsWith("FU")) {
            providerName = getString(R.string.gm_short, getString(R.string.gm_data_provider_futu))
        }
        tvAlternativeDataProvider.text = providerName
        tvAlternativeLast.setHtmlText(AppUtils.formatStockValue(stock, "last", -1, false))
        val change = AppUtils.formatStockValue(stock, "change", -1, false)
        // Takes the absolute percent, so the sign, if any, comes only from the change text.
        val percent = AppUtils.formatSigned(abs(stock.getFloatExtra("pct_change", 0f).toDouble()), false, 3)
        tvAlternativeChange.setHtmlText("$change ($percent%)")
        val changeValue = stock.getFloatExtra("change", 0f)
        AppUtils.setChangeTextColor(resources, tvAlternativeLast, changeValue)
        AppUtils.setChangeTextColor(resources, tvAlternativeChange, changeValue)
    }

    /**
     * Redraws the main panel from one stock of the current provider: chart, header, price rows,
     * queues, trades and extra rows. Click listeners are rebound on every call, so they always
     * capture the latest stock.
     */
    private fun updateQuote(stock: Stock) {
        val mainActivity = activity as MainActivity
        mainActivity.attachSpreads(stock, this)
        val code = stock.getStringExtra("code")!!

        // The symbol tag remembers which code the chart shows, so repeated updates for the same
        // code do not reload the page.
        if (wvChart.getTag(R.string.symbol) != code) {
            // Chart style by market type: 1 gives 4, 2 gives 6, 3 gives 5, and anything else gives
            // 1.
            val chartStyle = when (AppUtils.marketType) {
                1 -> 4
                2 -> 6
                3 -> 5
                else -> 1
            }
            // The Size stored by onChartSizeChanged supplies the width and height in the page's
            // query string.
            val size = wvChart.tag as Size
            val chartPath = "file:///android_asset/gmchart/chart.html?width=${size.width}&height=${size.height}&symbol=$code&style=$chartStyle"
            AppUtils.logInfo(logTag, "Chart: $chartPath")
            wvChart.loadUrl("$chartPath&k1=CHART_K1_PLACEHOLDER&k2=CHART_K2_PLACEHOLDER")
            wvChart.setTag(R.string.symbol, code)
        }

        // The name comes from the IPO for stockCode, which must be in ipoByCode or the !! throws.
        val ipo = ipoByCode[stockCode]!!
        tvName.text = ipo.getStringExtra("name") ?: ""
        // Keeps the text before the first dot, so "02498.FU" gives "02498". A code without a dot
        // makes substring throw.
        val symbol = code.substring(0, code.indexOf("."))
        tvSymbol.text = symbol
        tvSymbol.setOnClickListener {
            (activity as MainActivity?)?.showTooltip(
                tvSymbol,
                {
                    // Input already contained in the current code returns false and does nothing;
                    // any other input is routed by market and returns true.
                    if (stockCode.contains(it)) {
                        false
                    } else {
                        (activity as MainActivity?)?.let { mainActivity ->
                            when (StockCodes.detectMarket(it)) {
                                StockCodes.Market.SH, StockCodes.Market.SZ ->
                                    mainActivity.setDefaultQuoteType(it)
                                StockCodes.Market.US ->
                                    mainActivity.initQuotePageWithCode(it)
                                else -> {
                                    // A known grey-market IPO switches in place. The old codes are
                                    // unsubscribed while stockCode still names the old IPO, then
                                    // stockCode is changed and quotes restart if a provider is
                                    // available. Unknown codes open the regular quote page.
                                    val fullCode = StockCodes.formatCode(it)
                                    if (ipoByCode.containsKey(fullCode)) {
                                        unsubscribeIpoCodes()
                                        stockCode = fullCode
                                        if (checkProviderAvailable()) {
                                            requestQuotes()
                                        }
                                    } else {
                                        mainActivity.initQuotePage(it)
                                    }
                                }
                            }
                        }
                        true
                    }
                },
                true,
                6,
                false,
                null
            )
        }
        setQuoteValueWithFlash(tvLast, AppUtils.formatStockValue(stock, "last", -1, false), vLastFlashGreen, vLastFlashRed)
        val change = AppUtils.formatStockValue(stock, "change", -1, false)
        val percent = AppUtils.formatSigned(abs(stock.getFloatExtra(
            "pct_change", 0f
        ).toDouble()), false, 3)
        tvChange.setHtmlText("$change ($percent%)")
        val changeValue = stock.getFloatExtra("change", 0f)
        AppUtils.setChangeTextColor(resources, tvLast, changeValue)
        AppUtils.setChangeTextColor(resources, tvChange, changeValue)
        val change2 = stock.getFloatExtra("change", 0f)
        // A positive change picks the green-up set when isColorSignPositive is true and the red
        // set otherwise. A negative change picks red-down or green-down in the same way. Zero uses
        // resource id 0, so no arrow is shown.
        val isChinese = AppUtils.isColorSignPositive()
        val arrowResourceId = if (change2 > 0) {
            if (isChinese) {
                ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType]
            } else {
                ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType]
            }
        } else if (change2 < 0) {
            if (isChinese) {
                ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType]
            } else {
                ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]
            }
        } else {
            0
        }
        ivPriceArrow.setImageResource(arrowResourceId)
        // The last-price label reads as grey price in HKD, with a Hong Kong flag drawn on its
        // right.
        tvLastLabel.text = String.format(
            "%s (%s)", getString(R.string.ipo_grey_price_short), getString(R.string.currency_hkd)
        )
        tvLastLabel.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.ic_flag_hk_small, 0
        )
        // The previous-close row is relabelled as listing price.
        tvPrevClose.setTextLeft(R.string.gm_listing_price)
        tvPrevClose.setTextRight(AppUtils.formatStockValue(stock, "prev_close", -1, false))
        tvOpen.setTextLeft(R.string.open)
        tvOpen.setTextRight(AppUtils.formatStockValue(stock, "open", -1, false))
        tvHigh.setTextLeft(R.string.quote_high)
        tvHigh.setTextRight(AppUtils.formatStockValue(stock, "high", -1, false))
        tvLow.setTextLeft(R.string.quote_low)
        tvLow.setTextRight(AppUtils.formatStockValue(stock, "low", -1, false))
        tvVolume.setTextLeft(R.string.quote_volume)
        val volume = stock.getFloatExtra("volume", 0f).toDouble()
        tvVolume.setTextRight(AppUtils.formatNumberOrDefault(volume, true, 2, activity, false))
        tvTurnover.setTextLeft(R.string.quote_turnover)
        val turnover = stock.getFloatExtra("turnover", 0f).toDouble()
        tvTurnover.setTextRight(AppUtils.formatNumberOrDefault(turnover, true, 2, activity, false))
        setQuoteValueWithFlash(tvBid, AppUtils.formatStockValue(stock, "bid", -1, false), vBidFlashGreen, vBidFlashRed)
        setQuoteValueWithFlash(tvAsk, AppUtils.formatStockValue(stock, "ask", -1, false), vAskFlashGreen, vAskFlashRed)
        // When shares are present, exactly getMaxLine rows are filled. Both queue lists must
        // therefore hold at least that many items, and the order queue must be non-null.
        var bidSharesQueue = stock.getFloatListExtra("bid_shares_queue")
        var bidOrderQueue = stock.getIntListExtra("bid_order_queue")
        if (bidSharesQueue != null && bidSharesQueue.isNotEmpty()) {
            val maxLine = bidQueueView.getMaxLine()
            var i = 0
            while (i < maxLine) {
                val array = arrayOf(
                    AppUtils.formatAbbrev(bidSharesQueue[i].toDouble(), 1),
                    AppUtils.formatDecimal(
                        bidOrderQueue!![i].toDouble(), 0
                    )
                )
                bidQueueView.setRow(i, array)
                i++
            }
        }
        // The ask side follows the same length rules as the bid side.
        var askSharesQueue = stock.getFloatListExtra("ask_shares_queue")
        var askOrderQueue = stock.getIntListExtra("ask_order_queue")
        if (askSharesQueue != null && askSharesQueue.isNotEmpty()) {
            val maxLine = askQueueView.getMaxLine()
            var i = 0
            while (i < maxLine) {
                val array = arrayOf(
                    AppUtils.formatAbbrev(askSharesQueue[i].toDouble(), 1),
                    AppUtils.formatDecimal(
                        askOrderQueue!![i].toDouble(), 0
                    )
                )
                askQueueView.setRow(i, array)
                i++
            }
        }
        // The three ticker lists are read with the same index, so the quantity and price lists
        // must be at least as long as the time list.
        val tickerTimes = stock.getIntListExtra("trade_ticker_time")
        val tickerQty = stock.getStringListExtra("trade_ticker_quantity")
        val tickerPrice = stock.getFloatListExtra("trade_ticker_price")
        val count = tickerTimes?.size ?: 0
        // The last drawn ticker count is kept in the view's tag; redraw only when it changes
        val lastCount = tradeItemView.getTag(R.id.view_dummy_upper) ?: -1
        if (count != lastCount) {
            // Fills up to five rows: rows below count show time, quantity and price, and the rest
            // are cleared. Example: time 930 pads to "0930" and becomes "09:30".
            for (i in 0 until 5) {
                if (i < count) {
                    val array = arrayOf(
                        StringBuilder(tickerTimes!![i].toString().padStart(4, '0')).insert(2, ":").toString(),
                        tickerQty!![i],
                        AppUtils.formatNumber(tickerPrice!![i].toDouble(), 1, true, -1, true, 0.0, 0.0, ""),
                        "",
                        ""
                    )
                    tradeItemView.setRow(i, array)
                    // The tag takes count only when at least one row was drawn. With count 0 it
                    // keeps its old value, so an empty ticker list clears the rows again on every
                    // update.
                    tradeItemView.setTag(R.id.view_dummy_upper, count)
                } else {
                    tradeItemView.setRow(i, null)
                }
            }
        }
        tvExtra1.setTextLeft(R.string.gm_transaction_count)
        // Transaction count comes from total_turn and is 0 when missing.
        tvExtra1.setTextRight(AppUtils.formatNumberOrDefault(stock.getLongExtra("total_turn", 0L).toDouble(), true, 2, activity, false))
        tvExtra2.setTextLeft(R.string.gm_spread)
        // Shows the bid spread and ask spread as "bid / ask".
        tvExtra2.setTextRight("${AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0f).toDouble(), 1, true, -1)} / ${
            AppUtils.formatWithDigits(
                stock.getFloatExtra("ask_spread", 0f).toDouble(),
                1,
                true,
                -1
            )
        }")
        tvExtra3.setTextLeft(R.string.ipo_lot_size)
        // The lot row shows the priceRange text of the current provider's grey data; that entry
        // must exist or the !! throws.
        val rawPrice = ipoByCode[stockCode]!!.gmDataMap[currentDataProvider]!!.priceRange
        tvExtra3.setTextRight(rawPrice)
        // The calculator parses its lot size back out of this row's text with CountParser and
        // stores it on the stock as lot_size before the dialog is shown.
        tvExtra3.setOnClickListener {
            stockDialogFragment?.dismiss()
            val lotPriceFragment = LotPriceCalculatorDialog()
            val lotSize = CountParser.parse(tvExtra3.getTextRight().toString())
            stock.putExtra("lot_size", lotSize)
            lotPriceFragment.setStock(stock)
            stockDialogFragment = lotPriceFragment
            stockDialogFragment?.show(parentFragmentManager, LotPriceCalculatorDialog::class.java.canonicalName)
        }
        var providerName = ""
        if (code.endsWith("PH")) {
            providerName = getString(R.string.gm_data_provider_phillip)
        } else if (code.endsWith("FU")) {
            providerName = getString(R.string.gm_data_provider_futu)
        }
        // Source and timestamp describe this stock; last_update is 0 when missing.
        tvDataProvider.text = getString(R.string.gm_datasource_format, providerName)
        tvTimestamp.text = getString(
            R.string.gm_timestamp_format,
            stock.getLongExtra("last_update", 0L).formatDate("yyyy/MM/dd HH:mm")
        )
    }

    /**
     * Renders the given value as HTML into the text view.
     */
    private fun setQuoteValueWithFlash(textView: TextView, text: String, vGreen: View, vRed: View) {
        textView.text = text.fromHtml()
    }

    private fun applyQuoteColors() {
        // Nine data rows get the grey left colour and the palette right colour for the current
        // market type; activity!! requires the fragment to be attached.
        for (item in listOf(tvPrevClose, tvOpen, tvHigh, tvLow, tvTurnover, tvVolume, tvExtra1, tvExtra2, tvExtra3)) {
            item.setTextColorLeft(ContextCompat.getColor(
                activity!!, ThemeResourceSets.grayDataPalette[AppUtils.marketType]
            ))
            item.setTextColorRight(ContextCompat.getColor(
                activity!!, ThemeResourceSets.blackOrangePink[AppUtils.marketType]
            ))
        }
    }

    /**
     * Shows a one-button dialog and stores it in progressDialog. The optional callback runs on
     * dismiss, and callers use it to leave the page or open the quote page.
     */
    private fun showConfirmDialog(message: String?, onDismiss: (() -> Unit)? = null) {
        progressDialog = AppUtils.createSimpleDialog(
            activity, message, getString(R.string.confirm), null
        )
        onDismiss?.let { callback ->
            progressDialog?.setOnDismissListener { callback() }
        }
        progressDialog?.show()
    }

    /**
     * Must run before stockCode changes, because getIpoCodes reads the current IPO.
     */
    private fun unsubscribeIpoCodes() {
        val codes = getIpoCodes()
        quoteService.unsubscribe(*codes)
    }

    private fun openQuotePage() {
        (activity as MainActivity?)?.dispatchEvent(22)
    }

    /**
     * Marks the alternative line as unsupported: provider label, empty price, and a not-supported
     * text coloured as for zero change.
     */
    private fun showAlternativeUnsupported(dataProvider: String) {
        tvAlternativeDataProvider.text = dataProvider
        tvAlternativeLast.text = ""
        tvAlternativeChange.setText(R.string.gm_not_support_quote_2)
        AppUtils.setChangeTextColor(resources, tvAlternativeChange, 0f)
    }

    /**
     * Decides whether quotes can be requested for stockCode and, when they cannot, shows why. With
     * no map or no entry for either provider it shows a message, leaves the page on dismiss and
     * returns false. Otherwise the other provider's missing entry marks the alternative line
     * unsupported. The current provider's entry, or the other one's when the current entry is
     * missing, then decides the result: pending gives true, and anything else gives a not-started
     * message and false.
     */
    private fun checkProviderAvailable(): Boolean {
        val ipoGmDataMap = ipoByCode[stockCode]?.gmDataMap
        if (ipoGmDataMap == null) {
            val message = getString(R.string.gm_not_support_quote_2)
            showConfirmDialog(message) { popPageStack() }
            return false
        }
        val fuGmData = ipoGmDataMap["FU"]
        val phGmData = ipoGmDataMap["PH"]
        if (fuGmData == null && phGmData == null) {
            val message = getString(R.string.gm_not_support_quote_2)
            showConfirmDialog(message) { popPageStack() }
            return false
        }
        if (currentDataProvider == "PH") {
            if (fuGmData == null) {
                showAlternativeUnsupported(getString(
                    R.string.gm_short, getString(R.string.gm_data_provider_futu)
                ))
            }
            return if (phGmData == null) {
                // PH is current but has no entry, so FU's data decides; fuGmData is non-null here
                // because the both-null case returned earlier. If FU is pending the result is
                // still true, but the dialog says quotes from the current provider, PH, are not
                // supported.
                if (GmTimeChecks.isGmPending(fuGmData!!)) {
                    showConfirmDialog(getString(
                        R.string.gm_not_support_quote_2_for_dialog, getDataProviderName()
                    ))
                    true
                } else {
                    // isGmDate false gives the generic not-started text, and true adds the start
                    // time parsed from the data; dismissing either one opens the quote page.
                    if (!GmTimeChecks.isGmDate(fuGmData)) {
                        showConfirmDialog(getString(R.string.gm_not_yet_started_2)) { openQuotePage() }
                    } else {
                        showConfirmDialog(getString(
                            R.string.gm_not_yet_started, GmTimeChecks.parseStartTime(fuGmData)
                        )) { openQuotePage() }
                    }
                    false
                }
            } else if (GmTimeChecks.isGmPending(phGmData)) {
                true
            } else {
                if (!GmTimeChecks.isGmDate(phGmData)) {
                    showConfirmDialog(getString(R.string.gm_not_yet_started_2)) { openQuotePage() }
                } else {
                    showConfirmDialog(getString(
                        R.string.gm_not_yet_started, GmTimeChecks.parseStartTime(phGmData)
                    )) { openQuotePage() }
                }
                false
            }
        } else if (currentDataProvider == "FU") {
            // Mirror of the PH branch, with FU as the current provider.
            if (phGmData == null) {
                showAlternativeUnsupported(getString(
                    R.string.gm_short, getString(R.string.gm_data_provider_phillip)
                ))
            }
            return if (fuGmData == null) {
                if (GmTimeChecks.isGmPending(phGmData!!)) {
                    showConfirmDialog(getString(
                        R.string.gm_not_support_quote_2_for_dialog, getDataProviderName()
                    ))
                    true
                } else {
                    if (!GmTimeChecks.isGmDate(phGmData)) {
                        showConfirmDialog(getString(R.string.gm_not_yet_started_2)) { openQuotePage() }
                    } else {
                        showConfirmDialog(getString(
                            R.string.gm_not_yet_started, GmTimeChecks.parseStartTime(phGmData)
                        )) { openQuotePage() }
                    }
                    false
                }
            } else if (GmTimeChecks.isGmPending(fuGmData)) {
                true
            } else {
                if (!GmTimeChecks.isGmDate(fuGmData)) {
                    showConfirmDialog(getString(R.string.gm_not_yet_started_2)) { openQuotePage() }
                } else {
                    showConfirmDialog(getString(
                        R.string.gm_not_yet_started, GmTimeChecks.parseStartTime(fuGmData)
                    )) { openQuotePage() }
                }
                false
            }
        }
        // Reached only when currentDataProvider is neither PH nor FU.
        return false
    }

    /**
     * Type 0 maps to main flag 420 and type 1 to flag 124; any other type returns a request with
     * no flag added.
     */
    override fun createRequest(requestType: Int): Request {
        val request = Request()
        when (requestType) {
            0 -> {
                request.addMainFlags(420)
            }
            1 -> {
                request.addMainFlags(124)
            }
        }
        return request
    }

    override fun onRequestPrepared(request: Request?) {
        // Pages 72, 84 and 134 are tracked as quick_quote, and all other pages as quote.
        val name = when (page) {
            72, 84, 134 -> "quick_quote"
            else -> "quote"
        }
        val providerName = if (currentDataProvider == "PH") {
            "philips"
        } else if (currentDataProvider == "FU") {
            "futu"
        } else {
            ""
        }

        // No event is tracked for an unknown provider. The event path is the activity's base URL,
        // chosen by access level and language, followed by the page name.
        if (providerName.isNotEmpty()) {
            (activity as MainActivity?)?.let {
                it.trackEvent(
                    it.getBaseUrl(it.hasFullAccess(), it.setting.getIntExtra("language", 0)) + name,
                    "grey_market_trading_$providerName"
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // All quote requests stop while paused. onResume starts the chain again.
        quoteService.cancelAll()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the chain on each resume with the type 1 request, whose reply loads the IPO
        // list and leads on to quotes, then tracks the page.
        requestNews()
        onRequestPrepared(null)
    }

    private fun requestNews() {
        // Type 1 maps to flag 124, and onResponse2 reads that reply as the IPO list.
        var requestToServer: Request = getRequest(1)
        requestToServer.putExtra("language", setting.getIntExtra("language", 0))
        val mainActivity = activity as MainActivity
        mainActivity.sendRequest(requestToServer, this)
    }
    private fun requestIpoDetail() {
        // Type 0 maps to flag 420, and onResponse2 reads that reply as news.
        var requestToServer: Request = getRequest(0)
        requestToServer.putExtra("language", setting.getIntExtra("language", 0))
        // The code without its market part must parse as an Int or toInt throws; it is sent as a
        // one-item list.
        val array = intArrayOf(StockCodes.removeMarket(stockCode).toInt())
        requestToServer.putExtra("code_list", array)
        val mainActivity = activity as MainActivity
        mainActivity.sendRequest(requestToServer, this)
    }

    override fun onResponse2(response: Response) {
        super.onResponse2(response)
        val request = response.getParcelableExtra<Request>("request")!!
        // A missing status reads as 5, so only an explicit 0 counts as success; failed replies are
        // ignored without a message.
        val status = response.getIntExtra("status", 5)
        val success = status == 0
        when (request.mainFlags) {
            124 -> {
                if (success) {
                    // Clearing before the refill drops IPOs missing from this reply. Only IPOs
                    // with grey data are kept. If none of them qualify, checkProviderAvailable
                    // finds no map and leaves the page.
                    ipoByCode.clear()
                    val ipoList = response.getParcelableArrayListExtra<IPO>("body")
                    if (ipoList != null && ipoList.isNotEmpty()) {
                        for (ipo in ipoList) {
                            if (!ipo.hasGmData()) {
                                continue
                            }
                            val code = ipo.getIntExtra("code", 0).toString()
                            ipoByCode[StockCodes.formatCode(code)] = ipo
                        }
                        if (checkProviderAvailable()) {
                            requestQuotes()
                        }
                    } else {
                        // An empty or missing list means the code is unknown: a message is shown,
                        // and the page is left on dismiss.
                        val message = getString(R.string.incorrect_code)
                        showConfirmDialog(message) { popPageStack() }
                    }
                }
            }
            420 -> {
                if (success) {
                    val news = response.getParcelableArrayListExtra<News>("body")
                    if (news != null && news.isNotEmpty()) {
                        // Only the first news item's news_indicator is shown.
                        val request = news[0]
                        val mainActivity = activity as MainActivity
                        mainActivity.updateFragmentText(request.getIntExtra("news_indicator", 0).toString())
                    }
                }
            }
        }
    }

    private fun popPageStack() {
        // Removes the first entry of the saved page stack, saves the stack and opens page 28. The
        // stack must exist and be non-empty, or removeAt and !! throw.
        val pageStack = setting.getIntegerArrayListExtra("page_stack")!!
        pageStack.removeAt(0)
        (activity as MainActivity?)?.let {
            PreferenceStore.savePageStack(it, it.setting)
            it.openPage(28)
        }
    }

    private fun saveDataProvider() {
        // Writes the choice into the setting and persists it from a coroutine tied to the
        // fragment's lifecycle.
        lifecycleScope.launch {
            setting.putExtra("grey_market_data_provider", currentDataProvider)
            PreferenceStore.saveGreyMarketDataProvider(activity, setting)
        }
    }

    /**
     * Leaves every URL decision to the default WebViewClient behaviour.
     */
    class ChartWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }
    }
}
