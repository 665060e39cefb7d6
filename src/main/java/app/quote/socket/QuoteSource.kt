package app.quote.socket

import kotlinx.coroutines.flow.Flow

/**
 * A source of live quotes: subscribe sends a request over the shared connection, the registered
 * listeners get every response, unsubscribe removes a listener; fetchQuotes loads a one-off
 * snapshot of symbols as the raw JSON text of the quote service.
 */
interface QuoteSource {
    fun subscribe(request: QuoteRequest)

    fun unsubscribe(key: String)

    fun fetchQuotes(symbols: List<String>): Flow<String>

    fun addListener(key: String, listener: QuoteListener)
}
