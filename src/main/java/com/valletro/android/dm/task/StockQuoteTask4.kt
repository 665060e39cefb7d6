/*
 * Builds a quote request for a stock group chosen by type_id and market_id and collects the codes
 * the reply lists in each stock's r148 field. buildUrls picks a group key per market.
 * parseResponse flattens the comma-separated codes into one string list under "body".
 */
package com.valletro.android.dm.task

import app.common.RequestHandler
import android.content.Context
import android.net.Uri
import com.valletro.android.dm.model.Request
import com.valletro.android.dm.model.Response
import com.valletro.mwinner.AppUtils
import org.json.JSONObject

class StockQuoteTask4(context: Context, request: Request, taskCallback: RequestHandler?,
                      bwListener: RequestHandler?
) : DataDownloadTask(context, request, taskCallback, bwListener) {

    override fun validateParams(request: Request): Boolean {
        if (!request.hasExtra("type_id")) {
            AppUtils.trackEvent(tag, "Missing param type_id")
            return false
        }
        if (!request.hasExtra("market_id")) {
            AppUtils.trackEvent(tag, "Missing param market_id")
            return false
        }
        return true
    }

    override fun buildUrls(request: Request): Array<String> {
        // validateParams checks presence only, so a type_id that isn't read back as a String makes
        // the !! throw.
        val typeId = request.getStringExtra("type_id")!!
        val marketId = request.getStringExtra("market_id")
        // For example, type ALL gives "ALL.SZLT,ALL.SHLT|-1,89,-1" for CN, SH or SZ and
        // "STOCKETF.HKLT|-1,89,-1" for HK. An unlisted market sends an empty grp0.
        val group = when (marketId) {
            "CN", "SH", "SZ" -> "$typeId.SZLT,$typeId.SHLT|-1,89,-1"
            "HK" -> typeId.replace("ALL", "STOCKETF") + ".HKLT|-1,89,-1"
            "US" -> "$typeId.USLT|-1,89,-1"
            else -> ""
        }
        return arrayOf("").also {
            val builder = Uri.parse("posthttp://fc[language]data.marketdata.example/g2ce/Quote/getQuote"
                    .replace("[language]", "t")).buildUpon()
                    .appendQueryParameter("grp0", group)
                    .appendQueryParameter("format", "json")

            appendSignedParams(builder, null, "NCE4MB14")
            it[0] = builder.build().toString()
        }
    }

    override fun parseResponse(request: Request, vararg rawData: String): Response {
        val response = Response()
        try {
            val json = JSONObject(rawData[0])
            // Only the first entry of root.gp is read; a missing key or an empty array throws and
            // yields status 3.
            val dataArray = json.getJSONObject("root").getJSONArray("gp")
            val stockArray = dataArray.getJSONObject(0).getJSONArray("stock")
            val codes = ArrayList<String>()
            for (i in 0 until stockArray.length()) {
                val jsonObject = stockArray.getJSONObject(i)
                val rawCodes = jsonObject.optString("r148", "")!!
                if (rawCodes.isNotEmpty()) {
                    // Guava's Splitter keeps empty pieces, so "A,,B" adds three codes including an
                    // empty one; stocks without r148 add nothing.
                    codes.addAll(com.google.common.base.Splitter.on(",").splitToList(rawCodes))
                }
            }
            response.putExtra("status", 0)
            response.putStringArrayListExtra("body", codes)
        } catch (e: Exception) {
            AppUtils.logThrowable(tag, e)
            response.putExtra("status", 3)
        }
        return response
    }

    companion object
}
