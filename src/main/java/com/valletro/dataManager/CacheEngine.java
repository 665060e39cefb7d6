/*
 * Cache engine contract. It is opened and closed as a whole, stores and reads objects by index and
 * message id, and takes a timeout and an expiry. It also holds CacheLayer instances, registered
 * under an index and returned by handler id. CacheLayer is the per-layer contract; LruCache2 wraps
 * one CacheLayer as its delegate and forwards most calls to it, so layers can be chained.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import java.util.concurrent.Future;
import app.model2.CountedModel;

public interface CacheEngine {

    void open();

    void close();

    void setTimeout(int timeout);

    int size();

    void purge();

    void put(int index, int msgId, Object o);

    <T> T get(int index, int msgId, Object key);

    void setExpiry(long expiry);

    <T extends CountedModel, S extends Criteria> CacheLayer<T, S> getLayer(int handlerId);

    /**
     * Logs an event inside the cache.
     *
     * @param code  Event code
     * @param msgId Message Id
     */
    void logEvent(String code, int msgId, int msgIndex);

    <T extends CountedModel, S extends Criteria> T[] getAll(short key, S args);

    int count(String name, int weightType);

    <M extends Criteria> void register(int idx, CacheLayer<?, M> layer);

    interface CacheLayer<T, S extends Criteria> {
        int size();

        void reset();

        Future<Object> flush();

        void clear();

        boolean isValid(int msgId, T value);

        Object read(int msgId, Object key);

        void write(int msgId, Object value);

        int compare(int msgId, Object key, T cached);

        String getName();

        T load(int msgId, Object key);

        void store(int msgId, T value);

        boolean replace(int msgId, Object key, T value);

        boolean isStale(int msgId, Object key, T value);

        boolean accept2(int msgId, Object key, T newValue2);

        void remove(int msgId, Object key);

        T[] fetchAll(S args);

        void evict(int msgId, T value);

        void update(int msgId, Object key, boolean status);

        T[] getAllForId(int msgId);

        boolean contains(int msgId, Object key);

        void touch(int msgId, Object key);

        void clearId(int msgId);

        int weigh(int msgId, Object key, T value);

        /**
         * FileCache.fetch falls back to load when nothing could be read. LruCache2.fetch serves
         * from memory and calls the delegate's fetch on a miss.
         */
        T fetch(int msgId, Object key);
    }
}
