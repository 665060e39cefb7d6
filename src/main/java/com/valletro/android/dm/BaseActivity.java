/*
 * Gives a FragmentActivity its own DownloadManager, created with the activity as its context, and
 * passes request execution and cancellation straight through to it.
 */
package com.valletro.android.dm;

import androidx.fragment.app.FragmentActivity;

import com.valletro.android.dm.model.Request;

public class BaseActivity extends FragmentActivity {
	protected DownloadManager mDownloadManager = new DownloadManager(this);
	
	/**
	 * Uses a default retry count of 3.
	 */
	public void execute(Request request, OnResponseListener onResposneListener) {
		mDownloadManager.execute(request, onResposneListener, 3);
	}
	
	public void execute(Request request, OnResponseListener onResposneListener, int maxRetry) {
		mDownloadManager.execute(request, onResposneListener, maxRetry);
	}
	
	public void stopTask(Request request) {
		mDownloadManager.stopTask(request);
	}
	
	public void stopTask(String tag) {
		mDownloadManager.stopTask(tag);
	}
	
	/**
	 * Stops every tracked task, and also cancels streaming and empties the stock description
	 * cache.
	 */
	public void stopAllTask() {
		mDownloadManager.stopAllTask();
	}
	
	public void stopSocketTask() {
		mDownloadManager.stopSocketTask();
	}
}
