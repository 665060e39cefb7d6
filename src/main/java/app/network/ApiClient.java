/*
 * Lazily creates one shared OkHttp client and offers GET and JSON POST helpers that all run
 * through it. The private constructor sets up the client once: a logging interceptor, a 12-second
 * connect timeout, an in-memory cookie jar, allowed connection specs and certificate pins for two
 * hosts. Callers must obtain the object through getInstance. Every request then shares that client
 * and its single cookie jar until clearCookies empties it. The async methods report through an
 * OkHttp Callback, while getSync blocks the calling thread.
 */
package app.network;

import java.util.Arrays;

import app.cookie.InMemoryCookieJar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private static ApiClient instance;
    private final OkHttpClient client;

    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // With level NONE the interceptor is installed but records nothing, so raising the level
        // here turns on logging for every call.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        builder.addInterceptor(logging);

        builder.connectTimeout(12, TimeUnit.SECONDS);

        builder.cookieJar(new InMemoryCookieJar());

        // Listing CLEARTEXT next to MODERN_TLS lets plain http URLs through as well as TLS
        // connections.
        builder.connectionSpecs(Arrays.asList(new ConnectionSpec[]{ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT}));

        // Pin the public keys of the API hosts
        CertificatePinner certPinner = new CertificatePinner.Builder()
                .add("uat.host.example", "sha256/Uebx4EO8lZpGMXnnoP8ksKsPtgSjxGHtKl1YZz2AWWM=", "sha256/M71lmzi6NpMXr6oVJIiwSXAtKDlMJ+dfTOqtD+59J2k=", "sha256/a+67pI//hfd1Yjp5RTvOp2PYyyZzDvFXlkmxxISbJxY=", "sha256/3uHyuGdd/dY0vFnnFanx59DKi7ywYuM2xP/ScU+sxKU=")
                .add("prod.host.example", "sha256/XNSfIfywLbVPN1SvowMGsW2k8q7YnJxDBQS5hLB5XiQ=", "sha256/pQRsR3kp0ke6c84Vq0RsJlQBAcuh2DpJQAh8o2LtDWk=", "sha256/15yQnf7WkFGyFAYSffoo+iu6MH5w5BfoAfHrsDqYNbM=", "sha256/IstCQ5eA94ci/q198kvLRHbYQH5jdkFqD+fv9xKQ/zk=", "sha256/BlpJfpes1rShupHFQQVeHcU3KSrCcSGx8nhFEP+urnU=", "sha256/a+67pI//hfd1Yjp5RTvOp2PYyyZzDvFXlkmxxISbJxY=", "sha256/3uHyuGdd/dY0vFnnFanx59DKi7ywYuM2xP/ScU+sxKU=")
                .build();
        // A connection to either pinned host fails unless its certificate chain holds one of the
        // listed key hashes; hosts not listed are not pinned.
        builder.certificatePinner(certPinner);
        client = builder.build();
    }

    public static ApiClient getInstance() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // callers all get the same instance.
        synchronized (ApiClient.class) {
            if (instance == null) {
                instance = new ApiClient();
            }
            return instance;
        }
    }

    /**
     * Uses form encoding in UTF-8, so a space becomes '+' rather than %20.
     */
    public static String urlEncode(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }

    public void clearCookies() {
        CookieJar cookieJar = client.cookieJar();
        // Only an InMemoryCookieJar is cleared; any other jar is left untouched.
        if (cookieJar instanceof InMemoryCookieJar) {
            InMemoryCookieJar ims = (InMemoryCookieJar) cookieJar;
            ims.clear();
        }
    }

    public void getAsync(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once, and the callback later gets onResponse or onFailure on an
        // OkHttp background thread.
        client.newCall(request).enqueue(callback);
    }

    public Response getSync(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        // The caller owns the returned Response and must close it to release the connection;
        // network failures throw IOException.
        return client.newCall(request).execute();
    }

    public void postJsonAsync(String url, String json, Callback callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(callback);
    }
}
