/*
 * Fetches a login background config over HTTP and caches its three per-language images on disk.
 * getLoginBgs wraps one asynchronous OkHttp call in a callbackFlow, emits a single Result and
 * parses a successful body with Gson into ApiLoginBgConfig. getLoginBg takes such a config and a
 * version number, picks a width variant from the screen's dp width, and returns a copy with
 * localFilePath set for tc, sc and en. Those paths come from files already cached under that
 * version or from fresh downloads. On a cache miss, older version folders are deleted first.
 */
package app.loginbg

import android.content.Context
import com.valletro.android.network.repo.downloadToFile
import com.valletro.android.network.repo.fileNameFromUrl
import com.google.gson.Gson
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import login.background.ApiLoginBgConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

class LoginBgRemoteDatasource(context: Context, client: OkHttpClient, gson: Gson) {
    private val context = context
    private val client = client
    private val gson = gson

    /**
     * Each collection enqueues a new request and emits exactly one Result before closing; a
     * transport error and a non-2xx status both arrive as failures.
     */
    fun getLoginBgs(): Flow<Result<ApiLoginBgConfig>> =  callbackFlow<Result<String>> {
        val request = Request.Builder().url(LOGIN_BACKGROUND_CONFIG_URL).build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                trySend(Result.failure(e))
                close()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body!!.string()
                // An error status is a failure, so its body is not parsed as the config.
                trySend(if (response.isSuccessful) Result.success(body) else Result.failure(IOException("HTTP ${response.code}")))
                close()
            }
        })
        // Keeps the callbackFlow open so the asynchronous OkHttp callback can still send after the
        // builder block returns; a collector that stops first cancels the call.
        awaitClose { call.cancel() }
    }.map { result ->
        if (result.isFailure) {
            // Failures pass through with their original exception, so collectors see the
            // IOException or the HTTP status message.
            Result.failure(result.exceptionOrNull() ?: Exception("Unknown Error"))
        } else {
            // On success the raw body string is parsed, and a body that is not valid JSON for the
            // config makes fromJson throw inside the flow.
            Result.success(gson.fromJson(
                if (result.exceptionOrNull() == null) result.getOrThrow() else "{}",
                ApiLoginBgConfig::class.java
            ))
        }
    }

    suspend fun getLoginBg(
        loginBgVersion: Int,
        loginBgConfig: ApiLoginBgConfig
    ): ApiLoginBgConfig? {

            val loginBgRootFile = File(context.cacheDir.path + "/loginBg")
            val currentLoginBgFile = File("$loginBgRootFile/$loginBgVersion")

            // check web resolution
            val webResolution = context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density

            var currentsFolder =
                if ( webResolution > 320) {
                    File(currentLoginBgFile.path + "/w360")
                } else {
                    File(currentLoginBgFile.path + "/w320")
                }

            val downloadedLoginBgFilePath =
                if ( webResolution > 320) {
                    listOf(
                        currentsFolder.path + "/" + loginBgConfig.tc.img.w360Url.fileNameFromUrl(),
                        currentsFolder.path + "/" + loginBgConfig.sc.img.w360Url.fileNameFromUrl(),
                        currentsFolder.path + "/" + loginBgConfig.en.img.w360Url.fileNameFromUrl()
                    )
                } else {
                    listOf(
                        currentsFolder.path + "/" + loginBgConfig.tc.img.w320Url.fileNameFromUrl(),
                        currentsFolder.path + "/" + loginBgConfig.sc.img.w320Url.fileNameFromUrl(),
                        currentsFolder.path + "/" + loginBgConfig.en.img.w320Url.fileNameFromUrl()
                    )
                }

            // A cache hit needs all three files; if even one is missing, all three are downloaded
            // again.
            if ( File(downloadedLoginBgFilePath[0]).exists() &&
                File(downloadedLoginBgFilePath[1]).exists() &&
                File(downloadedLoginBgFilePath[2]).exists()) {
                return loginBgConfig.copy(
                    tc = loginBgConfig.tc.copy(localFilePath = downloadedLoginBgFilePath[0]),
                    sc = loginBgConfig.sc.copy(localFilePath = downloadedLoginBgFilePath[1]),
                    en = loginBgConfig.en.copy(localFilePath = downloadedLoginBgFilePath[2])
                )
            }


            //delete old file
            if (loginBgVersion > 1) {
                // For example, version 4 deletes folders 3, 2 and 1. Folders numbered above the
                // current version are kept, and version 1 or lower deletes nothing.
                for (i in loginBgVersion - 1 downTo 1) {
                    File("$loginBgRootFile/$i").deleteRecursively()
                }
            }

            //re download
            val reDownloadedLoginBgFilePath = if ( webResolution > 320) {
                // Downloads run one after another in tc, sc, en order into the same width folder;
                // the empty-string check below treats "" as a failed download.
                listOf(
                    client.downloadToFile(currentsFolder.path, loginBgConfig.tc.img.w360Url),
                    client.downloadToFile(currentsFolder.path, loginBgConfig.sc.img.w360Url),
                    client.downloadToFile(currentsFolder.path, loginBgConfig.en.img.w360Url)
                )
            } else {
                listOf(
                    client.downloadToFile(currentsFolder.path, loginBgConfig.tc.img.w320Url),
                    client.downloadToFile(currentsFolder.path, loginBgConfig.sc.img.w320Url),
                    client.downloadToFile(currentsFolder.path, loginBgConfig.en.img.w320Url)
                )
            }

            return if ( reDownloadedLoginBgFilePath[0] != "" &&
                reDownloadedLoginBgFilePath[1] != "" &&
                reDownloadedLoginBgFilePath[2] != ""
            ) {
                loginBgConfig.copy(
                    tc = loginBgConfig.tc.copy(localFilePath = reDownloadedLoginBgFilePath[0]),
                    sc = loginBgConfig.sc.copy(localFilePath = reDownloadedLoginBgFilePath[1]),
                    en = loginBgConfig.en.copy(localFilePath = reDownloadedLoginBgFilePath[2])
                )
            } else {
                // If any download failed, the whole version folder is removed, including files
                // that did download, and null is returned, so the next call starts over with no
                // partial cache hit.
                File("$loginBgRootFile/$loginBgVersion").deleteRecursively()
                null
            }

    }

    companion object {
        private const val LOGIN_BACKGROUND_CONFIG_URL = "https://wdata.example/apps/getimgconfig.ashx"
    }
}
