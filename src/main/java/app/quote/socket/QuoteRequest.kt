package app.quote.socket

/**
 * What a client asks of the quote socket: to start or to stop streaming one symbol.
 */
sealed class QuoteRequest(val action: String, val symbol: String) {
    class Subscribe(symbol: String) : QuoteRequest("subscribe", symbol)

    class Unsubscribe(symbol: String) : QuoteRequest("unsubscribe", symbol)
}
