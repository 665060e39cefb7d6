package app.ussl;

import android.app.Activity;
import android.net.Uri;

/**
 * Handles app-launch links (https://m.quotes.example/tsp/applaunch...): the link's query is
 * handed to onRedirect, which opens the app on it.
 */
public abstract class RedirectUrlBase {

    public boolean canHandle(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "m.quotes.example".equalsIgnoreCase(uri.getHost()) && uri.getPath() != null
                && uri.getPath().startsWith("/tsp/applaunch");
    }

    public void handle(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        onRedirect(url, query == null ? "" : query);
    }

    public abstract void onRedirect(String result, String redirectParam);

    /** Nothing is held between links. */
    public void release() {
    }
}
