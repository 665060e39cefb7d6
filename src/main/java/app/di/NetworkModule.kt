/*
 * Registers one Koin module that builds the app's networking, caching, exchange-rate, quote, news
 * and extra-data objects, each as a singleton. Each provider resolves its constructor arguments
 * from the scope by type. So one OkHttpClient, one Gson, one AesCipher and one NetworkCache are
 * shared by every consumer that asks for them. Koin builds a singleton lazily on first request, so
 * the order of the declarations below does not set the order in which objects are built. Any type
 * requested with scope.get() must have its own definition, or resolution throws when that object
 * is first built.
 */
package app.di

import android.content.Context
import com.valletro.android.network.repo.AesCipher
import com.valletro.android.network.repo.NetworkCache
import com.valletro.android.network.repo.extra.ExtraDataLocalDatasource
import com.valletro.android.network.repo.extra.ExtraDataRemoteDatasource
import com.valletro.android.network.repo.extra.ExtraDataRepo
import com.valletro.android.network.repo.extra.ExtraDataUseCase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import app.quote.QuoteDataSource
import app.quote.QuoteRepositoryImpl
import app.quote.socket.QuoteSource
import app.quote.socket.WebSocketQuoteSource
import news.remote.RemoteNewsDataSource
import news.remote.RemoteNewsDataSourceImpl
import news.NewsRepository
import news.NewsRepositoryImpl
import app.fx.FXCacheRepo
import app.fx.FXCacheStore
import app.fx.FXCacheUseCase
import app.fx.FXRemoteDatasource
import app.loginbg.LoginBgRemoteDatasource
import v4.QuoteApiService
import provider.ExchangeRateProvider
import provider.IssuerProvider
import app.rate.ExchangeRateUseCase
import app.data.LocalDataSource
import app.data.RemoteDataSource
import app.data.DataRepository
import app.local.LocalSource

/**
 * The lambda parameter is the ParametersHolder of the current get call. Passing it with the Scope
 * lets every provider share the same two-argument shape, even where it resolves its dependencies
 * only from the scope.
 */
val module: Module = module {
    single { provideOkHttpClient(this, it) }
    single { provideGson(this, it) }
    single { provideRepo(this, it) }
    single { provideQuoteSource(this, it) }
    single { provideQuoteDataSource(this, it) }
    single { provideRemoteNewsDataSource(this, it) }
    single { provideNewsRepository(this, it) }
    single { provideFxRemoteDatasource(this, it) }
    single { provideFxCacheStore(this, it) }
    single { provideNetworkCache(this, it) }
    single { provideFxCacheRepo(this, it) }
    single { provideFxCacheUseCase(this, it) }
    single { provideExchangeRateProvider(this, it) }
    // This is the only entry built inline with a no-argument constructor, so it pulls nothing from
    // the scope.
    single { IssuerProvider() }
    single { provideRemoteDataSource(this, it) }
    single { provideLocalDataSource(this, it) }
    single { provideDataRepository(this, it) }
    single { provideExchangeRateUseCase(this, it) }
    single { provideLocalSource(this, it) }
    single { provideLoginBgRemoteDatasource(this, it) }
    single { provideQuoteApiService(this, it) }
    single { provideExtraDataLocalDatasource(this, it) }
    single { provideExtraDataRemoteDatasource(this, it) }
    single { provideExtraDataRepo(this, it) }
    single { provideExtraDataUseCase(this, it) }
}

/**
 * All HTTP and WebSocket consumers in this module share this client, so changing a timeout or
 * interceptor here affects every one of them.
 */
private fun provideOkHttpClient(scope: Scope, parameters: ParametersHolder): OkHttpClient {
    // Level NONE makes the logging interceptor pass requests through without writing anything.
    // Raising the level turns on logging for every consumer of the shared client.
    val builder = OkHttpClient.Builder()
        .addInterceptor(
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
        )
    // Each limit applies to its own phase, so a request can take up to 10 seconds to connect and
    // then up to 10 seconds between reads or writes, rather than 10 seconds in total.
    return builder
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()
}

private fun provideGson(scope: Scope, parameters: ParametersHolder): Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

private fun provideFxCacheRepo(scope: Scope, parameters: ParametersHolder): FXCacheRepo = FXCacheRepo(
    store = scope.get(),
    remoteDs = scope.get()
)

private fun provideFxCacheUseCase(scope: Scope, parameters: ParametersHolder): FXCacheUseCase = FXCacheUseCase(
    repo = scope.get()
)

private fun provideExchangeRateProvider(scope: Scope, parameters: ParametersHolder): ExchangeRateProvider = ExchangeRateProvider(
    fxCacheUseCase = scope.get(),
    fxCacheStore = scope.get()
)

/**
 * The cipher argument resolves to the AesCipher singleton from provideRepo, the same instance that
 * FXRemoteDatasource receives.
 */
private fun provideRemoteDataSource(scope: Scope, parameters: ParametersHolder): RemoteDataSource = RemoteDataSource(
    okHttpClient = scope.get(),
    gson = scope.get(),
    cipher = scope.get()
)

/**
 * Shares the NetworkCache singleton with FXCacheStore and, by type, with
 * ExtraDataLocalDatasource's cache, so all of them use one cache object.
 */
private fun provideLocalDataSource(scope: Scope, parameters: ParametersHolder): LocalDataSource = LocalDataSource(
    networkCache = scope.get(),
    gson = scope.get()
)

private fun provideDataRepository(scope: Scope, parameters: ParametersHolder): DataRepository = DataRepository(
    localDs = scope.get(),
    remoteDs = scope.get()
)

/**
 * DataRepository and this use case resolve to the same LocalDataSource singleton, so both see the
 * same local state.
 */
private fun provideExchangeRateUseCase(scope: Scope, parameters: ParametersHolder): ExchangeRateUseCase = ExchangeRateUseCase(
    dataRepository = scope.get(),
    localDataSource = scope.get()
)

/**
 * The explicit type argument asks Koin for a Context definition, which must be registered in the
 * same Koin application for this call to succeed.
 */
private fun provideLocalSource(scope: Scope, parameters: ParametersHolder): LocalSource = LocalSource(
    context = scope.get<Context>(),
    gson = scope.get()
)

private fun provideLoginBgRemoteDatasource(scope: Scope, parameters: ParametersHolder): LoginBgRemoteDatasource = LoginBgRemoteDatasource(
    context = scope.get<Context>(),
    client = scope.get(),
    gson = scope.get()
)

private fun provideQuoteApiService(scope: Scope, parameters: ParametersHolder): QuoteApiService = QuoteApiService(
    localSource = scope.get(),
    loginBgRemoteDatasource = scope.get()
)

/**
 * Despite its name, this provider returns the AesCipher singleton that the remote data sources
 * receive as their cipher.
 */
private fun provideRepo(scope: Scope, parameters: ParametersHolder): AesCipher = AesCipher()

private fun provideExtraDataLocalDatasource(scope: Scope, parameters: ParametersHolder): ExtraDataLocalDatasource = ExtraDataLocalDatasource(
    cache = scope.get(),
    gson = scope.get()
)

private fun provideExtraDataRemoteDatasource(scope: Scope, parameters: ParametersHolder): ExtraDataRemoteDatasource = ExtraDataRemoteDatasource(
    okhttp = scope.get(),
    gson = scope.get()
)

private fun provideExtraDataRepo(scope: Scope, parameters: ParametersHolder): ExtraDataRepo = ExtraDataRepo(
    local = scope.get(),
    remote = scope.get()
)

private fun provideExtraDataUseCase(scope: Scope, parameters: ParametersHolder): ExtraDataUseCase = ExtraDataUseCase(
    repo = scope.get()
)

/**
 * Registered under the QuoteSource interface, so consumers asking for QuoteSource get this
 * WebSocket implementation over the shared OkHttpClient.
 */
private fun provideQuoteSource(scope: Scope, parameters: ParametersHolder): QuoteSource = WebSocketQuoteSource(
    okhttp = scope.get()
)

/**
 * The argument is resolved by the declared type of the remoteGreyMarketDatasource constructor
 * parameter, and the result is exposed only as QuoteDataSource.
 */
private fun provideQuoteDataSource(scope: Scope, parameters: ParametersHolder): QuoteDataSource = QuoteRepositoryImpl(
    remoteGreyMarketDatasource = scope.get()
)

private fun provideRemoteNewsDataSource(scope: Scope, parameters: ParametersHolder): RemoteNewsDataSource = RemoteNewsDataSourceImpl(
    client = scope.get(),
    gson = scope.get()
)

private fun provideNewsRepository(scope: Scope, parameters: ParametersHolder): NewsRepository = NewsRepositoryImpl(
    remoteNewsDatasource = scope.get()
)

private fun provideFxRemoteDatasource(scope: Scope, parameters: ParametersHolder): FXRemoteDatasource = FXRemoteDatasource(
    okHttpClient = scope.get(),
    gson = scope.get(),
    cipher = scope.get()
)

private fun provideFxCacheStore(scope: Scope, parameters: ParametersHolder): FXCacheStore = FXCacheStore(
    networkCache = scope.get(),
    gson = scope.get()
)

/**
 * Takes the Context from the scope, and the single NetworkCache built here is reused by every
 * cache-backed store above.
 */
private fun provideNetworkCache(scope: Scope, parameters: ParametersHolder): NetworkCache = NetworkCache(
    context = scope.get<Context>()
)
