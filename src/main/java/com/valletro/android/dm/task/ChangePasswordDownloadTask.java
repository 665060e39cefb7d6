/*
 * Sends a password change request for a user and returns the server's status code. Both the old
 * and new passwords are passed through Util.md5 and lowercased before being placed in the query
 * string. The reply is read as XML for its Status_Code value.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.XmlData;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

public class ChangePasswordDownloadTask extends HttpDownloadTask {
	private static final String BASE_URL_PASSWORD_CHANGE = "http://logon.quotes.example/product/qwmobile/login/changepassword.ashx";

	public ChangePasswordDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener feedbackListener) {
		super(context, request, listener, feedbackListener);
	}

	public ChangePasswordDownloadTask(Context context, Request request, int retry, OnResponseListener listener, OnResponseListener feedbackListener) {
		super(context, request, retry, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		// Checks run in order and stop at the first missing extra, so only one warning is logged
		// even if several are missing.
		boolean isComplete = true;
		if (!request.hasExtra("user_id")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: user_id");
		} else if (!request.hasExtra("password")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: password");
		} else if (!request.hasExtra("new_password")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: new_password");
		}
		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {
		// The user id is appended without encoding, while both passwords go through Util.md5 and
		// are lowercased. Everything goes into a single GET URL.
		String userQuery = "?username=" + request.getStringExtra("user_id");
		String passwordQuery = "&password=" + Util.md5(request.getStringExtra("password")).toLowerCase();
		String newPasswordQuery = "&npassword=" + Util.md5(request.getStringExtra("new_password")).toLowerCase();
		return new String[] { BASE_URL_PASSWORD_CHANGE + userQuery + passwordQuery + newPasswordQuery };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();

		try {
			// Only the first raw string is used, since processRequest produces exactly one URL.
			XmlData xmlData = new XmlData(rawData[0]);
			// If Status_Code is absent, or parsing throws, the response is returned with no "body"
			// extra and no status set.
			if (xmlData.getValue("Status_Code") != null) {
				response.putExtra("body", xmlData.getValue("Status_Code"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
}
