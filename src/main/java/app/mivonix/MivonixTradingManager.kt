/*
 * Opens broker pages by building a web URL from a fixed base, "/Trade" and an optional query
 * string, then handing it to AppUtils.openDeepLinkWithFallback with the app package and the
 * broker's deep-link settings. Each public open method only chooses query parameters. They all
 * share the path through buildTradeUrl and fireRequest. Broker configuration is fetched again on
 * every request.
 */
package app.mivonix

import androidx.fragment.app.FragmentActivity
import model.TradingAccount
import app.trade.TradeProvider
import app.trading2.TradingManager
import app.util3.AppUtils
import app.util3.Logger2

class MivonixTradingManager(marketType: Int, languageIndex: Int) : TradingManager(marketType, languageIndex)
{
    private val baseUrl get() = "https://www.mivonix.com"
    private val appPackage get() = "com.mivonix.app"

    override fun requiresLogin() = false

    override fun supportsTrading(): Boolean = false

    fun openAccounts(activity: FragmentActivity)
    {
        fireRequest(activity, buildTradeUrl(mapOf("page" to "Accounts")))
    }

    override fun openHome(activity: FragmentActivity)
    {
        // An empty map yields no query string, so this targets the bare "/Trade" path.
        fireRequest(activity, buildTradeUrl(emptyMap()))
    }

    fun openOrders(activity: FragmentActivity)
    {
        fireRequest(activity, buildTradeUrl(mapOf("page" to "Order")))
    }

    fun openAssets(activity: FragmentActivity)
    {
        fireRequest(activity, buildTradeUrl(mapOf("page" to "Assets")))
    }

    fun openTrade(activity: FragmentActivity)
    {
        fireRequest(activity, buildTradeUrl(mapOf("page" to "Trade")))
    }

    fun openTradeForStock(activity: FragmentActivity, exchangeIndex: Int, stockCode: String?)
    {
        // mapOf keeps insertion order, so a null stockCode gives "?page=Trade&StockCode=00005.HK".
        fireRequest(activity, buildTradeUrl(mapOf("page" to "Trade", "StockCode" to (stockCode ?: "00005.HK"))))
    }

    override fun getBrokerConfig(): TradingAccount
    {
        // Once TradeProvider is initialized, a missing "MIVONIX" entry throws NullPointerException;
        // before that, an empty TradingAccount is returned.
        return if(TradeProvider.isInitialized()) TradeProvider.getInstance().getItem("MIVONIX")!! else TradingAccount()
    }

    private fun buildTradeUrl(params: Map<String, String>): String
    {
        // The extension takes Map<String, Any>, and a Map<String, String> fits because Map's value
        // type is covariant. For example, mapOf("page" to "Order") yields the base plus
        // "/Trade?page=Order".
        return baseUrl + "/Trade${params.buildQueryString()}"
    }

    private fun fireRequest(activity: FragmentActivity, url: String)
    {
        Logger2.debug("MivoNixTradingManager", "[fireRequest] $url")
        // getBrokerConfig runs here on each call, so a request made before TradeProvider is
        // initialized passes the deep-link settings of an empty TradingAccount.
        AppUtils.openDeepLinkWithFallback(activity, url, appPackage, getBrokerConfig().deepLinkConfig)
    }
}
