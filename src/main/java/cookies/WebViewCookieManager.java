/*
 * Routes java.net cookie handling through Android's WebView cookie manager. get builds a single
 * Cookie header from the cookie string the WebView holds for the request URI. put forwards each
 * Set-Cookie or Set-Cookie2 value to the WebView under that URI. The java.net cookie store is
 * bypassed and cannot be fetched.
 */
package cookies;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewCookieManager extends CookieManager {

  private android.webkit.CookieManager webCookies;

  public WebViewCookieManager(CookieStore store, CookiePolicy cookiePolicy) {
    // With null, the superclass builds its own in-memory store, but the overridden get and put
    // never touch it.
    super(null, cookiePolicy);
    webCookies = android.webkit.CookieManager.getInstance();
  }

  @Override
  public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {

      // Unlike put, null arguments throw here instead of being ignored; the contents of the
      // request headers are not read.
      if(uri == null || headers == null) {
          throw new IllegalArgumentException("Argument is null");
      }

      String url = uri.toString();
      Map<String, List<String>> webCookieHeaders = new HashMap<String, List<String>>();
      
      String strWebCookies = webCookies.getCookie(url);
      
      // When the WebView holds no cookies for the URL, the result is an empty map rather than an
      // empty Cookie header.
      if(strWebCookies != null){
          webCookieHeaders.put("Cookie", Arrays.asList(strWebCookies));
      }
      return webCookieHeaders;
  }

  @Override
  public CookieStore getCookieStore() {
      throw new UnsupportedOperationException();
  }

  @Override
  public void put(URI uri, Map<String, List<String>> headers) throws IOException {
      if(uri == null || headers == null){
          return;
      }

      String url = uri.toString();

      for(String headerKey : headers.keySet()){
          if(headerKey == null)
              continue;
          // Header names match case-insensitively; every value is stored against the full URI
          // string.
          if(headerKey.equalsIgnoreCase("Set-Cookie2")||headerKey.equalsIgnoreCase("Set-Cookie")){
              for(String headerValue : headers.get(headerKey)) {
                  webCookies.setCookie(url,headerValue);
              }
          }
      }
  }

}
