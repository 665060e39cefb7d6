/*
 * Shows an index detail web page inside a pull-to-refresh WebView and handles the custom "mwinner"
 * links the page navigates to. onResume picks a symbol, builds the page URL from the market,
 * colour and language settings, loads it and records a page view. The WebViewClient catches
 * mwinner: URLs and acts on their "target" parameter: it logs out, switches pull-to-refresh on or
 * off as the page scrolls, opens a chart or opens an external link. The field setting is filled in
 * onViewCreated, and onResume and the link handling both depend on it.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.RequestDispatcher;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.DialogChromeClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import androidx.core.content.ContextCompat;

public class IndicesWebFragment extends BaseDataFragment implements PullToRefreshBase.OnRefreshListener<WebView> {
    private static final String TAG = "n0";

    private PullToRefreshWebView refreshWebView;

    private String[] regionList;
    private String symbol = "";

    private Setting setting;

    /**
     * Turns pull-to-refresh back on after every load and routes mwinner links to app actions.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            AppUtils.logInfo(TAG, "[onPageFinished] " + url);
            // A scrollDown link may have disabled pulling, so a finished load turns it back on.
            refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logInfo(TAG, "[shouldOverrideUrlLoading] " + url);

            try {
                Uri uri = Uri.parse(url);

                String scheme = uri.getScheme();
                // The comparison ignores case, and a URL without a scheme fails it. Such URLs, and
                // any URL whose handling throws, return false, so the WebView loads them itself.
                if ("mwinner".equalsIgnoreCase(scheme)) {
                    String target = uri.getQueryParameter("target");

                    if (target != null) {
                        if ("Logout".equalsIgnoreCase(target)) {
                            // The symbol now on screen is saved in the indices_details_symbol
                            // extra. The next onResume therefore reopens the same index rather
                            // than the HSI.HK default.
                            BaseBundle bundle = requestCache();

                            if (bundle != null) {
                                String symbol = bundle.getString("symbol", "HSI.HK");
                                setting.putExtra("indices_details_symbol", symbol);
                            }

                            // The session cookies are cleared and the blank password and
                            // logged-out state are saved before the activity resets its user,
                            // caches and ads.
                            RequestDispatcher.clearSessionCookies();
                            setting.putExtra("password", "");
                            PreferenceStore.savePassword(getActivity(), setting);
                            setting.putExtra("is_login", false);
                            PreferenceStore.saveLoginState(getActivity(), setting);

                            ((MainActivity) getActivity()).updateUserAndResetStack(null);
                            ((MainActivity) getActivity()).removeAAEllaDexEntries();
                            ((MainActivity) getActivity()).clearFragmentCache();
                            ((MainActivity) getActivity()).reloadAds();

                            setting.clearMenuBasicQuote();
                            PreferenceStore.saveMenuBasicQuote(getActivity(), setting);
                        } else if ("indices".equalsIgnoreCase(target)) {
                            uri.getQueryParameter("code");
                        } else if ("reachTop".equalsIgnoreCase(target)) {
                            // The page reports that it is scrolled to the top, and pulling is
                            // enabled again after a 100 ms delay on the view's queue.
                            refreshWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    enableRefresh();
                                }
                            }, 100L);
                        } else if ("scrollDown".equalsIgnoreCase(target)) {
                            // While the page is scrolled down, pulling is disabled so that a
                            // downward drag scrolls the page instead of starting a refresh.
                            refreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else if ("chart".equalsIgnoreCase(target)) {
                            ChartSetting chartSetting = ((MainActivity) getActivity()).getChartSetting();
                            // The link's symbol parameter is saved as stock_id before the stock
                            // and chart page open. If the parameter is absent, the stored value is
                            // null.
                            chartSetting.putExtra("from_page", 117);
                            chartSetting.putExtra("stock_id", uri.getQueryParameter("symbol"));
                            PreferenceStore.saveStockIds(getActivity(), chartSetting);

                            AppUtils.openStock(getActivity(), uri.getQueryParameter("symbol"));
                            ((MainActivity) getActivity()).openPage(AppUtils.getChartTypeByFlag(setting, false));
                        } else if ("ext".equalsIgnoreCase(target)) {
                            String extUrl = uri.getQueryParameter("url");

                            // The URL is handed to any app that can view it. A failure, such as no
                            // app being able to handle it, is only logged.
                            if (extUrl != null) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extUrl));
                                    ContextCompat.startActivity(getActivity(), intent, null);
                                } catch (Exception e) {
                                    AppUtils.logThrowable(TAG, e);
                                }
                            }
                        }
                    }

                    // Every mwinner URL is consumed, even one with a missing or unknown target, so
                    // the WebView never tries to load it.
                    return true;
                }
            } catch (Exception e) {
                AppUtils.logThrowable(TAG, e);
            }

            return false;
        }
    };

    private void enableRefresh() {
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected Request createRequest(final int reqId) {
        // The page content comes from the WebView URL, not from a request object.
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_indices, container, false);
        refreshWebView = (PullToRefreshWebView) view.findViewById(R.id.web_view);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        setting = ((MainActivity) getActivity()).getSetting();
        regionList = getResources().getStringArray(R.array.indices_region_list);
    }

    @Override
    protected void onBindViews(View view) {
        refreshWebView.setOnRefreshListener(this);
        // The view starts with pulling disabled. onPageFinished enables it once the first page has
        // loaded.
        refreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
        refreshWebView.getRefreshableView().getSettings().setUseWideViewPort(true);
        // A text zoom of 100 keeps the page text at its own size, whatever the system font scale.
        refreshWebView.getRefreshableView().getSettings().setTextZoom(100);
        refreshWebView.getRefreshableView().getSettings().setDomStorageEnabled(true);

        refreshWebView.getRefreshableView().setWebViewClient(webViewClient);
        refreshWebView.getRefreshableView().setWebChromeClient(new DialogChromeClient());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The symbol is chosen in this order: a one-time extra set at logout, then the cached
        // request bundle, then HSI.HK.
        symbol = "HSI.HK";

        if (setting.getStringExtra("indices_details_symbol") != null) {
            symbol = setting.getStringExtra("indices_details_symbol");
            // The extra is removed after use, so later resumes fall back to the cached bundle.
            setting.removeExtra("indices_details_symbol");
        } else {
            BaseBundle bundle = requestCache();

            if (bundle != null) {
                symbol = bundle.getString("symbol", "HSI.HK");
            }
        }

        refreshWebView.getRefreshableView().loadUrl(buildIndicesUrl(symbol));
        trackPage(symbol);
    }

    private String buildIndicesUrl(final String symbol) {
        // Market types 1, 2 and 3 map to styles 4, 6 and 5, and any other type keeps style 1. For
        // example, market type 2 gives style=6.
        int styleID = 1;

        switch (AppUtils.marketType) {
            case 1:
                styleID = 4;
                break;

            case 2:
                styleID = 6;
                break;

            case 3:
                styleID = 5;
                break;
        }

        // 0 means no colour preference saved; fall back to 2
        int colorID = setting.getIntExtra("up_down_color", 0);

        if (colorID == 0) {
            colorID = 2;
        }

        StringBuilder url = new StringBuilder();
        // For example, symbol HSI.HK, language 0, no saved colour and market type 3 give
        // code=HSI.HK&lang=languageCodes[0]&pn=2&style=5. A language index outside languageCodes
        // throws.
        url.append("http://wdata.quotes.example/web/indicesdetail.aspx?platform=android")
                .append("&code=").append(symbol)
                .append("&lang=").append(AppConstants.languageCodes[setting.getIntExtra("language", 0)])
                .append("&pn=").append(colorID)
                .append("&style=").append(styleID)
                .append("&appversion=").append("6.58.1");

        return url.toString();
    }

    @Override
    public void onRefresh(final PullToRefreshBase<WebView> refreshView) {
        // The spinner is closed as soon as the reload has started, without waiting for it to
        // finish. The page view is then tracked again.
        refreshView.getRefreshableView().reload();
        refreshView.onRefreshComplete();
        trackPage(symbol);
    }

    /**
     * Tracks the page view for the given symbol.
     */
    private void trackPage(String symbol) {
        // The event name is the activity's base URL for its access level and language plus
        // "indices_details", and the symbol is sent with it. The attached activity must be a
        // MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        int language = activity.getSetting().getIntExtra("language", 0);
        activity.trackEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "indices_details", symbol);
    }
}
