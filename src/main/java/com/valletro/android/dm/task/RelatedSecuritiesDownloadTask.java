package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;

/**
 * This class handles the related securities download request
 * 
 */
public class RelatedSecuritiesDownloadTask extends HttpDownloadTask {

	private static final String URL_ASSOCIATE_STOCK = "http://www.quotes.example/apps/data/iphone/GetAssociateStockCDF.ashx";

	/**
	 * The constructor of {@code RelatedSecuritiesDownloadTask} with the max retry
	 * count
	 * 
	 * @param context the application context
	 * @param request the request object
	 * @param maxRetry the maximum retry count
	 * @param handler the handler object
	 * @param errorHandler the error handler object
	 */
	public RelatedSecuritiesDownloadTask(Context context, Request request, int maxRetry, OnResponseListener handler,
			OnResponseListener errorHandler) {
		super(context, request, maxRetry, handler, errorHandler);
	}

	/**
	 * The constructor of {@code RelatedSecuritiesDownloadTask}
	 * 
	 * @param context the application context
	 * @param request the request object
	 * @param handler the handler object
	 * @param errorHandler the error handler object
	 */
	public RelatedSecuritiesDownloadTask(Context context, Request request, OnResponseListener handler,
			OnResponseListener errorHandler) {
		super(context, request, handler, errorHandler);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		boolean hasComplete = true;

		if (!request.hasExtra("code")) {
			hasComplete = false;
			Util.w(TAG, "MISSING PARAMETER: code");
		}

		return hasComplete;
	}

	@Override
	protected String[] processRequest(Request request) {
		String param = "?symbol="
				+ request.getIntExtra("code", 0);
		return new String[] { URL_ASSOCIATE_STOCK + param };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();
		if (rawData[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", rawData[0]);
		} else if (rawData[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", rawData[0]);
		} else {
			IStringTokenizer st = UtilitiesFactory.createTokenizer(rawData[0], "#");
			st.nextToken();
			st.nextToken();

			st = UtilitiesFactory.createTokenizer(st.nextToken(), "|");
			ArrayList<Integer> stockCode = new ArrayList<Integer>();
			while (st.hasMoreTokens()) {
				IStringTokenizer tmp = UtilitiesFactory.createTokenizer(st.nextToken(), ";");
				stockCode.add(tmp.nextToken2I());
			}
			response.putIntegerArrayListExtra("body", stockCode);
			response.putExtra("status", 0);
		}
		return response;
	}
}
