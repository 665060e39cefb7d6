/*
 * Asks the server whether a device is bound to a member and turns the reply into a Response.
 * buildUrls puts the language code, member id and device id into one query, plus a checksum of the
 * device id. parseResponse passes an exact "2" or "1" reply through unchanged as the body. Any
 * other reply is read as JSON: its Code and Error become response_code and message, and
 * Result.ValidBound becomes the body.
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

public class BoundDeviceDownloadTask extends DataDownloadTask {

	public BoundDeviceDownloadTask(Context context, Request request, RequestHandler success, RequestHandler error) {
		super(context, request, success, error);
	}

	@Override
	protected boolean validateParams(Request request) {
		// device_id is the only extra checked here, though buildUrls also reads member_id and
		// language.
		if (!request.hasExtra("device_id")) {
			Util.logDebug("BoundDeviceDownloadTask", "MISSING PARAMETER: device_id");
			return false;
		}
		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.valletro.com/apps/data/iphone/aapricealert/getbounddeviceinfo.ashx");
		// The language extra indexes LogonConfig.languageCodes and defaults to 0; an index past
		// the end of the array throws.
		sb.append("?Language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		sb.append("&mbr_id=" + request.getStringExtra("member_id"));
		sb.append("&deviceid=" + request.getStringExtra("device_id"));
		// cs is Util.md5 of the device id joined to a fixed suffix, so it changes whenever
		// device_id changes.
		sb.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "VALLETRO_AAID"));
		if (request.hasExtra("app_version")) {
			sb.append("&appversion=" + request.getStringExtra("app_version"));
		}
		return new String[] { sb.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... strs) {
		Response response = new Response();
		// These two bare codes are tested before JSON parsing, because neither is a JSON object
		// and both would fail in the catch below.
		if (strs[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", strs[0]);
			return response;
		} else if (strs[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", strs[0]);
			return response;
		}
		// Status 0 is set first and replaced by 3 only if the JSON does not parse. optInt and
		// optString give 0 and "" when a key is missing.
		response.putExtra("status", 0);
		try {
			JSONObject jsonRoot = new JSONObject(strs[0]);
			response.putExtra("response_code", jsonRoot.optInt("Code"));
			response.putExtra("message", jsonRoot.optString("Error"));
			JSONObject jsonResult = jsonRoot.optJSONObject("Result");
			// With no Result object the body is left unset; a Result without ValidBound gives body
			// 0.
			if (jsonResult != null) {
				int validBoundFlag = jsonResult.optInt("ValidBound");
				response.putExtra("body", validBoundFlag);
			}

		} catch (JSONException e) {
			response.putExtra("status", 3);
			Util.logError("BoundDeviceDownloadTask", e);
		}
		return response;
	}
}
