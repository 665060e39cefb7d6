/*
 * Fetches an ad response off the UI thread. doInBackground hands the arguments to performRequest,
 * which expects a URL string at index 0 and a parameter list at index 1. It attaches cookie state,
 * adds either advertising-info parameters or a device id, and POSTs to the URL. onPostExecute
 * passes the body, taskId and any error message to the response handler once, then drops the
 * handler. close() detaches the handler and cancels the task, so a closed task reports nothing.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.sdk.ui.mediator.MRDCreativeView;
import com.syrodex.util.GooglePlayServicesTask;
import com.syrodex.util.RFMLog;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * Ad Request task initialized to fetch ad responses from RFM servers.
 * Task queries the server and updates the response handler about the ad
 * response received. 
 */
public class AdRequestTask extends AsyncTask <Object, Integer, String>{
	
	/**
	 * Exists only for the duration of the POST; the finally block closes it and sets it back to
	 * null.
	 */
	private RFMNetworkConnector connection = null;	
	private static final String LOG_TAG = "AdRequestTask";
	private AdResponseHandler responseHandler;	
	/**
	 * Set true when the request starts and false by close() or after reporting; onPostExecute
	 * reports only while it is true.
	 */
	private Boolean requestActive = false;
	private String userAgent;
	/**
	 * Handed back unchanged to processAdResponse so the handler can match the response to its
	 * requester.
	 */
	private long taskId;
	/**
	 * Set for an empty URL or a failing connection; a non-null value reaches the handler alongside
	 * the result.
	 */
	private String errorMessage = null;
	private volatile Context context = null;
	
	public AdRequestTask(AdResponseHandler ui, String ua, Context cntxt, long id){
		responseHandler = ui;
		userAgent = ua;
		context = cntxt;
		taskId = id;
	}
	
	/**
	 * Fetches the contents of the given URL and returns them as a String.
	 * 
	 * @param response
	 *            URL to fetch content from, followed by the request parameters
	 * @return Downloaded content
	 */
	private String performRequest(Object ... response) {
		String resultString = new String();
		requestActive = true;
		// This installs a process-wide default cookie handler only when none is set.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
		CookieStore cookieJar = RFMPvtUtils.getCookieStoreInstance();
		HttpContext localContext = RFMPvtUtils.getHttpContextInstance();
    	localContext.setAttribute(ClientContext.COOKIE_STORE, cookieJar);
    	
		String urlString = (String)response[0];
		// Server URL is null
		if ((null == urlString) || (urlString.length() == 0)) {
			errorMessage = "INVALID_REQUEST";
			// The empty body plus "INVALID_REQUEST" lets the handler treat this as a failure
			// rather than an empty ad.
			return resultString;
		}

		// This list is extended in place below, so the caller must pass a modifiable list.
		List<NameValuePair> params = 
			(List<NameValuePair>)response[1];
		connection = null;
		List<NameValuePair> advertisingInfoParams = null;
		if(android.os.Build.VERSION.SDK_INT >= 8) {
			if(RFMLog.canLogVerbose()) 
				Log.v(LOG_TAG, "Attempt to retrieve Advertizing Id from Google PlayServices ");
			try{
				advertisingInfoParams = RFMAdRequest.getAdvertisingInfoAsParams(
						GooglePlayServicesTask.fetchAdvertisingInfo(this.context));
				if(advertisingInfoParams != null && advertisingInfoParams.size() > 0)
					params.addAll(advertisingInfoParams);
			} catch(Exception e) {
				if(RFMLog.canLogErr()) 
				Log.e(LOG_TAG, "An error occurred while trying to get google advertisizing id info, " + 
						e.getMessage() + e.getCause());
			}
		}
		try{
			// Also reached when fetching the advertising info threw, since advertisingInfoParams
			// is then still null.
			if(advertisingInfoParams == null || advertisingInfoParams.size() == 0){
				if(RFMLog.canLogInfo()) Log.i(LOG_TAG, "Google Advertizing Id not found, adding Device Id to AdRequest ");
				String deviceId = RFMPvtUtils.getAndroidId(this.context);
				params.add(new BasicNameValuePair("udid", deviceId));
			}
		}catch(Exception e){
			if(RFMLog.canLogErr()) 
				Log.e(LOG_TAG, "An error occurred while trying to get deviceId info, " + 
						e.getMessage() + e.getCause());
		}
    	try {
    		connection = new RFMUrlConnection(userAgent);
    		resultString = connection.getHttpResponseForURL(urlString, RFMNetworkConnector.HTTPMETHOD.POST, params, userAgent);
		} catch (Exception e) {
			// A null result with the exception's message lets the handler report the failure.
			resultString = null;
			e.printStackTrace();
			errorMessage = e.getLocalizedMessage();
		}finally{
			// Runs on success and failure alike.
			connection.close();
			connection = null;
		}

		return resultString;
	}
	
	/**
	 * Resolves the path through MRDCreativeView's class loader and passes both the path and the
	 * URL, which may be null, to loadStringFromJar.
	 */
	public static String getFilePathForSample(String relativeLocation) {
		URL url = MRDCreativeView.class.getClassLoader().getResource(relativeLocation);
		if(RFMLog.canLogDebug()){
			if(url == null) Log.d(LOG_TAG,"getFilePAthForSample URK is null ");
			else Log.d(LOG_TAG,"getFilePAthForSample URK is not null. " + url.getFile());
		}
		return RFMPvtUtils.loadStringFromJar(relativeLocation,
				url, LOG_TAG);

	}
	
	@Override
	protected void onPostExecute(String result) {
		// A task closed before finishing, or one that never ran performRequest, delivers nothing.
		if(false == requestActive) return;
		if (null != responseHandler) {
			responseHandler.processAdResponse(result, taskId, errorMessage);
		}else{
			if(RFMLog.canLogVerbose()) Log.v(LOG_TAG,"An error occurred while loading ResponseHandler ");
		}
		
		// Clearing the handler and the flag makes a second delivery impossible.
		responseHandler = null;
		requestActive = false;

		return;
	}

	@Override
	protected String doInBackground(Object... arg0) {
		return performRequest(arg0);
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getUserAgent() {			
		return userAgent;
	}		
	
	/**
	 * cancel(false) lets a running request finish without interruption, but AsyncTask then skips
	 * onPostExecute.
	 */
	public void close(){
		synchronized (requestActive) {
			requestActive = false;					
			responseHandler = null;
			if(!isCancelled()) {
				try{
					cancel(false);
				}catch(Exception e){
					if(RFMLog.canLogErr()) 
		    			Log.e(LOG_TAG, "An error occurred while cleaning up Ad request tasks" );
				}
			}
		}
	}
		
	
}
