/*
 * Requests the forex chart index list for one language and parses it into Forex entries of symbol,
 * description and index. Unlike its sibling tasks, processResponse does not check for "1" or "2"
 * replies. It wraps all parsing in one try block and reports any failure as status 5 with the text
 * as body.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.Util;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;

public class ForexChartIndexListDownloadTask extends HttpDownloadTask {

	private static final String BASE_URL_FOREX_INDEX_LIST = 
			"http://www.quotes.example/apps/data/iphone/GetForexChartIndexList.ashx";

	public ForexChartIndexListDownloadTask(Context context, Request request, 
			OnResponseListener listener, OnResponseListener feedbackListener) {
		
		super(context, request, listener, feedbackListener);
	}
	
	public ForexChartIndexListDownloadTask(Context context, Request request, int retryTimes,
			OnResponseListener listener, OnResponseListener feedbackListener) {
		
		super(context, request, retryTimes, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {

		// Language is the only required extra.
		boolean fComplete = true;

		if (!request.hasExtra("language")) {
			fComplete = false;
			Util.w(TAG, "MISSING PARAMETER: language");
		}

		return fComplete;
	}

	@Override
	protected String[] processRequest(Request request) {

		String language = LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		String languagePart = "?language=" + language;
		String query = languagePart;

		return new String[] { BASE_URL_FOREX_INDEX_LIST + query };
	}

	@Override
	protected Response processResponse(Request request, String... data) {

		Response response = new Response();

		// Status 0 is set first and overwritten with 5 if any step throws, so a partly built list
		// is discarded.
		try {
			
			response.putExtra("status", 0);
			
			// Header.
			IStringTokenizer t = UtilitiesFactory.createTokenizer(data[0], "#");
			
			// This keeps the text before the first "#", the reverse of the header handling in the
			// ETF tasks; with no "#", the whole text is kept. After this line, the error body at
			// status 5 holds only that part.
			data[0] = t.nextToken();
			
			// Body.			
			ArrayList<Forex> list = new ArrayList<Forex>();
			IStringTokenizer t1 = UtilitiesFactory.createTokenizer(data[0], "|");
			
			while (t1.hasMoreTokens()) {
				
				IStringTokenizer t2 = UtilitiesFactory.createTokenizer(t1.nextToken(), ";");
				
				Forex forex = new Forex();
				// All three fields are kept as strings; index is not parsed into a number.
				forex.putExtra("symbol", t2.nextToken());
				forex.putExtra("desp", t2.nextToken());
				forex.putExtra("index", t2.nextToken());
				
				list.add(forex);
			}

			response.putParcelableArrayListExtra("body", list);
			
		} catch (Exception e) {
			
			response.putExtra("status", 5);
			response.putExtra("body", data[0]);
		}

		return response;
	}
}
