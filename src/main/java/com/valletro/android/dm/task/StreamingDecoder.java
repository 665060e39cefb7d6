package com.valletro.android.dm.task;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

/**
 * Contract for a decoder that builds request URLs, turns raw stream data into Responses and
 * re-broadcasts them. It is itself an OnResponseListener, so it can sit between a stream and the
 * listeners. updateStreamRequestListener lets callers redirect an ongoing request to a new
 * listener.
 */
public abstract class StreamingDecoder implements OnResponseListener {

	/**
	 * <p>
	 * Validate the request, check the request items are matched with this
	 * downloader. If the downloader is accurately completed the request from
	 * this downloader, it will return true, otherwise, it will return false.
	 * The incomplete or inaccurate request will be ignored.
	 * </p>
	 * 
	 * @param request
	 *            the request to validate
	 * @return true when request is matched with the downloader, otherwise false
	 */
	public abstract boolean hasCompleteParameter(Request request);

	/**
	 * Generate the request URL
	 * 
	 * @param request
	 *            the request to process
	 * @return the URL for the appropriate request
	 */
	public abstract String[] processRequest(Request request);

	/**
	 * This Decoder returned by the response decoder according to the particular
	 * request.
	 * 
	 * @param request
	 *            the dispatched request which produce this response
	 * @param rawData
	 *            raw data returned by the web service
	 * @return processed response
	 */
	public abstract Response processResponse(Request request, String... rawData);

	/**
	 * Boardcast the message using the available listener.
	 */
	public abstract void boardcastMessage();

	/**
	 * Update the OnResponseListener for the on-going request.
	 * 
	 * @param request
	 *            request for the mapping
	 * @param newListener
	 *            a new on response listener for receiving response callbacks
	 */
	public abstract void updateStreamRequestListener(Request request, OnResponseListener newListener);

	/**
	 * Release the memory
	 */
	public abstract void clear();
}
