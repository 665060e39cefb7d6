/*
 * Fetches the app version record from a fixed quotes URL and turns its pipe-separated reply into
 * an AppVersion carried in a Response, by overriding HttpDownloadTask's hooks. processRequest
 * supplies the only URL, and processResponse reads the fields of the first reply string in the
 * order listed in the URL constant's comment.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

public class AppVersionDownloadTask extends HttpDownloadTask {
	/**
	 * version_number|ad_control|hk_market_last_trading_date|china_market_last_trading_date|is_hk_market_trading_time|banner_update_interval|is_show_futures
	 */
	private static final String BASE_URL_APP_VERSION = "http://www.quotes.example/apps/data/iphone/getversion.ashx?platform=android";

	public AppVersionDownloadTask(Context context, Request request, int retryCount, OnResponseListener rootListener,
			OnResponseListener listener) {
		super(context, request, retryCount, rootListener, listener);
	}

	public AppVersionDownloadTask(Context context, Request request, OnResponseListener rootListener,
			OnResponseListener listener) {
		super(context, request, rootListener, listener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		// The URL takes nothing from the request, so any request counts as complete.
		return true;
	}

	@Override
	protected String[] processRequest(Request request) {
		StringBuilder strB = new StringBuilder();
		strB.append(BASE_URL_APP_VERSION);
		// A one-element array, because processResponse only ever reads response[0].
		return new String[] { strB.toString() };
	}

	@Override
	protected Response processResponse(Request request, String... response) {
		Response responseObject = new Response();
		// Status 0 is set before parsing and is not changed afterwards, whatever the reply holds.
		responseObject.putExtra("status", 0);

		// Parse the format
		IStringTokenizer itemStringTokenizer = UtilitiesFactory.createTokenizer(response[0], "|");
		AppVersion appVersion = new AppVersion();
		appVersion.putExtra("version_number", itemStringTokenizer.nextToken());
		appVersion.putExtra("ad_control", itemStringTokenizer.nextToken2I());
		appVersion.putExtra("hk_market_last_trading_date", itemStringTokenizer.nextToken());
		appVersion.putExtra("china_market_last_trading_date", itemStringTokenizer.nextToken());
		// Only the exact token "T" gives true; any other token, "t" included, gives false.
		if ("T".equals(itemStringTokenizer.nextToken())) {
			appVersion.putExtra("is_hk_market_trading_time", true);
		} else {
			appVersion.putExtra("is_hk_market_trading_time", false);
		}

		appVersion.putExtra("banner_update_interval", itemStringTokenizer.nextToken2I());
		// The seventh field is optional; when it is absent, is_show_futures is not put at all
		// rather than put as false.
		if (itemStringTokenizer.hasMoreTokens()) {
			if ("1".equals(itemStringTokenizer.nextToken())) {
				appVersion.putExtra("is_show_futures", true);
			} else {
				appVersion.putExtra("is_show_futures", false);
			}
		}

		responseObject.putExtra("body", appVersion);
		return responseObject;
	}
}
