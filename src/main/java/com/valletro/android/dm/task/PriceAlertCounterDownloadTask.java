/*
 * Fetches the number of price alerts set for a device. The request carries the language, the
 * device id and an MD5 checksum of that id. parseResponse maps the bodies "2" and "1" to statuses
 * 3 and 6. Otherwise it reads Code, Error and PriceAlertCount from a JSON object, and a
 * JSONException sets status 3.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlertCounterDownloadTask extends DataDownloadTask {

	private static final String TAG = "PriceAlertCounterDownloadTask";
	
	public PriceAlertCounterDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler errorHandler) {
		super(context, request, handler, errorHandler);
	}

	@Override
	protected boolean validateParams(Request request) {
		// Both language and device_id are required. The first missing one is logged and ends
		// validation.
		if (!request.hasExtra("language")) {
			Util.logDebug(TAG, "MISSING PARAMETER: language");
			return false;
		}
	
		if (!request.hasExtra("device_id")) {
			Util.logDebug(TAG, "MISSING PARAMETER: device_id");
			return false;
		}		
		
		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder urlBuilder = new StringBuilder();		
		
		urlBuilder.append("http://www.market.example/apps/data/iphone/aapricealert/getpricealertcounter.ashx");
		urlBuilder.append("?Language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		// Values are concatenated directly into the query string rather than added through
		// Uri.Builder.
		urlBuilder.append("&deviceid=" + request.getStringExtra("device_id"));
		// The checksum is the MD5 of the device id followed by a fixed string, matching the
		// deviceid value sent just before.
		urlBuilder.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "YOUR_CHECKSUM_SALT"));
		if (request.hasExtra("app_version")) {
			urlBuilder.append("&appversion=" + request.getStringExtra("app_version"));
		}
		return new String[] { urlBuilder.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... resultList) {
		Response response = new Response();
		if (resultList[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", resultList[0]);
			return response;
			
		} else if (resultList[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", resultList[0]);
			return response;
		}
		
		response.putExtra("status", 0);
		
		try {
			JSONObject jsonObject = new JSONObject(resultList[0]);
			response.putExtra("response_code", jsonObject.optInt("Code"));
			response.putExtra("message", jsonObject.optString("Error"));			
			// The count is the body. A missing PriceAlertCount key gives 0 through optInt.
			response.putExtra("body", jsonObject.optInt("PriceAlertCount"));
			
		} catch (JSONException e) {
			response.putExtra("status", 3);
			Util.logError(TAG, e);
		}
		return response;
	}

}
