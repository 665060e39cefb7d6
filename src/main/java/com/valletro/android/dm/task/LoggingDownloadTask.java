/*
 * Sends a log message for a device and checks the server's answer. buildUrls appends the device
 * id, the URL-encoded message, address and geo values, a checksum and fixed platform fields.
 * parseResponse maps "2" to status 3, "1" to status 6, a JSON object whose Code is 100 to status
 * 0, and any other reply to status 3, always keeping the raw reply as the body.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LoggingDownloadTask extends DataDownloadTask {

	public LoggingDownloadTask(Context context, Request request, RequestHandler listener, RequestHandler errorListener) {
		super(context, request, listener, errorListener);
	}

	@Override
	protected boolean validateParams(Request request) {
		// Only device_id is required; a missing logging_msg is logged but still passes validation.
		if (!request.hasExtra("device_id")) {
			Util.logDebug("LoggingDownloadTask", "MISSING PARAMS : device_id");
			return false;
		}
		if(!request.hasExtra("logging_msg")) {
			Util.logDebug("LoggingDownloadTask", "MISSING PARAMS: logging_msg");
		}
		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder builder = new StringBuilder();
		builder.append("posthttp://wdata.example/apps/us.ashx");
		builder.append("?deviceid=" + request.getStringExtra("device_id"));
		
		// The three values are encoded in order inside one try. If one encode throws, for example
		// on a null extra, the values after it are left off, while the checksum and platform
		// fields are still added.
		try {
			builder.append("&l=" + URLEncoder.encode(request.getStringExtra("logging_msg"), "UTF-8"));
			builder.append("&a=" + URLEncoder.encode(request.getStringExtra("logging_address"), "UTF-8"));
			builder.append("&geo=" + URLEncoder.encode(request.getStringExtra("logging_geo"), "UTF-8"));
		} catch (Exception e) {
			Util.logError("LoggingDownloadTask", e);
		}
		
		
		// The checksum is Util.md5 of the device id followed by a fixed suffix, so it depends only
		// on the device id.
		builder.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "CHECKSUM_SALT"));
		builder.append("&platform=android&type=1");

		return new String[] { builder.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... response) {
		Response loggingResponse = new Response();
		if (response[0].equals("2")) {
			loggingResponse.putExtra("status", 3);
			loggingResponse.putExtra("body", response[0]);
		} else if (response[0].equals("1")) {
			loggingResponse.putExtra("status", 6);
			loggingResponse.putExtra("body", response[0]);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(response[0]);
				// optInt returns -1 when Code is absent or not a number, which falls through to
				// status 3 like any other code.
				if (jsonObject.optInt("Code", -1) == 100) {
					loggingResponse.putExtra("status", 0);
					loggingResponse.putExtra("body", response[0]);
				} else {
					loggingResponse.putExtra("status", 3);
					loggingResponse.putExtra("body", response[0]);
				}
			} catch (Exception e) {
				Util.logError("LoggingDownloadTask", e);
				loggingResponse.putExtra("status", 3);
				loggingResponse.putExtra("body", response[0]);
			}

		}

		return loggingResponse;
	}
}
