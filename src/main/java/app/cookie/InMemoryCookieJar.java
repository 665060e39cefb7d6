/*
 * Keeps cookies from responses in a list in memory and hands the matching ones back for later
 * requests. Every method is synchronized on the jar, so saves, loads and clear() never interleave.
 */
package app.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar that keeps the session cookies of the trading API in memory only, for the life of
 * the process or until clear().
 */
public class InMemoryCookieJar implements CookieJar {
    private final List<Cookie> cookies = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        for (Cookie c : list) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                // A cookie replaces any stored one with the same name, domain and path. An expired
                // cookie sent to delete one replaces it here and is then dropped by the next load.
                if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                    it.remove();
                }
            }
            cookies.add(c);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            Cookie c = it.next();
            // Expiry is checked only here, so stale cookies stay in memory until a request loads.
            if (c.expiresAt() < now) {
                it.remove();
            } else if (c.matches(url)) {
                result.add(c);
            }
        }
        return result;
    }

    public synchronized void clear() {
        cookies.clear();
    }
}
