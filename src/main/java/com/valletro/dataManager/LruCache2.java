/*
 * Keeps recently used cache entries in memory, keyed by message id plus object key, in front of an
 * optional delegate layer. fetch looks the key up in an access-ordered map; on a miss, or on a hit
 * that accept2 refuses, it pulls the entry from the delegate's fetch. fetch and putEntry then trim
 * the map back toward capacity. Purging walks a snapshot from the least recently used entry, and
 * each valid entry is stored, evicted and dropped from the map. Work on one key is serialised on
 * the object read returns for that key, and most other layer calls go to the delegate, or to
 * inherited behaviour when there is none.
 */
package com.valletro.dataManager;

import com.valletro.util.ExceptionThrower;
import com.valletro.util.Strings;
import app.params.Criteria;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import app.model2.CountedModel;

/**
 * Cache layer implementation for LRU.
 */
public class LruCache2<T, S extends Criteria> extends AbstractCacheResolver<T, S> {

    /**
     * Access order means each get or put moves a key to the end, so iteration runs from least to
     * most recently used. The synchronized wrapper makes single calls atomic, but copies are taken
     * inside synchronized(entries).
     */
    private final Map<LruKey, T> entries;
    /**
     * Target size. A value of 0 is accepted and keeps only the key just put or fetched, plus
     * entries that isValid refuses to purge.
     */
    private final int capacity;
    private final CacheEngine.CacheLayer<T, S> delegate;
    /**
     * Set at the end of every purge pass over a non-empty map. The ratio-based purge count grows
     * with the time since this value was set.
     */
    private long lastPurgeTime = System.currentTimeMillis();
    /**
     * Upper bound, as a fraction of the entries, for a ratio-based purge (n = -1); the default is
     * 0.5.
     */
    private double purgeRatio = 0.50d;
    /**
     * Lower bound for the same purge. setMinPurgeRatio keeps it at 0.1 or more, and if it exceeds
     * purgeRatio this lower bound wins.
     */
    private double minPurgeRatio = 0.10f;

    public LruCache2(CacheEngine.CacheLayer<T, S> wrapper, int size, boolean reverseScan) {
        this(wrapper, "", size, reverseScan);
    }

    public LruCache2(CacheEngine.CacheLayer<T, S> wrapper, String name, int size, boolean reverseScan) {
        super(buildName(wrapper, name));
        if (size < 0) {
            throw new IllegalArgumentException("Invalid 'LRUCacheSize' in the arguments:" + size);
        }

        delegate = wrapper;
        capacity = size;
        entries = Collections.synchronizedMap(new LinkedHashMap<LruKey, T>(16, 0.75f, true));
    }

    /**
     * For example, no layer with name "X" gives "PASS-LRU-X", and a layer named "DISK" gives
     * "LRU-DISK", ignoring altName.
     */
    private static String buildName(CacheEngine.CacheLayer layer, String altName) {
        StringBuilder name = new StringBuilder();
        if (layer == null) {
            name.append("PASS-LRU");
            if (!Strings.isNullOrEmptyString(altName)) {
                name.append("-");
                name.append(altName);
            }
        } else {
            name.append("LRU-");
            name.append(layer.getName());
        }
        return name.toString();
    }

    @Override
    public T load(int msgId, Object objKey) {
        if (delegate != null) {
            return delegate.load(msgId, objKey);
        }
        return null;
    }

    // Fetches the entry from the delegate and caches it under the given key.
    private T loadFromDelegate(LruKey lruKey, int msgId, Object objKey) {
        T entry = (delegate == null) ? null : delegate.fetch(msgId, objKey);
        // A null result from the delegate is not cached. A CountedModel entry also gets, as its
        // payload, the per-key object from read, which is the same object used as that key's lock.
        if (entry != null) {
            entries.put(lruKey, entry);
            if (entry instanceof CountedModel) {
                ((CountedModel) entry).setPayload(super.read(msgId, objKey));
            }
        }
        return entry;
    }

    /**
     * Uses the delegate's symbol parsing when the delegate is an AbstractCacheResolver, and
     * MarketCodes.parseCode otherwise.
     */
    @Override
    protected int indexOf(CharSequence symbol) {
        if (delegate == null || !(delegate instanceof AbstractCacheResolver)) {
            return MarketCodes.parseCode(symbol);
        } else {
            return ((AbstractCacheResolver<T, S>) delegate).indexOf(symbol);
        }
    }

    /**
     * Re-checks isValid on the value read under the key lock, then persists it through store (both
     * this layer and the delegate) before evicting it. Removing the key from the map is left to
     * the caller.
     */
    private boolean tryPurgeEntry(final LruKey lruKey, T value) {
        int msgId = lruKey.msgId;
        boolean consumer = isValid(msgId, value);
        if (consumer) {
            store(msgId, value);
            evict(msgId, value);
        }

        return consumer;
    }


    /**
     * Overridable key factory. Any replacement must keep equals and hashCode consistent, since
     * every map lookup and the keep check rely on them.
     */
    protected LruKey newKey(final int idx, Object key) {
        return new LruKey(idx, key);
    }

    private void purgeOverCapacity(LruKey keep) {
        // For example, a capacity of 100 with 103 entries asks for 3 purges. Invalid entries are
        // skipped, which can leave the map above capacity.
        int excess = entries.size() - capacity;
        if (excess > 0) {
            purgeCount(excess, keep);
        }
    }


    /**
     * Purges a batch of entries sized by the purge ratios and the time since the last purge.
     */
    public void purgeAll() {
        purgeCount(-1);
    }

    /**
     * Purge up to 'n' entries which are valid to purge in LRU cache
     *
     * @param n : the maximum number of entries to be purged, or -1 to derive it from the purge ratios.
     */
    public void purgeCount(int n) {
        purgeCount(n, null);
    }

    // keep: the entry just put, which its caller has not yet taken a reference on.
    private void purgeCount(int n, LruKey keep) {
        if (!entries.isEmpty()) {
            List<Entry<LruKey, T>> mruItemsSet;
            synchronized (entries) {
                // The copy is made under the map lock so that the walk and the per-key locking run
                // without holding it; the copy keeps least-recently-used order.
                mruItemsSet = new ArrayList<Entry<LruKey, T>>(entries.entrySet());
            }
            Iterator<Entry<LruKey, T>> mruItems = mruItemsSet.iterator();
            int purgeCount = 0;
            if (n == -1) {
                // The count grows by 1 per 100 ms since the last purge, clamped between the two
                // ratios. For example, with 1000 entries and ratios 0.5 and 0.1, 2 s after the
                // last purge min(500, 20) = 20 loses to the floor of 100; after 30 s, min(500,
                // 300) = 300 is used.
                int ratioCount = (int) (mruItemsSet.size() * purgeRatio);
                n = (int) (mruItemsSet.size() * minPurgeRatio);
                n = Math.max(n, Math.min(ratioCount, (int) ((System.currentTimeMillis() - lastPurgeTime) / 100)));
            }
            while (mruItems.hasNext()) {
                Entry<LruKey, T> entry = mruItems.next();
                // The limit is checked before purging, so n = 0 purges nothing.
                if (purgeCount >= n) {
                    break;
                }
                LruKey keyObj = entry.getKey();
                // The entry just put or fetched is skipped so the caller's value is not purged
                // before it is returned. With keep null, nothing is skipped.
                if (keyObj.equals(keep)) {
                    continue;
                }
                // Entries for which isValid is false are skipped and not counted, so fewer than n
                // may be purged.
                if (isValid(entry.getKey().msgId, entry.getValue())) {
                    // This is the same per-key lock that fetch, putEntry and update take, so a
                    // purge cannot interleave with them on this key.
                    final Object lock = super.read(keyObj.msgId, keyObj.objectKey);
                    synchronized (lock) {
                        T value = entry.getValue();
                        if (tryPurgeEntry(keyObj, value)) {
                            // Removed under the key lock, so the entry leaves the map in the
                            // same step it was purged.
                            synchronized (entries) {
                                // Removes the key only when the map still holds this same value
                                // instance, so a value put under the key since the snapshot is
                                // kept.
                                if (entries.get(keyObj) == value) {
                                    entries.remove(keyObj);
                                }
                            }
                            purgeCount++;
                        }
                    }
                }
            }
            // Updated even when nothing was purged.
            lastPurgeTime = System.currentTimeMillis();
        }
    }

    public void putEntry(int msgId, Object objKey, T value) {
        LruKey lruKey = newKey(msgId, objKey);
        synchronized (read(msgId, objKey)) {
            this.entries.get(lruKey);
            this.entries.put(lruKey, value);
        }
        // The map is trimmed after the key lock is released, keeping the key just put.
        purgeOverCapacity(lruKey);
    }

    public void setMaxPurgeRatio(double max) {
        // Only values above 1.0 are refused; there is no lower bound here.
        if (max > 1.0d) {
            ExceptionThrower.throwIllegalArgument("The maximum value of min purge ratio is 1.0d");
        }
        this.purgeRatio = max;
    }

    public void setMinPurgeRatio(double min) {
        if (min < 0.1) {
            ExceptionThrower.throwIllegalArgument("The minimum value of min purge ratio is 0.1d");
        }
        this.minPurgeRatio = min;
    }

    @Override
    public void clear() {
        // Without a delegate, clear does nothing. With one, each cached value is written through
        // the inherited store and the delegate's store, then the delegate is cleared; the
        // in-memory map is left as it is.
        if(delegate==null){
            return;
        }
        List<Entry<LruKey, T>> all;
        synchronized (entries) {
            all = new ArrayList<Entry<LruKey, T>>(entries.entrySet());
        }
        for(Entry<LruKey, T> entry : all){
            LruKey key = entry.getKey();
            T value = entry.getValue();
            int msgId = key.msgId;
            super.store(msgId, value);
            delegate.store(msgId, value);
        }
        delegate.clear();
    }

    /**
     * Without a delegate, every entry counts as purgeable.
     */
    @Override
    public boolean isValid(int msgId, T cached) {
        if (delegate != null) {
            return delegate.isValid(msgId, cached);
        } else {
            return true;
        }
    }

    @Override
    public void write(int msgId, Object out) {
        if (delegate != null) {
            delegate.write(msgId, out);
        }
    }

    @Override
    public int compare(int msgId, Object object, T cached) {
        if(delegate!=null){
            return delegate.compare(msgId, object, cached);
        }else {
            return super.compare(msgId, object, cached);
        }
    }

    @Override
    public void reset() {
        Map<LruKey, T> copy;
        // Empties the map under its lock and evicts the copied values afterwards. Unlike a purge,
        // nothing is stored first.
        synchronized (entries) {
            copy = new HashMap<LruKey, T>(entries);
            entries.clear();
        }

        for(Entry<LruKey, T> entry: copy.entrySet()){
            evict(entry.getKey().msgId, entry.getValue());
        }
    }

    @Override
    public void store(int msgId, T value) {
        super.store(msgId, value);
        if (delegate != null) {
            delegate.store(msgId, value);
        }
    }

    @Override
    public boolean replace(int msgId, Object objKey, T value) {
        if(delegate!=null){
            return delegate.replace(msgId, objKey, value);
        } else {
            return super.replace(msgId, objKey, value);
        }
    }

    @Override
    public boolean isStale(int msgId, Object objKey, T value){
        if(delegate!=null){
            return delegate.isStale(msgId, objKey, value);
        } else {
            return super.isStale(msgId, objKey, value);
        }
    }

    /**
     * Without a delegate, fetch accepts every cached hit.
     */
    @Override
    public boolean accept2(int msgId, Object objKey, T value) {
        if (delegate != null) {
            return delegate.accept2(msgId, objKey, value);
        } else {
            return true;
        }
    }

    /**
     * Only the delegate is told. The in-memory copy stays until a purge, a reset or update drops
     * it.
     */
    @Override
    public void remove(int msgId, Object objKey) {
        if (delegate != null) {
            delegate.remove(msgId, objKey);
        }
    }

    /**
     * Runs a ratio-based purge before the inherited fetchAll.
     */
    @Override
    public T[] fetchAll(S args) {
        purgeAll();
        return super.fetchAll(args);
    }

    @Override
    public void evict(int msgId, T value) {
        if (delegate != null) {
            delegate.evict(msgId, value);
        } else {
            super.evict(msgId, value);
        }
    }

    /**
     * After the inherited update, and under the key lock, a cached value is first reported to the
     * delegate. A stale value stays in memory and is pushed to the delegate through replace; any
     * other is dropped from the map and evicted. Keys not held in memory only get the inherited
     * update.
     */
    @Override
    public void update(int msgId, Object objectKey, boolean expectCreate) {
        super.update(msgId, objectKey, expectCreate);
        final Object lock = super.read(msgId, objectKey);
        synchronized (lock) {
            LruKey lruKey = newKey(msgId, objectKey);
            T value = this.entries.get(lruKey);
            if (value != null) {
                if (delegate != null) {
                    delegate.update(msgId, objectKey, expectCreate);
                }

                if (isStale(msgId, objectKey, value)) {
                    if (delegate != null) {
                        delegate.replace(msgId, objectKey, value);
                    }
                } else {
                    this.entries.remove(lruKey);
                    evict(msgId, value);
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, when there is no delegate.
     */
    @Override
    public T[] getAllForId(int msgId) {
        return delegate!=null ? delegate.getAllForId(msgId) : null;
    }

    @Override
    public boolean contains(int idx, Object array) {
        return (delegate != null) ? delegate.contains(idx, array) : false;
    }

    @Override
    public void touch(int idx, Object value) {
        if (delegate != null) {
            delegate.touch(idx, value);
        }
    }

    @Override
    public int weigh(int msgId, Object objKey, T value) {
        if (delegate != null){
            return delegate.weigh(msgId, objKey, value);
        } else {
            return super.weigh(msgId, objKey, value);
        }
    }

    /**
     * Under the key lock, a miss loads from the delegate's fetch, and a hit that accept2 refuses
     * is dropped, evicted and reloaded. The map is trimmed afterwards, outside the lock. Without a
     * delegate, a miss returns null.
     */
    @Override
    public T fetch(int msgId, Object objKey) {
        T value;
        final Object lock = read(msgId, objKey);
        final LruKey lruKey = newKey(msgId, objKey);
        synchronized (lock) {
            value = this.entries.get(lruKey);
            if (value == null) {
                value = loadFromDelegate(lruKey, msgId, objKey);
            } else if (!accept2(msgId, objKey, value)) {
                this.entries.remove(lruKey);
                evict(msgId, value);
                value = loadFromDelegate(lruKey, msgId, objKey);
            }
        }
        purgeOverCapacity(lruKey);
        return value;
    }


    /**
     * The fields are mutable and package-private. Changing them while the key is in the map would
     * hide the entry from lookups.
     */
    protected static class LruKey {
        int msgId;
        Object objectKey;

        LruKey(int msgId, Object key) {
            this.msgId = msgId;
            this.objectKey = key;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LruKey) {
                LruKey another = (LruKey) obj;
                if (msgId == another.msgId) {
                    if (objectKey == null && another.objectKey == null) {
                        return true;
                    }
                    if (objectKey != null && objectKey.equals(another.objectKey)) {
                        return true;
                    }
                }

            }
            return false;
        }

        /**
         * Consistent with equals. For example, msgId 5 with a null key hashes to 5 ^ 1 = 4.
         */
        @Override
        public int hashCode() {
            return msgId ^ ((objectKey == null) ? 1 : objectKey.hashCode());
        }

        @Override
        public String toString(){
            return new StringBuilder(20).append("RKey:[").append(msgId).append(',').append(objectKey).append("]").toString();
        }
    }
}
