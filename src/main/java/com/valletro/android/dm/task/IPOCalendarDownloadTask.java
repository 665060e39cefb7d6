package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.IPO;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Downloads the IPO calendar events for one year and month and parses them into a list of IPO
 * items.
 */
public class IPOCalendarDownloadTask extends HttpDownloadTask {
	
	// ************************************************************************************
	//
	// CLASS VARIABLE
	//
	// ************************************************************************************	

	private static final String TAG = "IPOCalendarDownloadTask";
	
	private static final String BASE_URL_IPO_CALENDAR = "http://www.quotes.example/apps/data/iphone/GetIPOEvents.ashx";
	
	// ************************************************************************************
	//
	// IPO CALENDAR DOWNLOAD TASK METHOD
	//
	// ************************************************************************************
	
	/**
	 * Construct the IPO event download task. 
	 * 
	 * @param context
	 * 	the context, must subclass of context, e.g. Activity, Service
	 * @param request
	 * 	the request to be passed as parameter
	 * @param retryCount
	 * 	the max retry count of this task when request failed
	 * @param listener
	 * 	the response listener
	 * @param progressListener
	 * 	the progress listener
	 */
	public IPOCalendarDownloadTask(Context context, Request request, int retryCount, OnResponseListener listener, OnResponseListener progressListener) {
		super(context, request, retryCount, listener, progressListener);
	}
	
	/**
	 * Construct the IPO event download task. 
	 * 
	 * @param context
	 * 	the context, must subclass of context, e.g. Activity, Service
	 * @param request
	 * 	the request to be passed as parameter
	 * @param listener
	 * 	the response listener
	 * @param progressListener
	 * 	the progress listener
	 */
	public IPOCalendarDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener progressListener) {
		super(context, request, listener, progressListener);
	}
	
	@Override
	protected boolean hasCompleteParameter(Request request) {
		// Every check runs even after one fails, so all missing parameters are logged in one pass.
		boolean isComplete = true;
		
		if (!request.hasExtra("language")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: language");
		}
		
		if (!request.hasExtra("year")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: year");
		}
		
		if (!request.hasExtra("month")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: month");
		}
		
		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {

		// create url string buffer
		StringBuilder urlBuilder = new StringBuilder();
		
		urlBuilder.append(BASE_URL_IPO_CALENDAR);
		// The language extra is an index into LogonConfig.languageCodes, so a value outside that array throws
		// ArrayIndexOutOfBoundsException.
		urlBuilder.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		// Year and month strings are appended exactly as given, with no encoding.
		urlBuilder.append("&year=" + request.getStringExtra("year"));
		urlBuilder.append("&month=" + request.getStringExtra("month"));
		
		return new String[]{ urlBuilder.toString() };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();
		// A body of exactly "2" or "1" is returned unparsed with status 3 or 6. Any other body is
		// parsed as event data with status 0.
		if (rawData[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", rawData[0]);
		}
		else if (rawData[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", rawData[0]);
		}
		else {
			// parsing
			response.putExtra("status", 0);
			
			// drop the part after "#"
			if (rawData[0].contains("#")) {
				// Only the first "#"-separated section is kept as data, and the rest is discarded.
				IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
				rawData[0] = rawDataTokenizer.nextToken();
			}
			
			// create list
			ArrayList<IPO> ipoList = new ArrayList<IPO>();
			
			// create string tokenizer on the array of data
			IStringTokenizer typeTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "|");
			
			// each item is "date;type;name"
			while (typeTokenizer.hasMoreTokens()) {
				// Fields are read by position as date;type;name, so the server's field order must
				// match this.
				IStringTokenizer itemTokenizer = UtilitiesFactory.createTokenizer(typeTokenizer.nextToken(), ";");
				IPO ipo = new IPO();
				// An unparseable date is only printed. The item is still added, just without
				// event_date.
				try {
					ipo.putExtra(
							"event_date",
							LogonConfig.dateFormat.parse(itemTokenizer.nextToken()).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				ipo.putExtra("event_type", itemTokenizer.nextToken());
				ipo.putExtra("name", itemTokenizer.nextToken());
				
				ipoList.add(ipo);
			}
			
			response.putParcelableArrayListExtra("body", ipoList);
		}
		
		return response;
	}
}
