package app.chart.ui;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    public int maxRetries;
    private long retryDelay;

    private static final String TAG = "m";

    RetryInterceptor(Builder builder) {
        this.maxRetries = builder.maxRetries;
        this.retryDelay = builder.retryDelay;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = maxRetries > 0 ? proceedOrNull(chain, request) : chain.proceed(request);
        int retryCount = 0;
        // Runs while retryCount < maxRetries, so with the builder default of 3 a failing call is
        // tried up to 4 times in all.
        while ((response == null || !response.isSuccessful()) && retryCount < maxRetries) {
            if (chain.call().isCanceled()) {
                break;
            }
            Util.logInfo(TAG, "intercept Request is not successful - " + retryCount);

            long delay = getRetryDelay();// wait some millisecond
            try {
                Util.logInfo(TAG, "Wait for " + delay);
                // Blocks the calling thread for the fixed delay before every retry.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Restores the interrupt flag and reports the interruption as an I/O failure,
                // which is what intercept may throw.
                throw new InterruptedIOException();
            }
            retryCount++;

            // retry the request
            if (response != null) {
                // Releases the failed response before proceed is called again.
                response.close();
            }
            response = retryCount < maxRetries ? proceedOrNull(chain, request) : chain.proceed(request);
        }

        // Null here means the call was cancelled after a failed attempt. A non-null unsuccessful
        // response is returned to the caller as is.
        if (response == null) {
            throw new IOException("Canceled");
        }
        return response;
    }

    /**
     * Catches I/O failures from the rest of the chain, so the loop sees them as a failed attempt.
     */
    private Response proceedOrNull(Chain chain, Request request) {
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            Util.logError(TAG, e);
            return null;
        }
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public static final class Builder {
        private int maxRetries = 3;
        private long retryDelay = 1 * 1000L;

        public RetryInterceptor build() {
            return new RetryInterceptor(this);
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setRetryDelay(long retryDelay) {
            this.retryDelay = retryDelay;
            return this;
        }
    }
}
