/*
 * Contract for a handler of a set of message IDs. It reports header, request and cancel-request
 * sizes per message, maps a message to its cancel message, and says whether batch requests and a
 * shared buffer are used. Responses, progress updates, cancels and requests are processed against
 * a cache engine, and each process method returns one of the SIGNAL codes declared here.
 */
package com.valletro.data.framework;

import com.valletro.dataManager.IMDFCacheEngine;
import com.valletro.dataManager.IMDFClientBufferPool;

import java.nio.ByteBuffer;

public interface IServiceHandler<S, R extends IServiceRequest> {
	/**
	 * Result codes returned by the process methods, numbered 0 to 6; implementations and callers
	 * must agree on these values.
	 */
	byte SIGNAL_EXCEPTION_THROWN = 0;
	byte SIGNAL_OK = 1;
	byte SIGNAL_DATAFEED_ERROR = 2;
	byte SIGNAL_DATAFEED_REJECTED = 3;
	byte SIGNAL_RECONNECT = 4;
	byte SIGNAL_REQUEST_IGNORE = 5;
	byte SIGNAL_DATAFEED_IGNORE = 6;

	short[] getHandledMsgID();

	CharSequence[] getHandledMsgIDNames();

	int getHeaderSizeInBytes(short nMsgID);

	int getRequestSizeInBytes(short nMsgID, R oRequest);

	int getCancelRequestSizeInBytes(short nMsgID, IServiceRequest oRequest);

	short getCancelRequestMSGID(short nMsgID);

	boolean isSupportBatchSecurityRequest(short nMsgID);

	boolean isUseSharedBuffer(short nMsgID);

	void setUseSharedBuffer(boolean bUseSharedBuffer);

	byte processDataResponse(S oSource, IMDFCacheEngine oCacheEngine, short nMsgID, ByteBuffer oHeader,
			ByteBuffer oBody, R oRequest);

	/**
	 * Unlike processDataResponse, this returns no signal and also takes a buffer pool.
	 */
	void queueDataResponse(S oSource, IMDFCacheEngine oCacheEngine, short nMsgID, ByteBuffer oHeader, ByteBuffer oBody,
			IServiceRequest oRequest, IMDFClientBufferPool oBufferPool);

	byte processDataProgressUpdate(S oSource, IMDFCacheEngine oCacheEngine, short nMsgID, ByteBuffer oHeader,
			ByteBuffer oBody, R oRequest, long lProgress, long lTotal);

	byte processDataCancel(S oSource, IMDFCacheEngine oCacheEngine, short nMsgID, ByteBuffer oHeader, R oRequest);

	byte processDataRequest(S oSource, IMDFCacheEngine oCacheEngine, short nMsgID, ByteBuffer oHeader, R oRequest);

	void removeAllWorkingSets();
}
