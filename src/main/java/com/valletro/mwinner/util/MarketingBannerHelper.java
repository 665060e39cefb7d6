/*
 * Loads a banner page with JavaScript enabled in a new WebView, which this method does not attach
 * to any layout, and listens to its navigation. After each page finishes, the cookies the WebView
 * holds are copied into the app's stored cookie array. A link using the "mwinner" scheme is not
 * loaded; instead its "param" query value is read as JSON into an AdContent and passed to the
 * listener.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;
import com.google.gson.Gson;

import app.bubble.AdContent;

public class MarketingBannerHelper {
    public static void loadMarketingBanner(final Context context, String bannerUrl, BannerActionListener actionListener) {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieSyncManager.getInstance().sync();
                CookieManager cookieManager = CookieManager.getInstance();
                // Stored cookies and AppConstants.cookieNames are matched by index, so cookieNames
                // needs at least as many entries as the stored array. A slot is replaced only when
                // the WebView returns a cookie for it; otherwise the saved value stays.
                String[] cookieArray = PreferenceStore.getCookies(context);
                for (int i = 0; i < cookieArray.length; i++) {
                    String cookie = cookieManager.getCookie(AppConstants.cookieNames[i]);
                    if (cookie != null) {
                        cookieArray[i] = cookie;
                    }
                }
                PreferenceStore.saveCookies(context, cookieArray);
                super.onPageFinished(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.logMessage("MarketingBannerHelper", "shouldOverrideUrlLoading:" + url);

                Uri uri = Uri.parse(url);
                // Returning true stops the WebView from navigating to the custom link; any other
                // scheme returns false and loads normally. A missing "param" gives a null string,
                // which Gson's fromJson turns into a null AdContent passed on to the listener.
                if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
                    String param = uri.getQueryParameter("param");
                    AppUtils.logMessage("MarketingBannerHelper", "param:" + param);

                    Gson gson = new com.google.gson.GsonBuilder()
                            .create();

                    AdContent adContent = gson.fromJson(param, AdContent.class);
                    actionListener.onParamReceived(adContent);
                    return true;
                }
                return false;
            }
        };

        WebView adWebView = new WebView(context);
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.setWebViewClient(webViewClient);


        adWebView.loadUrl(bannerUrl);
    }

    public interface BannerActionListener {
        void onParamReceived(AdContent adContent);
    }
}
