package app.fx

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valletro.android.network.repo.NetworkCache
import fx.FxCache

/**
 * Keeps the last exchange rates fetched in the NetworkCache, for 30 minutes.
 */
class FXCacheStore(private val networkCache: NetworkCache, private val gson: Gson) {

    private class FxListType : TypeToken<List<FxCache>>()

    /** The kept rates; empty when none were kept or they expired. */
    fun getRates(): List<FxCache> {
        val json = networkCache[KEY]
        if (json.isEmpty()) return emptyList()
        return try {
            gson.fromJson<List<FxCache>>(json, FxListType().type).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun saveRates(rates: List<FxCache>) {
        networkCache.put(KEY, gson.toJson(rates), System.currentTimeMillis() + EXPIRY_MILLIS)
    }

    private companion object {
        const val KEY = "fx_cache"
        const val EXPIRY_MILLIS = 30 * 60 * 1000L
    }
}
