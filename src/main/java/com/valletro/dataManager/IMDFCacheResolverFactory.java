/*
 * Builds the cache resolvers for a given cache engine and parameter map; their types are bounded
 * by the factory's model and request type parameters.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;

import java.util.ArrayList;
import java.util.Map;

public interface IMDFCacheResolverFactory<T extends AbstractModel, S extends IServiceRequest> {
	
	ArrayList<IMDFCacheEngine.IMDFCacheResolver<? extends T, ? extends S>> createCacheResolvers(IMDFCacheEngine oCacheEngine,
			Map<Object, Object> hParams);
}
