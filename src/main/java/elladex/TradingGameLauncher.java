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

/**
 * Manager for the broker entry "AATG". It opens pages by deep link and checks symbols with a web
 * request. Login and trading are both reported as unsupported.
 */
public class TradingGameLauncher
        extends TradingManager {
    private static final String TAG = "e";

    public TradingGameLauncher(int paramInt1, int paramInt2) {
        super(paramInt1, paramInt2);
    }

    /**
     * A null activity shows nothing. The index picks from {"en","sc","tc"}, so it must be 0–2, or
     * tapping the button throws ArrayIndexOutOfBoundsException.
     */
    private static void showUnsupportedSymbolDialog(FragmentActivity paramFragmentActivity, int paramInt) {
        if (paramFragmentActivity == null) {
            return;
        }
        new AlertDialog.Builder(paramFragmentActivity, android.R.style.Theme_DeviceDefault_Light_Dialog).setMessage(StringIds2.SYMBOL_NOT_SUPPORTED).setPositiveButton(StringIds2.VIEW_STOCK_LIST, (paramDialogInterface, paramInt2) -> {
            String[] arrayOfString = {"en", "sc", "tc"};
            String str = Uri.parse("http://www.tradefeed.example/elladex/stocklist.aspx?type=1").buildUpon().appendQueryParameter("lang", arrayOfString[paramInt]).appendQueryParameter("platform", "mwinner").build().toString();
            TradingBrowserActivity.launch(paramFragmentActivity, paramInt, str);
        }).setNegativeButton(StringIds2.CANCEL, null).setCancelable(true).create().show();
    }

    /**
     * Opens the URL through the game app's package and falls back to the broker's fallback URL.
     */
    private void fireRequest(FragmentActivity paramFragmentActivity, String paramString) {
        Logger2.verbose(TAG, "[fireRequest] " + paramString);
        AppUtils.openDeepLinkWithFallback(paramFragmentActivity, paramString, "com.tradefeed.tradinggame", getBrokerConfig().fallbackUrl);
    }

    /**
     * clearQuery removes any query already on the base URL before platform and symbol are
     * appended. The builder encodes the symbol.
     */
    private void requestSymbolCheck(String paramString, FragmentActivity paramFragmentActivity, ResultListener<Void> paramResultListener) {
        Uri.Builder builder = Uri.parse("http://www.tradefeed.example/elladex/datafeed/getussymbol.ashx").buildUpon().clearQuery();
        builder.appendQueryParameter("platform", "mwinner");
        builder.appendQueryParameter("symbol", paramString);
        String str = builder.build().toString();
        ApiClient.getInstance().getAsync(str, new SymbolCheckCallback(paramFragmentActivity, paramResultListener));
    }

    /**
     * The request is started from the manager's executor rather than directly on the caller's
     * thread.
     */
    public void verifySymbol(FragmentActivity paramFragmentActivity, String paramString, final ResultListener<Void> paramResultListener) {
        getExecutor().execute(() -> requestSymbolCheck(paramString, paramFragmentActivity, paramResultListener));
    }

    /**
     * Before TradeProvider is initialized, a new default TradingAccount is returned instead of
     * null.
     */
    @Override
    public TradingAccount getBrokerConfig() {
        if (TradeProvider.isInitialized()) {
            return TradeProvider.getInstance().getItem("AATG");
        }
        return new TradingAccount();
    }

    public void openHomePage(FragmentActivity paramFragmentActivity) {
        // In these URLs, getErrorMessage slot 0 fills the page name, slot 1 the price and slot 2
        // the market.
        String str = Uri.parse(getBrokerConfig().homeUrl).buildUpon().clearQuery().appendQueryParameter("AAStockPageName", getErrorMessage(0)).build().toString();
        fireRequest(paramFragmentActivity, str);
    }

    public void openMarketPage(FragmentActivity paramFragmentActivity) {
        String str = Uri.parse(getBrokerConfig().tradeUrl).buildUpon().clearQuery().appendQueryParameter("market", getErrorMessage(2)).appendQueryParameter("AAStockPageName", getErrorMessage(0)).build().toString();
        fireRequest(paramFragmentActivity, str);
    }

    public void openOrderPage(FragmentActivity paramFragmentActivity, int paramInt, String paramString) {
        // Any side value other than 1 is sent as buy=0.
        String str = Uri.parse(getBrokerConfig().tradeUrl).buildUpon().clearQuery().appendQueryParameter("symbol", paramString).appendQueryParameter("buy", paramInt == 1 ? "1" : "0").appendQueryParameter("price", getErrorMessage(1)).appendQueryParameter("market", getErrorMessage(2)).appendQueryParameter("AAStockPageName", getErrorMessage(0)).build().toString();
        fireRequest(paramFragmentActivity, str);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public boolean supportsTrading() {
        return false;
    }

    /**
     * Handles the symbol-check reply. The listener hears only about a supported symbol, and
     * failures go to dialogs.
     */
    class SymbolCheckCallback
            implements Callback {
        final TradingGameLauncher launcher;

        final FragmentActivity activity;

        final ResultListener<Void> listener;

        SymbolCheckCallback(FragmentActivity paramFragmentActivity, ResultListener<Void> paramResultListener) {
            this.launcher = TradingGameLauncher.this;

            this.activity = paramFragmentActivity;

            this.listener = paramResultListener;
        }

        /**
         * Shows the unsupported-symbol dialog in the launcher's current language.
         */
        private void retryOnUi(FragmentActivity paramFragmentActivity) {
            showUnsupportedSymbolDialog(paramFragmentActivity, this.launcher.getLanguageIndex());
        }

        @Override
        public void onFailure(Call paramCall, IOException paramIOException) {
            Logger2.error(TAG, paramIOException);
            // The error dialog is posted with runOnUiThread and is skipped when there is no
            // activity.
            if (this.activity != null) {
                this.activity.runOnUiThread(() -> AppUtils.showMessageDialog(activity, activity.getString(StringIds2.NETWORK_ERROR)));
            }
        }

        @Override
        public void onResponse(Call paramCall, Response paramResponse) throws IOException {
            // The body is read before the activity check, so it is consumed and closed even when
            // the reply is ignored.
            String str = paramResponse.body().string();
            try {
                if (this.activity == null) {
                    return;
                }
                // Only the reply "1", in any case, counts as supported, and the listener then gets
                // null. Any other body, including an empty one, shows the dialog instead.
                if ("1".equalsIgnoreCase(str)) {
                    if (this.listener != null) {
                        this.listener.onResult(null);
                    }
                } else {
                    this.activity.runOnUiThread(() -> retryOnUi(activity));
                }
            } catch (Exception localException) {
                Logger2.error(TAG, localException);
            }
        }
    }
}
