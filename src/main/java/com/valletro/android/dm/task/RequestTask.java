/*
 * Declares the request lifecycle a task provides: init, parameter validation, URL building,
 * parsing raw bodies into a Response, and execution with a success handler, alongside
 * OnResponseListener.
 */
package com.valletro.android.dm.task;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import app.common.RequestHandler;
import com.valletro.android.dm.OnResponseListener;

public abstract class RequestTask implements OnResponseListener {

	public abstract void init();
	public abstract boolean validateParams(Request request);
	public abstract String[] buildUrls(Request request);
	public abstract Response parseResponse(Request request, String... body);
	public abstract void execute(Request request, RequestHandler cbSuccess);

}
