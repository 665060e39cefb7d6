package com.valletro.android.dm.task;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import app.common.RequestHandler;

/**
 * Contract for request tasks: initialise, check a request, build URLs, build a Response from
 * bodies, and execute with a success callback.
 */
public abstract class RequestTask implements RequestHandler {

	public abstract void init();
	public abstract boolean checkRequest(Request request);
	public abstract String[] createUrls(Request request);
	public abstract Response createResponse(Request request, String... body);
	public abstract void execute(Request request, RequestHandler cbSuccess);

}
