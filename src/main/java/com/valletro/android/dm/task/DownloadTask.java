/*
 * Abstract base for download tasks that holds the context weakly and a listener from the manager,
 * leaving start/stop, request processing and response parsing to subclasses. getResponse turns raw
 * results into a Response: an empty array or a leading error marker gives a Response carrying only
 * a numeric status, and anything else goes to processResponse.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.lang.ref.WeakReference;

public abstract class DownloadTask {
	protected final String TAG = getClass().getSimpleName();
	
	// EXCEPTIONS
	public static final String UNKNOWN_HOST_ERROR = "unknown_host_error";
	public static final String TIMEOUT_ERROR = "timeout_error";
	public static final String NETWORK_ERROR = "network_error";
	public static final String UNKNOWN_ERROR = "unknown_error";

	/**
	 * A weak reference keeps the task from holding the Context alive, so getContext can return
	 * null once it is collected.
	 */
	private WeakReference<Context> mContext;
	protected OnResponseListener mManagerOnResponseListener;
	
	public DownloadTask(Context context, OnResponseListener managerOnResponseListener) {
		mContext = new WeakReference<Context>(context);
		mManagerOnResponseListener = managerOnResponseListener;

	}

	public Context getContext() {
		return mContext.get();
	}
	
	public abstract void start();
	
	public abstract void stop();

	protected abstract void onStart();

	protected abstract void onStop();
	
	protected abstract boolean hasCompleteParameter(Request request);
	
	public abstract OnResponseListener getFeedbackOnResponseListener(Request request);
	
	protected abstract String[] processRequest(Request request);

	protected abstract Response processResponse(Request request, String... rawData);
	
	/**
	 * Processes the raw exceptions and response.
	 * 
	 * @param rawData
	 *            the raw response.
	 * 
	 * @return processed data into Response.
	 */
	protected final Response getResponse (Request request, String... rawData) {
		Response response = null;
		
		// Statuses by case: no data gives 6, and each marker gives its own code, so
		// {"timeout_error"} gives status 2.
		if (rawData.length == 0) {
			response = new Response();
			response.putExtra("status", 6);
		} else if (rawData[0].equals(UNKNOWN_HOST_ERROR)) {
			response = new Response();
			response.putExtra("status", 1);
		} else if (rawData[0].equals(TIMEOUT_ERROR)) {
			response = new Response();
			response.putExtra("status", 2);
		} else if (rawData[0].equals(NETWORK_ERROR)) {
			response = new Response();
			response.putExtra("status", 4);
		} else if (rawData[0].equals(UNKNOWN_ERROR)) {
			response = new Response();
			response.putExtra("status", 5);
		} else {
			// Only reached when rawData[0] matches no marker; a subclass may return null here.
			response = processResponse(request, rawData);
		}

		// The null check covers a null result from processResponse, and the hasExtra check keeps
		// any request a subclass already attached.
		if (response != null && !response.hasExtra("request")) {
			response.putExtra("request", request);
		}
		return response;
	}
}
