package app.data

import com.google.gson.Gson
import com.valletro.android.network.repo.AesCipher
import okhttp3.OkHttpClient

/**
 * The remote side of the exchange-rate data chain (NetworkModule builds it; nothing reads
 * through it yet): the shared client, Gson and cipher.
 */
class RemoteDataSource(
    val okHttpClient: OkHttpClient,
    val gson: Gson,
    val cipher: AesCipher
)
