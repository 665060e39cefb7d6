/*
 * Watchlist page 150 that loads in two phases. With no codes held, reloadData sends a request
 * flagged 552 for the stock-code list. The response, routed by onResponse2, fills codes2 and calls
 * reloadData again, which now requests quotes for those codes. All other responses go to the
 * parent handler. Full-access users get sort mode 4 and others get 2, and the same value is sent
 * as the HK quality in quote requests.
 */
package com.valletro.mwinner.fragment

import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity

class DtdcRmbTradedStockFragment : BaseSingleMarketWatchlistFragment() {
    override fun setupHeader() {
        (requireActivity() as MainActivity).setPageTitle(R.string.page_title_dtdc_rmb_traded_stock)
    }

    override fun isHeaderVisible(): Boolean = false

    override fun getPage(): Int = 150

    override fun isSortable(): Boolean = true

    override fun getSortMode(): Int {
        val activity: MainActivity? = requireActivity() as MainActivity
        val fullMode: Int = 4
        val limitMode: Int = 2

        return if (activity?.hasFullAccess() == true) fullMode else limitMode
    }

    /**
     * Ignores start, so each call sends the same page-view script.
     */
    override fun setPolling(start: Boolean) {
        val activity: MainActivity? = (requireActivity() as MainActivity)
        activity?.sendIssuerScript("dtdc_hshare", "pageview", "")
    }

    override fun onResponse2(response: Response) {
        // Responses whose request carries main flag 552 are the code list; a missing request extra
        // falls through to the parent.
        when (response.getParcelableExtra<Request>("request")?.getMainFlags()) {
            552 -> handleDtdcCodes(response)
            else -> super.onResponse2(response)
        }
    }

    private fun onStockCodesLoaded(response: Response) {
        // Clears earlier codes so the new list replaces the old one rather than being appended to
        // it.
        clearLists()

        codes2.addAll(response.getStringArrayListExtra("body")!!)
        AppUtils.logDebug(
            DtdcRmbTradedStockFragment::class.java.simpleName,
            "request codes: ${codes2.size}"
        )

        // build list
        buildSectionItems(false)
        setLoading(false)

        // With codes now filled, this requests quotes instead of the code list. An empty body
        // requests nothing more; the code-list progress dialog is closed instead.
        if (codes2.isNotEmpty()) reloadData() else stopRefreshing()
    }

    private fun handleDtdcCodes(response: Response) {
        // A missing status reads as 5 and counts as failure; only 0 is success.
        val isSuccess = response.getIntExtra("status", 5) == 0
        if (isSuccess) {
            // On success the list work is posted to uiHandler; on failure the progress state ends
            // at once and a network-error dialog is shown.
            uiHandler.post {
                onStockCodesLoaded(response)
            }
        } else {
            stopRefreshing()

            AppUtils.createSimpleDialog(
                activity,
                getString(R.string.network_error),
                getString(R.string.ok),
                null
            ).show()
        }
    }

    /**
     * Shows the progress dialog before sending, and does nothing when the fragment has no
     * activity.
     */
    private fun sendRequest(request: Request) {
        val activity: MainActivity? = activity as MainActivity?
        if (activity == null) {
            return
        }

        activity.showProgressDialog()
        activity.sendRequest(request, this)
    }

    private fun requestQuotes() {
        chartController?.clearChartInfo()

        // Starts from the page's request and overrides its codes and quality fields; the generic
        // quality extra is removed so only the per-market ones are sent.
        val request = getRequest(0)
        // update codes and field
        request.putExtra("code_list", codes2)
        request.putExtra("language", setting.getIntExtra("language", 0))
        request.putExtra("hk_quality", getSortMode())
        request.putExtra("cn_quality", 1)
        request.putExtra("us_quality", 1)
        request.removeExtra("quality")
        request.putExtra("is_update", false)
        requireActivity().runOnUiThread {
            sendRequestOnUi(request)
        }
    }

    private fun sendRequestOnUi(request: Request) {
        // Returns without sending if the fragment has detached before the posted runnable ran.
        val activity = activity ?: return
        (activity as MainActivity).sendRequest(request, this)
    }

    override fun reloadData() {
        quoteRefresher.stop()

        // Empty codes means the list was never loaded or has been cleared, so the code list is
        // requested before any quotes.
        if (codes2.isEmpty()) {
            val request: Request = Request()
            request.addMainFlags(552)
            requireActivity().runOnUiThread {
                sendRequest(request)
            }
        } else {
            // else request quote
            requestQuotes()
        }
    }

    companion object {
        fun newInstance(): DtdcRmbTradedStockFragment {
            return DtdcRmbTradedStockFragment()
        }
    }
}
