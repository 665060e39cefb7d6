package broker;

import android.net.Uri;

/**
 * Recognises the links a broker's site sends back to the app with the broker's parameters
 * (https://m.quotes.example/tsp/... carrying a Broker_ID), and reports the outcome of handing them
 * on.
 */
public abstract class BrokerParamProvider {

    public boolean canHandle(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "m.quotes.example".equalsIgnoreCase(uri.getHost()) && uri.getPath() != null
                && uri.getPath().startsWith("/tsp/") && uri.getQueryParameter("Broker_ID") != null;
    }

    /** The link was resolved: result is the link, redirectParam the query to pass on. */
    public abstract void onRedirect(String result, String redirectParam);

    public abstract void onError(String from, Throwable cause);

    /** Nothing is held between links. */
    public void release() {
    }
}
