/*
 * Asks the server to change a user's password and reports the server's answer. The request is one
 * HTTPS query string holding the user id and the lower-cased Util.md5 output of the old and new
 * passwords, and the reply's Status_Code becomes the response body.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import app.common.ConfigMap;
import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;

public class ChangePasswordTask extends DataDownloadTask {

	/**
	 * Built once when the class loads, so a later change to LogonConfig.hostName does not reach
	 * this URL.
	 */
	private static final String changePasswordUrl = "https://" + LogonConfig.hostName
			+ "/product/qwmobile/login/changepassword.ashx";

	public ChangePasswordTask(Context context, Request request,
			RequestHandler callback, RequestHandler listener) {
		super(context, request, callback, listener);
	}

	@Override
	protected boolean validateParams(Request request) {
		// check user id
		if (!request.hasExtra("user_id")) {
			// Checks stop at the first missing extra, so only that one name is logged.
			Util.logDebug(tag, "MISSING PARAMETER: user_id");
			return false;
		}

		// check password
		if (!request.hasExtra("password")) {
			Util.logDebug(tag, "MISSING PARAMETER: password");
			return false;
		}

		// check new password
		if (!request.hasExtra("new_password")) {
			Util.logDebug(tag, "MISSING PARAMETER: new_password");
			return false;
		}

		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {
		String url = changePasswordUrl;
		String username = "?username=" + request.getStringExtra("user_id");
		String password = "&password="
				+ Util.md5(request.getStringExtra("password"))
						.toLowerCase();
		String npassword = "&npassword="
				+ Util.md5(request.getStringExtra("new_password"))
						.toLowerCase();
		url += username + password + npassword;
		return new String[] { url };
	}

	@Override
	protected Response parseResponse(Request request, String... params) {
		Response response = new Response();

		// make config map
		ConfigMap map = null;
		try {
			// Only the first reply is read; an empty reply array or a parse failure is caught and
			// yields a response with no body, and this method sets no status extra on any path.
			map = new ConfigMap(params[0]);
			if (map.get("Status_Code") != null) {
				response.putExtra("body", map.get("Status_Code"));
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			return response;
		}

		return response;
	}
}
