package api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the token of its {@link Provider} to every request as the Authorization header; a request
 * that already carries one, or a provider without a token, goes out unchanged.
 */
public class TokenInterceptor implements Interceptor {

    private final Provider provider;

    public TokenInterceptor(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = provider == null ? null : provider.getToken();
        if (token == null || token.isEmpty() || request.header("Authorization") != null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer " + token).build());
    }

    /**
     * Supplies the token the interceptor sends.
     */
    public interface Provider {
        String getToken();
    }
}
