/*
 * Sends asynchronous HTTP GET requests for stock search and for quotes through one shared
 * OkHttpClient, reached via the lazily created singleton. The constructor puts a RetryInterceptor
 * ahead of a logging interceptor and turns off OkHttp's own connection-failure retry, so all
 * retrying comes from the interceptor. fetchQuote builds its query and then hands the builder to
 * signParams, which appends user, timestamp and signature parameters; searchStock sends its query
 * unsigned. Results reach the caller only through the Callback it passes in.
 */
package app.chart.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import app.aadc.AadcSettings;

public class ApiClient {
    private static ApiClient instance;
    private OkHttpClient client;

    private ApiClient() {
        // With 5 retries a failing request is tried up to six times in all, with a 500 ms sleep
        // before each retry.
        RetryInterceptor retryInterceptor = new RetryInterceptor.Builder()
                .setMaxRetries(5).setRetryDelay(500).build();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // The retry interceptor is added first, so it is outermost and each of its attempts passes
        // through logging; the 10 second timeouts apply to each attempt separately.
        client = new OkHttpClient.Builder()
                .addInterceptor(retryInterceptor)
                .addInterceptor(logging)
                .retryOnConnectionFailure(false)
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Appends u (the uid), t (a fourteen-digit timestamp formatted in GMT+8) and d (the signature)
     * to the builder the caller owns, so the caller must still call build() afterwards.
     */
    private void signParams(HttpUrl.Builder paramBuilder, String uid, String appKey) {
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String timestamp = sdf.format(Calendar
                .getInstance(TimeZone.getTimeZone("UTC+8"))
                .getTime());
        // The signature is the first 8 hex characters of SHA-1 over uid, appKey and timestamp
        // joined with no separator. It fails if sha1 returns null.
        String signature = Util
                .sha1(uid + appKey + timestamp)
                .substring(0, 8)
                .toUpperCase();
        paramBuilder.addQueryParameter("u", uid).addQueryParameter("t", timestamp).addQueryParameter("d", signature);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void searchStock(int language, String code, Callback callback) {
        // The code must contain a dot: "12345.HK" gives Keyword "12345" and market_id "hk", but
        // with no dot symbols[1] throws ArrayIndexOutOfBoundsException before any request is sent.
        String[] symbols = code.split("\\.");
        String requestURL = "http://m.valletro.com/apps/data/iphone/getstocksearch.ashx";
        // The language argument must be a valid index into AadcSettings.languageCodes, and a page
        // size of 1 asks for only the first match.
        HttpUrl httpUrl = HttpUrl.parse(requestURL).newBuilder()
                .addQueryParameter("Keyword", symbols[0])
                .addQueryParameter("market_id", symbols[1].toLowerCase(Locale.US))
                .addQueryParameter("Language", AadcSettings.languageCodes[language])
                .addQueryParameter("PageSize", "1")
                .addQueryParameter("PageNo", "1").build();

        Request request = new Request.Builder()
                .url(httpUrl).get().build();
        // enqueue returns at once, and OkHttp runs the callback on a background thread, so UI work
        // must be posted to the main thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Get the latest quote for the given code.
     *
     * @param language language index selecting the field group.
     * @param code     symbol code(s).
     * @param callback callback when fail or success.
     */
    public void fetchQuote(int language, String code, Callback callback) {
        int grpId;
        switch (language) {
            case 0:
                grpId = 150;
                break;
            case 1:
                grpId = 149;
                break;
            case 2:
                grpId = 148;
                break;
            default:
                grpId = 148;
                break;
        }
        String requestURL = "http://fctdata.valletro.com/g2ce/Quote/getQuote";
        // For example, code "12345.HK" with language 1 gives grp0 = "12345.HK|149,-1,-1".
        String grpParam = String.format(Locale.US, "%s|%d,-1,-1", code, grpId);
        HttpUrl.Builder httpBuilder = HttpUrl.parse(requestURL).newBuilder()
                .addQueryParameter("grp0", grpParam).addQueryParameter("format", "json");
        // The uid is the literal four-letter string "null", and that same text is hashed into the
        // signature.
        signParams(httpBuilder, "null", "YOUR_APP_KEY");

        Request request = new Request.Builder().url(httpBuilder.build()).get().build();
        client.newCall(request).enqueue(callback);
    }


}
