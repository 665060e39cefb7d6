/*
 * OkHttp interceptor that repeats a request after a fixed sleep while the attempt threw or
 * returned a non-successful response. Builder holds maxRetries (default 3) and retryDelayMillis
 * (default 1000), which the constructor copies through the Builder's static accessors. Attempts
 * before the last go through proceedOrNull, which logs an exception and turns it into null.
 */
package app.network;

import app.util3.Logger2;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private static final String TAG = "a";

    /**
     * Public and read on every intercept call, so changing it after construction alters later
     * requests.
     */
    public int maxRetries;
    private long retryDelayMillis;

    RetryInterceptor(Builder builder) {
        this.maxRetries = Builder.getMaxRetries(builder);
        this.retryDelayMillis = Builder.getRetryDelayMillis(builder);
    }

    private Response proceedOrNull(Chain chain, Request request) {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
        return response;
    }

    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With maxRetries of zero or less the single attempt is unguarded, the loop never runs,
        // and any exception reaches the caller.
        Response response = maxRetries > 0 ? proceedOrNull(chain, request) : chain.proceed(request);
        int tryCount = 0;
        // Example with maxRetries 3: the first call is guarded, retries 1 and 2 are guarded and
        // retry 3 is direct, giving up to four calls and three sleeps.
        while ((response == null || !response.isSuccessful()) && tryCount < maxRetries) {
            Logger2.verbose(TAG, "intercept Request is not successful - " + tryCount);
            long delay = getRetryDelayMillis();
            try {
                Logger2.verbose(TAG, "Wait for " + delay);
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag before throwing lets code further up still see that
                // the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            tryCount++;
            if (response != null) {
                // The failed response is closed so its connection is released before proceed is
                // called again on the same chain.
                response.close();
            }
            response = tryCount < maxRetries ? proceedOrNull(chain, request) : chain.proceed(request);
        }
        // The last attempt calls proceed directly, so its real exception reaches the caller.
        return response != null ? response : chain.proceed(request);
    }

    /**
     * Fluent setters do no checks; a negative delay makes Thread.sleep throw
     * IllegalArgumentException at the first retry.
     */
    public static final class Builder {
        private int maxRetries = 3;
        private long retryDelayMillis = 1000;

        public RetryInterceptor build() {
            return new RetryInterceptor(this);
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setRetryDelayMillis(long retryDelayMillis) {
            this.retryDelayMillis = retryDelayMillis;
            return this;
        }

        static int getMaxRetries(Builder builder) {
            return builder.maxRetries;
        }

        static long getRetryDelayMillis(Builder builder) {
            return builder.retryDelayMillis;
        }
    }
}
