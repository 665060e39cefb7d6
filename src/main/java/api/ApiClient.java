package api;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The app's HTTP API client side: a {@link Factory} turns requests into calls.
 */
public final class ApiClient {

    private ApiClient() {
    }

    /**
     * Makes the calls of the API client; MWinnerApplication.createHttpCallFactory builds one.
     */
    public interface Factory {
        Call newCall(Request request);
    }
}
