/*
 * Bridges an OkHttp WebSocket to a QuoteListener, tracking connection state and turning frames and
 * failures into QuoteResponse values.
 */
package app.quote.socket

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valletro.android.dm.model.Stock
import com.valletro.android.network.repo.populateStock
import d5.GrayMarketStock
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Reads the quote socket: each text message is one symbol's quote ({"s":..,"t":..,"data":..}),
 * turned into a Stock and handed to [quoteListener]. Requests made before the socket opens wait in
 * pendingRequests() and go out once it is open.
 */
class QuoteSocketListener(
        private val gson: Gson,
        private val quoteListener: QuoteListener
) : WebSocketListener() {
    /**
     * Written on OkHttp's callback thread and read by isConnected from others; volatile makes each
     * write visible at once.
     */
    @Volatile
    private var connected = false
    private val pending = ArrayList<QuoteRequest>()

    fun isConnected(): Boolean = connected

    /**
     * Returns the live list, not a copy, so callers adding to it must synchronize on it as onOpen
     * does.
     */
    fun pendingRequests(): MutableList<QuoteRequest> = pending

    /**
     * OkHttp's send returns false when the socket is closing or closed; the request is then
     * dropped, not queued.
     */
    fun send(socket: WebSocket, request: QuoteRequest): Boolean {
        val json = JsonObject()
        json.addProperty("action", request.action)
        json.addProperty("symbol", request.symbol)
        return socket.send(gson.toJson(json))
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        connected = true
        // Copies and clears under the lock, then sends outside it, so no lock is held during
        // socket writes.
        val requests = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        requests.forEach { send(webSocket, it) }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val quote = try {
            gson.fromJson(text, GrayMarketStock::class.java)
        } catch (e: Exception) {
            // A bad frame only reports PARSE; the socket stays open for the next message.
            quoteListener.onResponse(QuoteResponse.Failure(QuoteResponse.Code.PARSE, e.message))
            return
        }
        quoteListener.onResponse(QuoteResponse.Quote(quote.responseType, quote.populateStock(Stock())))
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        connected = false
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        connected = false
        quoteListener.onResponse(QuoteResponse.Failure(QuoteResponse.Code.CONNECTION, t.message))
    }
}
