package app.trade;

import android.content.Context;

/**
 * Base of a broker's entry-URL handler: getRedirectUrl is the broker redirect URL it handles, and
 * resolveUrl turns an entry URL into the real URL to open.
 */
public abstract class UrlHandler {

    protected abstract String getRedirectUrl();

    public abstract String resolveUrl(Context context, String entryUrl) throws Exception;
}
