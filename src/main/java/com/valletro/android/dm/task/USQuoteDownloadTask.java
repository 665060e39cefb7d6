/*
 * Fetches a quote for one US symbol and maps the JSON reply onto a single Stock. buildUrls forms
 * the request from quoteUrl, the symbol and language extras, and fixed platform and app-version
 * parameters. parseResponse first treats the bare reply "-999" as status 3 and then reads the
 * JSON. Code "100" with a Data object fills the Stock and gives status 0. "100" without Data, or
 * Code "0", gives status 6. Any other Code gives status 5 with the server's Message. Text that is
 * not valid JSON gives status 7.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class USQuoteDownloadTask extends WdataDownloadTask
{
	/**
	 * Built once per instance from getBaseUrl() when the field initialiser runs.
	 */
	public final String quoteUrl = getBaseUrl() + "/apps/getusquote.ashx";
	
	public USQuoteDownloadTask(Context context, Request request, RequestHandler requestHandler, RequestHandler errorHandler)
	{
		super(context, request, requestHandler, errorHandler);
	}
	

	@Override
	protected boolean validateParams(Request request) {
		// Both extras are checked and logged before returning, so one call reports every missing
		// one.
		boolean bResult = true;
		
		if(!request.hasExtra("language"))
		{
			Util.logDebug("USQuoteDownloadTask", "MISSING PARAMETER: language");
			bResult = false;
		}
		
		if(!request.hasExtra("us_quote"))
		{
			Util.logDebug("USQuoteDownloadTask", "MISSING PARAMETER: us_quote");
			bResult = false;
		}
		
		return bResult;
	}

	@Override
	protected String[] buildUrls(Request request) {
		Uri uri = Uri.parse(quoteUrl);
		Uri.Builder uriBuilder = uri.buildUpon();
		// appendQueryParameter encodes each value, so a symbol containing spaces or punctuation
		// reaches the server escaped.
		uriBuilder.appendQueryParameter("symbol", request.getStringExtra("us_quote"));
		uriBuilder.appendQueryParameter("lang", LogonConfig.LANGUAGE_NAMES[request.getIntExtra("language", 0)]);
		uriBuilder.appendQueryParameter("platform", "android");
		uriBuilder.appendQueryParameter("appversion", "6.58.1");
		
		return new String[]{ uriBuilder.build().toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... sResult) {
		Response response = new Response();
		
		if(sResult[0].equals("-999"))
		{
			response.putExtra("status", 3);
			response.putExtra("body", sResult[0]);
			return response;
		}
		
		try
		{
			final String STATUS_NO_DATA = "0";
			final String STATUS_SUCCESS = "100";
			
			JSONObject rootJsonObj = new JSONObject(sResult[0]);
			// optString yields "" when Code is absent, which matches neither constant and so ends
			// in status 5.
			String status = rootJsonObj.optString("Code");
			//check status and response with different content
			if(STATUS_SUCCESS.equals(status)) //status success
			{
				JSONObject dataJsonObj = rootJsonObj.optJSONObject("Data");
				if(dataJsonObj == null)
				{
					response.putExtra("status", 6);
					response.putExtra("body", sResult[0]);
					return response;
				}
				
				Stock stock = new Stock();
				// Missing string fields are stored as "" because optString defaults to the empty
				// string.
				stock.putExtra("last_update", dataJsonObj.optString("LastUpdate"));
				stock.putExtra("us_code", dataJsonObj.optString("Symbol"));
				stock.putExtra("desp", dataJsonObj.optString("Desp"));
				stock.putExtra("desp_2", dataJsonObj.optString("DespCCS"));
				// Thousands separators are stripped before parsing, so "1,234.50" becomes
				// "1234.50". Percentage fields also drop '%', so "2.5%" becomes "2.5".
				stock.putExtra("last", Util.parseFloatOrNaN(
						dataJsonObj.optString("Last", "").replaceAll(",", "")));
				stock.putExtra("change", Util.parseFloatOrNaN(
						dataJsonObj.optString("Change", "").replaceAll(",", "")));
				stock.putExtra("pct_change", Util.parseFloatOrNaN(
						dataJsonObj.optString("PctChange", "").replaceAll(",", "").replaceAll("%", "")));
				
				stock.putExtra("low", Util.parseFloatOrNaN(
						dataJsonObj.optString("Low", "").replaceAll(",", "")));
				stock.putExtra("high", Util.parseFloatOrNaN(
						dataJsonObj.optString("High", "").replaceAll(",", "")));
				stock.putExtra("bid", Util.parseFloatOrNaN(
						dataJsonObj.optString("Bid", "").replaceAll(",", "")));
				stock.putExtra("ask", Util.parseFloatOrNaN(
						dataJsonObj.optString("Ask", "").replaceAll(",", "")));
				
				stock.putExtra("open", Util.parseFloatOrNaN(
						dataJsonObj.optString("Open", "").replaceAll(",", "")));
				stock.putExtra("prev_close", Util.parseFloatOrNaN(
						dataJsonObj.optString("PrevClose", "").replaceAll(",", "")));
				// A plain whole number is kept exact; scaled text ("1.2M") goes through parseVolume,
				// and the cast drops any fraction.
				String volumeText = dataJsonObj.optString("Volume", "").replaceAll(",", "");
				// The regex caps plain numbers at 18 digits. The largest, 999,999,999,999,999,999,
				// is below Long.MAX_VALUE, so Long.parseLong cannot overflow here.
				stock.putExtra("volume", volumeText.matches("\\d{1,18}") ? Long.parseLong(volumeText)
						: (long) Util.parseVolume(volumeText));
				
				stock.putExtra("currency", dataJsonObj.optString("Currency"));
				stock.putExtra("eps", Util.parseFloatOrNaN(
						dataJsonObj.optString("EPS", "").replaceAll(",", "")));
				stock.putExtra("pe", Util.parseFloatOrNaN(
						dataJsonObj.optString("PERatio", "").replaceAll(",", "")));
				stock.putExtra("yield", Util.parseFloatOrNaN(
						dataJsonObj.optString("Yield", "").replaceAll(",", "").replaceAll("%", "")));
				stock.putExtra("dividend_payout", Util.parseFloatOrNaN(
						dataJsonObj.optString("DividendPayoutRatio", "").replaceAll(",", "").replaceAll("%", "")));
				stock.putExtra("dps_currency", dataJsonObj.optString("DPSCurrency"));
				stock.putExtra("eps_currency", dataJsonObj.optString("EPSCurrency"));
				stock.putExtra("exchange", dataJsonObj.optString("StockExchange"));
				
				
				stock.putExtra("52_week_low", Util.parseFloatOrNaN(
						dataJsonObj.optString("Low52Week", "").replaceAll(",", "")));
				stock.putExtra("52_week_high", Util.parseFloatOrNaN(
						dataJsonObj.optString("High52Week", "").replaceAll(",", "")));
				
				stock.putExtra("_1_month_low", Util.parseFloatOrNaN(
						dataJsonObj.optString("Low1Month", "").replaceAll(",", "")));
				stock.putExtra("_1_month_high", Util.parseFloatOrNaN(
						dataJsonObj.optString("High1Month", "").replaceAll(",", "")));
				stock.putExtra("_3_month_low", Util.parseFloatOrNaN(
						dataJsonObj.optString("Low3Month", "").replaceAll(",", "")));
				stock.putExtra("_3_month_high", Util.parseFloatOrNaN(
						dataJsonObj.optString("High3Month", "").replaceAll(",", "")));
				// HighLowIndicator defaults to "0" and is read as an int with
				// AppUtils.parseIntSafe rather than as a float.
				stock.putExtra("period_high_low", AppUtils.parseIntSafe(
						dataJsonObj.optString("HighLowIndicator", "0")));
				
				response.putExtra("status", 0);
				response.putExtra("body", stock);
			}
			else //status not success
			{
				if(STATUS_NO_DATA.equals(status))
				{
					// A "0" Code returns status 6 with no body extra, while other codes carry the
					// server's Message as body.
					response.putExtra("status", 6);
				}
				else
				{
					response.putExtra("status", 5);
					response.putExtra("body", rootJsonObj.optString("Message"));
				}
				return response;
			}
		}
		catch(JSONException ex)
		{
			// Only JSONException is caught here, and the raw reply becomes the body with status 7.
			response.putExtra("status", 7);
			response.putExtra("body", sResult[0]);
		}
		
		return response;
	}

}
