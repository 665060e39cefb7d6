package api;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Call factory of the API client: one OkHttp client with the settings' timeouts, a small disk
 * cache in the app's cache directory and the token interceptor of the given provider.
 */
public class ApiCallFactory implements ApiClient.Factory {

    private final OkHttpClient client;

    public ApiCallFactory(Context context, ApiSettings settings, TokenInterceptor.Provider tokenProvider) {
        client = new OkHttpClient.Builder()
                .connectTimeout(settings.getConnectTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(settings.getReadTimeoutMillis(), TimeUnit.MILLISECONDS)
                .cache(new Cache(new File(context.getCacheDir(), "api"), 5L * 1024 * 1024))
                .addInterceptor(new TokenInterceptor(tokenProvider))
                .build();
    }

    @Override
    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
