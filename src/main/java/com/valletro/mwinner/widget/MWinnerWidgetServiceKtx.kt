/*
 * On a refresh intent, this sends three requests and pushes each successful reply to the widget
 * providers. onHandleWork may first log a page view, then sends the three requests with this
 * service as their handler, and replies come back through onResponse2. Each reply is cloned into
 * its own Intent field. Every provider is then redrawn with the newest reply of each kind known so
 * far, so a provider receives null for a kind whose reply has not arrived yet.
 */
package com.valletro.mwinner.widget

import app.theme.AnalyticsTracker
import android.content.Intent
import androidx.core.app.JobIntentService
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.PreferenceStore
import com.valletro.mwinner.model.Setting
import com.valletro.mwinner.util.PortfolioManager
import com.valletro.mwinner.util.StockCodes
import com.valletro.mwinner.util.TaskRunner
import app.common.RequestDispatcher
import app.common.RequestHandler

class MWinnerWidgetServiceKtx : JobIntentService(), RequestHandler {

    /**
     * Each provider instance is fetched only when first used.
     */
    private val mainProvider by lazy { MWinnerWidgetProvider.getInstance2() }
    private val indexProvider by lazy { MWinnerWidgetProvider1RowIndex.getInstance3() }
    private val latestSearchProvider by lazy { MWinnerWidgetProvider1RowLatestSearch.getInstance4() }
    private val twoRowProvider by lazy { MWinnerWidgetProvider2Row.getInstance() }

    /**
     * Last successful reply of each kind. These start null and are replaced by a clone of each
     * later reply.
     */
    private var indexIntent: Intent? = null
    private var newsIntent: Intent? = null
    private var quoteIntent: Intent? = null

    val client: RequestDispatcher by lazy { RequestDispatcher(this, null) }

    val setting: Setting by lazy { PreferenceStore.getSetting(this) }

    private val storage by lazy { AnalyticsTracker(this) }

    override fun handles(request: Request?): Boolean = true

    override fun onHandleWork(intent: Intent) {
        AppUtils.logMessage(TAG, "onHandleWork")
        TaskRunner.single {
            // Intents without this flag set to true do no work at all.
            if (intent.getBooleanExtra("widget_action_refresh", false)) {
                if (intent.hasExtra("widget_refresh_from")) {
                    refreshSource(intent.getStringExtra("widget_refresh_from"))
                }
                requestIndexQuotes()
                requestNews()
                requestQuotes()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        AppUtils.logMessage(TAG, "onCreate Service")
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.logMessage(TAG, "onDestroy Service")
        storage.setEnabled(true)
    }

    override fun onResponse2(response: Response?) {
        // Both the response and its embedded request must be non-null, or the assertions throw
        // before anything is logged.
        val request = response!!.getParcelableExtra<Request>("request")!!
        AppUtils.logMessage(TAG, "onResponse:${request.mainFlags}")
        // A missing status reads as 5, so only replies explicitly marked 0 reach the widgets. All
        // other replies are dropped silently.
        if (response.getIntExtra("status", 5) == 0) {
            try {
                // Flags with no branch here are ignored. Each branch redraws only the providers
                // fed by that kind of reply and passes along the cached intents of the other
                // kinds. For example, if the 76 reply lands first, the two-row and main providers
                // are drawn with null for the 184 data. They are drawn again once the 184 reply
                // arrives.
                when (request.mainFlags) {
                    184 -> {
                        indexIntent = response.clone() as Intent
                        indexProvider.updateWidgets(this, null, indexIntent, null, null)
                        twoRowProvider.updateWidgets(this, null, indexIntent, null, newsIntent)
                        mainProvider.updateWidgets(this, null, indexIntent, quoteIntent, newsIntent)
                    }
                    136 -> {
                        quoteIntent = response.clone() as Intent
                        latestSearchProvider.updateWidgets(this, null, null, quoteIntent, null)
                        mainProvider.updateWidgets(this, null, indexIntent, quoteIntent, newsIntent)
                    }
                    76 -> {
                        newsIntent = response.clone() as Intent
                        twoRowProvider.updateWidgets(this, null, indexIntent, null, newsIntent)
                        mainProvider.updateWidgets(this, null, indexIntent, quoteIntent, newsIntent)
                    }
                }
            } catch (e: Exception) {
                // If a provider update throws, the rest of that branch is skipped, but the field
                // assigned at the start of the branch keeps its new value.
                AppUtils.logThrowable(TAG, e)
            }
        }
    }

    fun sendRequest(request: Request, handler: RequestHandler?) {
        client.startTask(request, handler, 0)
    }

    private fun requestIndexQuotes() {
        val request = Request().apply {
            addMainAndModeFlags(184, 1)
            putIntegerArrayListExtra("code_list", arrayListOf(110000, 110010))
            putExtra("language", setting.getIntExtra("language", 0))
            putExtra("member_id", "null")
            putExtra("is_update", false)
            putExtra("type_id", 1)
            putExtra("quality", 1)
        }
        sendRequest(request, this)
    }

    private fun requestQuotes() {
        // At most three codes are sent, because the loop stops after index 2. A code that fails to
        // parse is skipped without a replacement, so five codes with the second one unparsable
        // give a list of two. If the portfolio lookup throws, the request still goes out with an
        // empty list.
        val codeList = ArrayList<Int>()
        try {
            val currentCodeList: List<String> =
                PortfolioManager.getInstance().getCurrentGroup().getCodesByMarket(StockCodes.Market.HK)
            // Only the first three codes are requested
            for (i in currentCodeList.indices) {
                try {
                    codeList.add(StockCodes.removeMarket(currentCodeList[i]).toInt())
                } catch (e: Exception) {
                }
                if (i == 2) break
            }
        } catch (e: Exception) {
        }
        val request = Request().apply {
            addMainAndModeFlags(136, 0)
            putExtra("language", setting.getIntExtra("language", 0))
            putExtra("member_id", "null")
            putExtra("is_update", false)
            putExtra("type_id", 1)
            putExtra("quality", 1)
            putIntegerArrayListExtra("code_list", codeList)
        }
        sendRequest(request, this)
    }

    private fun requestNews() {
        val request = Request().apply {
            addMainFlags(76)
            putExtra("language", setting.getIntExtra("language", 0))
            putExtra("page_size", 1)
            putExtra("page_no", 1)
            putExtra("quality", 2)
            putExtra("category_id", "71")
            putExtra("source_id", AppUtils.getNewsSourceId("71"))
            putExtra("is_sh", false)
        }
        sendRequest(request, this)
    }

    /**
     * The page id is the tracker's prefix, then the suffix, then "_refresh". A null suffix is
     * concatenated as the text "null". Errors are printed and swallowed, so the refresh requests
     * that follow still run.
     */
    private fun refreshSource(suffix: String?) {
        try {
            val language = setting.getIntExtra("language", 0)
            val pageId = storage.buildPagePrefix(false, language) + suffix + "_refresh"
            storage.logPageView(pageId, setting.getIntExtra("user_gender", -1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "MWinnerWidgetServiceKtx"
    }
}
