/*
 * Shows the constituents of one selected market index as a sortable watchlist, fetching the
 * constituent codes first and then their quotes. The selected index and tab are kept in
 * WatchlistSettings, which this code reads and writes. reloadData asks for codes when none are
 * held or needsReload is set. onResponse2 stores the codes returned by the request with main flag
 * 548, then calls reloadData again so that the quote request follows. Picking an index in the
 * popup saves the choice, sets needsReload and starts that cycle again.
 */
package com.valletro.mwinner.fragment

import android.os.Parcelable
import android.view.View
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.dzh.R
import com.valletro.mwinner.MainActivity
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.util.WatchlistSettings
import app.dialog.PortfolioOptionDialog
import java.util.ArrayList

class IndexListFragment : BaseThreeMarketWatchlistFragment() {

    /**
     * Set when the selected index changes, which makes the next reloadData fetch codes rather than
     * quotes. It is cleared only when a code response succeeds.
     */
    private var needsReload = false;

    /**
     * Told before the constituent codes are requested again; none is set by default.
     */
    var listener: InvalidateListener? = null

    fun interface InvalidateListener {
        fun notifyInvalidate()
    }

    /**
     * Only HK, US and CN have a title; any other market name throws instead of falling back.
     */
    private val marketTitle: String
        get() {
            when (getMarketName()) {
                "HK" -> return getString(R.string.index_popup_title_local)
                "US" -> return getString(R.string.index_popup_title_us)
                "CN" -> return getString(R.string.index_popup_title_cn)
            }
            throw IllegalArgumentException("Unexpected market")
        }

    override val marketId: Int
        get() = WatchlistSettings.getInstance(requireActivity()).indexConstituentTab

    /**
     * Each market has a fixed size, for example 144 for US, and any other market name throws.
     */
    val pageSize: Int
        get() {
            when (getMarketName()) {
                "HK" -> return 10
                "US" -> return 144
                "CN" -> return 80
            }
            throw IllegalArgumentException("Unexpected market")
        }

    /**
     * The header value is "true" for any case of "US", such as "us", and "false" for every other
     * market.
     */
    override fun getExtraHeaders(): Map<String, String> = mapOf(
            "is_us_market" to "US".equals(
                getMarketName(),
                true
            ).toString()
        )

    override fun isSortable(): Boolean = true
    override val isHeaderShown: Boolean
        get() = false

    /**
     * Activities with full access get sort mode 4 and all others get 2; requestIndexCodes sends
     * this value as hk_quality.
     */
    override fun getSortMode(): Int {
        val activity = requireActivity() as MainActivity
        return if (activity.hasFullAccess()) {
            4
        } else 2
    }

    /**
     * Any code not listed throws, so setPolling fails for a selection outside this table.
     */
    private fun getToIndexKey(index: String): String {
        when (index) {
            "110000" -> return "HSI"
            "110001" -> return "HSIFIN"
            "110002" -> return "HSIUTI"
            "110003" -> return "HSIPROP"
            "110004" -> return "HSI_COM_and_IND"
            "110010" -> return "HSCEI"
            "110030" -> return "HS_RED_CHIPS"
            "110050" -> return "GEM"
            "110078" -> return "HSTECH"
            "111040" -> return "HSHKLI"
            "111050" -> return "HSHKMI"
            "111060" -> return "HSHKSI"
            "2000010" -> return "SSE_180"
            "2000009" -> return "SSE_380"
            "1399001" -> return "SZSE_COM"
            "1399015" -> return "SZSE_SMALL"
            "111110" -> return "NASDAQ100"
        }
        throw IllegalArgumentException("Unexpected symbol")
    }

    /**
     * Unlike getToIndexKey, an unknown code gives an empty name instead of an exception.
     */
    private fun getIndexDisplayName(index: String): String {
        when (index) {
            "110000" -> return getString(R.string.index_hsi)
            "110001" -> return getString(R.string.index_hsi_fin)
            "110002" -> return getString(R.string.index_hsi_uti)
            "110003" -> return getString(R.string.index_hsi_prop)
            "110004" -> return getString(R.string.index_hsi_com_ind)
            "110050" -> return getString(R.string.index_gem)
            "110078" -> return getString(R.string.index_hs_tech)
            "110010" -> return getString(R.string.index_hscei)
            "110030" -> return getString(R.string.index_hs_red_chips)
            "111040" -> return getString(R.string.index_hs_li)
            "111050" -> return getString(R.string.index_hs_mi)
            "111060" -> return getString(R.string.index_hs_si)
            "2000010" -> return getString(R.string.index_sse_180)
            "2000009" -> return getString(R.string.index_sse_380)
            "1399001" -> return getString(R.string.index_szse_component)
            "1399015" -> return getString(R.string.index_szse_small_mid_cap_innovation)
            "111110" -> return getString(R.string.index_nasdaq)
        }
        return ""
    }

    override fun refreshHeader2() {
        val activity = requireActivity() as MainActivity
        activity.setPageTitle(R.string.page_title_index_constituents)
        val selectedIndex =
            WatchlistSettings.getInstance(activity).indexConstituentSelection
        activity.updateHeaderTitle(getIndexDisplayName(selectedIndex))
    }

    override fun onEventClick(id: Int, view: View?) {
        when (id) {
            // popupShowing stops a second dialog from opening while one is already on screen; the
            // dismiss listener below clears it.
            9 -> {
                if (popupShowing) {
                    return
                }
                popupShowing = true
                val options: ArrayList<String> = when (getMarketName()) {
                    "HK" -> WatchlistSettings.indexSelections
                    "US" -> WatchlistSettings.singleCodes
                    "CN" -> WatchlistSettings.constituentCodes

                    else -> throw IllegalArgumentException("Unexpected market")
                }
                // The preselected position is the saved selection's place in the market's list, or
                // -1 if the list does not contain it.
                val dialog = PortfolioOptionDialog.newInstance(marketTitle,
                    getString(R.string.page_title_indices),
                    options.map { getIndexDisplayName(it) }.toMutableList(),
                    options.indexOf(
                        WatchlistSettings.getInstance(requireActivity()).indexConstituentSelection
                    )
                ) {
                    onIndexSelected(options, it)
                }
                dialog.setDismissListener {
                    popupShowing = false
                }
                dialog.show(parentFragmentManager, PortfolioOptionDialog.FRAGMENT_TAG)
            }

            else -> super.onEventClick(id, view)
        }
    }

    /**
     * Sends a page-view event labelled with the index key, "NA" and the market, for example
     * "HSI_NA_HK" for selection 110000 in HK.
     */
    override fun setPolling(polling: Boolean) {
        val activity = requireActivity() as MainActivity
        val indexSelection: String =
            WatchlistSettings.getInstance(activity).indexConstituentSelection
        activity.sendIssuerScript(
            "indexconstituents",
            "pageview",
            "${getToIndexKey(indexSelection)}_NA_${getMarketName()}"
        )
    }

    /**
     * Any pending quote refresh is cancelled first, so it cannot run while new codes or quotes are
     * being requested.
     */
    override fun reloadData() {
        quoteRefresher.cancel()
        // Constituent codes are fetched first when none are loaded or the selected index changed
        if (codes2.isEmpty() || needsReload) {
            val request = Request()
            request.addMainFlags(548)
            request.putExtra(
                "index",
                WatchlistSettings.getInstance(requireActivity()).indexConstituentSelection
            )
            // The fragment may have detached by the time this runs, so the null check skips the
            // progress dialog and the send.
            requireActivity().runOnUiThread {
                if (activity == null) {
                    return@runOnUiThread
                }
                (activity as MainActivity).showProgressDialog()
                (activity as MainActivity).sendRequest(request, this@IndexListFragment)
            }
        } else {
            requestIndexCodes()
        }
    }

    /**
     * Asks for quotes of the codes held in codes2 and tells the listener first. Despite its name,
     * this is the second step after the code fetch.
     */
    private fun requestIndexCodes() {
        listener?.notifyInvalidate()
        val request = createRequest(0)
        request.putExtra("code_list", codes2)
        request.putExtra("language", setting.getIntExtra("language", 0))
        request.putExtra("hk_quality", getSortMode())
        request.putExtra("cn_quality", 1)
        request.putExtra("us_quality", 1)
        // The generic quality extra is removed and replaced by the per-market hk_quality,
        // cn_quality and us_quality values set above.
        request.removeExtra("quality")
        request.putExtra("is_update", false)
        requireActivity().runOnUiThread {
            if (activity == null) {
                return@runOnUiThread
            }
            (activity as MainActivity).sendRequest(request, this@IndexListFragment)
        }
    }

    /**
     * Only true has an effect; passing false leaves a pending reload in place.
     */
    fun setForceReload(force: Boolean) {
        if (force) {
            needsReload = true
        }
    }

    /**
     * Responses whose request lacks main flag 548 are passed to the base class. A 548 response
     * carries either the code list or an error.
     */
    override fun onResponse2(response: Response) {
        val mainFlags =
            (response.getParcelableExtra<Parcelable>("request") as Request?)?.mainFlags
        if (mainFlags == null || mainFlags != 548) {
            super.onResponse2(response)
        } else if (response.getIntExtra("status", 5) == 0) {
            // This is cleared before the post, so the reloadData call inside the post takes the
            // quote branch, because codes2 is filled by then.
            needsReload = false
            uiHandler.post {
                codes2.clear()
                codes2.addAll(response.getStringArrayListExtra("body")!!)
                AppUtils.logDebug(
                    IndexListFragment::class.java.simpleName,
                    "request codes: " + codes2.size
                )
                // The rows for the new codes, as the other lists build them before their quotes.
                buildSectionItems(false)
                setLoading(false)
                stopRefreshing()
                reloadData()
            }
        } else {
            // On failure, refreshing stops and a network error dialog is shown; codes2 keeps its
            // old contents.
            stopRefreshing()
            val dialog = AppUtils.createSimpleDialog(
                activity,
                getString(R.string.network_error),
                getString(R.string.ok), null
            )
            dialog.show()
        }
    }
    /**
     * Saves the picked code and forces a code fetch, so the header and the list both switch to the
     * new index.
     */
    private fun onIndexSelected(selections: ArrayList<String>, position: Int) {
        val settings = WatchlistSettings.getInstance(requireActivity())
        settings.indexConstituentSelection = selections[position]
        settings.save(requireActivity())
        needsReload = true
        refreshHeader2()
        reloadData()
    }

    /**
     * Switching tab resets the selection to the first code of that tab's list. It does not set
     * needsReload or reload the data.
     */
    override fun onTabSelected(tab: Int) {
        val settings = WatchlistSettings.getInstance(requireActivity())

        settings.indexConstituentTab = tab
        // Tab 2 takes the list the CN picker offers and tab 3 the list the US picker offers. Any
        // other tab number throws after the tab has already been stored.
        val indexSelection = when (tab) {
            1 -> WatchlistSettings.indexSelections[0]
            2 -> WatchlistSettings.constituentCodes[0]
            3 -> WatchlistSettings.singleCodes[0]
            else -> throw IllegalArgumentException("Unexpected index")
        }

        settings.indexConstituentSelection = indexSelection
        settings.save(requireActivity())
    }

    companion object {
        fun create(): IndexListFragment {
            return IndexListFragment()
        }
    }
}
