/*
 * Builds a ConnectionManager from the cache engine, processor registry and configuration map, and
 * may throw any exception.
 */
package com.valletro.dataManager;

import app.params.ProcessorRegistry;

import java.util.Map;

public interface RequestBuilder {

    ConnectionManager build(CacheEngine dataManager, ProcessorRegistry cr, Map<Object, Object> config) throws Exception;
}
