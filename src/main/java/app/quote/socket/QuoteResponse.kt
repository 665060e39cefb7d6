package app.quote.socket

import com.valletro.android.dm.model.Stock

/**
 * What the quote socket hands its listeners: a quote of one symbol (with the status the feed
 * gives it), or a failure of the connection or of a message.
 */
sealed class QuoteResponse {
    class Quote(val status: String, val stock: Stock) : QuoteResponse()

    class Failure(val code: Code, val message: String?) : QuoteResponse()

    enum class Code {
        /** The socket failed or the server closed it. */
        CONNECTION,

        /** A message could not be read. */
        PARSE
    }
}
