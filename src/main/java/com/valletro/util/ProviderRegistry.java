/*
 * Hands out TimeSource instances by integer index, creating a MutableTimeSource lazily for each
 * new index, with index 0 as the default.
 */
package com.valletro.util;

import java.util.HashMap;

/**
 * Lightweight registry for time providing strategies.
 */
public class ProviderRegistry {

    private static volatile TimeSource defaultInstance;
    private static volatile HashMap<Integer, TimeSource> instancesByIndex = new HashMap<>();

    private static volatile HashMap<Integer, Object> attributes = new HashMap<>();

    public static TimeSource getDefault() {
        return get(0);
    }

    /**
     * Synchronized so concurrent first calls share one instance per index; later calls return the
     * stored one.
     */
    public static synchronized TimeSource get(int index) {
        if (defaultInstance == null) {
            defaultInstance = new MutableTimeSource();
            instancesByIndex.put(0, defaultInstance);
        }

        if (index == 0) {
            return defaultInstance;
        }

        if (!instancesByIndex.containsKey(index)) {
            instancesByIndex.put(index, new MutableTimeSource());
        }

        return instancesByIndex.get(index);
    }

    /**
     * Not synchronized with get; null makes the next get create a fresh default.
     */
    public static void setDefault(TimeSource ins) {
        defaultInstance = ins;
    }
}
