/*
 * Downloads ADR quotes and index figures: it checks the request's language, type and app version,
 * builds one encoded query URL from them and parses the JSON reply into a Response. The reply's
 * timestamp is stamped on every stock. The optional HSI and HSCEI objects become small Intents.
 * Each Data entry becomes a Stock that holds its US code plus the parsed quote of its ADR
 * sub-object.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdrIndexTask extends DataDownloadTask {

	public AdrIndexTask(Context context, Request request,
			RequestHandler callback, RequestHandler listener) {
		super(context, request, callback, listener);
	}

	@Override
	protected boolean validateParams(Request request) {
		// Every check runs even after a failure, so each missing key is logged, not only the
		// first.
		boolean result = true;

		if (!request.hasExtra("language")) {
			Util.logDebug(tag, "MISSING PARAMETER: language");
			result = false;
		}
		
		if (!request.hasExtra("type_id")) {
			Util.logDebug(tag, "MISSING PARAMETER: type_id");
			result = false;
		}
		
		if (!request.hasExtra("app_version")) {
			Util.logDebug(tag, "MISSING PARAMETER: app_version");
			result = false;
		}
		
		return result;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// Uri.Builder encodes each query value. language is an index into
		// LogonConfig.languageCodes and defaults to 0, and type_id is sent as its decimal string.
		return new String[] {
				Uri
						.parse(
								"http://wdata.quotefeed.example/datafeed/getadrinfo.ashx")
						.buildUpon().appendQueryParameter("platform", "android")
						.appendQueryParameter("mode", "2").appendQueryParameter(
								"lang",
								LogonConfig.languageCodes[request
										.getIntExtra("language", 0)])
						.appendQueryParameter(
								"type",
								request.getIntExtra("type_id",
										0) + "")
						.appendQueryParameter("appversion",
								request.getStringExtra("app_version"))
						.build().toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... params) {
		Response response = new Response();
		response.putExtra("request", request);

		try {
			// Status starts at 0 and is replaced by 3 in the catch, so a failed parse still
			// returns whatever extras were added before the exception.
			response.putExtra("status", 0);
			JSONObject mainObj = new JSONObject(params[0]);

			// Parsed once and reused for the response and for every stock's last_update, so all
			// rows share one timestamp in milliseconds.
			long lastDataUpdate = LogonConfig.dateTimeFormat.parse(
					mainObj.optString("ADate")).getTime();
			Intent infoObj;
			JSONObject hsiObj = mainObj.optJSONObject("HSI");
			// Index blocks are optional; when one is absent its key is not put. Their values stay
			// as raw strings rather than floats.
			if (hsiObj != null) {
				infoObj = new Intent();

				infoObj
						.putExtra("last", hsiObj
								.optString("I"));
				infoObj.putExtra("change", hsiObj
						.optString("C"));
				infoObj.putExtra("pct_change", hsiObj
						.optString("PC"));

				response.putExtra("HSI", infoObj);
			}
			
			JSONObject hsceiObj = mainObj.optJSONObject("HSCEI");
			if (hsceiObj != null) {
				infoObj = new Intent();
				infoObj.putExtra("last", hsceiObj
						.optString("I"));
				infoObj.putExtra("change", hsceiObj
						.optString("C"));
				infoObj.putExtra("pct_change", hsceiObj
						.optString("PC"));
				
				response.putExtra("HSCEI", infoObj);
			}

			response.putExtra("last_data",
					lastDataUpdate);
			response.putExtra("header", mainObj
					.optString("Rate"));

			ArrayList<Stock> stocks = new ArrayList<Stock>();
			JSONObject dataObj;
			Stock stock;
			JSONObject asiObj;
			JSONArray usDataArr = mainObj.optJSONArray("Data");
			// A missing Data array yields an empty body list rather than an error.
			for (int i = 0; usDataArr != null && i < usDataArr.length(); i++) {
				dataObj = usDataArr.optJSONObject(i);

				stock = new Stock();
				stock.putExtra("last_update", lastDataUpdate);
				stock
						.putExtra("desp", dataObj
								.optString("N"));
				stock.putExtra("code", dataObj.optString("US"));
				stock.putExtra("stock_code_type",
						1);
				stock.putExtra("exchange",
						"US");
				stock.putExtra("premium_pct",
						Util.parseFloatOrDefault(dataObj.optString("P"), 0f));
				// The "%" sign is stripped before parsing, so a PC of "1.25%" gives 1.25;
				// unparsable text falls back to 0.
				stock.putExtra("premium",
						Util.parseFloatOrDefault(
								dataObj.optString("PC").replaceAll("%", ""), 0f));

				// A Data entry without an ADR object leaves asiObj null, the next call throws, and
				// the catch sets status 3.
				asiObj = dataObj.optJSONObject("ADR");
				stock.putExtra("last", Util.parseFloatOrDefault(asiObj
						.optString("L"), 0f));
				stock.putExtra("high", Util.parseFloatOrDefault(asiObj
						.optString("DH"), 0f));
				stock.putExtra("low", Util.parseFloatOrDefault(asiObj
						.optString("DL"), 0f));
				stock.putExtra("change", Util.parseFloatOrDefault(asiObj
						.optString("C"), 0f));
				stock.putExtra("pct_change", Util.parseFloatOrDefault(asiObj
						.optString("PC"), 0f));
				stock.putExtra("volume", Util.parseLongOrMin(asiObj
						.optString("V")));

				stocks.add(stock);
			}

			response.putParcelableArrayListExtra("body", stocks);
		} catch (Exception ex) {
			response.putExtra("status", 3);
			Util.logError(tag, ex);
		}
		return response;
	}
}
