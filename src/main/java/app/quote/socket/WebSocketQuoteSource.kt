/*
 * Streams quote responses from one lazily opened WebSocket and fetches one-off quote snapshots
 * over HTTP. Listeners are kept under string keys in insertion order, and each response the socket
 * listener parses is passed to every one of them. subscribe opens the socket on first use, then
 * sends the request at once or queues it until the connection is up. Removing the last listener
 * closes the socket and drops it, so a later subscribe opens a new one.
 */
package app.quote.socket

import android.net.Uri
import com.valletro.mwinner.util.appendSignedParams
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import java.io.IOException

class WebSocketQuoteSource(private val okhttp: OkHttpClient) : QuoteSource {
    private val listeners = LinkedHashMap<String, QuoteListener>()
    private val socketListener = QuoteSocketListener(
            gson = GsonBuilder().create(),
            quoteListener = object : QuoteListener {
                override fun onResponse(response: QuoteResponse) {
                    // Copies the listeners under the lock, so callbacks run unlocked and may add
                    // or remove listeners.
                    for (listener in synchronized(listeners) { listeners.values.toList() }) {
                        listener.onResponse(response)
                    }
                }
            }
    )
    private var socket: WebSocket? = null

    override fun subscribe(request: QuoteRequest) {
        if (socket == null) {
            val request = Request.Builder().url("ws://ws.quotes.example/quote").build()
            socket = okhttp.newWebSocket(request, socketListener)
        }
        if (socketListener.isConnected()) {
            socketListener.send(socket!!, request)
        } else {
            // While not yet connected, the request is queued in the socket listener instead of
            // being sent.
            socketListener.pendingRequests() += request
        }
    }

    override fun unsubscribe(key: String) {
        val isEmpty = synchronized(listeners) {
            listeners -= key
            listeners.isEmpty()
        }
        if (isEmpty) {
            try {
                socket!!.close(1000, "Completed")
            } catch (e: Exception) {
                return
            } finally {
                // Cleared even when close throws, so the next subscribe builds a new socket.
                socket = null
            }
            return
        }
    }

    override fun fetchQuotes(symbols: List<String>) = flow {
        // For symbols ["A", "B"] this gives "A,B|7,16,-1".
        val str = symbols.joinToString(",") + "|7,16,-1"
        val uri = Uri.Builder().appendQueryParameter("grp0", str).appendQueryParameter("format", "json")
                .appendSignedParams("null", "NCE4MB14")
                .build()

        val request = Request.Builder()
                .url("http://fc%sdata.quotes.example/g2ce/Quote/getQuote".format("t"))
                .post(uri.toString().replace("?", "")
                        .toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaType()))
                .build()
        val response = okhttp.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected HTTP status ${response.code}")
        }
        // A missing body is emitted as an empty string.
        emit(response.body?.string() ?: "")
    }.flowOn(Dispatchers.IO)

    override fun addListener(key: String, listener: QuoteListener) {
        synchronized(listeners) { listeners[key] = listener }
    }
}
