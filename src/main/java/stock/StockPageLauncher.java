/*
 * Opens a broker's stock pages through a deep link with a web fallback, building each link from
 * the broker config's base URL. The config is the trade provider's "BOCM" entry once the provider
 * is initialized, or an empty TradingAccount before that. Both trading support and login
 * requirement report false.
 */
package stock;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import model.TradingAccount;
import app.trade.TradeProvider;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.Logger2;

public class StockPageLauncher extends TradingManager {

    private static final String TAG = "a";

    public StockPageLauncher(int languageIndex, int type) {

        super(languageIndex, type);
    }

    private void fireRequest(FragmentActivity activity, String url) {
        Logger2.verbose(TAG, "[fireRequest] " + url);
        // The link goes to the deep-link helper with a fixed package name and the config's
        // fallback URL. getBrokerConfig is looked up again here, separately from the lookup that
        // built url.
        AppUtils.openDeepLinkWithFallback(activity, url, "com.bocmacau.com", getBrokerConfig().fallbackUrl);
    }

    @Override
    public TradingAccount getBrokerConfig() {

        TradingAccount account;
        if (TradeProvider.isInitialized()) {

            account = TradeProvider.getInstance().getItem("BOCM");
        } else {

            account = new TradingAccount();
        }
        return account;
    }

    @Override
    public boolean supportsTrading() {

        return false;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    public void onPageEnter(FragmentActivity activity) {

    }

    public void openStockPage(FragmentActivity activity) {

        // Any query already on the base URL is cleared before the parameters are added, so a
        // configured base?x=1 becomes base?marketed=HKEX&AAStockPageName=..., with values encoded
        // by appendQueryParameter.
        fireRequest(
                activity,
                Uri.parse(getBrokerConfig().url)
                        .buildUpon()
                        .clearQuery()
                        .appendQueryParameter("marketed", "HKEX")
                        .appendQueryParameter("AAStockPageName", getErrorMessage(0))
                        .build()
                        .toString());
    }

    public void openSymbolPage(FragmentActivity activity, int market, String symbol) {

        // Builds the same link as openStockPage, with the symbol parameter placed between the
        // market and page-name parameters.
        fireRequest(activity,
                Uri.parse(getBrokerConfig().url)
                        .buildUpon()
                        .clearQuery()
                        .appendQueryParameter("marketed", "HKEX")
                        .appendQueryParameter("symbol", symbol)
                        .appendQueryParameter("AAStockPageName", getErrorMessage(0))
                        .build()
                        .toString());
    }
}
