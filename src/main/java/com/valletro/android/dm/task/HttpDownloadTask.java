/*
 * Runs the URLs built by a subclass on an AsyncTask background thread, retries on failure, and
 * passes the result to the manager listener on the main thread. start() checks the request with
 * hasCompleteParameter, builds URLs with processRequest, then executes. stop() drops both
 * listeners and cancels the task. Because mTask is a single AsyncTask, start() can run it only
 * once per instance.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.AsyncTask;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Request;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class HttpDownloadTask extends DownloadTask {

	protected Request mRequest;
	protected int nRetry;
	private OnResponseListener mFeedbackOnResponseListener;

	public HttpDownloadTask(Context context, Request request, int nReTry,
			OnResponseListener managerOnResponseListener, OnResponseListener feedbackOnResponseListener) {
		super(context, managerOnResponseListener);
		mRequest = request;
		this.nRetry = nReTry;
		mFeedbackOnResponseListener = feedbackOnResponseListener;
	}

	public HttpDownloadTask(Context context, Request request,
			OnResponseListener managerOnResponseListener, OnResponseListener feedbackOnResponseListener) {
		// The default allows up to 5 attempts.
		this(context, request, 5, managerOnResponseListener, feedbackOnResponseListener);
	}

	private AsyncTask<String, Integer, String[]> mTask = new AsyncTask<String, Integer, String[]>() {

		protected String[] doInBackground(String... url) {
			String errorMessage;
			int time = 0;
			// With do-while, at least one attempt is made even when nRetry is zero or negative.
			// The method returns on the first success.
			do {
				try {
					return work(url);
				} catch (UnknownHostException uhe) {
					uhe.printStackTrace();
					errorMessage = "unknown_host_error";
				} catch (SocketTimeoutException ste) {
					ste.printStackTrace();
					errorMessage = "timeout_error";
				} catch (SocketException se) {
					se.printStackTrace();
					errorMessage = "network_error";
				} catch (Exception e) {
					e.printStackTrace();
                    // a "B" message is passed on as the result instead of a generic error
                    if ("B".equals(e.getMessage()))
                        errorMessage = e.getMessage();
                    else
                        errorMessage = "unknown_error";
				}
				time++;
			} while (time < nRetry);

			// On failure, a one-element array holding only the last error code replaces the
			// per-URL data.
			return new String[] { errorMessage };
		}

		// Runs on the main thread, so listeners are called there.
		protected void onPostExecute(String result[]) {
			onResult(result);
            super.onPostExecute(result);
		}
	};

	public final void start() {
		// An incomplete request throws before anything runs, and onStart is then skipped.
		if (hasCompleteParameter(mRequest))
			mTask.execute(processRequest(mRequest));
		else
			throw new IllegalArgumentException("Request parameter incomplete!");
		onStart();
	}

	public final void stop() {
		// With the listeners cleared, onResult delivers nothing even if the task still finishes.
		mManagerOnResponseListener = null;
		mFeedbackOnResponseListener = null;
		mTask.cancel(true);
		onStop();
	}

	protected void onStart() {
	}

	protected void onStop() {
	}

	protected String[] work(String... url) throws Exception {
		String[] result = new String[url.length];
		for (int i=0; i<url.length; i++)
			result[i] = Util.getNetworkData(getContext(), url[i]).trim();
		return result;
	}

	public final OnResponseListener getFeedbackOnResponseListener(Request request) {
		// The same listener is returned whatever request is passed in.
		return mFeedbackOnResponseListener;
	}

	protected void onResult(String[] data) {
		// A result is delivered only when the listener is still set and ready for this task's
		// request.
		if (mManagerOnResponseListener != null && mManagerOnResponseListener.isReady(mRequest)) {
			mManagerOnResponseListener.onResponse(getResponse(mRequest, data));
		}
	}
}
