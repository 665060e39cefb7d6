/*
 * Map wrapper that runs the onFirstAccess hook once, just before the first call that needs the
 * whole map: containsKey, containsValue, entrySet, keySet, size or values. get, put, putAll,
 * remove and isEmpty pass straight to the delegate without running the hook. clear empties the
 * delegate and resets the flag, so the next whole-map call runs the hook again.
 */
package app.staticdata;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class LazyLoadingMap<K, V> implements Map {

    private Map delegate;
    private boolean loaded = false;

    public LazyLoadingMap(Map partialMap) {
        delegate = partialMap;
    }

    /**
     * The flag is set only after the hook returns, so if the hook throws, the next whole-map call
     * runs it again.
     */
    private void ensureLoaded() {
        if (!loaded) {
            onFirstAccess();
            loaded = true;
        }
    }

    /**
     * Empty by default; a subclass overrides it to fill the delegate, for example through put.
     */
    public void onFirstAccess() {
    }

    @Override
    public void clear() {
        delegate.clear();
        loaded = false;
    }

    @Override
    public boolean containsKey(Object key) {
        ensureLoaded();
        return delegate.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        ensureLoaded();
        return delegate.containsValue(value);
    }

    @Override
    public Set entrySet() {
        ensureLoaded();
        return delegate.entrySet();
    }

    @Override
    public Object get(Object key) {
        return delegate.get(key);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Set keySet() {
        ensureLoaded();
        return delegate.keySet();
    }

    @Override
    public Object put(Object key, Object value) {
        return delegate.put(key, value);
    }

    @Override
    public void putAll(Map map) {
        delegate.putAll(map);
    }

    @Override
    public Object remove(Object key) {
        return delegate.remove(key);
    }

    @Override
    public int size() {
        ensureLoaded();
        return delegate.size();
    }

    @Override
    public Collection values() {
        ensureLoaded();
        return delegate.values();
    }

}
