package api;

/**
 * Callbacks of the video feed API calls (PlaylistApi), run on the main thread.
 */
public final class ApiCallbacks {

    private ApiCallbacks() {
    }

    public interface ApiCallback {
        /** key is the requested URL, value the response body (a String). */
        void onSuccess(String key, Object value);

        /** The server answered with an error status; the argument is the requested URL. */
        default void onFailure(String requestUrl) {
        }

        /** The response could not be read. */
        default void onError() {
        }

        /** The server could not be reached. */
        default void onNetworkError() {
        }
    }
}
