/*
 * Progress handler that lets the parent record each update first, then logs the parent's
 * getProgress value as a completion percentage.
 */
package com.valletro.data.framework;

import com.valletro.util.Log;

public class LogServiceProgressHandler extends SerivceProgressHandler {

	private Log L = Log.createLogger(getClass().getSimpleName());

	@Override
	public void onProgressUpdate(Object requestTag, long lValue, long lMaximum) {
		super.onProgressUpdate(requestTag, lValue, lMaximum);
		L.d("PUpdate", super.getProgress() + "% has been completed");
	}
}
