/*
 * Checks that a request carries four required extras and builds one GET URL from them plus the OS
 * release string. It then turns the server's single reply string into a Response with a numeric
 * status. The three methods override hooks of HttpDownloadTask and share no state of their own.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Build;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

public class UpdateDeviceTokenDownloadTask extends HttpDownloadTask {

	private static final String TAG = "SetAlertSettingDownloadTask";

	private static final String BASE_URL_SET_ALERT_SETTING = "http://www.quotes.example/apps/data/iphone/SetDeviceAlert.ashx";

	public UpdateDeviceTokenDownloadTask(Context context, Request request, int attempt, OnResponseListener listener,
			OnResponseListener feedback) {
		super(context, request, attempt, listener, feedback);
	}

	public UpdateDeviceTokenDownloadTask(Context context, Request request, OnResponseListener listener,
			OnResponseListener feedback) {
		super(context, request, listener, feedback);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		// Every extra is checked even after one is missing, so each absent parameter gets its own
		// warning before false is returned.
		boolean isComplete = true;
		if (!request.hasExtra("device_token")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: device_token");
		}

		if (!request.hasExtra("member_id")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: member_id");
		}

		if (!request.hasExtra("app_version")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: app_version");
		}

		if (!request.hasExtra("language")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: language");
		}

		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {

		String deviceToken = "&devicetoken=" + request.getStringExtra("device_token");

		String deviceID = "&deviceID=" + request.getStringExtra("device_token");

		String memberID = "&memberid=" + request.getStringExtra("member_id");

		String appVersion = "&AppVersion=" + request.getStringExtra("app_version");

		String deviceVersion = "&DeviceVersion=" + Build.VERSION.RELEASE;

		// The language extra is an index into LogonConfig.languageCodes and defaults to 0; an
		// index outside that array throws ArrayIndexOutOfBoundsException.
		String language = "&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];

		// Values are concatenated without URL encoding. For example, device_token "abc" and
		// member_id "42" give
		// "...?alertChannel=3&devicetoken=abc&deviceID=abc&memberid=42&AppVersion=...".
		return new String[] { //
		BASE_URL_SET_ALERT_SETTING + "?alertChannel=3" //
				+ deviceToken //
				+ deviceID//
				+ memberID//
				+ appVersion//
				+ deviceVersion//
				+ "&DataType=2" //
				+ language, };
	}

	@Override
	protected Response processResponse(Request request, String... response) {
		Response res = new Response();

		// Only the first reply string is read. "-1", "-998" and "-999" give status 3, and any
		// other text gives status 0. The body is always the raw reply, and a null first element
		// throws NullPointerException.
		if (response[0].equals("-1")) {
			res.putExtra("status", 3);
			res.putExtra("body", response[0]);

		} else if (response[0].equals("-998")) {
			res.putExtra("status", 3);
			res.putExtra("body", response[0]);

		} else if (response[0].equals("-999")) {
			res.putExtra("status", 3);
			res.putExtra("body", response[0]);

		} else {
			res.putExtra("status", 0);
			res.putExtra("body", response[0]);
		}
		return res;
	}

}
