/*
 * Supplies one client and its handler for a container; createClient receives the root client and
 * may return null, in which case DefaultMDFClientContainerFactory uses the root client instead.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceClient;
import com.valletro.data.framework.IServiceHandler;
import com.valletro.data.framework.IServiceHandlerResolver;
import com.valletro.data.framework.IServiceRequest;

import java.util.Map;

public interface IMDFClientFactory {

	public IServiceClient<?, IServiceRequest> createClient(IMDFCacheEngine oCacheEngine,
			IServiceClient<?, IServiceRequest> oRootClient, IServiceHandlerResolver oResolver,
			Map<Object, Object> hParam);

	public IServiceHandler<?, IServiceRequest> createHandler();
}
