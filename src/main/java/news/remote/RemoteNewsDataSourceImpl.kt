/*
 * Runs a blocking OkHttp call on the IO dispatcher and maps every outcome to a Result. A
 * non-success status or empty body gives Failed("HTTP code"), a null Gson parse gives Failed("no
 * data"), and any thrown exception gives Failed with its message.
 */
package news.remote

import app.result.Result
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import news.api.ApiTop20List
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads the ids of the most read news of a source from the news service ({"status":0,"data":[ids]}).
 */
class RemoteNewsDataSourceImpl(
    private val client: OkHttpClient,
    private val gson: Gson
) : RemoteNewsDataSource {

    override suspend fun loadTop50NewsId(source: Int): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url("$TOP50_URL?source=$source").get().build()
            // use closes the response, and with it the body, on every path out of the block.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body.isNullOrEmpty()) {
                    Result.Failed("HTTP " + response.code)
                } else {
                    val list = gson.fromJson(body, ApiTop20List::class.java)
                    if (list == null) Result.Failed("no data") else Result.Success(list.data)
                }
            }
        } catch (e: Exception) {
            // A null exception message becomes an empty string, so Failed always gets text.
            Result.Failed(e.message ?: "", e)
        }
    }

    private companion object {
        const val TOP50_URL = "http://data.example/apps/gettop50newsid.ashx"
    }
}
