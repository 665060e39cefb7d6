/*
 * Base for download tasks. It holds the caller's Context weakly, holds a result handler, and turns
 * raw downloaded text into a Response through fetch. fetch maps the downloader's error marker
 * strings to numeric statuses and passes any other text to the subclass's parseResponse.
 * Subclasses also supply parameter checks, URL building, callback creation and start/cancel
 * control.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;

import java.lang.ref.WeakReference;

/**
 * AbstractRequestTask
 * 
 * The buildUrls() will build up a list of URL for the request.
 */
public abstract class AbstractRequestTask {
	
	/**
	 * getClass() runs on the runtime object, so the tag is the concrete subclass's simple name,
	 * which subclass log calls use.
	 */
	protected final String tag = getClass().getSimpleName();
	
	/**
	 * Held weakly so a pending task does not keep the Context alive; getContext returns null once
	 * it has been collected.
	 */
	private WeakReference<Context> contextRef;
	protected RequestHandler callback;
	
	public AbstractRequestTask(Context context, RequestHandler callback) {
		contextRef = new WeakReference<Context>(context);
		this.callback = callback;
	}
	
	public Context getContext() {
		return contextRef.get();
	}
	
	// Download error markers are mapped to a status; any other text is parsed.
	protected final Response fetch(Request request, String... params) {
		Response response = null;
		if (params.length == 0) {
			response = new Response();
			response.putExtra("status", 6);
		} else if (params[0].equals("unknown_host_error")) {
			response = new Response();
			response.putExtra("status", 1);
		} else if (params[0].equals("timeout_error")) {
			response = new Response();
			response.putExtra("status", 2);
		} else if (params[0].equals("network_error")) {
			response = new Response();
			response.putExtra("status", 4);
		} else if (params[0].equals("unknown_error")) {
			response = new Response();
			response.putExtra("status", 5);
		} else {
			// Any exception thrown by a subclass parser is logged and reported as status 5, the
			// same status as the unknown_error marker.
			try {
				response = parseResponse(request, params);
			} catch (Exception e) {
				response = new Response();
				response.putExtra("status", 5);
				AppUtils.logException(e);
			}
		}
		
		// A request a subclass already put is kept; otherwise it is attached here so receivers can
		// match the response to its request. A null from parseResponse is returned as is.
		if (response != null && !response.hasExtra("request")) {
			response.putExtra("request", request);
		}
		
        return response;
    }
	
	// ////////////////////////////////////////////////////////////////////////////
	// abstract methods for sub-classes
	// ////////////////////////////////////////////////////////////////////////////

	public abstract RequestHandler createCallback(Request request);
	
	protected abstract boolean validateParams(Request request);
	
	protected abstract String[] buildUrls(Request request);
	
	protected abstract Response parseResponse(Request request, String... response);
	
	public abstract void start2();
	
	public abstract void cancel();
}
