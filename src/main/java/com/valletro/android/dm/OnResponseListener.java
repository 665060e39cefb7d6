package com.valletro.android.dm;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

/**
 * DownloadManager also implements this, sitting between every task and the caller's listener.
 */
public interface OnResponseListener {
	public void onResponse(Response response);
	public boolean isReady(Request request);
}
