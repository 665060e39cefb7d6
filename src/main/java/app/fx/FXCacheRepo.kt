package app.fx

import fx.FxCache

/**
 * Fetches the exchange rates and keeps them in the store.
 */
class FXCacheRepo(private val store: FXCacheStore, private val remoteDs: FXRemoteDatasource) {

    suspend fun refresh(): List<FxCache> {
        val rates = remoteDs.fetchRates()
        store.saveRates(rates)
        return rates
    }
}
