/*
 * Shows a broker's intro or terms page in a web view and turns the page's "mwinner" links into app
 * actions: accepting terms, opening an account, downloading a broker app, dialing a hotline or
 * jumping to a quote. Callers start it for a result through startTradingIntroForBroker, passing
 * the page URL and a broker type code, and that code is also the request code. The screen ends
 * with RESULT_OK once terms are accepted and RESULT_CANCELED on the other exits. Static helpers
 * build each broker's intro, trading and account-opening URLs and check which broker apps are
 * installed. openTradingPage sends a numbered trade request either to an external deep link (CBHK)
 * or to a trading manager for that broker, registered on first use.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import mivonix.MivonixBrokerSetup;

import aatg.AatgBrokerSetup;

import app.theme.AnalyticsTracker;

import bchk.BchkBrokerSetup;

import app.settings.RtcPreferences;

import model.TradingAccount;

import app.broker.auth.BrokerSettings;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.StockCodes;

import androidx.core.content.ContextCompat;

import kgcl.KgclBrokerSetup;

import okhttp3.HttpUrl;

import app.trade.HubClient;
import app.trade.TradeProvider;

import app.trading2.TradingManager;

import ussl.UssFeature;

/**
 * Expects two extras, "ku" with the page URL and "krc" with the broker type. brokerType picks the
 * branch in every switch below, and a value outside 888 to 894 matches no case in any of them.
 */
public class TradingIntroActivity extends BaseActivity {

    private static final String TAG = TradingIntroActivity.class.getSimpleName();

    /**
     * isBchkInstalled checks every entry of this array. Index 1 is also the package used for the
     * BCHK download and for the scheme flag set in openTradingPage.
     */
    public static final String[] PACKAGE_NAMES = {null, "com.brilalix.app.aos"};

    private WebView webView;
    private View closeButton;
    /**
     * Read from the "krc" extra. Bundle.getInt gives 0 when that key is missing, and 0 matches no
     * broker case.
     */
    private int brokerType;

    private Setting settings;
    /**
     * Created only on a fresh start, so it stays null when the activity is recreated from saved
     * state.
     */
    private AnalyticsTracker accountHelper;

    /**
     * Finishes at once with RESULT_CANCELED when started without extras, because both the page URL
     * and the broker type come from them. Otherwise it configures the web view, installs the link
     * handler and then loads the page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() == null) {
            AppUtils.logMessage(TAG, "[onCreate] no data bundle found");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        String url = getIntent().getExtras().getString("ku");
        AppUtils.logInfo(TAG, "[onCreate] Url: " + url);
        brokerType = getIntent().getExtras().getInt("krc");

        // Settings are read on every start, as the page's links need them; locale and tracker are
        // set up only on a fresh start, not when the activity is recreated from saved state.
        settings = PreferenceStore.getSetting(this);
        if (savedInstanceState == null) {
            // The language index defaults to 2 here, while the link handler and URL helpers below
            // default to 0 when they read the same setting.
            AppUtils.setLocaleContext(this, settings.getIntExtra("language", 2));
            accountHelper = new AnalyticsTracker(this);
        }

        setContentView(R.layout.activity_trading_intro);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        webView = findViewById(R.id.web_view);
        closeButton = findViewById(R.id.button_close);
        // The close button uses a method reference to onCloseClicked, which always ends the screen
        // as cancelled.
        closeButton.setOnClickListener(this::onCloseClicked);

        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode fits the page to the screen width. A fixed text zoom of
        // 100 stops the system font size from rescaling the page.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.logInfo(TAG, "[shouldOverrideUrlLoading] " + url);
                Uri uri = Uri.parse(url);
                String type = null;

                if ("mwinner".equals(uri.getScheme())) {
                    type = uri.getQueryParameter("target");
                    if (type != null) {
                        switch (type) {
                            case "redirect" -> {
                                type = uri.getQueryParameter("val");
                                if ("quote".equalsIgnoreCase(type)) {
                                    String symbol = uri.getQueryParameter("symbol");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mwinner://action?target=quote&symbol=" + symbol));
                                    // CLEAR_TOP with NEW_TASK brings an existing instance of the
                                    // receiving activity forward in its task and removes the
                                    // activities above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    // Leaving after the quote screen starts means the caller gets
                                    // RESULT_CANCELED, with no terms recorded.
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            }
                            // Opens the URL from the val parameter outside the app, and this
                            // screen stays open behind it.
                            case "landing" -> {
                                String urlValue = uri.getQueryParameter("val");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
                                // The browsable category, together with the cleared component and
                                // selector, means the intent is resolved only from its URL, the
                                // way a browser resolves a link, so the link cannot pick a
                                // particular component to start.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            // Handles the terms pages. Parameters are read in a fixed order:
                            // close, then next, then hotline.
                            case "disclaimer", "terms" -> {

                                // close=1 finishes the screen as cancelled, but handling does not
                                // stop, so next and hotline in the same link are still processed.
                                if ("1".equalsIgnoreCase(uri.getQueryParameter("close"))) {
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }

                                // next=Deeplink or next=API, compared ignoring case, records
                                // acceptance of the broker's terms through handleBrokerAction and
                                // finishes with RESULT_OK. Any other value, or no value, leaves
                                // the screen open.
                                type = uri.getQueryParameter("next");
                                if ("Deeplink".equalsIgnoreCase(type)) {
                                    handleBrokerAction(false);
                                } else if ("API".equalsIgnoreCase(type)) {
                                    handleBrokerAction(true);
                                }

                                // A non-empty hotline opens the dialer with the number filled in.
                                // ACTION_DIAL needs no call permission and does not place the
                                // call. A failure, such as no app handling the intent, is logged
                                // and not thrown.
                                String hotline = uri.getQueryParameter("hotline");
                                if (hotline != null && !hotline.equals("")) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + hotline));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        AppUtils.logThrowable(TAG, e);
                                    }
                                }

                            }
                            // Handles the intro page. Parameters are read in a fixed order: close,
                            // openaccount, download, hotline, then next.
                            case "intro" -> {
                                if ("1".equalsIgnoreCase(uri.getQueryParameter("close"))) {
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }

                                // For most broker types, the account-opening URL from
                                // getCreateAccountUrl is opened outside the app and the screen
                                // then finishes as cancelled. Types 893 and 894 return before that
                                // finish: 893 loads its configured page into this web view, and
                                // 894 leaves this screen open behind the page it launched. A type
                                // outside 888 to 894 opens nothing and just finishes.
                                if ("1".equalsIgnoreCase(uri.getQueryParameter("openaccount"))) {

                                    TradingAccount account = null;
                                    String urlValue = null;

                                    switch (brokerType) {
                                        case 888:
                                            account = TradeProvider.getInstance().getItem("CBHK");
                                            // getCreateAccountUrl turns this index into a code
                                            // from AppConstants.LANGUAGE_CODES. It throws instead
                                            // of falling back, and nothing in this handler catches
                                            // that.
                                            urlValue = getCreateAccountUrl(TradingIntroActivity.this, account, settings.getIntExtra("language", 0));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
                                            startActivity(intent);
                                            break;
                                        case 889:
                                            account = TradeProvider.getInstance().getItem("BCHK");
                                            urlValue = getCreateAccountUrl(TradingIntroActivity.this, account, settings.getIntExtra("language", 0));
                                            Intent bchkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
                                            startActivity(bchkIntent);
                                            break;
                                        case 890:
                                            account = TradeProvider.getInstance().getItem("USSL");
                                            urlValue = getCreateAccountUrl(TradingIntroActivity.this, account, settings.getIntExtra("language", 0));
                                            Intent usslIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
                                            startActivity(usslIntent);
                                            break;
                                        case 891:
                                            account = TradeProvider.getInstance().getItem("KGCL");
                                            urlValue = getCreateAccountUrl(TradingIntroActivity.this, account, settings.getIntExtra("language", 0));
                                            Intent kgclIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
                                            startActivity(kgclIntent);
                                            break;
                                        case 892:
                                            account = TradeProvider.getInstance().getItem("BOCM");
                                            urlValue = getCreateAccountUrl(TradingIntroActivity.this, account, settings.getIntExtra("language", 0));
                                            Intent bocmIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
                                            startActivity(bocmIntent);
                                            break;
                                        case 893:
                                            // The simulated broker opens its account page inside this web view
                                            String urlAatg = HubClient.getInstance().getConfigSection("AATG").urls.openAccountUrl;
                                            // Clearing the history before loading empties the web
                                            // view's back list of the pages seen so far. Returning
                                            // true here skips the finish below, so the screen
                                            // stays up showing the new page.
                                            view.clearHistory();
                                            view.loadUrl(urlAatg);
                                            return true;
                                        case 894:
                                            account = TradeProvider.getInstance().getItem("MIVONIX");
                                            urlValue = getCreateAccountUrl(TradingIntroActivity.this, account, settings.getIntExtra("language", 0));
                                            Intent mivonixIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
                                            startActivity(mivonixIntent);
                                            return true;
                                    }

                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }

                                // Picks the broker's package name and store URL, opens the store
                                // through launcher.AppUtils.openAppStore, and finishes as
                                // cancelled. For a broker type outside 888 to 894, both values
                                // stay null and are passed on as null.
                                if ("1".equalsIgnoreCase(uri.getQueryParameter("download"))) {
                                    String packageName = null;
                                    String installAppUrl = null;
                                    switch (brokerType) {
                                        case 888:
                                            packageName = "com.citibank.mobile.hk";
                                            installAppUrl = TradeProvider.getInstance().getItem("CBHK").installAppUrl;
                                            break;
                                        case 889:
                                            packageName = PACKAGE_NAMES[1];
                                            installAppUrl = TradeProvider.getInstance().getItem("BCHK").installAppUrl;
                                            break;
                                        case 890:
                                            packageName = "com.usmart.stock";
                                            installAppUrl = TradeProvider.getInstance().getItem("USSL").installAppUrl;
                                            break;
                                        case 891:
                                            // The KGCL package can change with the account's
                                            // variant; see getKgclPackageName.
                                            packageName = getKgclPackageName();
                                            installAppUrl = TradeProvider.getInstance().getItem("KGCL").installAppUrl;
                                            break;
                                        case 892:
                                            packageName = "com.bocmacau.com";
                                            installAppUrl = TradeProvider.getInstance().getItem("BOCM").installAppUrl;
                                            break;
                                        case 893:
                                            packageName = "com.valletro.tradinggame";
                                            installAppUrl = TradeProvider.getInstance().getItem("AATG").installAppUrl;
                                            break;
                                        case 894:
                                            packageName = "com.mivonix.app";
                                            installAppUrl = TradeProvider.getInstance().getItem("MIVONIX").installAppUrl;
                                            break;
                                    }
                                    // Only store URLs that start with "http" and contain the
                                    // expected host get a lang parameter. setQueryParameter
                                    // replaces any lang already there and does not add a second
                                    // one. For example, with language 1 the URL ends up with
                                    // lang=LANGUAGE_CODES[1]. If parsing fails, the error is
                                    // logged and the URL is used unchanged, because the assignment
                                    // never happens.
                                    if (installAppUrl != null && installAppUrl.contains("quotes-provider.example") && installAppUrl.startsWith("http")) {
                                        try {
                                            installAppUrl = HttpUrl.parse(installAppUrl).newBuilder()
                                                    .setQueryParameter("lang", AppConstants.LANGUAGE_CODES[settings.getIntExtra("language", 0)])
                                                    .build().toString();
                                        } catch (Exception e) {
                                            AppUtils.logThrowable(TAG, e);
                                        }
                                    }
                                    AppUtils.logMessage(TAG, "installAppUrl:" + installAppUrl);

                                    launcher.AppUtils.openAppStore(TradingIntroActivity.this, packageName, installAppUrl);

                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }

                                // Same dialer behaviour as in the terms branch: a non-empty number
                                // only fills in the dialer, and failures are logged.
                                String hotline = uri.getQueryParameter("hotline");
                                if (hotline != null && !hotline.equals("")) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + hotline));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        AppUtils.logThrowable(TAG, e);
                                    }
                                }

                                // Unlike the terms branch, next here finishes with a result
                                // without calling handleBrokerAction, so no terms flag is stored.
                                // For type 888, finishActivityWithResult still updates the setCtm
                                // value.
                                type = uri.getQueryParameter("next");
                                if ("Deeplink".equalsIgnoreCase(type)) {
                                    finishActivityWithResult(false);
                                } else if ("API".equalsIgnoreCase(type)) {
                                    finishActivityWithResult(true);
                                }
                            }
                        }
                        // Every mwinner link with a target is consumed, even when its handling did
                        // nothing or left the screen open.
                        return true;
                    }
                }
                return false;
            }

        });
        // The client is installed before loading, so every link followed from this page goes
        // through the handler above.
        webView.loadUrl(url);

    }

    /**
     * Stores that the user accepted the current broker's terms, then ends with RESULT_OK through
     * finishActivityWithResult. Type 888 stores its flag only on the deeplink path. The other
     * known types store theirs whether isApi is true or false, and for 892 the stored value is the
     * setRtcEnabled setting. A type outside 888 to 894 stores nothing and leaves the screen open.
     */
    private void handleBrokerAction(boolean isApi) {
        switch (brokerType) {
            case 888:
                if (!isApi) {
                    BrokerSettings.setAdtEnabled(this, true);
                }
                finishActivityWithResult(isApi);
                break;
            case 889:
                BchkBrokerSetup.setTermsAccepted(this, true);
                finishActivityWithResult(isApi);
                break;
            case 890:
                UssFeature.setTermsAccepted(this, true);
                finishActivityWithResult(isApi);
                break;
            case 891:
                KgclBrokerSetup.setTermsAccepted(this, true);
                finishActivityWithResult(isApi);
                break;
            case 892:
                RtcPreferences.setRtcEnabled(this, true);
                finishActivityWithResult(isApi);
                break;
            case 893:
                AatgBrokerSetup.setTermsAccepted(this, true);
                finishActivityWithResult(isApi);
                break;
            case 894:
                MivonixBrokerSetup.setTermsAccepted(this, true);
                finishActivityWithResult(isApi);
                break;
        }
    }

    /**
     * For type 888, this also writes setCtm and returns an "isAPI" extra of 2 for API or 1 for
     * deeplink. The other known types finish with RESULT_OK and no data. Any other type returns
     * without finishing. The ctm value feeds the tm parameter built by getDeeplinkUrl and
     * getTradingUrl. For example, with getCss at 3 and the API hint already shown, ctm becomes 2,
     * so the next URL carries tm=API.
     */
    private void finishActivityWithResult(boolean isApi) {
        switch (brokerType) {
            case 888:
                if (!isApi) {
                    BrokerSettings.setCtm(this, 1);
                } else if (BrokerSettings.getCss(this) == 3) {
                    if (BrokerSettings.isApiHintShown(this)) {
                        BrokerSettings.setCtm(this, 2);
                    }
                }
                Intent data = new Intent();
                // The caller can read "isAPI" from the result data to learn which path was
                // accepted; 0 never appears here.
                data.putExtra("isAPI", isApi ? 2 : 1);
                setResult(RESULT_OK, data);
                finish();
                break;
            case 889:
            case 890:
            case 891:
            case 892:
            case 893:
            case 894:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Ends with RESULT_CANCELED and no data, the same result the cancel paths in the link handler
     * give.
     */
    private void onCloseClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Adds app version, platform, language and type to the broker's page URL; type is empty in API
     * mode and "alone" otherwise. language must be 0, 1 or 2, giving eng, chn or chi. Any
     * exception is logged and gives about:blank; examples are an index outside that range, a null
     * account, or a URL that HttpUrl.parse rejects (the null it returns fails at newBuilder). An
     * unlisted broker ID also gives about:blank.
     */
    public static String getDeeplinkUrl(Activity context, TradingAccount account, int language, boolean isAPI) {
        try {
            String[] lang = {"eng", "chn", "chi"};

            HttpUrl url = switch (account.brokerId) {
                case "CBHK" -> {
                    // tm is "API" when getCss is 2, or when getCss is 3 and getCtm is 2; every
                    // other pair gives "Deeplink". For example, css 3 with ctm 1 gives Deeplink,
                    // and css 2 with any ctm gives API.
                    int css = BrokerSettings.getCss(context);
                    yield HttpUrl.parse(account.introUrl).newBuilder()
                            .addQueryParameter("appversion", "6.58.1")
                            .addQueryParameter("platform", "android")
                            .addQueryParameter("lang", lang[language])
                            .addQueryParameter("type", isAPI ? "" : "alone")
                            .addQueryParameter("tm",
                                    css != 2 && (BrokerSettings.getCtm(context) != 2 || css != 3) ? "Deeplink" : "API")
                            .build();
                }
                case "BCHK", "USSL", "KGCL", "BOCM", "AATG" ->
                        HttpUrl.parse(account.introUrl).newBuilder()
                                .addQueryParameter("appversion", "6.58.1")
                                .addQueryParameter("platform", "android")
                                .addQueryParameter("lang", lang[language])
                                .addQueryParameter("type", isAPI ? "" : "alone")
                                .build();
                // MIVONIX builds its intro link from tradingUrl, not introUrl.
                case "MIVONIX" -> HttpUrl.parse(account.tradingUrl).newBuilder()
                        .addQueryParameter("appversion", "6.58.1")
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("lang", lang[language])
                        .addQueryParameter("type", isAPI ? "" : "alone")
                        .build();
                default -> null;
            };

            // The default case yields null, which is mapped to about:blank, so callers always get
            // a string a web view can load.
            return url == null ? "about:blank" : url.toString();

        } catch (Exception e) {
            AppUtils.logThrowable(TAG, e);
        }
        return "about:blank";
    }


    /**
     * Takes the same parameters and falls back the same way as getDeeplinkUrl, but it starts from
     * tradingUrl for every broker ID and adds no type parameter. CBHK still gets tm, chosen by the
     * same getCss and getCtm rule.
     */
    public static String getTradingUrl(Activity context, TradingAccount account, int language, boolean isAPI) {
        try {
            String[] lang = {"eng", "chn", "chi"};

            HttpUrl url = switch (account.brokerId) {
                case "CBHK" -> {
                    int css = BrokerSettings.getCss(context);
                    yield HttpUrl.parse(account.tradingUrl).newBuilder()
                            .addQueryParameter("appversion", "6.58.1")
                            .addQueryParameter("platform", "android")
                            .addQueryParameter("lang", lang[language])
                            .addQueryParameter("tm",
                                    css != 2 && (BrokerSettings.getCtm(context) != 2 || css != 3) ? "Deeplink" : "API")
                            .build();
                }
                case "BCHK", "USSL", "KGCL", "BOCM", "AATG", "MIVONIX" ->
                        HttpUrl.parse(account.tradingUrl).newBuilder()
                                .addQueryParameter("appversion", "6.58.1")
                                .addQueryParameter("platform", "android")
                                .addQueryParameter("lang", lang[language])
                                .build();
                default -> null;
            };

            return url == null ? "about:blank" : url.toString();

        } catch (Exception e) {
            AppUtils.logThrowable(TAG, e);
        }
        return "about:blank";
    }

    /**
     * Adds Broker_ID, an Action flag of Y or N, the language code and the app version to the
     * account's createAccountUrl. The Action flag reflects whether the CBHK app is installed,
     * whichever broker ID is passed in. Nothing is caught here, so a null account, a rejected URL
     * or a language index outside LANGUAGE_CODES throws to the caller.
     */
    public static String getCreateAccountUrl(Activity context, TradingAccount account, int language) {
        HttpUrl url = HttpUrl.parse(account.createAccountUrl).newBuilder()
                .addQueryParameter("Broker_ID", account.brokerId)
                .addQueryParameter("Action", isCbhkInstalled(context) ? "Y" : "N")
                .addQueryParameter("Lang", AppConstants.LANGUAGE_CODES[language])
                .addQueryParameter("appversion", "6.58.1")
                .build();
        // The full URL is logged at debug level before it is returned.
        AppUtils.logDebug(TAG, "[getCreateAccountUrl] " + url.toString());
        return url.toString();
    }

    /**
     * Builds an intro URL from introUrl in which type is always "alone". Any exception, such as a
     * language index outside 0 to 2, falls back to about:blank.
     */
    public static String buildWebUrl(Activity context, TradingAccount account, int language, boolean isApi) {
        try {
            String[] lang = {"eng", "chn", "chi"};
            HttpUrl url = HttpUrl.parse(account.introUrl).newBuilder()
                    .addQueryParameter("appversion", "6.58.1")
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("type", "alone")
                    .addQueryParameter("lang", lang[language])
                    .build();
            return url.toString();
        } catch (Exception e) {
            AppUtils.logThrowable(TAG, e);
        }
        return "about:blank";
    }

    /**
     * Uses broker type 888.
     */
    public static Intent createIntentForUrl(Context context, String url) {
        return createIntentForBroker(context, url, 888);
    }

    /**
     * Packs the two extras onCreate reads: "ku" for the page URL and "krc" for the broker type.
     */
    public static Intent createIntentForBroker(Context context, String url, int brokerId) {
        Intent intent = new Intent(context, TradingIntroActivity.class);
        Bundle params = new Bundle();
        params.putString("ku", url);
        params.putInt("krc", brokerId);
        intent.putExtras(params);
        return intent;
    }

    /**
     * Starts the intro for broker type 888.
     */
    public static void startTradingIntro(Activity context, String url) {
        startTradingIntroForBroker(context, url, 888);
    }

    /**
     * The broker type doubles as the request code, so the caller's onActivityResult gets brokerId
     * as its request code and can tell which broker's intro returned. When the caller is
     * MainActivity, its setAppActive flag is set before the launch.
     */
    public static void startTradingIntroForBroker(Activity context, String url, int brokerId) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).setAppActive(true);
        }
        androidx.core.app.ActivityCompat.startActivityForResult(context, createIntentForBroker(context, url, brokerId), brokerId, null);
    }

    /**
     * deeplinkUrl callers pass their fallback here as installAppUrl, and both are handed unchanged
     * to launcher.AppUtils.openDeepLink.
     */
    public static void openExternalUrl(Activity context, String url, String installAppUrl) {
        launcher.AppUtils.openDeepLink(context, url, installAppUrl);
    }

    public static boolean isCbhkInstalled(Context context) {
        return AppUtils.isAnyAppInstalled(context, "com.citibank.mobile.hk");
    }

    /**
     * Checks every package listed in PACKAGE_NAMES, not one fixed name.
     */
    public static boolean isBchkInstalled(Context context) {
        return AppUtils.isAnyAppInstalled(context, PACKAGE_NAMES);
    }

    public static boolean isBocmInstalled(Context context) {
        return AppUtils.isAnyAppInstalled(context, "com.bocmacau.com");
    }

    public static boolean isUsslInstalled(Context context) {
        return AppUtils.isAnyAppInstalled(context, "com.usmart.stock");
    }

    /**
     * The package checked follows getKgclPackageName, so the answer can change once TradeProvider
     * is initialized.
     */
    public static boolean isKgclInstalled(Context context) {
        return AppUtils.isAnyAppInstalled(context, getKgclPackageName());
    }

    /**
     * Returns the alternative package only when TradeProvider is initialized and the KGCL
     * account's variant matches the checked string, ignoring case. Before initialization, with no
     * KGCL account, or with any other variant, it returns the default package.
     */
    public static String getKgclPackageName() {
        if (TradeProvider.isInitialized()) {
            TradingAccount account = TradeProvider.getInstance().getItem("KGCL");
            if (account != null && "kaisaSecurities".equalsIgnoreCase(account.variant)) {
                AppUtils.logDebug(TAG, "[getKaisaPackageName] com.kaisa.kaisafinstock");
                return "com.kaisa.kaisafinstock";
            }
        }
        AppUtils.logDebug(TAG, "[getKaisaPackageName] com.valletro.kgcl");
        return "com.valletro.kgcl";
    }

    public static boolean isAatgInstalled(Context context) {
        return AppUtils.isAnyAppInstalled(context, "com.valletro.tradinggame");
    }

    public static boolean isMivonixInstalled(Context context) {
        return AppUtils.isAnyAppInstalled(context, "com.mivonix.app");
    }

    /**
     * Opens a trade request with no price; openTradingPage sets out how requestId is handled for
     * each broker.
     */
    public static void openTrading(FragmentActivity activity, final TradingAccount account, String deeplinkUrl, int requestId, String stockCode, int pageId) {
        // A price of -1 means no price is passed. The AATG and MIVONIX branches only forward
        // positive prices.
        TradingIntroActivity.openTradingPage(activity, account, deeplinkUrl, requestId, stockCode, pageId, -1.0f);
    }

    /**
     * Dispatches on the account's broker ID. Only CBHK is compared with case; the other IDs ignore
     * case, and an unmatched ID does nothing. What each requestId does is set per branch below,
     * and IDs a branch does not list do nothing. Every branch except CBHK registers its trading
     * manager on first use, and later calls reuse that manager.
     */
    public static void openTradingPage(FragmentActivity activity, final TradingAccount account, String deeplinkUrl, int requestId, String stockCode, int pageId, float price) {

        if ("CBHK".equals(account.brokerId)) {

            // IDs 0 to 3 build the same trade URL, with the page ID as text; for example, pageId
            // 12 gives AAStockPageName=12. ID 4 builds the status URL, and any other ID returns
            // without opening anything.
            HttpUrl url = switch (requestId) {
                case 0, 1, 2, 3 ->
                        HttpUrl.parse(account.tradeUrl).newBuilder()
                                .addQueryParameter("page", "EBRKTradeNow")
                                .addQueryParameter("stockCode", stockCode)
                                .addQueryParameter("AAStockPageName", "" + pageId)
                                .build();
                case 4 ->
                        HttpUrl.parse(account.tradeStatusUrl).newBuilder()
                                .addQueryParameter("page", "ebrkTradeStatus")
                                .addQueryParameter("AAStockPageName", "" + pageId)
                                .build();
                default -> null;
            };

            if (url == null) return;

            String deeplink = url.toString();
            AppUtils.logMessage(TAG, "[deeplinkTrading] " + deeplink);

            // Opened as a deep link, with deeplinkUrl passed as openExternalUrl's install URL
            // argument.
            TradingIntroActivity.openExternalUrl(activity, deeplink, deeplinkUrl);

            return;
        }

        if ("BCHK".equals(account.brokerId)) {

            // The manager and its time offset are set only the first time. setXbkScheme is
            // refreshed on every call, so it follows whether the package at PACKAGE_NAMES[1] is
            // installed right now.
            if (!TradingManager.isManagerRegistered("BCHK")) {
                TradingManager.initBrilalixTradingManager(AppUtils.getChineseVariant(), AppUtils.marketType);
                TradingManager.getBrilaLixTradingManager().setTimeOffset(AppUtils.timeOffset);
            }
            TradingManager.getBrilaLixTradingManager().setXbkScheme(AppUtils.isAnyAppInstalled(activity, PACKAGE_NAMES[1]));

            // BCHK has no case for request ID 3, and IDs outside the listed cases do nothing.
            // Deposit and the two transfers use IDs 11 to 13 here, but 14 to 16 for MIVONIX.
            switch (requestId) {
                case 0:
                    TradingManager.getBrilaLixTradingManager().openHkSecurities(activity);
                    break;
                case 1:
                    TradingManager.getBrilaLixTradingManager().openHkSecuritiesByCode(activity, 1, stockCode);
                    break;
                case 2:
                    TradingManager.getBrilaLixTradingManager().openHkSecuritiesByCode(activity, 2, stockCode);
                    break;
                case 4:
                    TradingManager.getBrilaLixTradingManager().openRecord(activity);
                    break;
                case 5:
                    TradingManager.getBrilaLixTradingManager().openAsSecurities(activity);
                    break;
                case 6:
                    TradingManager.getBrilaLixTradingManager().openUsSecurities(activity);
                    break;
                case 7:
                    TradingManager.getBrilaLixTradingManager().openAsSecuritiesByCode(activity, 1, stockCode);
                    break;
                case 8:
                    TradingManager.getBrilaLixTradingManager().openAsSecuritiesByCode(activity, 2, stockCode);
                    break;
                case 9:
                    TradingManager.getBrilaLixTradingManager().openUsSecuritiesByCode(activity, 1, stockCode);
                    break;
                case 10:
                    TradingManager.getBrilaLixTradingManager().openUsSecuritiesByCode(activity, 2, stockCode);
                    break;
                case 11:
                    TradingManager.getBrilaLixTradingManager().openDeposit(activity);
                    break;
                case 12:
                    TradingManager.getBrilaLixTradingManager().openFundTransfer(activity);
                    break;
                case 13:
                    TradingManager.getBrilaLixTradingManager().openStockTransfer(activity);
                    break;
            }

            return;
        }

        if ("USSL".equalsIgnoreCase(account.brokerId)) {

            if (!TradingManager.isManagerRegistered("USSL")) {
                TradingManager.initUSmartTradingManager(AppUtils.getChineseVariant(), AppUtils.marketType);
                TradingManager.getUSmartTradingManager().setTimeOffset(AppUtils.timeOffset);
            }
            // Slot 0 gets pageId as text before each request; for example, pageId 5 becomes "5".
            // Only requests 0, 1, 2 and 4 open anything.
            TradingManager.getUSmartTradingManager().putErrorMessage(0, "" + pageId);

            if (requestId == 0) {
                TradingManager.getUSmartTradingManager().openHome(activity);
            } else if (requestId == 1) {
                TradingManager.getUSmartTradingManager().openTrade(activity, 1, stockCode);
            } else if (requestId == 2) {
                TradingManager.getUSmartTradingManager().openTrade(activity, 2, stockCode);
            } else if (requestId == 4) {
                TradingManager.getUSmartTradingManager().openOrderStatus(activity);
            }

            return;
        }

        if ("KGCL".equalsIgnoreCase(account.brokerId)) {

            // Unlike the BCHK and USSL branches, this manager gets no time offset and no pageId.
            if (!TradingManager.isManagerRegistered("KGCL")) {
                TradingManager.initKaisaTradingManager(AppUtils.getChineseVariant(), AppUtils.marketType);
            }

            if (requestId == 0) {
                TradingManager.getKaisaTradingManager().openHome(activity);
            } else if (requestId == 1) {
                TradingManager.getKaisaTradingManager().openTrade(activity, 1, stockCode);
            } else if (requestId == 2) {
                TradingManager.getKaisaTradingManager().openTrade(activity, 2, stockCode);
            } else if (requestId == 4) {
                TradingManager.getKaisaTradingManager().openOrderStatus(activity);
            }

            return;
        }

        if ("BOCM".equalsIgnoreCase(account.brokerId)) {

            // Request 0 opens the stock page here. pageId goes into slot 0, as in the USSL branch.
            if (!TradingManager.isManagerRegistered("BOCM")) {
                TradingManager.initBocmTradingManager(AppUtils.getChineseVariant(), AppUtils.marketType);
            }
            TradingManager.getBocmTradingManager().putErrorMessage(0, "" + pageId);

            if (requestId == 0) {
                TradingManager.getBocmTradingManager().openStockPage(activity);
            } else if (requestId == 1) {
                TradingManager.getBocmTradingManager().openTrade(activity, 1, stockCode);
            } else if (requestId == 2) {
                TradingManager.getBocmTradingManager().openTrade(activity, 2, stockCode);
            } else if (requestId == 4) {
                TradingManager.getBocmTradingManager().openOrderStatus(activity);
            }

            return;
        }

        if ("AATG".equalsIgnoreCase(account.brokerId)) {

            if (!TradingManager.isManagerRegistered("AATG")) {
                TradingManager.initAatgTradingManager(AppUtils.getChineseVariant(), AppUtils.marketType);
            }
            // The Chinese variant is set on every call, not only at registration. Slot 2 is
            // cleared before the switch, so request 4 and unlisted IDs leave it empty instead of
            // keeping an earlier call's market.
            TradingManager.getAatgTradingManager().setChineseVariant(AppUtils.getChineseVariant());
            TradingManager.getAatgTradingManager().putErrorMessage(0, "" + pageId);
            TradingManager.getAatgTradingManager().putErrorMessage(2, "");
            // For example, a price of 12.5 is stored as "12.5". The -1 from openTrading, or zero,
            // leaves slot 1 as it was.
            if (price > 0) {
                TradingManager.getAatgTradingManager().putErrorMessage(1, "" + price);
            }

            // Parameter 2 selects the market the simulated trading page opens in
            switch (requestId) {
                case 0:
                    TradingManager.getAatgTradingManager().putErrorMessage(2, "HK");
                    TradingManager.getAatgTradingManager().openHomePage(activity);
                    break;
                case 5:
                    TradingManager.getAatgTradingManager().putErrorMessage(2, "CN");
                    TradingManager.getAatgTradingManager().openHomePage(activity);
                    break;
                case 6:
                    TradingManager.getAatgTradingManager().putErrorMessage(2, "US");
                    TradingManager.getAatgTradingManager().openHomePage(activity);
                    break;
                // The stock code is formatted for the same market written to slot 2 (HK here, US
                // for IDs 9 and 10). A null code is passed as null.
                case 1:
                    TradingManager.getAatgTradingManager().putErrorMessage(2, "HK");
                    TradingManager.getAatgTradingManager().openOrderPage(activity, 1, stockCode != null ? StockCodes.formatCode(stockCode, StockCodes.Market.HK) : null);
                    break;
                case 2:
                    TradingManager.getAatgTradingManager().putErrorMessage(2, "HK");
                    TradingManager.getAatgTradingManager().openOrderPage(activity, 2, stockCode != null ? StockCodes.formatCode(stockCode, StockCodes.Market.HK) : null);
                    break;
                case 9:
                    TradingManager.getAatgTradingManager().putErrorMessage(2, "US");
                    TradingManager.getAatgTradingManager().openOrderPage(activity, 1, stockCode != null ? StockCodes.formatCode(stockCode, StockCodes.Market.US) : null);
                    break;
                case 10:
                    TradingManager.getAatgTradingManager().putErrorMessage(2, "US");
                    TradingManager.getAatgTradingManager().openOrderPage(activity, 2, stockCode != null ? StockCodes.formatCode(stockCode, StockCodes.Market.US) : null);
                    break;
                case 4:
                    TradingManager.getAatgTradingManager().openOrderStatus(activity);
                    break;
            }

            return;
        }

        if ("MIVONIX".equalsIgnoreCase(account.brokerId)) {

            if (!TradingManager.isManagerRegistered("MIVONIX")) {
                TradingManager.initMivonixTradingManager(AppUtils.getChineseVariant(), AppUtils.marketType);
            }
            // Same setup as the AATG branch: the variant is set on every call, pageId goes into
            // slot 0, slot 2 is cleared, and slot 1 is set only for a positive price.
            TradingManager.getMivonixTradingManager().setChineseVariant(AppUtils.getChineseVariant());
            TradingManager.getMivonixTradingManager().putErrorMessage(0, "" + pageId);
            TradingManager.getMivonixTradingManager().putErrorMessage(2, "");
            if (price > 0) {
                TradingManager.getMivonixTradingManager().putErrorMessage(1, "" + price);
            }

            // MIVONIX opens the same home page for IDs 0, 5 and 6. Every trade ID, whether 1, 2, 7,
            // 8, 9 or 10, opens the trade page with side 2.
            switch (requestId) {
                case 5:
                case 6:
                case 0:
                    TradingManager.getMivonixTradingManager().openHome(activity);
                    break;
                case 2:
                case 1:
                case 7:
                case 8:
                case 9:
                case 10:
                    // Passes stockCode unformatted, unlike the AATG branch.
                    TradingManager.getMivonixTradingManager().openTradeForStock(activity, 2, stockCode);
                    break;
                case 4:
                    TradingManager.getMivonixTradingManager().openOrders(activity);
                    break;
                case 14:
                    TradingManager.getMivonixTradingManager().openDeposit(activity);
                    break;
                case 15:
                    TradingManager.getMivonixTradingManager().openFundTransfer(activity);
                    break;
                case 16:
                    TradingManager.getMivonixTradingManager().openStockTransfer(activity);
                    break;
            }

            return;
        }

    }

}
