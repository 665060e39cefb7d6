package com.valletro.struc;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Named data sets held by weak keys: an entry drops out once its key is no longer strongly
 * referenced elsewhere. clearResource empties the map.
 */
public class WeakResourceCache implements DataSetMap {
    private final Map<Object, ObservableDataSet<?>> map = new WeakHashMap<>();

    @Override
    public void clearResource() {
        map.clear();
    }

    @Override
    public ObservableDataSet<?> get(Object key) {
        return map.get(key);
    }

    @Override
    public void put(Object key, ObservableDataSet<?> set) {
        map.put(key, set);
    }

    @Override
    public ObservableDataSet<?> remove(Object key) {
        return map.remove(key);
    }
}
