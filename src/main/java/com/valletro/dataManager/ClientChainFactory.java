/*
 * Builds a connection manager from a base feed connection and a list of cache providers, each of
 * which may wrap the connection and supply a handler. Each handler is bound to its connection and
 * registered when it is non-null. Then the primary observer from the connection info is attached
 * to the base connection.
 */
package com.valletro.dataManager;

import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;
import com.valletro.data.framework.ClientWrapper;
import com.valletro.util.ExceptionThrower;

import java.util.List;
import java.util.Map;

public class ClientChainFactory implements RequestBuilder {
	List<CacheProvider> clientFactories;

	public ClientChainFactory(List<CacheProvider> clientFactories) {
		if(clientFactories==null)ExceptionThrower.throwRuntime("Client factory list cannot be null!");
		this.clientFactories = clientFactories;
	}

	@Override
	public final ConnectionManager build(CacheEngine manager, ProcessorRegistry registry, Map<Object, Object> conInfo) throws Exception {
		ConnectionManager ccsContainer = new CcsClientContainer();
		FeedConnection client = ccsContainer.createConnection(manager, registry, conInfo);
		// Each factory may wrap the client and supply a handler bound to it
		for (CacheProvider factory : clientFactories) {
			// Every provider receives the base client, not the previous provider's wrapper, so
			// wrappers do not stack; when a provider returns no wrapper, its handler is bound to
			// the base client.
			FeedConnection exchangeClient = factory.createCacheWith(manager, client, registry, conInfo);
			Processor handler = factory.createCache();
			ccsContainer.bindHandler( exchangeClient == null ? client : exchangeClient, handler);
			if(handler!=null) registry.register(handler);
		}
		IMDFClient.ClientCallback callback = (IMDFClient.ClientCallback) conInfo.get("primaryObserver");
		if(client instanceof MDFClient)((MDFClient)client).addObserver(callback);
		else if(client instanceof ClientWrapper)((ClientWrapper)client).addObserver(callback);
		return ccsContainer;
	}

}
