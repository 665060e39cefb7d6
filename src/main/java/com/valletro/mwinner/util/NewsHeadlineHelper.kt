/*
 * Logs ad impressions for sponsored news rows as a list view scrolls. Each scroll callback walks
 * the visible adapter positions and picks out News items flagged as ads with a non-empty id. For
 * each id not seen before, it logs the impression and queues the sponsor impression URL on the
 * shared web view pool. The seen ids live on the helper instance and persist across scroll calls
 * until reset or clearLoggedAdIds empties them, so each ad is reported once per reset.
 */
package com.valletro.mwinner.util

import android.widget.AbsListView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.theme.WebViewPool
import com.valletro.android.dm.model.News
import com.valletro.mwinner.AppUtils
import kotlinx.coroutines.launch

class NewsHeadlineHelper {
    companion object {
        private const val TAG = "NewsHeadlineHelperKtx"
    }

    /**
     * Ids already reported; a linear contains check keeps duplicates out.
     */
    private val loggedAdIds = arrayListOf<String>()

    fun observeAdvertorialNews(
        lifecycleOwner: LifecycleOwner,
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // lifecycleScope runs on the main dispatcher, so the adapter is read on the UI thread, and
        // the work stops once the owner is destroyed.
        lifecycleOwner.lifecycleScope.launch {
            // Clamps the end to the list size, e.g. first 5, visible 4, total 7 gives 7, so only
            // positions 5 and 6 are checked.
            val lastVisibleItem: Int = minOf(firstVisibleItem + visibleItemCount, totalItemCount)
            for (idx in firstVisibleItem until lastVisibleItem) {
                when (val item = view.adapter.getItem(idx)) {
                    is News -> {
                        val id = item.getStringExtra("news_id")
                        val isValidAd = !id.isNullOrEmpty() && item.getBooleanExtra("is_ad", false)
                        if (isValidAd && !loggedAdIds.contains(id)) {
                            AppUtils.logInfo(
                                TAG,
                                "[AD] Log impression: ${item.getStringExtra("headline")}($id) - ${
                                    item.getStringExtra("sponsor_impression")
                                }"
                            )
                            WebViewPool.getInstance(view.context)
                                .enqueueUrl(item.getStringExtra("sponsor_impression"))
                            loggedAdIds.add(id)
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Forgets the ids of ads whose impressions were already logged.
     */
    fun clearLoggedAdIds() {
        loggedAdIds.clear()
    }

    /**
     * Same parameters as AbsListView.OnScrollListener.onScroll, so a scroll listener can forward
     * its arguments unchanged.
     */
    fun onScroll(
        lifecycleOwner: LifecycleOwner,
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) = observeAdvertorialNews(lifecycleOwner, view, firstVisibleItem, visibleItemCount, totalItemCount)

    fun reset() = clearLoggedAdIds()
}
