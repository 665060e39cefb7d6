/*
 * Opens a trading game through deep links built from the broker configuration, and checks over the
 * network whether a symbol is supported. verifySymbol queues the check on the inherited executor,
 * and the HTTP request runs asynchronously. SymbolCheckCallback then either reports success to the
 * listener or, on the UI thread, shows a dialog that offers the stock list in a browser. Each open
 * method builds a URL and hands it to fireRequest. Login and trading support are both reported as
 * false.
 */
package elladex;

import android.app.AlertDialog;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.valletro.trade.common.TradingBrowserActivity;

import model.TradingAccount;
import app.network.ApiClient;
import app.trade.TradeProvider;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.Logger2;
import app.util3.ResultListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TradingGameLauncher
        extends TradingManager {
    private static final String TAG = "e";

    public TradingGameLauncher(int languageIndex, int type) {
        super(languageIndex, type);
    }

    private static void showUnsupportedSymbolDialog(FragmentActivity activity, int languageIndex) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog).setMessage(StringIds2.SYMBOL_NOT_SUPPORTED).setPositiveButton(StringIds2.VIEW_STOCK_LIST, (dialog, which) -> {
            // languageIndex picks the lang code: index 1 appends lang=sc, and an index outside 0
            // to 2 throws when the button is pressed.
            String[] languageCodes = {"en", "sc", "tc"};
            String url = Uri.parse("http://www.tradefeed.example/elladex/stocklist.aspx?type=1").buildUpon().appendQueryParameter("lang", languageCodes[languageIndex]).appendQueryParameter("platform", "mwinner").build().toString();
            TradingBrowserActivity.launch(activity, languageIndex, url);
        }).setNegativeButton(StringIds2.CANCEL, null).setCancelable(true).create().show();
    }

    private void fireRequest(FragmentActivity activity, String url) {
        Logger2.verbose(TAG, "[fireRequest] " + url);
        // Opens the logged URL as a deep link, passing a package name and the configuration's
        // fallbackUrl.
        AppUtils.openDeepLinkWithFallback(activity, url, "com.tradefeed.tradinggame", getBrokerConfig().fallbackUrl);
    }

    private void requestSymbolCheck(String symbol, FragmentActivity activity, ResultListener<Void> listener) {
        // clearQuery drops any query on the base, so the request carries only platform and symbol,
        // and appendQueryParameter encodes the symbol.
        Uri.Builder builder = Uri.parse("http://www.tradefeed.example/elladex/datafeed/getussymbol.ashx").buildUpon().clearQuery();
        builder.appendQueryParameter("platform", "mwinner");
        builder.appendQueryParameter("symbol", symbol);
        String url = builder.build().toString();
        ApiClient.getInstance().getAsync(url, new SymbolCheckCallback(activity, listener));
    }

    public void verifySymbol(FragmentActivity activity, String symbol, final ResultListener<Void> listener) {
        // Only queues the check and returns; the outcome arrives later through
        // SymbolCheckCallback.
        getExecutor().execute(() -> requestSymbolCheck(symbol, activity, listener));
    }

    @Override
    public TradingAccount getBrokerConfig() {
        // When the provider is not initialized, a new default TradingAccount is returned, so
        // callers never receive null.
        if (TradeProvider.isInitialized()) {
            return TradeProvider.getInstance().getItem("AATG");
        }
        return new TradingAccount();
    }

    public void openHomePage(FragmentActivity activity) {
        // The inherited getErrorMessage values at 0, 1 and 2 supply the page name, price and
        // market parameters in these open methods.
        String url = Uri.parse(getBrokerConfig().homeUrl).buildUpon().clearQuery().appendQueryParameter("AAStockPageName", getErrorMessage(0)).build().toString();
        fireRequest(activity, url);
    }

    public void openMarketPage(FragmentActivity activity) {
        String url = Uri.parse(getBrokerConfig().tradeUrl).buildUpon().clearQuery().appendQueryParameter("market", getErrorMessage(2)).appendQueryParameter("AAStockPageName", getErrorMessage(0)).build().toString();
        fireRequest(activity, url);
    }

    public void openOrderPage(FragmentActivity activity, int side, String symbol) {
        // Only side 1 gives buy=1; any other value, such as 0 or 2, gives buy=0.
        String url = Uri.parse(getBrokerConfig().tradeUrl).buildUpon().clearQuery().appendQueryParameter("symbol", symbol).appendQueryParameter("buy", side == 1 ? "1" : "0").appendQueryParameter("price", getErrorMessage(1)).appendQueryParameter("market", getErrorMessage(2)).appendQueryParameter("AAStockPageName", getErrorMessage(0)).build().toString();
        fireRequest(activity, url);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public boolean supportsTrading() {
        return false;
    }

    class SymbolCheckCallback
            implements Callback {
        final TradingGameLauncher launcher;

        final FragmentActivity activity;

        final ResultListener<Void> listener;

        SymbolCheckCallback(FragmentActivity activity, ResultListener<Void> listener) {
            this.launcher = TradingGameLauncher.this;

            this.activity = activity;

            this.listener = listener;
        }

        private void showUnsupportedSymbol(FragmentActivity activity) {
            showUnsupportedSymbolDialog(activity, this.launcher.getLanguageIndex());
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Logger2.error(TAG, e);
            // With no activity, the failure is only logged.
            if (this.activity != null) {
                this.activity.runOnUiThread(() -> AppUtils.showMessageDialog(activity, activity.getString(StringIds2.NETWORK_ERROR)));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read before the try, so an IOException while reading leaves onResponse
            // instead of being logged.
            String body = response.body().string();
            try {
                if (this.activity == null) {
                    return;
                }
                // Only a body of exactly 1, case ignored, counts as supported; any other text,
                // such as 0 or an empty body, shows the unsupported-symbol dialog.
                if ("1".equalsIgnoreCase(body)) {
                    if (this.listener != null) {
                        // Called on the thread that delivers the response, not the UI thread, with
                        // null as the Void result.
                        this.listener.onResult(null);
                    }
                } else {
                    this.activity.runOnUiThread(() -> showUnsupportedSymbol(activity));
                }
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
    }
}
