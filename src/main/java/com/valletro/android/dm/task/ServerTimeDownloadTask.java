package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

/**
 * This class handles the server time download request
 * 
 */
public class ServerTimeDownloadTask extends HttpDownloadTask {

	private static final String BASE_URL_SERVER_TIME = "http://www.quotes.example/apps/data/iphone/getserverdatetime.ashx";

	/**
	 * The constructor of {@code ServerTimeDownloadTask} with the max retry count
	 * 
	 * @param context the application context
	 * @param request the request object
	 * @param maxRetry the maximum retry count
	 * @param handler the handler object
	 * @param errorHandler the error handler object
	 */
	public ServerTimeDownloadTask(Context context, Request request, int maxRetry, OnResponseListener handler, OnResponseListener errorHandler) {
		super(context, request, maxRetry, handler, errorHandler);
	}

	/**
	 * The constructor of {@code ServerTimeDownloadTask}
	 * 
	 * @param context the application context
	 * @param request the request object
	 * @param handler the handler object
	 * @param errorHandler the error handler object
	 */
	public ServerTimeDownloadTask(Context context, Request request, OnResponseListener handler,
			OnResponseListener errorHandler) {
		super(context, request, handler, errorHandler);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		return true;
	}

	@Override
	protected String[] processRequest(Request request) {
		StringBuilder url = new StringBuilder();
		url.append(BASE_URL_SERVER_TIME);
		return new String[] { url.toString() };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();
		response.putExtra("status", 0);
		// Server time is in seconds; appending "000" gives milliseconds
		response.putExtra("body", rawData[0] + "000");
		return response;
	}

}
