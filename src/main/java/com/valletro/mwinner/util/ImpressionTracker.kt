/*
 * Tracks ad views keyed by news id and fires each ad's sponsor impression URL through the web view
 * pool the first time its view is visible on screen. The check runs on scroll or on demand. addAd
 * registers only items flagged as ads. manualCheck walks the registered views on the owner's
 * lifecycle scope and records each id it fires in loggedIds, so an ad fires once until
 * clearLoggedIds is called.
 */
package com.valletro.mwinner.util

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.theme.WebViewPool
import com.valletro.android.dm.model.News
import com.valletro.mwinner.AppUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ImpressionTracker {

    private val loggedIds = mutableListOf<String>()
    private val adViews = mutableMapOf<String, Pair<News, View>>()

    fun clearAds() {
        adViews.clear()
    }

    fun clearLoggedIds() {
        loggedIds.clear()
    }

    fun addAd(news: News, view: View) {
        if (news.getBooleanExtra("is_ad", false)) {
            // An ad item must carry news_id or the !! throws. Adding the same id again replaces
            // the stored view.
            val newsId = news.getStringExtra("news_id")!!
            adViews[newsId] = news to view
        }
    }

    fun bindScroll(lifecycleOwner: LifecycleOwner, scrollView: androidx.core.widget.NestedScrollView) {
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            manualCheck(lifecycleOwner)
        })
    }

    fun manualCheck(lifecycleOwner: LifecycleOwner, delayMillis: Long = 0) {
        lifecycleOwner.lifecycleScope.launch {
            if (delayMillis > 0) delay(delayMillis)
            adViews.forEach { (newsId, pair) ->
                val (news, view) = pair
                if (!loggedIds.contains(newsId) && view.isVisibleOnScreen()) {
                    AppUtils.logInfo("NewsMainPageHelperKtx", "[AD] Log impression: ${news.getStringExtra("headline")}($newsId) - ${news.getStringExtra(EXTRA_SPONSOR_IMPRESSION)}")
                    WebViewPool.getInstance(view.context).enqueueUrl(news.getStringExtra(EXTRA_SPONSOR_IMPRESSION))
                    loggedIds += newsId
                }
            }
        }
    }

    companion object {
        private const val EXTRA_SPONSOR_IMPRESSION = "sponsor_impression"
    }

}
