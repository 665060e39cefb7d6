/*
 * Fetches forex rates quoted against a given currency and language and parses them into Forex
 * records. hasCompleteParameter requires "against" and "language", and processRequest puts both
 * into the query. processResponse maps "2" and "1" to statuses 3 and 6. For any other text, it
 * drops everything from the first "#" onward and reads "|"-separated records of ten ";"-separated
 * fields.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;

/**
 * Download forex rates. Required parameters:
 * 1. against
 * 2. language
 */
public class ForexDownloadTask extends HttpDownloadTask {

	private static final String TAG = "ForexDownloadTask";

	private static final String BASE_URL_FOREX = "http://www.quotes.example/apps/data/iPhone/GetForex.ashx";

	public ForexDownloadTask(Context context, Request request, 
			OnResponseListener listener, OnResponseListener feedbackListener) {

		super(context, request, listener, feedbackListener);
	}

	public ForexDownloadTask(Context context, Request request, int retryTimes, 
			OnResponseListener listener, OnResponseListener feedbackListener) {

		super(context, request, retryTimes, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {

		boolean isComplete = true;

		if (!request.hasExtra("against")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: against");
		}

		if (!request.hasExtra("language")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: language");
		}

		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {

		String language = LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		String languagePart = "?language=" + language;

		// The against value is a String extra and is appended exactly as given.
		String against = request.getStringExtra("against");
		String againstPart = "&against=" + against;

		String query = languagePart + againstPart;

		return new String[] { BASE_URL_FOREX + query };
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

			// The part after "#" is discarded rather than stored as a header, so this response
			// carries no quality value.
			int index = rawData[0].indexOf("#");

			if (0 <= index) {
				rawData[0] = rawData[0].substring(0, index);
			}

			ArrayList<Forex> forexList = new ArrayList<Forex>();
			IStringTokenizer t1 = UtilitiesFactory.createTokenizer(
					rawData[0], "|");

			// Nothing in the loop catches errors except the date parse, so a malformed record
			// escapes processResponse.
			while (t1.hasMoreTokens()) {
				
				String rawForex = t1.nextToken();
				IStringTokenizer t2 = UtilitiesFactory.createTokenizer(
						rawForex, ";");
				
				String symbol = t2.nextToken();
				String desp = t2.nextToken();
				// The stream order is bid, ask, high, low, last update, last, change and percent
				// change; the extras are stored under names, so the order of the putExtra calls
				// below does not matter.
				float bid = Util.convertStringToFloat(t2.nextToken());
				float ask = Util.convertStringToFloat(t2.nextToken());
				float high = Util.convertStringToFloat(t2.nextToken());
				float low = Util.convertStringToFloat(t2.nextToken());
				// lastUpdate stays 0 when the date is missing or fails to parse, because any
				// exception there is swallowed.
				long lastUpdate = 0L;
				try {
				
					// This task uses LogonConfig.dateTimeFormat, whereas the ETF list uses
					// dateTimeSecondsFormat.
					lastUpdate = LogonConfig.dateTimeFormat.parse(t2.nextToken()).getTime();
				
				} catch (Exception e) {
				}
				float last = Util.convertStringToFloat(t2.nextToken());
				float change = Util.convertStringToFloat(t2.nextToken());
				float pctChange = Util.convertStringToFloat(t2.nextToken());
				
				Forex forex = new Forex();
				forex.putExtra("symbol", symbol);
				forex.putExtra("desp", desp);
				forex.putExtra("bid", bid);
				forex.putExtra("ask", ask);
				forex.putExtra("low", low);
				forex.putExtra("high", high);
				forex.putExtra("last_update", lastUpdate);
				forex.putExtra("last", last);
				forex.putExtra("change", change);
				forex.putExtra("pct_change", pctChange);
				
				forexList.add(forex);
			}

			response.putParcelableArrayListExtra("body", forexList);
		}

		return response;
	}
}
