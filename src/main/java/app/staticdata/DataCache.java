/*
 * Map view over cached DataField values in which the timestamps map, not the data map, defines
 * which keys exist. containsKey, isEmpty and size read only timestamps, while put, putAll and
 * remove touch only the data map, so the two can disagree in size and keys. containsValue,
 * entrySet, keySet and values first run loadAll, which calls get once for each key in timestamps.
 * The lock guards only putTimestamp and initSeries.
 */
package app.staticdata;

import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.model2.DataField;

public class DataCache implements Map {

    /**
     * Cached values by key; filled through put and putAll, and never through putTimestamp.
     */
    protected Map<CharSequence, DataField> dataMap;
    /**
     * Keys known to the cache with their timestamps; this map decides size, isEmpty and
     * containsKey.
     */
    protected Map<CharSequence, Long> timestamps;
    protected Object lock = new Object();

    private int dataType;
    protected RandomAccessFile dataFile = null;
    protected DataField series = null;

    private int loadCount = 0;
    private String prefix = "";

    public DataCache(Map<CharSequence, DataField> dataMap, Map<CharSequence, Long> timestamps) {
        this.dataMap = dataMap;
        this.timestamps = timestamps;
    }

    /**
     * Walks every key recorded in timestamps and passes it to get, before the whole-map views read
     * dataMap.
     */
    public void loadAll() {
        Set<? extends Map.Entry<CharSequence, Long>> entrySet = timestamps.entrySet();
        for (Iterator<? extends Map.Entry<CharSequence, Long>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Map.Entry<CharSequence, Long> entry = (Map.Entry<CharSequence, Long>) iterator.next();
            get(entry.getKey());
        }
    }

    /**
     * @param dataFile the dataFile to set
     */
    public void setDataFile(RandomAccessFile dataFile) {
        this.dataFile = dataFile;
    }

    public void putTimestamp(CharSequence key, Long newTimestamp) {
        synchronized (lock) {
            timestamps.put(key, newTimestamp);
        }
    }

    /**
     * Clears both maps but leaves series, dataType and dataFile as they were.
     */
    public void clear() {
        dataMap.clear();
        timestamps.clear();
    }

    public boolean containsKey(Object key) {
        return timestamps.containsKey(key);
    }

    public boolean containsValue(Object value) {
        loadAll();
        return dataMap.containsValue(value);
    }

    /**
     * Only the first non-null call has any effect; later calls keep the first series and its data
     * type. A null argument while series is unset throws a NullPointerException on getDataType.
     */
    public void initSeries(DataField newSeries) {
        synchronized (lock) {
            if (series == null) {
                this.series = newSeries;
                this.dataType = series.getDataType();
            }
        }
    }

    public Set entrySet() {
        loadAll();
        return dataMap.entrySet();
    }

    public boolean isEmpty() {
        return timestamps.isEmpty();
    }

    public Set keySet() {
        loadAll();
        return dataMap.keySet();
    }

    public Object put(Object key, Object value) {
        return dataMap.put((CharSequence) key, (DataField) value);
    }

    public void putAll(Map map) {
        dataMap.putAll(map);
    }

    public Object remove(Object key) {
        return dataMap.remove((CharSequence) key);
    }

    public int size() {
        return timestamps.size();
    }

    public Collection values() {
        loadAll();
        return dataMap.values();
    }

    @Override
    public Object get(Object key) {
        throw new NullPointerException();
    }

}
