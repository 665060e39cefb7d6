/*
 * Builds one of three ranked-stock list URLs from the main flag and reduces the JSON reply to a
 * list of symbols. validateParams requires the extra that the chosen URL needs. buildUrls adds
 * language, platform and version parameters to an endpoint built from getBaseUrl, and
 * parseResponse maps the service's reply codes to response statuses.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.RequestHandler;
import app.dto.PagedResponse;
import app.dto.StockQuote;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;

import java.util.ArrayList;

public class MarketDataProvider extends WdataDownloadTask {

	public MarketDataProvider(Context context, Request parameter, RequestHandler successCallback, RequestHandler errorCallback) {
		super(context, parameter, successCallback, errorCallback);
	}

	@Override
	protected boolean validateParams(Request parameter) {
		// Flags 488 and 484 each need their own extra; any other flag passes, including flags for
		// which buildUrls has no endpoint.
		if (parameter.getMainFlags() == 488 &&
				!parameter.hasExtra("category_id")) {
			AppUtils.trackEvent(tag, "MISSING category_id");
			return false;
		}
		if (parameter.getMainFlags() == 484 &&
				!parameter.hasExtra("market_id")) {
			AppUtils.trackEvent(tag, "MISSING market_id");
			return false;
		}
		return true;
	}

	/**
	 * Endpoint URLs are built once per instance from getBaseUrl when the fields are initialised.
	 */
	private final String hotChinaConceptUrl = getBaseUrl() + "/apps/gethotchinaconceptstock.ashx";
	@Deprecated
	private final String mostViewedUsUrl = getBaseUrl() + "/apps/getmostviewedus.ashx";
	private final String mostActiveUsSectorUrl = getBaseUrl() + "/apps/getmostactiveussector.ashx";
	private final String mostViewedUrl = getBaseUrl() + "/apps/getmostviewed.ashx";

	@Override
	protected String[] buildUrls(Request parameter) {
		int language = parameter.getIntExtra("language", 0);
		// The language extra indexes AppConstants.langCodes directly, with index 0 when the extra
		// is absent.
		String lang = AppConstants.langCodes[language];
		String m2dUrl = "";

		// A flag other than 480, 484 or 488 leaves m2dUrl empty, so a single empty URL is
		// returned.
		switch (parameter.getMainFlags()) {
			case 480: // hot China concept stocks
				m2dUrl = Uri.parse(hotChinaConceptUrl).buildUpon()
						.appendQueryParameter("lang", lang)
						.appendQueryParameter("platform", "android")
						.appendQueryParameter("appversion", "6.58.1")
						.toString();
				break;
			case 484: // most viewed stocks of a market
				m2dUrl = Uri.parse(mostViewedUrl).buildUpon()
						.appendQueryParameter("lang", lang)
						.appendQueryParameter("market", parameter.getStringExtra("market_id"))
						.appendQueryParameter("platform", "android")
						.appendQueryParameter("appversion", "6.58.1")
						.toString();
				break;
			case 488:  // most active US stocks by sector
				// indcode defaults to 311 when category_id is missing, though validateParams
				// rejects that case for flag 488.
				m2dUrl = Uri.parse(mostActiveUsSectorUrl).buildUpon()
						.appendQueryParameter("lang", lang)
						.appendQueryParameter("platform", "android")
						.appendQueryParameter("appversion", "6.58.1")
						.appendQueryParameter("indcode", parameter.getIntExtra("category_id", 311) + "")
						.toString();
				break;
		}
		return new String[] { m2dUrl != null ? m2dUrl : "" };
	}


	@Override
	protected Response parseResponse(Request parameter, String... data) {
		Response response = new Response();
		try {
			// A body of exactly 1 gives status 6. Otherwise the JSON must decode to a
			// PagedResponse: code 100 yields status 0 with each item's symbol in order, any other
			// code gives 6, and malformed JSON or any other exception gives 3.
			if ("1".equals(data[0])) {
				response.putExtra("status", 6);
			} else {
				PagedResponse<StockQuote> proxySymbol = (PagedResponse<StockQuote>) gson.fromJson(data[0], new com.google.gson.reflect.TypeToken<PagedResponse<StockQuote>>(){}.getType());
				if (proxySymbol.code == 100) {
					ArrayList<String> listSymbol = new ArrayList<>();
					for (StockQuote s : proxySymbol.items) {
						listSymbol.add(s.symbol);
					}
					response.putExtra("status", 0);
					response.putStringArrayListExtra("body", listSymbol);
				} else {
					response.putExtra("status", 6);
				}
			}
		} catch (Exception e) {
			AppUtils.logThrowable(tag, e);
			response.putExtra("status", 3);
		}
		return response;
	}
}
