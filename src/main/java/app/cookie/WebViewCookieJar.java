/*
 * Extends the in-memory jar so each response cookie is also written, as its Set-Cookie string,
 * into Android's shared WebView CookieManager under the request host.
 */
package app.cookie;

import android.webkit.CookieManager;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebViewCookieJar extends MemoryCookieJar {
    private CookieManager cookieManager = CookieManager.getInstance();

    @Override // app.cookie.MemoryCookieJar, okhttp3.CookieJar
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        super.saveFromResponse(httpUrl, list);
        for (Cookie cookie : list) {
            this.cookieManager.setCookie(httpUrl.host(), cookie.toString());
        }
    }
}
