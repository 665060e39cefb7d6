/*
 * Gives subclasses one OkHttp client and one Gson instance, both built in the protected
 * constructor and held in protected fields. Each request passes the logging interceptor, set to
 * log nothing, before the retry interceptor. Connections time out after 12 seconds, and cookies go
 * to an InMemoryCookieJar owned by this client.
 */
package app.trade;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import app.cookie.InMemoryCookieJar;
import app.network.RetryInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public abstract class ApiClientBase {

  protected Gson gson;
  protected OkHttpClient httpClient;

  protected ApiClientBase() {
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);

    // Retry interceptor with 3 retries and 1 second delay
    RetryInterceptor retryInterceptor = new RetryInterceptor.Builder()
            .setMaxRetries(3)
            .setRetryDelayMillis(1000)
            .build();

    this.httpClient = new OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(retryInterceptor)
            .connectTimeout(12, TimeUnit.SECONDS)
            .cookieJar(new InMemoryCookieJar())
            .build();
    gson = new GsonBuilder().disableHtmlEscaping().create();
  }
}
