package com.valletro.struc;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The map comes from WeakHashMap, so an entry drops once its key is no longer strongly reachable
 * elsewhere.
 */
public class WeakDataSetCache extends AbstractDataSetCache {
    @Override
    protected Map<Object, ObservableDataSet<?>> createMap() {
        return new WeakHashMap<>();
    }
}
