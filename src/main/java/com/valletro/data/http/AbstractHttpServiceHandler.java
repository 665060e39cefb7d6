/*
 * Base for HTTP service handlers. It turns a request's global parameters into a URL-encoded query
 * string, spots error replies by their decoded text prefix, runs repeating poll workers and gives
 * hex-digest helpers. Each poll worker is keyed by MSGID and window ID and stored in
 * m_hPollWorker, which every access locks on. A worker asks the subclass's constructPollRequests
 * for requests, tags each with SYSTEM_POLL_REQUEST and sends it through the client.
 * processDataRequest then returns 1 for those tagged requests and 5 for all others.
 */
package com.valletro.data.http;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.framework.ServiceHandlerBase;
import com.valletro.dataManager.IMDFCacheEngine;
import com.valletro.util.StringUtilities;

import gnu.trove.TIntObjectHashMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class AbstractHttpServiceHandler extends ServiceHandlerBase<IHttpServiceClient> implements IHttpServiceHandler {

	public static final String SYSTEM_POLL_REQUEST = "__poll_request__";
	public static final String ERROR_RESPONSE = "__ERROR";
	public static final String REVERSED_KEY_PREFIX = "__";

	protected static final String WINID = "__WinID";
	public static Charset oCharSet = Charset.forName("UTF-8");
	public static CharsetDecoder oDecoder = oCharSet.newDecoder();
	/**
	 * Maps a toPollWorkerID key to the scheduled future of its worker; startPollWorker and the
	 * worker's own self-removal both lock on this map.
	 */
	protected final TIntObjectHashMap<Future<?>> m_hPollWorker = new TIntObjectHashMap<Future<?>>();

	public AbstractHttpServiceHandler(String sName) {
		super(sName);
	}

	@Override
	public byte processDataRequest(IHttpServiceClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbRequest, IServiceRequest request) {
		// The poll worker sets this flag to TRUE on every request it sends, so only those requests
		// take the 1 branch.
		boolean bIsSystemPollRequest = request.getGlobalRequestParam2B(SYSTEM_POLL_REQUEST);
		return bIsSystemPollRequest ? (byte) 1 : (byte) 5;
	}

	@Override
	public final int getHeaderSizeInBytes(short bMSGID) {
		return 0;
	}

	@Override
	public int getRequestSizeInBytes(short bMSGID, IServiceRequest request) {
		return 0;
	}

	@Override
	public short getCancelRequestMSGID(short bMSGID) {
		return 0;
	}

	@Override
	public int getCancelRequestSizeInBytes(short bMSGID, IServiceRequest request) {
		return 0;
	}

	@Override
	public boolean isSupportBatchSecurityRequest(short bMSGID) {
		return true;
	}

	@Override
	public final void setUseSharedBuffer(boolean bSharedBuffer) {
	}

	@Override
	public final boolean isUseSharedBuffer(short bMSGID) {
		return false;
	}

	@Override
	protected void fillWindowID(ByteBuffer bbRequest, byte bWINID, IServiceRequest request) {
		// The window ID goes into a reserved "__" parameter rather than the buffer, so
		// convertRequestToEncodedURL leaves it out of the query string.
		request.setGlobalRequestParam(WINID, bWINID);
	}

	public String mapParameterKey(CharSequence csRequestKey) {
		return csRequestKey == null ? "" : csRequestKey.toString();
	}

	public String mapParameterValue(short bMSGID, CharSequence csRequestKey, Object oRequestValue) {
		return oRequestValue == null ? "" : oRequestValue.toString();
	}

	/**
	 * Joins the pairs as key=value with '&', in the key set's iteration order; only the value is
	 * UTF-8 URL-encoded. For example, keys sym -> "A B" and __WinID -> 3 give "sym=A+B", and a
	 * null request gives "".
	 */
	protected String convertRequestToEncodedURL(short bMSGID, IServiceRequest request) throws UnsupportedEncodingException {
		final String s;
		if (request == null) {
			s = "";
		} else {
			final Iterator<CharSequence> itr = request.getGlobalRequestKeySet().iterator();
			if (itr == null) {
				s = "";
			} else {
				final StringBuilder oSb = new StringBuilder();
				while (itr.hasNext()) {
					final CharSequence csRequestKey = itr.next();
					// (j.1) map the request key
					final String sKey = mapParameterKey(csRequestKey);
					// (j.2) filter out reversed key
					if (sKey.startsWith(REVERSED_KEY_PREFIX) || StringUtilities.isEmpty(sKey)) {
						continue;
					}
					// (j.3) get the request value
					final Object oVal = request.getGlobalRequestParam(csRequestKey);
					// (j.4) map the request value
					final String sVal = mapParameterValue(bMSGID, csRequestKey, oVal);
					if (oSb.length() > 0) {
						oSb.append('&');
					}
					oSb.append(sKey).append('=').append(URLEncoder.encode(sVal, "UTF-8"));
				}
				s = oSb.toString();
			}
		}
		return s;
	}

	protected final boolean isSystemPollRequest(IServiceRequest request) {
		return request.getGlobalRequestParam2B(SYSTEM_POLL_REQUEST);
	}

	protected abstract List<IServiceRequest> constructPollRequests(IHttpServiceClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, byte bWINID);

	protected final boolean isErrorResponse(ByteBuffer bbResponse) {
		// The mark and reset return the buffer to its first position even when decoding fails, so
		// the caller can still read the body; text that is not valid UTF-8 counts as not an error.
		bbResponse.mark();
		try {
			// A new decoder is made on each call because a CharsetDecoder keeps state between
			// uses.
			CharBuffer cb = oCharSet.newDecoder().decode(bbResponse);
			if (cb.toString().startsWith(ERROR_RESPONSE)) {
				return true;
			} else {
				return false;
			}
		} catch (CharacterCodingException oEx) {
			return false;
		} finally {
			bbResponse.reset();
		}
	}

	/**
	 * Creates at most one worker per MSGID and window pair; while one is stored, later calls
	 * change nothing and their delay and period are ignored. Runs repeat at a fixed rate in
	 * milliseconds on the client's scheduler.
	 */
	protected void startPollWorker(final IHttpServiceClient oServiceObj, final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final byte bWINID, long lInitialDelay, long lPeriod) {
		synchronized (m_hPollWorker) {
			final int iWorkerID = toPollWorkerID(bMSGID, bWINID);
			Future<?> oFutureObj = m_hPollWorker.get(iWorkerID);
			if (oFutureObj == null) {
				L.d("POLL", "PollWorker - CREATE [MSGID: %d WINID %d]", bMSGID, bWINID);
				Runnable rWorker = new Runnable() {

					long m_lRunningCounter = 0;

					@Override
					public void run() {
						L.d("POLL", "PollWorker - START [MSGID: %d WINID: %d] - Ran Times: %d", bMSGID, bWINID, m_lRunningCounter);
						List<IServiceRequest> vRequest = constructPollRequests(oServiceObj, mdfCacheEngine, bMSGID, bWINID);
						// An empty poll list stops the worker and removes it from the map, so a
						// later startPollWorker call can create a new one.
						if (vRequest.isEmpty()) {
							synchronized (m_hPollWorker) {
								L.d("POLL", "PollWorker - REST [MSGID: %d WINID: %d]", bMSGID, bWINID);
								// A first run can begin before the future is stored, but this lock
								// makes it wait until startPollWorker has put the future in the
								// map.
								m_hPollWorker.remove(toPollWorkerID(bMSGID, bWINID)).cancel(true);
							}
						} else {
							for (IServiceRequest request : vRequest) {
								request.setGlobalRequestParam(SYSTEM_POLL_REQUEST, Boolean.TRUE);
								oServiceObj.requestMessage(bMSGID, request);
							}
						}
						m_lRunningCounter += 1;
					}
				};
				oFutureObj = oServiceObj.getScheduler().scheduleAtFixedRate(rWorker, lInitialDelay, lPeriod, TimeUnit.MILLISECONDS);
				m_hPollWorker.put(iWorkerID, oFutureObj);
			}
		}
	}

	protected static int toPollWorkerID(short bMSGID, byte bWINID) {
		// For example, MSGID 3 with window 2 gives 3 * 256 + 2 = 770.
		return bMSGID * 256 + bWINID;
	}

	protected static String md5(String sInput) {
		return digest(sInput, "MD5");
	}

	protected static String sha(String sInput) {
		return digest(sInput, "SHA-1");
	}

	/**
	 * Returns hash from given string.
	 * 
	 * @param sInput
	 *            string for which the hash is to be calculated.
	 * @param sAlgorithm
	 *            algorithm for getting the hash. The common algorithms are MD5, SHA, SHA-256, SHA-384, SHA-512
	 * @return the hash as upper-case hex, or null if it cannot be calculated
	 */
	protected static String digest(String sInput, String sAlgorithm) {
		// The platform default charset turns the text into bytes, so hashes of non-ASCII input
		// depend on it.
		byte[] abSource = sInput.getBytes();
		String sHash = null;
		try {
			MessageDigest md = MessageDigest.getInstance(sAlgorithm);
			md.update(abSource);
			byte[] abRaw = md.digest();
			sHash = getHex(abRaw);
		} catch (Exception oEx) {
		}
		return sHash;
	}

	final static String HEXES = "0123456789ABCDEF";

	/**
	 * Writes two uppercase hex digits for each byte, high nibble first; byte 0xA7 gives "A7". The
	 * masks keep negative bytes in the 0-15 range, and null input gives null.
	 */
	static String getHex(byte[] abRaw) {
		final String s;
		if (abRaw == null) {
			s = null;
		} else {
			final StringBuilder sbHex = new StringBuilder(2 * abRaw.length);
			for (final byte b : abRaw) {
				sbHex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
			}
			return sbHex.toString();
		}
		return s;
	}

}
