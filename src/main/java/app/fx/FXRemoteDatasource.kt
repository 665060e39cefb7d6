package app.fx

import com.google.gson.Gson
import com.valletro.android.network.repo.AesCipher
import fx.FxCache
import fx.FxCacheResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Fetches the current exchange rates of the currency pairs the app shows.
 */
class FXRemoteDatasource(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    private val cipher: AesCipher
) {
    /** Throws IOException when the request fails or the answer is not a rate list. */
    suspend fun fetchRates(): List<FxCache> = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(FX_URL).get().build()
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            val body = response.body?.string() ?: throw IOException("empty body")
            val parsed = gson.fromJson(body, FxCacheResponse::class.java) ?: throw IOException("no rates")
            parsed.stocks
        }
    }

    private companion object {
        const val FX_URL = "http://data.example/apps/getfxcache.ashx"
    }
}
