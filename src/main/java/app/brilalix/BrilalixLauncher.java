/*
 * Builds signed requests to one link-generating endpoint and uses the replies to open the broker's
 * app at a chosen screen, or to hand the link back to a caller. Each public open method fills a
 * LinkBuilder with landing, market, source, language, platform, version and URL scheme, and build
 * appends the time-based signature last. fireRequest then submits the request to the trading
 * manager's executor, where AppOpenCallback opens the returned link; requestAppLink instead routes
 * the reply through LinkCallback to a ResultListener. Both callbacks reuse this class's Gson, tag
 * and error-code mapping, and setXbkScheme changes the scheme for every later request.
 */
package app.brilalix;

import model.TradingAccount;
import app.network.ApiClient;
import app.trade.TradeProvider;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.Logger2;
import app.util3.ResultListener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.HttpUrl;

public class BrilalixLauncher extends TradingManager {
    private static final String TAG = "h";

    /**
     * Lenient so that loosely formed JSON replies are still accepted; both callbacks read it
     * through getGson rather than building their own.
     */
    private Gson gson = new GsonBuilder().disableHtmlEscaping().setLenient().create();
    /**
     * Sent as the scheme query parameter on every link request; setXbkScheme switches it between
     * its two values.
     */
    private String scheme =  "brilalix";

    public BrilalixLauncher(int languageIndex, int timeOffset) {
        super(languageIndex, timeOffset);
    }

    @Override
    public boolean supportsTrading() {
        return true;
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    /**
     * Maps a server status to a localized message. Codes 2901 to 2907 each have their own string,
     * and anything else gives the general error with the code appended, so "2999" shows as the
     * general-error text followed by " (2999)". A null code throws, because a switch on a String
     * calls hashCode.
     */
    public static String getErrorMessage(Context context, String code) {
        switch (code) {
            case "2901":
                return context.getString(StringIds2.errorCode2901);
            case "2902":
                return context.getString(StringIds2.errorCode2902);
            case "2903":
                return context.getString(StringIds2.errorCode2903);
            case "2904":
                return context.getString(StringIds2.errorCode2904);
            case "2905":
                return context.getString(StringIds2.errorCode2905);
            case "2906":
                return context.getString(StringIds2.errorCode2906);
            case "2907":
                return context.getString(StringIds2.errorCode2907);
            default:
                return context.getString(StringIds2.generalError) + " (" + code + ")";
        }
    }

    /**
     * Hands the signed URL to the shared ApiClient; AppOpenCallback handles the reply and opens
     * the link in the given activity.
     */
    private void launchApp(HttpUrl httpUrl, final FragmentActivity fragmentActivity) {
        ApiClient.getInstance().getAsync(httpUrl.toString(), new AppOpenCallback(this, fragmentActivity));
    }

    /**
     * The open methods differ only in landing, market, source and the optional code and action.
     * The setter order here is also the order of the query string, and build adds the signature
     * last.
     */
    public void openAsSecurities(FragmentActivity fragmentActivity) {
        fireRequest(
                fragmentActivity,
                LinkBuilder
                        .create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC")
                        .setMarket("AS")
                        .setSource("00002")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    /**
     * A buyOrSell of 1 requests the buy side and any other value the sell side; code is sent
     * unchanged.
     */
    public void openAsSecuritiesByCode(FragmentActivity fragmentActivity, int buyOrSell, String code) {
        fireRequest(
                fragmentActivity,
                LinkBuilder
                        .create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC")
                        .setMarket("AS")
                        .setCode(code)
                        .setAction(buyOrSell)
                        .setSource("00002")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    @Override
    public TradingAccount getBrokerConfig() {
        // Broker configuration is looked up under the fixed key "BCHK".
        return TradeProvider.getInstance().getItem("BCHK");
    }

    /**
     * Works like launchApp, but the reply goes to LinkCallback, which gives the link value to
     * resultListener instead of opening it.
     */
    private void fetchLink(HttpUrl httpUrl, final FragmentActivity fragmentActivity, final ResultListener resultListener) {
        ApiClient.getInstance().getAsync(httpUrl.toString(), new LinkCallback(this, fragmentActivity, resultListener));
    }

    public void openEipo(FragmentActivity fragmentActivity) {
        fireRequest(
                fragmentActivity,
                LinkBuilder.create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC_EIPO")
                        .setSource("00005")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    @Override
    public void openCreateAccount(FragmentActivity fragmentActivity) {
        // PopupUrls is indexed by the same language index as LinkBuilder.setLanguage, so the two
        // arrays must keep the same language order and length; an index outside 0..2 throws.
        openUrl(fragmentActivity, PopupUrls.urls[getLanguageIndex()]);
    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW; startActivity throws if no activity
     * can handle it.
     */
    public void openUrl(FragmentActivity fragmentActivity, String url) {
        Logger2.verbose(TAG, "[createAccount] " + url);
        fragmentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openHkSecurities(FragmentActivity fragmentActivity) {
        fireRequest(
                fragmentActivity,
                LinkBuilder.create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC")
                        .setMarket("HK")
                        .setSource("00001")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    public void openHkSecuritiesByCode(FragmentActivity fragmentActivity, int buyOrSell, String code) {
        fireRequest(
                fragmentActivity,
                LinkBuilder.create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC")
                        .setMarket("HK")
                        .setCode(code)
                        .setAction(buyOrSell)
                        .setSource("00001")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    public void openRecord(FragmentActivity fragmentActivity) {
        fireRequest(
                fragmentActivity,
                LinkBuilder.create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC_RECORD")
                        .setSource("00007")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    public void openUsSecurities(FragmentActivity fragmentActivity) {
        fireRequest(
                fragmentActivity,
                LinkBuilder.create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC")
                        .setMarket("US")
                        .setSource("00003")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    @Deprecated
    public void openUsSecuritiesByCode(FragmentActivity fragmentActivity, int buyOrSell, String code) {
        fireRequest(
                fragmentActivity,
                LinkBuilder.create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC")
                        .setMarket("US")
                        .setCode(code)
                        .setAction(buyOrSell)
                        .setSource("00003")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    /**
     * Builds the same US-market request as openUsSecuritiesByCode, but passes the returned link to
     * resultListener on the UI thread instead of opening it. On any failure the listener is not
     * called and a dialog is shown instead.
     */
    public void requestAppLink(FragmentActivity fragmentActivity, int buyOrSell, String code, ResultListener<String> resultListener) {
        HttpUrl httpUrl = LinkBuilder.create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                .setLanguage(getLanguageIndex())
                .setLanding("SEC")
                .setMarket("US")
                .setCode(code)
                .setAction(buyOrSell)
                .setSource("00003")
                .addPlatformAndVersion(fragmentActivity)
                .setScheme(scheme)
                .build();

        // The signature timestamp is fixed when build runs above, on the caller's thread, not when
        // the executor later sends the request.
        TradingManager.getBrilaLixTradingManager().getExecutor().submit(() -> fetchLink(httpUrl, fragmentActivity, resultListener));
    }

    public void openCorpActionLink(FragmentActivity fragmentActivity) {
        fireRequest(
                fragmentActivity,
                LinkBuilder.create("https://ths.marketdata.example/bchk/api/genBCHKAppLink")
                        .setLanguage(getLanguageIndex())
                        .setLanding("SEC_CORP_ACTION")
                        .setMarket("HK")
                        .setSource("00004")
                        .addPlatformAndVersion(fragmentActivity)
                        .setScheme(scheme)
                        .build());
    }

    /**
     * Logs the full URL, including its signature parameters, before handing the network work to
     * the trading manager's executor, so the calling thread does not wait for the request.
     */
    private void fireRequest(final FragmentActivity activity, final HttpUrl url) {
        Logger2.verbose(TAG, "[fireRequest] " + url.toString());

        TradingManager.getBrilaLixTradingManager().getExecutor().submit(() -> launchApp(url, activity));
    }

    public void setXbkScheme(boolean isXbk) {

        // true selects the "bochkxbk" scheme and false restores the default; only requests built
        // after this call are affected.
        scheme =  isXbk ? "bochkxbk" : "brilalix";
    }

    /**
     * A fluent wrapper over HttpUrl.Builder in which every setter appends a query parameter, so
     * calling a setter twice sends the name twice rather than replacing it.
     */
    private static class LinkBuilder {
        private HttpUrl.Builder builder;

        static LinkBuilder create(String urlString) {
            return new LinkBuilder(urlString);
        }

        LinkBuilder(String urlString) {
            this.builder = HttpUrl.parse(urlString).newBuilder();
        }

        LinkBuilder setAction(int action) {
            // Only 1 maps to "buy"; 0, 2 or any other value maps to "sell".
            this.builder.addQueryParameter("action", action == 1 ? "buy" : "sell");
            return this;
        }

        HttpUrl build() {
            // Adds aac and aat to the same builder just before building, so every built URL
            // carries them.
            addSignature(builder);
            return this.builder.build();
        }

        LinkBuilder setLanding(String landing) {
            this.builder.addQueryParameter("landing", landing);
            return this;
        }

        LinkBuilder setLanguage(int language) {
            // Index 0 gives "en", 1 gives "sc" and 2 gives "tc"; any other index throws
            // ArrayIndexOutOfBoundsException.
            String[] languages = {
                    "en",
                    "sc",
                    "tc"
            };
            this.builder.addQueryParameter("lang", languages[language]);
            return this;
        }

        LinkBuilder setMarket(String market) {
            this.builder.addQueryParameter("market", market);
            return this;
        }

        LinkBuilder setScheme(String scheme) {
            this.builder.addQueryParameter("scheme", scheme);
            return this;
        }

        LinkBuilder setSource(String source) {
            this.builder.addQueryParameter("source", source);
            return this;
        }

        LinkBuilder setCode(String code) {
            this.builder.addQueryParameter("code", code);
            return this;
        }

        LinkBuilder addPlatformAndVersion(Context context) {
            this.builder.addQueryParameter("platform", "android");
            // If the package-info lookup fails, the error is logged and the request goes out
            // without appversion, while platform has already been added.
            try {
                this.builder.addQueryParameter("appversion"
                        , context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
            return this;
        }
    }

    /**
     * Lets the package-private callbacks reuse the launcher's Gson instance.
     */
    static Gson getGson(BrilalixLauncher brilalixTrading) {
        return brilalixTrading.gson;
    }

    static String getTag() {
        return TAG;
    }

    // Adds the request timestamp (GMT+8) and its uppercase hash for server-side verification.
    static HttpUrl.Builder addSignature(HttpUrl.Builder builder) {
        // Creates a new formatter on each call, since SimpleDateFormat is not thread-safe and this
        // runs on whichever thread builds the URL.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The time comes from the trading manager's getCurrentTime, read as milliseconds for Date,
        // and is rendered as 14 digits in GMT+8.
        String brilalixTime = simpleDateFormat.format(new Date(TradingManager.getBrilaLixTradingManager().getCurrentTime()));
        // Both parameters come from the same brilalixTime value, so aac is always the uppercased
        // sha256Hex of "MKTD_" + aat + "_BCHK" for the aat sent beside it.
        builder.addQueryParameter("aac", AppUtils.sha256Hex("MKTD_" + brilalixTime + "_BCHK").toUpperCase());
        builder.addQueryParameter("aat", brilalixTime);
        return builder;
    }
}
