package provider

import app.fx.FXCacheStore
import app.fx.FXCacheUseCase

/**
 * Exchange rates between two currencies from the kept FX rates. A pair kept only the other way
 * round gives the inverse rate; a pair not kept gives NaN and starts a refresh of the rates.
 */
class ExchangeRateProvider(
    private val fxCacheUseCase: FXCacheUseCase,
    private val fxCacheStore: FXCacheStore
) {
    fun getRate(from: String, to: String): Float {
        if (from.equals(to, ignoreCase = true)) return 1f
        val rates = fxCacheStore.getRates()
        rates.firstOrNull { it.from.equals(from, true) && it.to.equals(to, true) }?.let { return it.exRate }
        rates.firstOrNull { it.from.equals(to, true) && it.to.equals(from, true) && it.exRate != 0f }?.let { return 1f / it.exRate }
        fxCacheUseCase.refresh()
        return Float.NaN
    }
}
