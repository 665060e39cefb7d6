/*
 * Builds a CacheEngine from a map of configuration properties.
 */
package com.valletro.dataManager;

import java.util.Map;

public interface DataManagerFactory {

    CacheEngine create(Map<Object, Object> properties);
}
