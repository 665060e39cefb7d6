package com.valletro.struc;

import java.util.Map;

public abstract class AbstractDataSetCache implements IDataSetCache {
    /**
     * Built by the subclass during field initialization, before any subclass constructor body
     * runs, so createMap must not rely on subclass fields.
     */
    private Map<Object, IDataSet<?>> map = createMap();

    @Override
    public void clearResource() {
        map.clear();
    }

    @Override
    public IDataSet<?> get(Object key) {
        return map.get(key);
    }

    @Override
    public void put(Object key, IDataSet<?> dataSet) {
        map.put(key, dataSet);
    }

    @Override
    public IDataSet<?> remove(Object key) {
        return map.remove(key);
    }

    protected abstract Map<Object, IDataSet<?>> createMap();
}
