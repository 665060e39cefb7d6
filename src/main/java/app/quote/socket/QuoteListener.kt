package app.quote.socket

/**
 * Gets each response of a QuoteSource.
 */
interface QuoteListener {
    fun onResponse(response: QuoteResponse)
}
