/*
 * Creates a cache engine from a map of parameters.
 */
package com.valletro.dataManager;

import java.util.Map;

public interface IMDFCacheEngineFactory {
	IMDFCacheEngine createMDFCacheEngine(Map<Object, Object> hParam);}
