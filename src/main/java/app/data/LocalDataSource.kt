package app.data

import com.google.gson.Gson
import com.valletro.android.network.repo.NetworkCache

/**
 * The local side of the exchange-rate data chain (NetworkModule builds it; nothing reads
 * through it yet): the shared NetworkCache and Gson.
 */
class LocalDataSource(
    val networkCache: NetworkCache,
    val gson: Gson
)
