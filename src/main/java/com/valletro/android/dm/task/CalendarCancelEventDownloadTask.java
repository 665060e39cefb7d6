/*
 * Downloads cancelled trading events for a range of years and turns them into a list of calendar
 * events. A request needs a language and a start and end year. processRequest builds one URL per
 * month. The base task returns the raw text of each URL, and processResponse parses every piece
 * into one combined list.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarCancelEventDownloadTask extends HttpDownloadTask {

	private static final String CALENDAR_CANCEL_EVENT_URL = "http://www.quotes.example/apps/data/iphone/GetCancelTradingEvent.ashx";

	public CalendarCancelEventDownloadTask(Context context, Request request, int retry, OnResponseListener listener, OnResponseListener feedbackListener) {
		super(context, request, retry, listener, feedbackListener);
	}

	public CalendarCancelEventDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener feedbackListener) {
		super(context, request, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		boolean isComplete = true;
		if (!request.hasExtra("language")) {
			isComplete = false;
		}

		if (!request.hasExtra("start_year")) {
			isComplete = false;
		}

		if (!request.hasExtra("end_year")) {
			isComplete = false;
		}
		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {
		// Both years fall back to the current year. Validation already requires both extras, so
		// the fallback only applies when that check is skipped.
		int startYear = request.getIntExtra("start_year", Calendar.getInstance().get(Calendar.YEAR));
		int endYear = request.getIntExtra("end_year", Calendar.getInstance().get(Calendar.YEAR));
		// If the end year is one before the start year, the array is empty. If it is two or more
		// before, the array size is negative and allocation throws.
		int yearSize = endYear - startYear;

		// one URL per month of every requested year
		String[] url = new String[(yearSize + 1) * 12];
		StringBuilder urlBuilder = new StringBuilder(CALENDAR_CANCEL_EVENT_URL);
		// The language extra is an index into LogonConfig.languageCodes, defaulting to 0. The
		// shared prefix is built once and copied for each month.
		urlBuilder.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

		for (int year = 0; year <= yearSize; year++) {
			for (int i = 0; i < 12; i++) {
				// Months are stored year-major. For example, start 2020 and end 2021 give 24 URLs,
				// and index 13 holds year=2021&month=2.
				url[year * 12 + i] = new StringBuilder(urlBuilder.toString()).append("&year=").append(startYear + year).append("&month=").append(i + 1).toString();
			}
		}

		return url;
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();
		ArrayList<CalendarEvent> calendarList = new ArrayList<CalendarEvent>();
		for (int i = 0; i < rawData.length; i++) {
			// Each response is split on "#". The first section is skipped, and only the second is
			// read as the event list.
			IStringTokenizer dataTokenizer = UtilitiesFactory.createTokenizer(rawData[i], "#");
			dataTokenizer.nextToken();
			if (dataTokenizer.hasMoreTokens()) {
				// Events are separated by "|". Each event has ";"-separated fields: the first,
				// with all hyphens removed, and the second are passed to CalendarEvent.
				IStringTokenizer eventTokenizer = UtilitiesFactory.createTokenizer(dataTokenizer.nextToken(), "|");
				while (eventTokenizer.hasMoreTokens()) {
					IStringTokenizer infoTokenizer = UtilitiesFactory.createTokenizer(eventTokenizer.nextToken(), ";");
					CalendarEvent event = new CalendarEvent(infoTokenizer.nextToken().replaceAll("-", ""), -4, infoTokenizer.nextToken());
					calendarList.add(event);
				}
			}
		}
		response.putParcelableArrayListExtra("body", calendarList);
		// Status is always 0, even when no events were parsed.
		response.putExtra("status", 0);
		return response;
	}
}
