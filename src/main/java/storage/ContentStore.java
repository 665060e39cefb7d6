package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The user's chart settings (the "market_plus_chart" preferences) as one JSON object, for the
 * cloud backup: readAll gives every setting under its key, restore writes such an object back.
 */
public class ContentStore {
    private static final String PREFS = "market_plus_chart";

    private final SharedPreferences preferences;

    public ContentStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String readAll(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json.toString();
    }

    /** Writes each setting of the object back under its key, with the type its JSON value has. */
    public void restore(Context context, String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        SharedPreferences.Editor editor = preferences.edit();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                editor.putFloat(key, ((Number) value).floatValue());
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }
}
