/*
 * Base for watchlist screens that switch between three markets, identified by marketId 1, 2 or 3
 * and mapped to the names HK, CN and US and to Market values. A tab header item is placed first
 * among the header items. Choosing a tab calls the subclass's onTabSelected and then
 * updateMarket(true), which points the scroll helper at the market and posts a preview load
 * followed by reloadData. refreshItems rebuilds the sections in a coroutine, then on the main
 * thread refreshes the header, resets scrolling and hands displayItems to the adapter. A data-type
 * dialog switches the adapter page state between 4 and 0 and saves it in WatchlistSettings.
 */
package com.valletro.mwinner.fragment

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.valletro.android.dm.model.Stock
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity
import com.valletro.mwinner.util.StockCodes.Market
import com.valletro.mwinner.util.WatchlistSettings
import app.dialog.PortfolioOptionDialog
import app.flexible.ExpandableItemBase
import app.highlow.WatchlistTabHeaderItem
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.scwang.smart.refresh.layout.api.RefreshLayout

abstract class BaseThreeMarketWatchlistFragment : WatchlistFragment() {
    /**
     * Assigned in onBindViews and read by buildHeaderItems; being lateinit, reading it before that
     * assignment throws.
     */
    lateinit var mTabHeader: WatchlistTabHeaderItem

    override fun buildHeaderItems(): MutableList<AbstractFlexibleItem<*>> {
        return super.buildHeaderItems().apply {
            // Index 0 puts the market tabs above every header the parent class builds.
            add(0, mTabHeader)
        }
    }

    override fun isEditable(): Boolean = true

    override fun refreshItems(newRequest: Boolean, isPreview: Boolean) {
        AppUtils.logMessage(
            this.javaClass.name,
            "[filteringAndSorting] newRequest=$newRequest ,isPreview=$isPreview"
        )

        // displayItems is cleared and rebuilt first; the adapter only receives it after
        // buildSections has returned.
        lifecycleScope.launch {
            displayItems.clear()
            // change section
            buildSections()

            withContext(Dispatchers.Main) {
                stopRefreshing()

                // update header first
                refreshHeader()

                scrollHelper?.reset()

                mTabHeader.setLocked(false)

                adapter.updateDataSet(displayItems)

                // update quote
                if (!isPreview && !quoteRefresher.isRegistered) {
                    quoteRefresher.setFullAccess((activity as MainActivity?)!!.hasFullAccess())
                    quoteRefresher.register(quoteCallback)
                }
                // only query when load new request
                if (newRequest) {
                    scheduleChartQuery()
                }
            }
        }
    }

    override fun setLoading(showDirectly: Boolean) {
        AppUtils.logMessage(this.javaClass.name, "[loadPreview] showDirectly=$showDirectly")
        smartRefresh.isEnabled = false

        rebuildRawList()

        // When showDirectly is true, preview mode shows an empty list; otherwise items are built
        // as a new preview request, so charts are queried but quotes are not registered. When it
        // is false, only resetLoading runs, and only once codes are known.
        if (showDirectly) {
            if (isPreviewMode) {
                displayItems.clear()
                adapter.updateDataSet(displayItems)
            } else
                refreshItems(true, true)
            AppUtils.logDebug(this.javaClass.name, "[loadPreview] finished setting up models.")
        } else {
            if (codes2.isNotEmpty())
                resetLoading()
        }
    }

    override fun isPriceVisible(): Boolean = false

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        (requireActivity() as MainActivity).forwardQuoteType(if (isCompactView && isHeaderShown) 0 else 8)
    }

    abstract val marketId: Int

    abstract fun onTabSelected(position: Int)

    open fun onShMarketSelected() {

    }

    override fun onSubItemClick(view: View) {}

    override fun onStockClick(stock: Stock) {}

    /**
     * Maps marketId to a market type: 1 gives 0, 2 gives 5 and 3 gives 6; any other id falls back
     * to 0, the same as 1.
     */
    override fun getMarketType(): Int = when (marketId) {
            1 -> 0
            2 -> 5
            3 -> 6
            else -> 0
        }

    override fun onSortChanged() {
    }

    override fun syncZoomState() {
    }

    override fun onEventClick(eventType: Int, target: View?) {
        // Event 10 opens the data-type dialog instead of using the parent's handling. Event 54
        // runs the parent's handling and then forwards the quote type again: 0 when the view is
        // compact with the header shown, otherwise 8.
        when (eventType) {
            10 -> modityDataType(target)
            54 -> {
                super.onEventClick(eventType, target)
                (requireActivity() as MainActivity).forwardQuoteType(if (isCompactView && isHeaderShown) 0 else 8)
            }
            else -> super.onEventClick(eventType, target)
        }
    }

    private fun modityDataType(view: View?) {
        // popupShowing stops repeated taps from stacking dialogs; only the dismiss listener set
        // below clears it.
        if (popupShowing) return

        popupShowing = true

        val title = getString(R.string.mix_portfolio_data_type_title)
        val subTitle = getString(R.string.mix_portfolio_data_type_title)
        val options = arrayListOf(
            getString(R.string.mix_portfolio_data_type_change),
            getString(R.string.mix_portfolio_data_type_vol_turn)
        )

        // Option index 0 stands for page state 4 and index 1 for state 0 (see applyDataType), so
        // state 4 preselects 0 and any other state preselects 1.
        val selection = if (adapter.getPageState() != 4) 1 else 0
        val dialog = PortfolioOptionDialog.newInstance(
            title,
            subTitle,
            options,
            selection
        ) { selected ->
            applyDataType(selected)
        }
        dialog.setDismissListener { dr -> onDataTypeDialogDismissed(dr) }
        dialog.show(parentFragmentManager, PortfolioOptionDialog.FRAGMENT_TAG)
    }

    private fun applyDataType(selection: Int) {
        // Index-to-state table in the dialog's option order: choosing 0 stores 4, and choosing 1
        // stores 0.
        val options = intArrayOf(4, 0)
        val settings = WatchlistSettings.getInstance(requireActivity())
        // The choice is saved per page and applied to the adapter, then the headers are rebuilt to
        // match the new state.
        settings.setDataField(page, options[selection])
        settings.save(requireActivity())

        adapter.setPageState(options[selection])

        setting.putExtra("is_mix_watchlist_header_shown", true)
        rebuildHeaders()
        adapter.updateDataSet(displayItems)
    }

    private fun onDataTypeDialogDismissed(dialog: DialogInterface?) {
        popupShowing = false
    }

    private fun refreshOnHeaderEvent(layout: RefreshLayout?) {
        reloadData2()
    }

    private fun refreshOnHeaderClick(v: RefreshLayout) {
        reloadData2()
    }

    private fun loadPreviewAndRefresh() {
        setLoading(true)
        reloadData()
    }

    override fun onBindViews(view: View) {
        updateMarket(false)
        // The subclass's onTabSelected runs before updateMarket(true), so whatever it changes is
        // already in place when updateMarket reads marketId and posts the reload.
        mTabHeader = WatchlistTabHeaderItem(object : WatchlistTabHeaderItem.WatchlistTabListener {
            override fun onTabSelected(position: Int) {
                this@BaseThreeMarketWatchlistFragment.onTabSelected(position)
                updateMarket(true)
            }

            override fun onEditClicked() {}
        })
        mTabHeader.setEditVisible(false)
        mTabHeader.setHideAllTab(true)
        mTabHeader.setSelectedTab(marketId)
        super.onBindViews(view)

        smartRefresh.setOnRefreshListener { v -> refreshOnHeaderEvent(v) }

        updateMarket(false)

        // Compact view forces page state 4 before the header is refreshed.
        if (isCompactView) {
            adapter.setPageState(4)
        }
        refreshHeader2()

        // Replaces the listener set above; both end in reloadData2.
        smartRefresh.setOnRefreshListener { v -> refreshOnHeaderClick(v) }

        scrollHelper.setMarket(marketType2)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearLists()
    }

    protected open fun getMarketName() =
        when (marketId) {
            1 -> "HK"
            2 -> "CN"
            3 -> "US"
            else -> ""
        }

    protected open val isPreviewMode: Boolean
        get() = false

    /**
     * CN and any unknown name both map to Market.SH.
     */
    open val marketType2: Market
        get() {
            return when (getMarketName()) {
                "HK" -> Market.HK
                "US" -> Market.US
                else -> Market.SH
            }
        }

    /**
     * Stops quote polling and clears the lists, so the reload starts from empty lists with no
     * polling running.
     */
    protected open fun reloadData2() {
        quoteRefresher.stop()
        clearLists()
        reloadData()
    }

    open val isHeaderShown: Boolean
        get() = true

    abstract fun refreshHeader2()

    open fun updateMarket(post: Boolean) {
        // Only market 2 runs the onShMarketSelected hook. Ids outside 1 to 3 leave the scroll
        // helper unchanged but still refresh the header.
        when (marketId) {
            1 -> scrollHelper.setMarket(Market.HK)
            2 -> {
                scrollHelper.setMarket(Market.SH)
                onShMarketSelected()
            }
            3 -> scrollHelper.setMarket(Market.US)
            else -> {}
        }
        refreshHeader2()

        // post defers the load to the RecyclerView's message queue, so it does not run inside the
        // tab-click callback.
        if (post) {
            recyclerView.post { loadPreviewAndRefresh() }
        }
    }
}
