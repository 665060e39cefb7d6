/*
 * Creates a cache processor, either on its own or wrapped around an existing feed connection using
 * the cache engine, processor registry and protocol map.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;

import java.util.Map;

public interface CacheProvider {

    Processor<?, Criteria> createCache();

    FeedConnection<?, Criteria> createCacheWith(CacheEngine manager, FeedConnection<?, Criteria> connection,
	                                            ProcessorRegistry cr, Map<Object, Object> protocol);

}
