/*
 * Runs a broker trading flow in two WebViews whose pages steer the activity through links in the
 * "mwinner" scheme. onCreate reads a stage, page name and stock code from the launching intent's
 * bundle, then changeDialog picks which broker page to load and which view to show. One
 * WebViewClient serves both views and reads query parameters such as target, next, back, close,
 * download and hotline. From those it switches pages, dials a number, opens the broker's app or
 * account page, or records agreement. agreeAndFinish saves that agreement and either hands the
 * stock code and stage back to the caller or opens the trade or order-status URL itself.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.Setting;
import app.theme.AnalyticsTracker;
import app.trade.TradeProvider;
import model.TradingAccount;

import java.net.URISyntaxException;
import java.net.URLEncoder;

public class TradingActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private WebView introWebView;
    private Button closeButton;

    /**
     * Last page chosen by changeDialog, using the numbering in the comment above changeDialog; it
     * only changes once TradeProvider is initialized.
     */
    private int dialogState = 1;
    /**
     * Stage from bundle key "3". Values 5 and 6 pick the first page in onCreate. Value 3 lets the
     * intro's next link skip the disclaimer. Value 4 picks the order-status URL in agreeAndFinish.
     */
    private int tradingStage = 0;
    private String pageName = "";
    private String stockCode;
    private Setting setting;
    private AnalyticsTracker serverClient;
    /**
     * Assigned in changeDialog from TradeProvider item "CBHK". It stays null until changeDialog
     * gets past its initialization check, yet the link handler and agreeAndFinish both read it.
     */
    private TradingAccount broker;

    /**
     * Set on both views, so links from the intro page and from the other page all arrive in this
     * one handler.
     */
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.log("TradingActivity", "shouldOverrideUrlLoading:" + url);

            Uri uri = Uri.parse(url);
            // Links outside the app's own "mwinner" scheme open in the landing page
            if (uri.getScheme() == null || !uri.getScheme().equals("mwinner")) {
                Intent intent = new Intent(TradingActivity.this, LandingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("message", url);
                intent.putExtra("bundle", bundle);
                startActivity(intent);

                return true;
            }

            // target says which page family sent the link. An "mwinner" link with any other target
            // falls through to the final return true and does nothing.
            String target = uri.getQueryParameter("target");
            if ("terms".equalsIgnoreCase(target)) {
                // The flags are tested one after another rather than as alternatives, so one link
                // can combine them. For example, close=1&hotline=123 both finishes the activity
                // and opens the dialer.
                if ("1".equalsIgnoreCase(uri.getQueryParameter("close"))) {
                    finish();
                }

                if ("1".equalsIgnoreCase(uri.getQueryParameter("back"))) {
                    changeDialog(1);
                }

                if ("1".equalsIgnoreCase(uri.getQueryParameter("next"))) {
                    agreeAndFinish();
                }

                // ACTION_DIAL only fills the number into the dialer, so the user still places the
                // call.
                final String hotLine = uri.getQueryParameter("hotline");
                if (hotLine != null && !hotLine.equals("")) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + hotLine));
                    startActivity(callIntent);
                }

                return true;
            }

            if ("intro".equalsIgnoreCase(target)) {
                if ("1".equalsIgnoreCase(uri.getQueryParameter("openaccount"))) {
                    // The language index goes to getAccountUrl, which uses it to index
                    // AppConstants.LANGUAGE_CODES. Here it defaults to 0, while onCreate's locale
                    // call defaults to 2.
                    int language = setting.getIntExtra("language",0);
                    boolean installed = AppUtils.isPackageInstalled(TradingActivity.this, "com.citibank.mobile.hk");
                    String url2 = getAccountUrl(TradingActivity.this, broker, language, installed);
                    openTradeApp(TradingActivity.this, url2, null);

                    if (serverClient != null) {
                        // Page-view name is the tracker's language prefix followed by the fixed
                        // page suffix; the gender extra defaults to -1 when unset.
                        String url3 = serverClient.buildPagePrefix(false, setting.getIntExtra("language",0));
                        url3 += "tradinghub_trade_newaccount";
                        serverClient.logPageView(url3, setting.getIntExtra("user_gender", -1));
                    }
                    finish();
                }

                if ("1".equalsIgnoreCase(uri.getQueryParameter("next"))) {
                    // The disclaimer is skipped only when terms were agreed earlier and the stage
                    // is 3; any other case shows page 2.
                    if (setting.getBooleanExtra("agree_trading_t_c", false) && tradingStage == 3) {
                        agreeAndFinish();
                    } else {
                        changeDialog(2);
                    }
                }

                if ("1".equalsIgnoreCase(uri.getQueryParameter("download"))) {
                    // The empty URL is paired with the package name. If getPackageInfo throws
                    // because the app is absent, openTradeApp sends the user to the store listing
                    // instead.
                    openTradeApp(TradingActivity.this, "", "com.citibank.mobile.hk");
                    finish();
                }

                final String hotLine = uri.getQueryParameter("hotline");
                if (hotLine != null && !hotLine.equals("")) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + hotLine));
                    startActivity(callIntent);
                }

                return true;
            }

            // Returning true for every link keeps the WebView itself from navigating anywhere.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before changeDialog, because appendParams and the link handler read language
        // settings from this object.
        setting = PreferenceStore.getSetting(this);
        AppUtils.setLocale(getBaseContext(), setting.getIntExtra("language", 2));

        if (serverClient == null) {
            serverClient = new AnalyticsTracker(this);
        }

        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                // Keys "3", "2" and "1" carry stage, page name and stock code. The stock code
                // falls back to an empty string, so the later URL concatenation adds nothing
                // rather than "null".
                tradingStage = bundle.getInt("3");
                pageName = bundle.getString("2");
                stockCode = bundle.getString("1");
                if (stockCode == null) {
                    stockCode = "";
                }
            }
        }

        setContentView(R.layout.activity_trading);

        // Both views get identical settings and the same client; only visibility decides which one
        // the user sees.
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(webClient);

        introWebView = (WebView) findViewById(R.id.web_view_intro);
        introWebView.getSettings().setJavaScriptEnabled(true);
        introWebView.getSettings().setSupportZoom(true);
        introWebView.getSettings().setLoadWithOverviewMode(true);
        introWebView.getSettings().setUseWideViewPort(true);
        introWebView.getSettings().setTextZoom(100);
        introWebView.setWebChromeClient(new WebChromeClient());
        introWebView.setWebViewClient(webClient);

        closeButton = (Button) findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);

        // Stage 6 opens the standalone disclaimer without a close button, stage 5 the suspended
        // notice, and every other stage the intro.
        if (tradingStage == 6) {
            changeDialog(4);
        } else if (tradingStage == 5) {
            changeDialog(3);
        } else {
            changeDialog(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on resume so a language change made elsewhere updates the locale; pages already
        // loaded are not reloaded.
        setting = PreferenceStore.getSetting(this);
        AppUtils.setLocale(getBaseContext(), setting.getIntExtra("language", 2));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 1: intro, 2: disclaimer, 3: suspended, 4: disclaimer without close button
    private void changeDialog(int dialog) {
        AppUtils.log("TradingActivity", "changeDialog dialog:" + dialog);
        AppUtils.log("TradingActivity", "TradeProvider.isInitialized():" + TradeProvider.isInitialized());
        // When TradeProvider is not initialized, nothing loads and dialogState keeps its old
        // value.
        if (!TradeProvider.isInitialized()) {

            return;
        }

        dialogState = dialog;

        // The broker is fetched again on every switch, so later handlers see the latest item.
        broker = TradeProvider.getInstance().getItem("CBHK");
        switch (dialogState) {
            case 1:
                introWebView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                // appendParams always leaves a query string, so appending "&installed=" forms a
                // valid parameter.
                String url = appendParams(broker.introUrl);
                boolean installed = AppUtils.isPackageInstalled(this, "com.citibank.mobile.hk");
                url += "&installed=" + (installed ? 1 : 0);
                AppUtils.log("TradingActivity", "mBroker.introUrl:" + url);
                introWebView.loadUrl(url);
                break;
            case 2:
                introWebView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                AppUtils.log("TradingActivity", "mBroker.disclaimerUrl:" + appendParams(broker.disclaimer));
                webView.loadUrl(appendParams(broker.disclaimer));
                break;
            case 3:
                introWebView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                AppUtils.log("TradingActivity", "mBroker.suspendUrl:" + appendParams(broker.fallbackUrl));
                webView.loadUrl(appendParams(broker.fallbackUrl));
                break;
            case 4:
                introWebView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
                AppUtils.log("TradingActivity", "mBroker.disclaimerUrl alone:" + appendParams(broker.disclaimer) + "&type=alone");
                // appendParams ends on the lang parameter, so "&type=alone" adds one more
                // parameter.
                webView.loadUrl(appendParams(broker.disclaimer) + "&type=alone");
                break;
            default:
                break;
        }
    }

    private String appendParams(String url) {

        try {
            String query = new java.net.URI(url).getQuery();

            if (query == null) {
                url += "?";
            } else {
                url += "&";
            }

            String version = "";
            try {
                // The version stays empty if the package lookup fails, which yields "appversion=".
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            url += "appversion=" + URLEncoder.encode(version, "UTF-8");

            url += "&platform=android";

            // Language 0, 1 and 2 map to these three codes by position.
            String[] lang = {"eng", "chn", "chi"};
            url += "&lang=" + lang[setting.getIntExtra("language", 0)];


        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return url;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_close:
                finish();
                break;
        }
    }

    private void agreeAndFinish() {
        // Saved before either branch, so a later visit can skip the disclaimer from the intro
        // page.
        setting.putExtra("agree_trading_t_c", true);
        PreferenceStore.saveAgreeTradingTc(this, setting);

        // On API 23 and above, the caller gets the stock code and stage back under the same keys
        // "1" and "3" it passed in. Below that, this activity opens the broker app itself and
        // reports RESULT_CANCELED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.putExtra("1", stockCode);
            intent.putExtra("3", tradingStage);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);

            String url = "";

            // Stage 4 leads to the order-status page; every other stage leads to the trade page
            // for the stock code.
            if (tradingStage == 4) {
                url = getOrderStatusUrl(this, broker, pageName);
            } else {
                url = getTradeUrl(this, broker, pageName, stockCode);
            }

            openTradeApp(this, url, "com.citibank.mobile.hk");

            finish();
        }
    }

    /**
     * Builds e.g. "<accountUrl>?Broker_ID=CBHK&Action=Y&Lang=<code>". Action is Y when the broker
     * app is installed. language indexes AppConstants.LANGUAGE_CODES.
     */
    public static String getAccountUrl(Context context, TradingAccount broker, int language, boolean installed) {
        // If the URL cannot be parsed as a URI, "?" is appended anyway. For example, language 0
        // with the broker app installed gives "<createAccountUrl>?Broker_ID=CBHK&Action=Y&Lang="
        // followed by LANGUAGE_CODES[0].
        String url = broker.createAccountUrl;
        try {
            String query = new java.net.URI(url).getQuery();
            if (query == null) {
                url += "?";
            } else {
                url += "&";
            }
        } catch (URISyntaxException e) {
            url += "?";
        }

        url += "Broker_ID=CBHK";
        url += "&Action=" + (installed ? "Y" : "N");
        url += "&Lang=" + AppConstants.LANGUAGE_CODES[language];

        AppUtils.log("TradingActivity", "getAccountUrl:" + url);
        return url;
    }

    /**
     * Same separator rule as getAccountUrl. For example, "base" with page name "X" gives
     * "base?page=ebrkTradeStatus&AAStockPageName=X", with the page name appended as given.
     */
    public static String getOrderStatusUrl(Context context, TradingAccount broker, String pageName) {
        String url = broker.tradeStatusUrl;

        try {
            String query = new java.net.URI(url).getQuery();
            if (query == null) {
                url += "?";
            } else {
                url += "&";
            }
        } catch (URISyntaxException e) {
            url += "?";
        }

        url += "page=ebrkTradeStatus";
        url += "&AAStockPageName=" + pageName;

        AppUtils.log("TradingActivity", "getOrderStatusUrl:" + url);
        return url;
    }

    /**
     * Same pattern as getOrderStatusUrl. For example, "base?a=1" with stock "5" and page "X" gives
     * "base?a=1&page=EBRKTradeNow&stockCode=5&AAStockPageName=X".
     */
    public static String getTradeUrl(Context context, TradingAccount broker, String pageName, String stockCode) {
        String url = broker.tradeUrl;

        try {
            String query = new java.net.URI(url).getQuery();
            if (query == null) {
                url += "?";
            } else {
                url += "&";
            }
        } catch (URISyntaxException e) {
            url += "?";
        }

        url += "page=EBRKTradeNow";
        url += "&stockCode=" + stockCode;
        url += "&AAStockPageName=" + pageName;

        AppUtils.log("TradingActivity", "getTradeUrl:" + url);
        return url;
    }

    // Falls back to the store listing when the package is missing or the link can't be opened
    public static void openTradeApp(Activity activity, String url, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which jumps
            // to the catch before any intent starts.
            if (packageName != null) {
                activity.getPackageManager().getPackageInfo(packageName, 0);
            }

            AppUtils.log("TradingActivity", "openTradeApp:" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            AppUtils.logException(e);
            // With a null package name, a failure is only logged and no fallback is tried.
            if (packageName != null) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // If the store link also fails to open, that failure is ignored.
                    activity.startActivity(intent);
                } catch (Exception ee) {
                }
            }
        }
    }

}
