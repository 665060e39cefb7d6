package com.valletro.android.dm;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import app.common.RequestHandler;

/**
 * DownloadManager also implements this, sitting between every task and the caller's listener.
 */
public interface OnResponseListener extends RequestHandler {
	public void onResponse(Response response);
	public boolean isReady(Request request);

	// The same listener under the names the request tasks call.
	default boolean handles(Request request) {
		return isReady(request);
	}

	default void onResponse2(Response response) {
		onResponse(response);
	}
}
