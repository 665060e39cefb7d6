package app.local

import android.content.Context
import com.google.gson.Gson

/**
 * Keeps small objects on the device between runs: each is stored as JSON under its key in the
 * app's "local_source" preferences.
 */
class LocalSource(context: Context, private val gson: Gson) {
    private val prefs = context.applicationContext.getSharedPreferences("local_source", Context.MODE_PRIVATE)

    fun <T> get(key: String, type: Class<T>): T? {
        val json = prefs.getString(key, null) ?: return null
        return try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }

    fun put(key: String, value: Any?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putString(key, gson.toJson(value)).apply()
        }
    }
}
