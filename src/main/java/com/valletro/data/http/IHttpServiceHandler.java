/*
 * Contract for HTTP handlers: handle a response for a message ID, and build the hierarchical part
 * and the query part of a request URL from the client, the cache engine and the request.
 */
package com.valletro.data.http;

import com.valletro.data.framework.IServiceHandler;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.dataManager.IMDFCacheEngine;

import java.nio.ByteBuffer;

public interface IHttpServiceHandler extends IServiceHandler<IHttpServiceClient, IServiceRequest> {

	/**
	 * Replies whose decoded text begins with this prefix count as errors.
	 */
	public static final String ERROR_RESPONSE = "__ERROR";

	public byte processDataResponse(IHttpServiceClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbHeader, ByteBuffer bbResponse, IServiceRequest request);

	String getHierarchicalPart(IHttpServiceClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, IServiceRequest request);

	String getQueryPart(IHttpServiceClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, IServiceRequest request);

}
