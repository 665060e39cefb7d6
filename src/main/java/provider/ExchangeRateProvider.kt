package provider

import app.fx.FXCacheStore
import app.fx.FXCacheUseCase
import kotlinx.coroutines.runBlocking

/**
 * Exchange rates between two currencies from the kept FX rates, fetched first when none are kept. A pair kept
 * only the other way round gives the inverse rate; a pair not kept gives NaN and starts a refresh of the rates.
 */
class ExchangeRateProvider(
    private val fxCacheUseCase: FXCacheUseCase,
    private val fxCacheStore: FXCacheStore
) {
    fun getRate(from: String, to: String): Float {
        if (from.equals(to, ignoreCase = true)) return 1f
        var rates = fxCacheStore.getRates()
        if (rates.isEmpty()) {
            // none kept yet (the first quote after the start): the quote tasks wait off the main thread for them
            runBlocking { fxCacheUseCase.refresh().join() }
            rates = fxCacheStore.getRates()
        }
        rates.firstOrNull { it.from.equals(from, true) && it.to.equals(to, true) }?.let { return it.exRate }
        rates.firstOrNull { it.from.equals(to, true) && it.to.equals(from, true) && it.exRate != 0f }?.let { return 1f / it.exRate }
        fxCacheUseCase.refresh()
        return Float.NaN
    }
}
