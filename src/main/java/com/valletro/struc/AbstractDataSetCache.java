/*
 * Keeps data sets in a key-to-data-set map that subclasses supply through createMap, and forwards
 * clear, get, put and remove straight to it. The map is built by a field initializer, so createMap
 * runs during this class's construction, before any subclass field is set.
 */
package com.valletro.struc;

import java.util.Map;

public abstract class AbstractDataSetCache implements DataSetMap {
    private Map<Object, ObservableDataSet<?>> map = createMap();

    @Override
    public void clearResource() {
        map.clear();
    }

    @Override
    public ObservableDataSet<?> get(Object key) {
        return map.get(key);
    }

    @Override
    public void put(Object key, ObservableDataSet<?> dataSet) {
        map.put(key, dataSet);
    }

    @Override
    public ObservableDataSet<?> remove(Object key) {
        return map.remove(key);
    }

    protected abstract Map<Object, ObservableDataSet<?>> createMap();
}
