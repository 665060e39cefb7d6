/*
 * Builds one URL for the index-constituent endpoint. It passes the request's "index" extra as the
 * id query value, along with fixed appversion, showerror and platform values.
 */
package com.valletro.android.dm.task

import app.common.RequestHandler
import android.content.Context
import android.net.Uri
import com.valletro.android.dm.model.Request

class IndexConstituentTask(context: Context, request: Request, taskCallback: RequestHandler?,
                           bwListener: RequestHandler?) : MarketDataProvider(
    context, request, taskCallback, bwListener) {

    private val indexConstituentUrl = "${getBaseUrl()}/apps/getIndexConstituent.ashx"

    /**
     * Checks presence only; buildUrls still needs the extra to read back as a non-null String, or
     * the !! throws.
     */
    override fun validateParams(request: Request): Boolean {
        return request.hasExtra("index")
    }

    override fun buildUrls(request: Request): Array<String> {
        return arrayOf("").also {
            val builder = Uri.parse(indexConstituentUrl).buildUpon()
                    .appendQueryParameter("id", request.getStringExtra("index")!!)
                    .appendQueryParameter("appversion", "6.58.1")
                    .appendQueryParameter("showerror", "1")
                    .appendQueryParameter("platform", "android")
            it[0] = builder.build().toString()
        }
    }

    companion object
}
