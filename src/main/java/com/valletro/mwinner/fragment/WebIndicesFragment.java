/*
 * Shows a web page of market indices inside a pull-to-refresh WebView, rebuilding its address from
 * the shared Setting on each resume. The page drives the app through links with the "mwinner"
 * scheme, which shouldOverrideUrlLoading turns into logout, navigation, quote, external-browser
 * and refresh-mode actions. Each finished load reads the page's "type" parameter to set the
 * header, save the region tab that buildUrl uses next time, and report a page view through
 * openSection. The fragment sends no data requests of its own.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.DialogChromeClient;
import com.valletro.mwinner.util.StockCodes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import app.common.RequestDispatcher;

import okhttp3.HttpUrl;

public class WebIndicesFragment extends BaseDataFragment implements PullToRefreshBase.OnRefreshListener<WebView> {

    private static final String LOG_TAG = "p0";

    private PullToRefreshWebView pullToRefreshWebView;

    private Setting settings;

    private String[] regionTabs;

    /**
     * Kept as a field so onBindViews can attach the same client to the WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            AppUtils.logInfo(LOG_TAG, "[onPageFinished] " + url);
            // Each new page turns pull-to-refresh back on, even if an earlier "scrollDown" link
            // turned it off.
            pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            try {
                // An unparseable URL makes HttpUrl.parse return null, so the next line throws and
                // the catch below only logs it.
                HttpUrl httpUrl = HttpUrl.parse(url);
                int targetTab = AppUtils.parseIntSafe(httpUrl.queryParameter("type"));
                // Only tabs 1 to 4 map onto regionTabs (type 3 uses index 2) and are saved. Any
                // other value leaves the title and the saved tab as they were, and openSection
                // then reports nothing.
                if (targetTab >= 1 && targetTab <= 4) {
                    ((MainActivity) getActivity()).updateHeaderTitle(regionTabs[targetTab - 1]);
                    settings.putExtra("web_indices_tab", targetTab);
                    PreferenceStore.saveWebIndicesTab(getActivity(), settings);
                }

                openSection(targetTab);
            } catch (Exception e) {
                AppUtils.logThrowable(LOG_TAG, e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logInfo(LOG_TAG, "[shouldOverrideUrlLoading] " + url);
            try {
                Uri uri = Uri.parse(url);
                // Every "mwinner" link returns true, even with a missing or unknown target, so the
                // WebView never tries to load it. Other schemes return false and load in the
                // WebView.
                if ("mwinner".equalsIgnoreCase(uri.getScheme())) {
                    String targetType = uri.getQueryParameter("target");
                    if (targetType != null) {
                        // Logout clears the session cookies and the saved password and login flag,
                        // then resets the activity's user, caches and ads. The stored menu quote
                        // is also reset, so nothing from the old session remains.
                        if ("Logout".equalsIgnoreCase(targetType)) {
                            RequestDispatcher.clearSessionCookies();
                            settings.putExtra("password", "");
                            PreferenceStore.savePassword(getActivity(), settings);
                            settings.putExtra("is_login", false);
                            PreferenceStore.saveLoginState(getActivity(), settings);
                            ((MainActivity) getActivity()).updateUserAndResetStack(null);
                            ((MainActivity) getActivity()).removeAAEllaDexEntries();
                            ((MainActivity) getActivity()).clearFragmentCache();
                            ((MainActivity) getActivity()).reloadAds();
                            settings.resetMenuBasicQuote();
                            PreferenceStore.saveMenuBasicQuote(getActivity(), settings);
                        } else if ("indices".equalsIgnoreCase(targetType)) {
                            String stockId = uri.getQueryParameter("code");
                            Bundle bundle = new Bundle();
                            bundle.putString("symbol", stockId);
                            ((MainActivity) getActivity()).openPageWithArgs(133, bundle);
                        } else if ("chart".equalsIgnoreCase(targetType)) {
                            ChartSetting chartSetting = ((MainActivity) getActivity()).getChartSetting();
                            // The chart page reads its source page and stock from the saved
                            // ChartSetting, so these are written and saved before the page opens.
                            chartSetting.putExtra("from_page", 117);
                            chartSetting.putExtra("stock_id", uri.getQueryParameter("symbol"));
                            PreferenceStore.saveStockIds(getActivity(), chartSetting);

                            // Set up the current stock to chart page.
                            AppUtils.openStock(getActivity(), uri.getQueryParameter("symbol"));
                            ((MainActivity) getActivity()).openPage(AppUtils.getChartTypeByFlag(settings, false));
                        } else if ("reachTop".equalsIgnoreCase(targetType)) {
                            // The page signals scroll position: at the top, pull-to-refresh is
                            // enabled; after scrolling down it is disabled, so a pull gesture
                            // won't trigger a reload mid-page.
                            pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else if ("scrollDown".equalsIgnoreCase(targetType)) {
                            pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else if ("ext".equalsIgnoreCase(targetType)) {
                            String extURL = uri.getQueryParameter("url");
                            if (extURL != null) {
                                try {
                                    // The link opens in another app through ACTION_VIEW; a failure
                                    // such as no app to handle it is logged rather than thrown.
                                    final Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(extURL));
                                    androidx.core.content.ContextCompat.startActivity(getActivity(), viewIntent, null);
                                } catch (Exception e) {
                                    AppUtils.logThrowable(LOG_TAG, e);
                                }
                            }
                        } else if ("quote".equalsIgnoreCase(targetType)) {
                            String code = uri.getQueryParameter("symbol");
                            // The same selectQuoteType call serves both markets, distinguished by
                            // sign: a code that parses to N is passed as -N for SZ and as N for
                            // SH.
                            switch (StockCodes.detectMarket(code)) {
                                case SZ:
                                    ((MainActivity) getActivity()).selectQuoteType(-1 * AppUtils.parseIntSafe(code));
                                    break;
                                case SH:
                                    ((MainActivity) getActivity()).selectQuoteType(AppUtils.parseIntSafe(code));
                                    break;
                                case HK:
                                    ((MainActivity) getActivity()).showPage(AppUtils.parseIntSafe(code));
                                    break;
                                case US:
                                    // Open US stock quote page
                                    ((MainActivity) getActivity()).initQuotePageWithCode(code);
                                    break;
                                default:
                                    break;
                            }
                        } else if ("landing".equalsIgnoreCase(targetType)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("message", uri.getQueryParameter("url"));
                            ((MainActivity) getActivity()).showFullScreen(52,
                                    bundle, R.id.container_landing);
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                AppUtils.logThrowable(LOG_TAG, e);
            }

            return false;
        }
    };

    private String buildUrl() {
        StringBuilder sb = new StringBuilder("http://wdata.quotes.example/web/indicesb2c.aspx?");
        // Indexed by the stored language, which defaults to 0; an index above 2 would throw
        // ArrayIndexOutOfBoundsException.
        final String[] urlLang = new String[]{"eng", "chn", "chi"};
        int style = 1;
        // Market types 1, 2 and 3 map to styles 4, 6 and 5; any other market type keeps style 1.
        switch (AppUtils.marketType) {
            case 1:
                style = 4;
                break;
            case 2:
                style = 6;
                break;
            case 3:
                style = 5;
                break;
        }

        // Use the positive and negative colour setting
        int tableColour = settings.getIntExtra("up_down_color", 0);
        // A stored 0 is sent as 2, so pn is never 0; other stored values pass through unchanged.
        if (tableColour == 0) {
            tableColour = 2;
        }

        sb.append("platform=").append("android").append("&");
        // The region tab saved by onPageFinished, or 1 if none, so the page reopens on the last
        // region shown.
        sb.append("type=").append(settings.getIntExtra("web_indices_tab", 1)).append("&");
        sb.append("lang=").append(urlLang[settings.getIntExtra("language", 0)]).append("&");
        sb.append("pn=").append(tableColour).append("&");
        sb.append("style=").append(style).append("&");
        sb.append("appversion=").append("6.58.1");

        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Request createRequest(int id) {
        // Every id returns null, since the content comes from the web page rather than from data
        // requests.
        switch (id) {
            default:
                return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_indices, container, false);
        pullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.web_view);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onViewCreated(View content) {
        settings = ((MainActivity) getActivity()).getSetting();
        // Position i holds the header title for page type i + 1; onPageFinished relies on this
        // order.
        regionTabs = getResources().getStringArray(R.array.indices_region_list);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBindViews(View content) {
        pullToRefreshWebView.setOnRefreshListener(this);
        // JavaScript and DOM storage are needed for the page's scripts. A fixed text zoom of 100
        // keeps the layout from following the system font scale.
        pullToRefreshWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
        pullToRefreshWebView.getRefreshableView().getSettings().setUseWideViewPort(true);
        pullToRefreshWebView.getRefreshableView().getSettings().setTextZoom(100);
        pullToRefreshWebView.getRefreshableView().getSettings().setDomStorageEnabled(true);
        pullToRefreshWebView.getRefreshableView().setWebViewClient(webViewClient);
        pullToRefreshWebView.getRefreshableView().setWebChromeClient(new DialogChromeClient());

        ((MainActivity) requireActivity()).setPageTitle(R.string.page_title_indices);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Loading on every resume picks up changes to language, colour or market settings made
        // elsewhere.
        pullToRefreshWebView.getRefreshableView().loadUrl(buildUrl());
    }


    /**
     * Reports the page view of the selected region tab.
     *
     * @param targetTab The current selected target tab.
     */
    private void openSection(int targetTab) {
        // Types 1 to 4 map to page-view names, and any other value returns without reporting.
        String page = null;
        switch (targetTab) {
            case 1:
                page = "hkindices";
                break;
            case 2:
                page = "cnindices";
                break;
            case 3:
                page = "otherindices";
                break;
            case 4:
                page = "csiindices";
                break;
        }

        if (page == null) {
            return;
        }

        MainActivity activity = ((MainActivity) getActivity());
        int language = activity.getSetting().getIntExtra("language", 0);
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + page);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshBase) {
        // The refresh is marked complete as soon as the reload starts, so the indicator doesn't
        // wait for the page to finish loading.
        refreshBase.getRefreshableView().reload();
        refreshBase.onRefreshComplete();
    }

}
