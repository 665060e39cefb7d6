/*
 * Small key/value control message passed down the chain. Its map is created on the first put, so a
 * record with no entries answers getInt with Integer.MIN_VALUE and getString with "". getString
 * never returns null.
 */
package app.feed3;

import com.valletro.util.ObjectValues;

import java.util.HashMap;
import java.util.Map;

public class Record {
    private Map<CharSequence, Object> values;

    public int getInt(final CharSequence name) {
        if (values == null) {return Integer.MIN_VALUE;}
        return ObjectValues.getInt(values.get(name), 0, Integer.MIN_VALUE);
    }

    public CharSequence getString(final CharSequence name) {
        if (values == null) {return "";}
        final CharSequence val = ObjectValues.getOrDefault(values.get(name), 0, "");
        if (val == null) {return "";}
        return val;
    }

    public void put(final CharSequence key, final String val) {
        if (values == null) {values = new HashMap<>();}
        values.put(key, val);
    }
}
