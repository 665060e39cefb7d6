/*
 * Builds the single request URL for the dual-counter endpoint under the provider's base URL, with
 * fixed appversion and platform query values. validateParams accepts every request, so no extras
 * are needed.
 */
package com.valletro.android.dm.task

import app.common.RequestHandler
import android.content.Context
import android.net.Uri
import com.valletro.android.dm.model.Request

class DualCounterTask(context: Context, request: Request, taskCallback: RequestHandler?,
                      bwListener: RequestHandler?) : MarketDataProvider(
    context, request, taskCallback, bwListener) {

    private val dualCounterUrl = "${getBaseUrl()}/apps/getDualCounter.ashx"

    override fun validateParams(request: Request): Boolean {
        return true
    }

    /**
     * The one-slot array is filled in place by also, so callers get exactly one URL.
     */
    override fun buildUrls(request: Request): Array<String> {
        return arrayOf("").also {
            val builder = Uri.parse(dualCounterUrl).buildUpon()
                    .appendQueryParameter("appversion", "6.58.1")
                    .appendQueryParameter("platform", "android")
            it[0] = builder.build().toString()
        }
    }

    companion object
}
