/*
 * Requests the trading quota balances and turns the JSON reply into one TradingQuota. The reply
 * has an "NB" and an "SB" object. For each one, Status and Message are copied, and its three
 * balances are parsed only when that Status is "1". Any failure while parsing, including a missing
 * NB or SB object, lands in the catch and yields status 5 with the raw reply as body.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.TradingQuota;

import org.json.JSONObject;

public class TradingQuotaDownloadTask extends DataDownloadTask
{
	public TradingQuotaDownloadTask(Context context, Request request,
			RequestHandler requestHandler, RequestHandler errorHandler)
	{
		super(context, request, requestHandler, errorHandler);
	}

	@Override
	protected boolean validateParams(Request request)
	{
		boolean bResult = true;

		if(!request.hasExtra("language"))
		{
			Util.logDebug("TradingQuotaDownloadTask", "Missing Parameter: language");
			bResult = false;
		}

		return bResult;
	}

	@Override
	protected String[] buildUrls(Request request)
	{
    	final String url = "http://wdata.marketdata.example/apps/getquotabalance.ashx";

    	// appendQueryParameter encodes the lang value when it is added to the query.
    	Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

    	String lang = LogonConfig.LANGUAGE_NAMES[ request.getIntExtra("language", 0) ];
    	uriBuilder.appendQueryParameter("lang", lang);

		return new String[]{ uriBuilder.build().toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... sResult)
	{

		Response response = new Response();

		try
		{
			JSONObject root = new JSONObject( sResult [0]);
			// optJSONObject returns null for an absent key, so a reply lacking NB or SB fails at
			// the optString calls below and falls to the catch.
			JSONObject NB = root.optJSONObject("NB");
			JSONObject SB = root.optJSONObject("SB");

			TradingQuota data = new TradingQuota();

			final String STATUS_SUCCESS = "1";

			String NBStatus = NB.optString("Status");
			data.putExtra("NB_status", NBStatus);
			// Message defaults to null, so an absent message is stored as null rather than "".
			data.putExtra("NB_message", NB.optString("Message", null));

			//parse data if status success
			if(STATUS_SUCCESS.equals(NBStatus))
			{
				// Absent balance keys default to the string "0" before Util.parseLongOrMin. The
				// totals come from the HK_SHSZ and SHSZ_HK keys.
				data.putExtra("HK_SH", Util.parseLongOrMin(NB.optString("HK_SH", "0")));
				data.putExtra("HK_SZ", Util.parseLongOrMin(NB.optString("HK_SZ", "0")));
				data.putExtra("HK_NB_TOTAL", Util.parseLongOrMin(NB.optString("HK_SHSZ", "0")));
			}

			String SBStatus = SB.optString("Status");
			data.putExtra("SB_status", SBStatus);
			data.putExtra("SB_message", SB.optString("Message", null));

			//parse data if status success
			if(STATUS_SUCCESS.equals(SBStatus))
			{
				data.putExtra("SH_HK", Util.parseLongOrMin(SB.optString("SH_HK", "0")));
				data.putExtra("SZ_HK", Util.parseLongOrMin(SB.optString("SZ_HK", "0")));
				data.putExtra("SH_SZ_SB_TOTAL", Util.parseLongOrMin(SB.optString("SHSZ_HK", "0")));
			}

			response.putExtra("status", 0);
			response.putExtra("body", data);
			return response;
		}
		catch(Exception e)
		{
			// The error is logged, and the raw reply is returned as body with status 5, so no
			// partial TradingQuota is sent.
			Util.logError("TradingQuotaDownloadTask", e);
			response.putExtra("status", 5);
			response.putExtra("body", sResult[0]);
		}

		return response;
	}
}
