/*
 * Fetches cancelled trading events for one month through a single URL and turns the reply into a
 * list of CalendarEvent objects. validateParams demands the language, year and month extras, and
 * buildUrls puts them into the query string. parseResponse splits each reply on '#', then '|',
 * then ';' to build the events.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.RequestHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class CancelTradingEventTask extends DataDownloadTask {

	public CancelTradingEventTask(Context context, Request requestIntent,
			RequestHandler callback, RequestHandler statusCallback) {
		super(context, requestIntent, callback, statusCallback);
	}

	@Override
	protected boolean validateParams(Request request) {
		// Each missing extra only clears the flag, so false is returned if any of the three is
		// absent, and nothing says which one.
		boolean valid = true;
		if (!request.hasExtra("language")) {
			valid = false;
		}
		if (!request.hasExtra("year")) {
			valid = false;
		}
		if (!request.hasExtra("month")) {
			valid = false;
		}
		return valid;
	}

	@Override
	protected String[] buildUrls(Request request) {
		String url;
		String year;
		String month;
		String qs_language;

		// Absent extras fall back to the current year and month; a stored month of 11 is sent as
		// month=12.
		year = "&year=" + request.getIntExtra("year", Calendar
				.getInstance().get(Calendar.YEAR));
		// month extra is zero-based
		month = "&month=" + (request.getIntExtra("month",
				Calendar.getInstance().get(Calendar.MONTH)) + 1);
		// The language extra indexes LogonConfig.languageCodes, so a value outside that array
		// throws here.
		qs_language = String.format("?language=%s",
				LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		url = "http://www.quote-data.example/apps/data/iphone/getcanceltradingevent.ashx"
				+ qs_language + year + month;

		return new String[] { url };
	}

	@Override
	protected Response parseResponse(Request request, String... rsps) {
		Response response = new Response();
		ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
		int code;
		String tmp, type;
		TokenReader tk;

		for (int idx = 0; idx < rsps.length; idx++) {
			tk = TokenizerFactory.createAuto(rsps[idx], "#");

			// The first '#' field is discarded and only the second holds event records; a reply
			// without a second field adds no events.
			tk.nextToken();

			if (tk.hasNext()) {
				tmp = tk.nextToken();
			} else {
				continue;
			}

			TokenReader dateTk = TokenizerFactory.createAuto(tmp, "|");

			while (dateTk.hasNext()) {
				TokenReader tk2 = TokenizerFactory.createAuto(dateTk.nextToken(), ";");

				// date
				tmp = tk2.nextToken().replaceAll("-", "");

				// code
			    code = -4;

				// type
				type = tk2.nextToken();

				// Every event gets the fixed code -4; the date is the first ';' field with its
				// dashes removed, and the type is the second field.
				eventList.add(new CalendarEvent(tmp, code, type));
			}
		}

		response.putParcelableArrayListExtra("body", eventList);
		response.putExtra("status", 0);

		return response;
	}
}
