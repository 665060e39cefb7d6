/*
 * Shows the stocks at period highs or lows for one of three market tabs, in two requests: one with
 * main flags 56 fetches the stock codes for the stored high/low type and market, then a quote
 * request is sent for those codes. The type is stored in WatchlistPrefs and mirrored in a LiveData
 * that is handed to the header and observed by onPeriodChanged. Each type change rewrites the
 * page's data field and sort order, refreshes the activity's title and tab, and forces a new code
 * fetch. needsReload and codes2 decide which request reloadData sends. onRestoreState must run
 * before onBindViews and any other use of the prefs or header, since both are lateinit.
 */
package app.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.dialog.HighLowOptionDialog
import app.highlow.HighLowHeader
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity
import com.valletro.mwinner.fragment.BaseThreeMarketWatchlistFragment
import com.valletro.mwinner.util.WatchlistPrefs
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

class HighLowListFragment: BaseThreeMarketWatchlistFragment() {
    /**
     * Created in onRestoreState. Its highLowType is the stored type that the requests, header
     * titles, data field mapping and polling label all read, so any use before onRestoreState
     * throws.
     */
    private lateinit var settingKtx: WatchlistPrefs

    /**
     * Built in onRestoreState around typeIdLiveData and inserted into the list by
     * buildHeaderItems.
     */
    private lateinit var highLowHeader: HighLowHeader

    /**
     * When true, reloadData fetches a fresh code list even if codes2 holds codes. A type change, a
     * tab change or a retry sets it, and only a code-list reply with status 0 clears it.
     */
    private var needsReload = false

    /**
     * Carries the selected type to the header and, through the observer added in onBindViews, to
     * onPeriodChanged.
     */
    private val typeIdLiveData = MutableLiveData<String>()

    // Page id of the high/low list for each market tab
    override fun getPage(): Int = when (marketId) {
            // Tabs 2 and 3 get 147 and 148. Any tab value outside 1 to 3 falls back to the same
            // page as tab 1.
            1   -> 146
            2   -> 147
            3   -> 148
            else                          -> 146
        }

    /**
     * Read from the saved tab on every access, so page changes as soon as onTabSelected stores a
     * new tab.
     */
    override val marketId: Int
        get() = sortSettings.highLowStocksTab

    /**
     * Runs on uiHandler after a successful code-list reply, and a reply without a body extra
     * throws at the !! below. An empty body ends the refresh and shows displayItems without
     * sending a quote request. Otherwise the codes are added to codes2 and reloadData runs with
     * needsReload already false and codes2 non-empty, so it takes the sendCodeListRequest branch
     * and fetches quotes.
     */
    private fun handleRequestResponse(resp: Response) {
        clearLists()
        val body = resp.getStringArrayListExtra("body")!!
        if (body.isEmpty()) {
            stopRefreshing()
            adapter.updateDataSet(displayItems)
            return
        }
        codes2.addAll(body)
        AppUtils.logDebug(HighLowListFragment::class.java.simpleName, "request codes: " + codes2.size)

        buildSectionItems(false)
        setLoading(false)
        reloadData()
    }

    /**
     * The observer also delivers the value already held once the view starts, so this runs once
     * with the stored type. savePeriodSetting must come before the reload so the data field and
     * sort match the new period.
     */
    private fun onPeriodChanged(typeId: String) {
        settingKtx.highLowType = typeId
        savePeriodSetting()
        refreshHeader()
        // Forces reloadData to fetch a code list for the new type rather than requoting the old
        // codes.
        needsReload = true
        reloadData()
        refreshHeader2()
    }

    override fun refreshHeader2() {
        // When isAdded() is false the header is left untouched, and an unknown type changes nothing.
        if (!isAdded()) {
            return
        }
        val activity = requireActivity() as MainActivity
        // Each HIGH type sets the high title and each LOW type sets the low title. The period part
        // of the type picks the tab label, so ALL3YLOW gives the low title with the 3-year label.
        when (settingKtx.highLowType) {
            "ALL6MHIGH"         -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_high))
                activity.updateFragmentTab(R.string.period_6m_full)
            }
            "ALL6MLOW"          -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_low))
                activity.updateFragmentTab(R.string.period_6m_full)
            }
            "ALL1YHIGH"      -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_high))
                activity.updateFragmentTab(R.string.period_1y_full)
            }
            "ALL1YLOW"       -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_low))
                activity.updateFragmentTab(R.string.period_1y_full)
            }
            "ALL3MHIGH"  -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_high))
                activity.updateFragmentTab(R.string.period_3m_full)
            }
            "ALL3MLOW"   -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_low))
                activity.updateFragmentTab(R.string.period_3m_full)
            }
            "ALL3YHIGH"        -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_high))
                activity.updateFragmentTab(R.string.period_3y_full)
            }
            "ALL3YLOW"         -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_low))
                activity.updateFragmentTab(R.string.period_3y_full)
            }
            "ALL1MHIGH"  -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_high))
                activity.updateFragmentTab(R.string.period_1m_full)
            }
            "ALL1MLOW"   -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_low))
                activity.updateFragmentTab(R.string.period_1m_full)
            }
            "ALLHISTHIGH"       -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_high))
                activity.updateFragmentTab(R.string.period_record)
            }
            "ALLHISTLOW"        -> {
                activity.setHeaderTitle(activity.getString(R.string.period_title_low))
                activity.updateFragmentTab(R.string.period_record)
            }
        }
    }

    /**
     * Highs map to the field plus 9 (5 gives 14, 10 gives 19), and lows map to the field plus 10
     * (11 gives 21, 16 gives 26). Any other field yields null.
     */
    private fun mapToPeriodCode(dataField: Int): Int? {
        return when(dataField) {
            // Highs: 1M, 3M, 6M, 1Y, 3Y, record
            5     -> 14
            6     -> 15
            7     -> 16
            8     -> 17
            9     -> 18
            10    -> 19
            // Lows: 1M, 3M, 6M, 1Y, 3Y, record
            11    -> 21
            12    -> 22
            13    -> 23
            14    -> 24
            15    -> 25
            16    -> 26
            else  -> null
        }
    }

    /**
     * Only the high or low side of the field matters here: fields 5 to 10 give 13, fields 11 to 16
     * give 20, and any other field gives null.
     */
    private fun mapToTodayCode(dataField: Int): Int? {
        return when(dataField) {
            // Highs
            5     -> 13
            6     -> 13
            7     -> 13
            8     -> 13
            9     -> 13
            10    -> 13
            // Lows
            11    -> 20
            12    -> 20
            13    -> 20
            14    -> 20
            15    -> 20
            16    -> 20
            else  -> null
        }
    }

    private fun updateSortMode() {
        // A today sort (13/20) becomes the today code for the current data field, and a period
        // sort the period code for it. Other sort orders are kept.
        when (sortSettings.getSortOrder(page)) {
            // Today (High/Low)
            13, 20 -> {
                // A null result, meaning a data field outside 5 to 16, leaves the stored sort
                // order as it was.
                val newSortOrder = mapToTodayCode(sortSettings.getDataField(page))
                if (newSortOrder != null) {
                    sortSettings.setSortOrder(page, newSortOrder)
                }
            }
            // Period (High/Low)
            14, 15, 16, 17, 18, 19,
            21, 22, 23, 24, 25, 26 -> {
                // Example: with data field 14 (1Y low), a stored 17 becomes 24, so a period sort
                // follows the new period and side.
                val newSortOrder = mapToPeriodCode(sortSettings.getDataField(page))
                if (newSortOrder != null) {
                    sortSettings.setSortOrder(page, newSortOrder)
                }
            }
            else -> { }
        }
    }

    /**
     * Rewrites the page's data field only when it already holds one of the period fields 5 to 16,
     * so other fields such as 0 or 4 are left alone. After that it realigns the sort order and
     * saves the settings when an activity is attached.
     */
    private fun savePeriodSetting() {
        val dataField = sortSettings.getDataField(page)
        if (dataField in listOf<Int>(
                5, 6, 7, 8, 9, 10,
                11, 12, 13, 14, 15, 16
            )) {
            // An unknown type gives 0, which lies outside 5 to 16. updateSortMode then keeps the
            // sort order, and later calls skip this block until the field is set to a period field
            // again.
            val newDataField: Int = when (settingKtx.highLowType) {
                "ALL6MHIGH"             -> 7
                "ALL6MLOW"              -> 13
                "ALL1YHIGH"             -> 8
                "ALL1YLOW"              -> 14
                "ALL3MHIGH"             -> 6
                "ALL3MLOW"              -> 12
                "ALL3YHIGH"             -> 9
                "ALL3YLOW"              -> 15
                "ALL1MHIGH"             -> 5
                "ALL1MLOW"              -> 11
                "ALLHISTHIGH"           -> 10
                "ALLHISTLOW"            -> 16
                else                                -> 0
            }
            sortSettings.setDataField(page, newDataField)
            // Must follow setDataField, since updateSortMode maps from the data field just stored.
            updateSortMode()
            val hostActivity = activity
            if (hostActivity != null) {
                // With no attached activity, save is skipped and the new field and sort order are
                // only held in sortSettings.
                sortSettings.save(hostActivity)
            }
        }
    }

    private fun syncTypeIdLiveData() {
        // postValue hands over the type stored in the prefs at this moment and delivers it on the
        // main thread later, where the observer runs onPeriodChanged with it.
        typeIdLiveData.postValue(settingKtx.highLowType)
    }

    private fun onDialogDismiss(di: DialogInterface) {
        // Clears the flag that onEventClick set when it opened the option dialog.
        popupShowing = false
    }

    override fun onEventClick(eventId: Int, view: View?) {
        // Event 15 opens the high/low option dialog. Every other event goes to the base class.
        if (eventId == 15) {
            popupShowing = true
            val dialog = HighLowOptionDialog()
            // A selection reaches this fragment only through syncTypeIdLiveData, which rereads the
            // prefs.
            dialog.setOnItemSelectedListener(::syncTypeIdLiveData)
            dialog.setOnDismissListener(::onDialogDismiss)
            dialog.show(getChildFragmentManager(), "HighLowOptionDialog")
        } else {
            super.onEventClick(eventId, view)
        }
    }

    override fun onRetry() {
        // Forces the code list to be fetched again rather than reusing codes2.
        needsReload = true
        super.onRetry()
    }

    override fun onTabSelected(tab: Int) {
        // The tab is stored before savePeriodSetting because page is derived from it. Choosing tab
        // 2 makes page 147, so the data field and sort are written for the new tab's page.
        sortSettings.highLowStocksTab = tab
        sortSettings.save(requireActivity())
        savePeriodSetting()
        refreshHeader()
        needsReload = true
        reloadData()
    }

    fun usesCustomCodeList(): Boolean = true

    /**
     * Gives 4 when the host MainActivity has full access and 2 otherwise, including when the
     * fragment is detached. It is sent as hk_quality and also returned as the sort mode.
     */
    val quality: Int
        get() {
            val activity = activity as MainActivity?
            return if (activity != null && activity.hasFullAccess()) 4
            else 2
        }

    /** The HK quality is the sort mode the watchlist base asks for, as in the other ranking pages. */
    override fun getSortMode(): Int = quality

    override val isHeaderShown: Boolean
        get() = false

    override fun buildHeaderItems(): MutableList<AbstractFlexibleItem<*>> {
        val list = super.buildHeaderItems()
        // Index 1 places the high/low header after the first item from super, so that list must
        // hold at least one item or add throws.
        list.add(1, highLowHeader)
        mTabHeader.isHidden = false
        return list
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)
        settingKtx = WatchlistPrefs(requireActivity())
        // Assigned with setValue before the header is built, so the header and any later observer
        // start from the stored type.
        typeIdLiveData.value = settingKtx.highLowType
        highLowHeader = HighLowHeader(typeIdLiveData)
    }

    override fun onBindViews(view: View) {
        super.onBindViews(view)
        // Bound to the view lifecycle, so onPeriodChanged stops being called once the view is
        // destroyed.
        typeIdLiveData.observe(viewLifecycleOwner, Observer(::onPeriodChanged))
    }

    override fun reloadData() {
        quoteRefresher.stop()
        // With no codes, or with a pending reload, this asks for the code list (main flags 56) for
        // the current type and market. Otherwise it requests quotes for codes2.
        if (codes2.isEmpty() || needsReload) {
            val codeListRequest = Request()
            codeListRequest.setMainFlags(56)
            codeListRequest.putExtra("type_id", settingKtx.highLowType)
            codeListRequest.putExtra("market_id", getMarketName())
            val hostActivity = activity
            if (hostActivity != null) {
                // activity is read again inside the runnable because the fragment can detach
                // before the runnable runs.
                hostActivity.runOnUiThread {
                    val activity = activity
                    if (activity != null) {
                        (activity as MainActivity).showProgressDialog()
                        activity.sendRequest(codeListRequest, this)
                    }
                }
            }

        } else {
            sendCodeListRequest()
        }
    }

    override fun onResponse2(resp: Response) {
        val request = resp.getParcelableExtra<Request>("request")
        val mainFlags = request?.mainFlags
        // 0x38 equals the 56 set in reloadData, so only code-list replies are handled here.
        // Replies with other flags or no request go to the base class.
        if (mainFlags == null || mainFlags != 0x38) {
            super.onResponse2(resp)
            return
        }
        // A missing status reads as 5 and is therefore treated as a failure.
        val status = resp.getIntExtra("status", 5)
        if (status != 0) {
            stopRefreshing()
            AppUtils.createSimpleDialog(activity, getString(R.string.network_error), getString(R.string.ok), null).show()
            return
        }
        // Cleared before handleRequestResponse calls reloadData, so that call goes on to the quote
        // request instead of fetching codes again.
        needsReload = false
        uiHandler.post { handleRequestResponse(resp) }
    }

    private fun sendCodeListRequest() {
        if (chartController != null) {
            chartController.clearChartInfo()
        }

        val request = getRequest(0)
        // Carries the codes from the code-list reply. The generic quality extra is removed in
        // favour of per-market values, and hk_quality follows quality.
        request.putExtra("code_list", codes2)
        request.putExtra("language", setting.getIntExtra("language", 0))
        request.putExtra("hk_quality", quality)
        request.putExtra("cn_quality", 1)
        request.putExtra("us_quality", 1)
        request.removeExtra("quality")
        request.putExtra("is_update", false)

        val hostActivity = activity
        if (hostActivity != null) {
            hostActivity.runOnUiThread {
                val activity = activity
                activity?.let {
                    (it as MainActivity).sendRequest(request, this)
                }
            }
        }
    }

    /**
     * Builds a pageview label index_type_sort_market from the data field, the stored type and the
     * sort order. For example, field 8, ALL1YHIGH and sort 17 give TODAY_52wkhigh_period_ followed
     * by the market name. Any unmatched value leaves its segment empty.
     */
    override fun setPolling(enable: Boolean) {
        val activity = requireActivity() as MainActivity
        val dataField = sortSettings.getDataField(page)
        val index = when (dataField) {
            0 -> "VOL"
            4 -> "CHG"
            5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16 -> "TODAY"
            else -> ""
        }
        val typeLabel = when (settingKtx.highLowType) {
            "ALLHISTHIGH"           -> "rechigh"
            "ALL6MHIGH"             -> "6mthhigh"
            "ALL1YHIGH"             -> "52wkhigh"
            "ALL3MHIGH"             -> "3mthhigh"
            "ALL3YHIGH"             -> "3yrhigh"
            "ALL1MHIGH"             -> "1mthhigh"
            "ALLHISTLOW"            -> "reclow"
            "ALL6MLOW"              -> "6mthlow"
            "ALL1YLOW"              -> "52wklow"
            "ALL3MLOW"              -> "3mthlow"
            "ALL3YLOW"              -> "3yrlow"
            "ALL1MLOW"              -> "1mthlow"
            else                                -> ""
        }
        val sort = when (sortSettings.getSortOrder(page)) {
            7 -> "symbol_asc"
            8 -> "symbol_des"
            1 -> "up"
            2 -> "down"
            3 -> "change_up"
            4 -> "change_down"
            10 -> "turnover"
            9 -> "volume"
            13 -> "today"
            20 -> "today"
            14, 15, 16, 17, 18, 19,
            21, 22, 23, 24, 25, 26 -> "period"
            else -> ""
        }
        activity.sendIssuerScript("highlow52", "pageview", "${index}_${typeLabel}_${sort}_${getMarketName()}")
    }

}
