/*
 * Keeps an OkHttp client's cookies in memory, grouped first by cookie domain and then by cookie
 * name, so a later cookie with the same domain and name replaces the earlier one. saveFromResponse
 * passes each response cookie to storeCookie, which stores unexpired cookies and removes the
 * stored cookie of that name for an expired one. loadForRequest goes through the domains that
 * match the request host and returns the unexpired cookies that OkHttp's Cookie.matches accepts
 * for the URL. Both public methods are synchronized on the jar, which guards the plain outer
 * HashMap.
 */
package app.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class MemoryCookieJar implements CookieJar {
    private final HashMap<String, ConcurrentHashMap<String, Cookie>> cookiesByDomain;

    public MemoryCookieJar() {
        this.cookiesByDomain = new HashMap<>();
    }

    private void storeCookie(Cookie cookie) {
        if (!this.cookiesByDomain.containsKey(cookie.domain())) {
            this.cookiesByDomain.put(cookie.domain(), new ConcurrentHashMap<>());
        }
        // A cookie whose expiry is not in the future, as a server sends to delete one, is not kept
        // and removes any stored cookie with that name.
        if (cookie.expiresAt() > System.currentTimeMillis()) {
            this.cookiesByDomain.get(cookie.domain()).put(cookie.name(), cookie);
        } else if (this.cookiesByDomain.containsKey(cookie.domain())) {
            this.cookiesByDomain.get(cookie.domain()).remove(cookie.name());
        }
    }

    @Override
    // okhttp3.CookieJar
    public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
        ArrayList<Cookie> cookies = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<String> it = this.cookiesByDomain.keySet().iterator();
        while (it.hasNext()) {
            String domain = it.next();
            if (domainMatches(httpUrl.host(), domain)) {
                for (Cookie cookie : this.cookiesByDomain.get(domain).values()) {
                    if (cookie.expiresAt() > now && cookie.matches(httpUrl)) {
                        cookies.add(cookie);
                    }
                }
            }
        }
        return cookies;
    }

    private static boolean domainMatches(String host, String domain) {
        // The leading dot means host "api.example.com" matches domain "example.com", but
        // "badexample.com" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    // okhttp3.CookieJar
    public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        Iterator<Cookie> it = list.iterator();
        while (it.hasNext()) {
            storeCookie(it.next());
        }
    }
}
