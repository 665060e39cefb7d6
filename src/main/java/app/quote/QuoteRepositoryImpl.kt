/*
 * Adapts a socket quote source into coroutine flows. requestQuote registers a listener under its
 * own key, subscribes each symbol and forwards quotes until a failure closes the flow or
 * collection stops, when awaitClose removes the listener. The shared key set tracks open flows so
 * cancelAll can unsubscribe them. watchlistStocks maps each batch of raw data through parsers and
 * converters into Stock objects carrying price-change figures.
 */
package app.quote

import com.valletro.android.dm.model.Stock
import com.valletro.mwinner.AppUtils
import convert.CountParser
import convert.DataConverter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transform
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import news.parse.StockParser
import app.quote.socket.QuoteListener
import app.quote.socket.QuoteRequest
import app.quote.socket.QuoteResponse
import app.quote.socket.QuoteSource

private const val TAG = "QuoteRepository"

class QuoteRepositoryImpl(private val remoteGreyMarketDatasource: QuoteSource) : QuoteDataSource {
    private val nextKey = AtomicInteger()
    /**
     * Holds the key of each requestQuote flow still being collected; it is concurrent because
     * flows open and close on different threads.
     */
    private val keys = ConcurrentHashMap.newKeySet<String>()

    override fun requestQuote(vararg symbols: String): Flow<Stock> {
        return callbackFlow {
            // A new key is made each time the flow is collected, such as QuoteRepository1, then
            // QuoteRepository2.
            val key = TAG + nextKey.incrementAndGet()
            val listener: QuoteListener = object : QuoteListener {
                override fun onResponse(response: QuoteResponse) {
                    when (response) {
                        is QuoteResponse.Failure -> {
                            // A failure ends the flow with an error carrying the code name and
                            // message, and closing also runs the awaitClose cleanup.
                            close(IllegalStateException(response.code.name + ": " + response.message))
                        }

                        is QuoteResponse.Quote -> {
                            // Quotes with status "A" or "B" are dropped without being sent.
                            if (response.status == "A" || response.status == "B") {
                                return
                            }
                            trySend(response.stock)
                        }
                    }
                }
            }

            // The key is recorded before the listener and subscriptions exist, so cancelAll can
            // reach this flow.
            keys += key
            remoteGreyMarketDatasource.addListener(key, listener)
            symbols.forEach { remoteGreyMarketDatasource.subscribe(QuoteRequest.Subscribe(it)) }
            // Each requestQuote flow has its own key, so closing one removes only its own listener.
            awaitClose {
                keys -= key
                remoteGreyMarketDatasource.unsubscribe(key)
            }
        }
    }

    override fun unsubscribe(vararg symbols: String) {
        // Sends an Unsubscribe request per symbol through subscribe; listeners and keys stay
        // registered.
        symbols.forEach { remoteGreyMarketDatasource.subscribe(QuoteRequest.Unsubscribe(it)) }
    }

    override fun cancelAll() {
        // Works on a snapshot copy, and leaves removing keys to each flow's awaitClose.
        keys.toList().forEach { remoteGreyMarketDatasource.unsubscribe(it) }
    }

    override fun watchlistStocks(symbols: List<String>): Flow<List<Stock>> {
        // Each batch from fetchQuotes becomes one emitted list, with the work moved onto
        // Dispatchers.Default by flowOn.
        return remoteGreyMarketDatasource.fetchQuotes(symbols).transform { data ->
            if (data.isEmpty()) {
                emit(listOf())
            } else {
                // Any parsing or conversion exception is logged and replaced by an empty list.
                try {
                    val stocks = StockParser.instance.parseCounters(data).let {
                        DataConverter.instance.convert(chiType = 0x00, data = it)
                    }.orEmpty().mapNotNull {
                        // Entries without a quote are left out
                        if (it.quote() == null) {
                            return@mapNotNull null
                        }
                        Stock().apply {
                            putExtra("code", it.getStockCode())
                            val close = CountParser.instance.parseFloat(it.getPrevClose())
                            val last = CountParser.instance.parseFloat(it.getLast())
                            putExtra("prev_close", close)
                            putExtra("last", last)
                            putExtra("change", last - close)
                            // With prev_close 10 and last 11, change is 1 and pct_change is 10; a
                            // prev_close of 0 gives an infinite or NaN percentage.
                            putExtra("pct_change", (last - close) / close * 100)
                        }
                    }
                    emit(stocks)
                } catch (e: Exception) {
                    AppUtils.logThrowable(TAG, e)
                    emit(listOf())
                }
            }
        }.flowOn(Dispatchers.Default)
    }
}
