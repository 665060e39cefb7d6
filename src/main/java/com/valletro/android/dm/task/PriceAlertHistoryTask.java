/*
 * Fetches the price alert history sent to one device. Only device_id is required; the URL carries
 * language, the device id, an MD5 checksum over that id and an optional app version. The reply is
 * either a short code string or JSON. Each JSON Result entry becomes a PriceAlert whose repeat,
 * alert type and value are stored as one-element arrays, with total set to 1.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.PriceAlert;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlertHistoryTask extends DataDownloadTask {

	public PriceAlertHistoryTask(Context context, Request request,
			RequestHandler callback, RequestHandler listener) {
		super(context, request, callback, listener);
	}

	@Override
	protected boolean validateParams(Request request) {
		if (!request.hasExtra("device_id")) {
			Util.logDebug("PriceAlertHistoryDownloadTask", "MISSING PARAMETER: device_id");
			return false;
		}
		
		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.quotefeed.example/apps/data/iphone/aapricealert/getpricealerthist.ashx");
		// language is not checked by validateParams; when it is absent getIntExtra falls back to
		// index 0.
		sb.append("?Language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        sb.append("&deviceid=" + request.getStringExtra("device_id"));
        // The checksum is the MD5 of the device_id sent above followed by a fixed suffix, so it
        // changes only when the device id changes.
        sb.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "CHECKSUM_SALT_PLACEHOLDER"));
        if (request.hasExtra("app_version")) {
        	sb.append("&appversion=" + request.getStringExtra("app_version"));
        }
		return new String[] { sb.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... params) {
		Response response = new Response();
		// Bare "2" and "1" replies are status codes, not JSON: "2" maps to 3 and "1" to 6, and the
		// raw text is kept as body.
		if (params[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", params[0]);
        } else if (params[0].equals("1")) {
        	response.putExtra("status", 6);
        	response.putExtra("body", params[0]);
        } else {
        	// Set before parsing; a JSONException below overwrites it with 3 and no body is put.
        	response.putExtra("status", 0);
			try {				
				JSONObject mainObj = new JSONObject(params[0]);
				
				// The server's Code and Error fields are passed through next to status; optInt
				// gives 0 and optString gives an empty string when they are missing.
				response.putExtra("response_code", mainObj.optInt("Code"));
				response.putExtra("message", mainObj.optString("Error"));
				
				ArrayList<PriceAlert> priceAlerts = new ArrayList<PriceAlert>();
		        
		        JSONArray priceAlertArray = mainObj.optJSONArray("Result");
		        
				if (priceAlertArray != null) {
					for (int i = 0; i < priceAlertArray.length(); i++) {
						PriceAlert priceAlert = new PriceAlert();
						int[] repeatArr = new int[1];
						String[] alertTypeArr = new String[1];
						float[] valueArr = new float[1];
						JSONObject priceAlertObj = priceAlertArray.optJSONObject(i);
						
						priceAlert.putExtra("symbol", priceAlertObj.optString("Symbol"));
						priceAlert.putExtra("name", priceAlertObj.optString("Name"));						
						priceAlert.putExtra("last_update", priceAlertObj.optString("SentTime"));
						priceAlert.putExtra("total", 1);					
						repeatArr[0] = priceAlertObj.optInt("Repeat");
						alertTypeArr[0] = priceAlertObj.optString("AlertType");
						// optDouble returns NaN for a missing Value, and the float cast keeps it
						// as NaN.
						valueArr[0] = (float) priceAlertObj.optDouble("Value");
								
						priceAlert.putExtra("repeat", repeatArr);					
						priceAlert.putExtra("alert_type", alertTypeArr);					
						priceAlert.putExtra("value", valueArr);
						
						priceAlerts.add(priceAlert);
					}
				}
				
				response.putExtra("body", priceAlerts);
			} catch (JSONException ex) {
				response.putExtra("status", 3);
				Util.logError("PriceAlertHistoryDownloadTask", ex);
			}
        }
		return response;
	}

}
