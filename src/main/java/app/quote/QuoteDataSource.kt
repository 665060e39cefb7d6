/*
 * Declares per-symbol quote streaming, symbol unsubscription, cancelling every stream, and a flow
 * of stock lists for a watchlist.
 */
package app.quote

import com.valletro.android.dm.model.Stock
import kotlinx.coroutines.flow.Flow

interface QuoteDataSource {

    fun requestQuote(vararg symbols: String): Flow<Stock>

    fun unsubscribe(vararg symbols: String)

    fun cancelAll()

    fun watchlistStocks(symbols: List<String>): Flow<List<Stock>>
}
