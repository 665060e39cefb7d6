/*
 * Fetches the ETF category list over HTTP with OkHttp and parses the JSON body into CategoryItem
 * objects, returning the result as a Result. The call runs synchronously inside suspendCoroutine,
 * so it blocks the calling thread; the use case moves this work onto Dispatchers.IO. Failures to
 * build or execute the request are thrown to the caller, while parse failures come back as
 * Result.Failed.
 */
package com.valletro.android.network.repo.extra

import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import model.CategoryItem
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import app.result.Result

class ExtraDataRemoteDatasource(
    private val okhttp: OkHttpClient,
    private val gson: Gson
) {

    private class CategoryListTypeToken : com.google.gson.reflect.TypeToken<List<CategoryItem>>()

    suspend fun getETFCategory(lang: Int): Result<List<CategoryItem>> {
        /**
         * An exception thrown while building or executing the request goes to resumeWithException,
         * so it is rethrown from this suspend call instead of being returned as a Result.
         */
        val resStr = suspendCoroutine { continuation ->
            runCatching {
                val request = Request.Builder()
                    .url("http://data.example/apps/GetETFCategory.ashx".toHttpUrl()
                        .newBuilder()
                        .addQueryParameter("lang", when (lang) {
                            // The lang codes map to query values the same way as the local cache
                            // keys.
                            0 -> "en"
                            1 -> "sc"
                            else -> "tc"
                        })
                        .build())
                    .get()
                    .build()
                val resBody = okhttp.newCall(request).execute().body!!.string()
                continuation.resume(resBody)
            }.onFailure {
                continuation.resumeWithException(it)
            }
        }
        /**
         * Only parsing is wrapped here, so a malformed or mismatched JSON body becomes
         * Result.Failed carrying the throwable.
         */
        val res = runCatching {
            gson.fromJson<List<CategoryItem>>(resStr, CategoryListTypeToken().type)
        }
        return if (res.isSuccess) {
            Result.Success(res.getOrThrow())
        } else {
            Result.Failed(throwable = res.exceptionOrNull())
        }
    }
}
