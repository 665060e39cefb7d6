package app.staticdata;

import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.model2.DataField;

/**
 * Raw Map over two maps. timestamps holds the known keys and decides size, isEmpty and
 * containsKey; dataMap holds the loaded values.
 */
public class DataCache implements Map {

    protected Map<CharSequence, DataField> dataMap;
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

    /**
     * Guarded by lock, as initSeries is.
     */
    public void putTimestamp(CharSequence key, Long newTimestamp) {
        synchronized (lock) {
            timestamps.put(key, newTimestamp);
        }
    }

    public void clear() {
        dataMap.clear();
        timestamps.clear();
    }

    /**
     * A key counts as present once it has a timestamp, even if no value is loaded yet.
     */
    public boolean containsKey(Object arg0) {
        return timestamps.containsKey(arg0);
    }

    public boolean containsValue(Object arg0) {
        // Goes through loadAll first, which visits every timestamped key.
        loadAll();
        return dataMap.containsValue(arg0);
    }

    public void initSeries(DataField newSeries) {
        synchronized (lock) {
            // Only the first call takes effect; dataType comes from that series, and later calls
            // are ignored.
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

    public Object put(Object arg0, Object arg1) {
        // Writes only dataMap. size and containsKey stay unchanged unless putTimestamp is also
        // called.
        return dataMap.put((CharSequence) arg0, (DataField) arg1);
    }

    public void putAll(Map arg0) {
        dataMap.putAll(arg0);
    }

    public Object remove(Object arg0) {
        return dataMap.remove((CharSequence) arg0);
    }

    public int size() {
        return timestamps.size();
    }

    public Collection values() {
        loadAll();
        return dataMap.values();
    }

    @Override
    public Object get(Object arg0) {
        throw new NullPointerException();
    }

}
