package com.valletro.data.monitor;

import java.nio.ByteBuffer;

/**
 * Hooks the service client calls to observe traffic: raw and parsed responses, requests, and
 * cancel requests. The three constants name the monitor levels, and isEnabled reports whether a
 * level is active. Callers can check isEnabled before building arguments for a hook, because
 * preparing column and value arrays costs work even when the hook itself does nothing.
 */
public interface IServiceClientMonitor {

	/** The Constant RAW_FEED_LEVEL. */
	public static final CharSequence RAW_FEED_LEVEL = "raw-feed";

	/** The Constant PARSED_FEED_LEVEL. */
	public static final CharSequence PARSED_FEED_LEVEL = "parsed-feed";

	/** The Constant SNAPSHOT_FEED_LEVEL. */
	public static final CharSequence SNAPSHOT_FEED_LEVEL = "snapshot-feed";

	/**
	 * Checks if is enabled.
	 * 
	 * @param csMonitorLevel
	 *            the monitor level
	 * @return true, if is enabled
	 */
	public boolean isEnabled(CharSequence csMonitorLevel);

	/**
	 * Monitors the response in bytes format.
	 * 
	 * @param bMSGID
	 *            the MSGID of the response
	 * @param bbMeta
	 *            the meta header
	 * @param bbHeader
	 *            the MSGID header
	 * @param bbResponse
	 *            the response body
	 */
	public void monitorRawResponse(short bMSGID, ByteBuffer bbMeta, ByteBuffer bbHeader, ByteBuffer bbResponse);

	/**
	 * Monitors the parsed response by the data handler.
	 * 
	 * @param bMSGID
	 *            the MSGID of the response
	 * @param acsColumnName
	 *            the column name array
	 * @param aoObjs
	 *            the object array
	 */
	public void monitorParsedResponse(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs);

	/**
	 * Monitors the request in bytes format.
	 * 
	 * @param bMSGID
	 *            the MSGID of the request
	 * @param bbRequest
	 *            the request body
	 */
	public void monitorRawRequest(short bMSGID, ByteBuffer bbRequest);

	/**
	 * Monitors the encoded request parameters.
	 * 
	 * @param bMSGID
	 *            the MSGID of the request
	 * @param acsColumnName
	 *            the column name array
	 * @param aoObjs
	 *            the object array
	 */
	public void monitorRequest(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs);

	/**
	 * Monitors the cancel request in bytes format.
	 * 
	 * @param bMSGID
	 *            the MSGID of the cancel request
	 * @param bbRequest
	 *            the cancel request body
	 */
	public void monitorRawCancelRequest(short bMSGID, ByteBuffer bbRequest);

	/**
	 * Monitors the encoded cancel request parameters.
	 * 
	 * @param bMSGID
	 *            the MSGID of the cancel request
	 * @param acsColumnName
	 *            the column name array
	 * @param aoObjs
	 *            the object array
	 */
	public void monitorCancelRequest(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs);
}
