/*
 * Abstract watchlist screen for a single market that rebuilds its rows, hands them to the adapter
 * and starts live quote updates. refreshItems clears displayItems, calls buildSections, then
 * refreshes the header, scroll helper and adapter on the main thread. setLoading rebuilds the raw
 * list first and then either shows rows at once or resets loading. A dialog switches the adapter
 * between change and volume columns, saving the choice per page through WatchlistSettings.
 * Subclasses must provide setupHeader.
 */
package com.valletro.mwinner.fragment

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.valletro.android.dm.model.Stock
import com.valletro.dzh.R
import com.valletro.mwinner.MainActivity
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.util.WatchlistSettings
import app.dialog.PortfolioOptionDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseSingleMarketWatchlistFragment : WatchlistFragment() {

    companion object {
        /**
         * Adapter page-state codes; onDataTypeSelected maps dialog index 0 to DATA_TYPE_CHG (4)
         * and index 1 to DATA_TYPE_VOL (0).
         */
        private const val DATA_TYPE_CHG = 4
        private const val DATA_TYPE_VOL = 0
    }

    override fun isEditable(): Boolean = true
    override fun getMarketType(): Int = 0


    override fun refreshItems(newRequest: Boolean, isPreview: Boolean) {
        AppUtils.logMessage(
            javaClass.name,
            "[filteringAndSorting] newRequest=$newRequest ,isPreview=$isPreview"
        )
        // The coroutine is tied to the fragment lifecycle, so the rebuild is cancelled if the view
        // goes away.
        lifecycleScope.launch {
            displayItems.clear()
            buildSections()
            withContext(Dispatchers.Main) { // switch to UI
                stopRefreshing()
                refreshHeader()
                scrollHelper?.refresh()
                adapter.updateDataSet(displayItems)
                // Start auto refresh
                if (!isPreview && !quoteRefresher.isRegistered) {
                    // Auto refresh is set up only outside preview and only when the refresher is
                    // not yet registered, so repeated refreshes do not set it up again; the cast
                    // requires the host activity to be MainActivity.
                    quoteRefresher.setFullAccess((activity as MainActivity).hasFullAccess())
                    quoteRefresher.setCallback(quoteCallback)
                }

                // A chart query is scheduled only for new requests.
                if (newRequest) {
                    scheduleChartQuery()
                }
            }
        }
    }

    override fun setLoading(showDirectly: Boolean) {
        AppUtils.logMessage(javaClass.name, "[loadPreview] showDirectly=$showDirectly")
        // Pull-to-refresh is turned off here and is not turned back on in this method.
        smartRefresh.setEnableRefresh(false)
        rebuildRawList()
        if (showDirectly) {
            // With no cached preview, rows are built as a preview: a new request, but without
            // starting auto refresh. With a cached preview, the adapter is handed an empty list.
            if (!hasCachedPreview()) {
                refreshItems(true, true)
            } else {
                displayItems.clear()
                adapter.updateDataSet(displayItems)
            }
            AppUtils.logDebug(javaClass.name, "[loadPreview] finished setting up models.")
        } else {
            // When rows are not shown directly, loading is reset only if codes2 has entries.
            if (codes2.isNotEmpty()) {
                resetLoading()
            }
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        (requireActivity() as MainActivity).forwardQuoteType(if (isCompactView && isHeaderVisible()) 0 else 8)
    }


    override fun onSortChanged() {
    }

    override fun onSubItemClick(view: View?) {
    }

    override fun onStockClick(stock: Stock?) {
    }

    override fun syncZoomState() {
    }

    override fun isPriceVisible(): Boolean = false

    override fun onEventClick(event: Int, view: View?) {
        when (event) {
            10 -> {
                // popupShowing stays true until onDialogDismissed clears it, which blocks a second
                // dialog.
                if (!popupShowing) { // prevent press twice
                    popupShowing = true
                    // The option preselected is 0 when the adapter is in DATA_TYPE_CHG state and 1
                    // otherwise.
                    val dialog = PortfolioOptionDialog.newInstance(
                        getString(R.string.mix_portfolio_data_type_title),
                        getString(R.string.mix_portfolio_data_type_title),
                        arrayListOf(
                            getString(R.string.mix_portfolio_data_type_change),
                            getString(R.string.mix_portfolio_data_type_vol_turn)
                        ),
                        if (adapter.getPageState() == DATA_TYPE_CHG) 0 else 1
                    ) { this.onDataTypeSelected(it) }

                    dialog.setDismissListener { this.onDialogDismissed(it) }
                    dialog.show(parentFragmentManager, PortfolioOptionDialog.FRAGMENT_TAG)
                }
            }
            // After the base class handles event 54, the quote type is sent again, as in
            // onViewCreated.
            54 -> {
                super.onEventClick(event, view)
                // hide/show top quote here
                (requireActivity() as MainActivity).forwardQuoteType(if (isCompactView && isHeaderVisible()) 0 else 8)
            }
            else -> super.onEventClick(event, view)
        }

    }

    override fun onBindViews(view: View?) {
        super.onBindViews(view)
        smartRefresh.setOnRefreshListener { this.onWatchlistChanged(it) }
        if (isCompactView) {
            // Compact view starts in the change column before setupHeader runs.
            adapter.setPageState(DATA_TYPE_CHG)
        }
        // setup header view
        setupHeader()
        // This listener replaces the one set above, so pull-to-refresh calls onWatchlistUpdated;
        // both handlers call refreshWatchlist.
        smartRefresh.setOnRefreshListener { this.onWatchlistUpdated(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearLists()
    }

    abstract fun setupHeader()

    open fun isHeaderVisible() = true

    protected open fun refreshWatchlist() {
        // The refresher is reset before the lists are cleared and the data reloaded.
        quoteRefresher.reset()
        clearLists()
        reloadData()
    }

    protected open fun hasCachedPreview(): Boolean = false

    private fun onDataTypeSelected(index: Int) {
        // For example, index 1 gives DATA_TYPE_VOL (0); an index outside 0..1 throws.
        val popupDataTypeId = intArrayOf(DATA_TYPE_CHG, DATA_TYPE_VOL)[index]
        val settings: WatchlistSettings = WatchlistSettings.getInstance(requireActivity())
        // The choice is saved for this page before the adapter, the header flag and the headers
        // are updated.
        settings.setDataField(page, popupDataTypeId)
        settings.save(requireActivity())
        adapter.setPageState(popupDataTypeId)
        setting.putExtra("is_mix_watchlist_header_shown", true)
        rebuildHeaders()
        adapter.updateDataSet(displayItems)
    }

    private fun onDialogDismissed(di: DialogInterface) {
        popupShowing = false
    }

    private fun onWatchlistChanged(event: RefreshLayout) {
        refreshWatchlist()
    }

    private fun onWatchlistUpdated(it: RefreshLayout) {
        refreshWatchlist()
    }
}
