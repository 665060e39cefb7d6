/*
 * Requests the ETF type list for one language and parses the reply into Constituent entries of
 * code and name. processRequest needs only the language extra, which hasCompleteParameter checks.
 * processResponse treats "2" and "1" as statuses 3 and 6 carrying the raw text. Any other text
 * gets an optional "#"-separated quality header followed by "|"-separated records.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Constituent;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;

/**
 * Download the ETF type list.
 */
@Deprecated
public class ETFTypeListDownloadTask extends HttpDownloadTask {

	private static final String TAG = "ETFTypeListDownloadTask";

	private static final String BASE_URL_ETF_TYPE_LIST = 
		"http://www.quotes.example/apps/data/iphone/GetETFTypeListCDF.ashx";

	public ETFTypeListDownloadTask(Context context, Request request, int retryTimes, 
			OnResponseListener listener, OnResponseListener feedbackListener) {

		super(context, request, retryTimes, listener, feedbackListener);
	}

	public ETFTypeListDownloadTask(Context context, Request request, 
			OnResponseListener listener, OnResponseListener feedbackListener) {

		super(context, request, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {

		// Language is the only extra required here.
		boolean isComplete = true;

		if (!request.hasExtra("language")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: language");
		}

		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {

		// The language extra is an index into LogonConfig.languageCodes and is the only query parameter.
		String language = LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		// Example: language index 1 gives "?language=" plus languageCodes[1], appended to the base
		// URL.
		String languagePart = "?language=" + language;

		String query = languagePart;

		return new String[] { BASE_URL_ETF_TYPE_LIST + query };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {

		Response response = new Response();

		// #VALIDITY: 2
		if (rawData[0].equals("2")) {

			// STATUS: EXCEPTION
			response.putExtra("status", 3);

			// BODY: VALIDITY
			response.putExtra("body", rawData[0]);

			// #VALIDITY: 1
		} else if (rawData[0].equals("1")) {

			// STATUS: EXCEPTION
			response.putExtra("status", 6);

			// BODY: VALIDITY
			response.putExtra("body", rawData[0]);

		} else {

			// STATUS: OK
			response.putExtra("status", 0);

			// HEADER: QUALITY
			Header header = new Header();

			// The text before "#" is stored as quality, and rawData[0] is replaced in place by the
			// part after it. With no "#", the header stays empty and the whole text is parsed as
			// the body.
			if (rawData[0].contains("#")) {

				IStringTokenizer t = UtilitiesFactory.createTokenizer(rawData[0], "#");

				header.putExtra("quality", t.nextToken());

				rawData[0] = t.nextToken();
			}

			response.putExtra("header", header);

			// BODY: Constituents
			ArrayList<Constituent> constituentList = new ArrayList<Constituent>();

			IStringTokenizer t1 = UtilitiesFactory.createTokenizer(rawData[0], "|");

			while (t1.hasMoreTokens()) {

				// Only the first two ";" fields are read (code, then name); any further fields in
				// a record are ignored.
				IStringTokenizer t2 = UtilitiesFactory.createTokenizer(t1.nextToken(), ";");

				// Constituent code
				Constituent constituent = new Constituent();
				// The code parse has no try block, so a malformed code escapes processResponse.
				constituent.putExtra("code", t2.nextToken2I());

				// Constituent name
				constituent.putExtra("name", t2.nextToken());

				constituentList.add(constituent);
			}

			// The list is stored under "body" even when it is empty.
			response.putParcelableArrayListExtra("body", constituentList);
		}

		return response;
	}
}
