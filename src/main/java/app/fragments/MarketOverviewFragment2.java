/*
 * Shows a market overview web page in one WebView and a sponsored banner in a second one, and
 * turns taps in either view into native navigation. Lifecycle order matters: onCreateContentView
 * finds and configures the views, onRestoreState fetches the WebView pool and app setting, and
 * onBindViews then attaches the clients, loads the banner and starts watching account events. The
 * overview URL is rebuilt and loaded on every resume. Banner taps are resolved through
 * openXSetting, which is set while loading the banner, while overview taps on "mwinner" links are
 * routed by their target query parameter. onDestroy tears down both WebViews and restores the
 * activity's default orientation.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.ConsumableEvent;
import com.valletro.mwinner.util.DialogChromeClient;
import com.valletro.mwinner.util.LifecycleResumeTracker;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import util.ListUtils;

import app.theme.ThemeResourceSets;
import app.theme.WebViewPool;

import di.ServiceLocator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import okhttp3.HttpUrl;

public class MarketOverviewFragment2 extends BaseDataFragment implements View.OnClickListener {
    private Button settingButton;
    private Button closeButton;
    /**
     * Source of account status events; onBindViews observes them and refreshes the banner on each
     * unconsumed one.
     */
    private LifecycleResumeTracker accountManager = ServiceLocator.get(LifecycleResumeTracker.class);
    /**
     * Optional; when null, the close button still sends a back key and "mwinner" links still
     * navigate.
     */
    private OnCloseListener closeListener;
    private FrameLayout popupContainer;
    /**
     * Assigned only in updateOpenXBanner's free-user branch, so in the other branch it keeps its
     * previous value, which may still be null; the banner client reads it on every callback.
     */
    private OpenXSetting openXSetting;
    private WebView webView, openXWebView;
    /**
     * Filled in onRestoreState; updateOpenXBanner queues impression URLs and client scripts on it.
     */
    private WebViewPool adManager;
    /**
     * The activity's shared setting, read for language and access level and written with the page
     * stack before news navigation.
     */
    private Setting appSetting;

    /**
     * Client for the banner WebView: it saves cookies when a page finishes and sends banner taps
     * to a quote, a browser or the in-app landing page.
     */
    private WebViewClient bannerWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs only while the fragment is resumed and not being removed or detached, because
            // the body needs the activity and openXSetting.
            if (!isRemoving() && !isDetached() && isResumed()) {
                CookieSyncManager.getInstance().sync();
                CookieManager instance = CookieManager.getInstance();
                // The stored cookie array is indexed in step with AppConstants.COOKIE_URLS, so
                // position i of one must match position i of the other.
                String[] cookieValue = PreferenceStore.getCookies(getActivity());

                for (int i = 0; i < cookieValue.length; i++) {
                    String cookie = instance.getCookie(AppConstants.COOKIE_URLS[i]);
                    // A cookie the WebView reports for that URL replaces the stored one; if none
                    // is reported, the stored value is kept.
                    if (cookie != null) {
                        cookieValue[i] = cookie;
                    }
                }
                PreferenceStore.saveCookies(getActivity(), cookieValue);

                // Runs the configured script name as a call with no arguments, e.g. "showAd"
                // becomes "javascript:showAd()"; an empty name skips it.
                if (!"".equals(openXSetting.getStringExtra("bannerScript"))) {
                    openXWebView.loadUrl("javascript:" + openXSetting.getStringExtra("bannerScript") + "()");
                }

                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.onBannerLoaded();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.log("MarketOverviewFragment", "shouldOverrideUrlLoading:" + url);
            MainActivity activity = (MainActivity) getActivity();

            // A link that is not a web URL is URL-decoded and shown as the "message" of page 52 in
            // the landing container. If decoding fails, the message stays empty. Returning false
            // lets the WebView handle the link as well.
            if (!AppUtils.isWebUrl(url)) {
                String message = "";
                try {
                    message = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException uee) {
                }

                Bundle data = new Bundle();
                data.putString("message", message);
                activity.showPageInContainer(52, data, R.id.container_landing);
                return false;
            }

            Uri UrlUri = Uri.parse(url);

            // A direct "mwinner" link opens the quote for its symbol parameter. A missing symbol,
            // or one that throws while being read, falls back to "1".
            if (UrlUri.getScheme() != null && UrlUri.getScheme().equals("mwinner")) {
                String symbol = "1";
                try {
                    symbol = UrlUri.getQueryParameter("symbol");
                } catch (Exception e) {
                }
                if (symbol == null) {
                    symbol = "1";
                }
                AppUtils.log("MarketOverviewFragment", "issuer banner click symbol:" + symbol);
                activity.openQuote(Integer.parseInt(symbol));

                return true;

            } else {
                // For other links, the decoded URL is searched for a token starting with
                // "oadest=". If no token matches, the whole decoded URL is kept as the
                // destination.
                String oaurl = "";

                try {
                    oaurl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException uee) {
                }

                // The ad server wraps the real destination in an "oadest=" token
                Tokenizer tok = TokenizerFactory.create(oaurl, "__");
                int l = tok.getLength();
                for (int i = 0; i < l; i++) {
                    String token = tok.nextToken();
                    if (token.startsWith("oadest=")) {
                        oaurl = token.replaceFirst("oadest=", "");
                        break;
                    }
                }

                UrlUri = Uri.parse(oaurl);
                if (UrlUri.getScheme() != null && UrlUri.getScheme().equals("mwinner")) {
                    // The original, undecoded link is queued on the pool before the quote is
                    // opened.
                    WebViewPool.getInstance(getContext()).enqueueUrl(url);

                    String symbol = "1";
                    try {
                        symbol = UrlUri.getQueryParameter("symbol");
                    } catch (Exception e) {
                    }
                    if (symbol == null) {
                        symbol = "1";
                    }
                    AppUtils.log("MarketOverviewFragment", "issuer banner click symbol:" + symbol);

                    activity.openQuote(Integer.parseInt(symbol));

                    return true;
                } else {
                    // For a non-"mwinner" destination, bannerTarget picks the handler. EXTERNAL
                    // opens the original link in a new-task ACTION_VIEW intent, and LANDING_CHROME
                    // hands it to the activity's tab launcher. Any other value shows it on the
                    // in-app landing page, with landscape allowed only when enableLandscapeLanding
                    // is set.
                    if ("EXTERNAL".equalsIgnoreCase(openXSetting.getStringExtra("bannerTarget"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return true;
                    } else if ("LANDING_CHROME".equalsIgnoreCase(openXSetting.getStringExtra("bannerTarget"))) {
                        // The callback given to the launcher shows the same URL on the in-app
                        // landing page instead; it returns null because it produces no value.
                        activity.getChromeTabLauncher().launch(activity, url, () -> {
                            Bundle data = new Bundle();
                            data.putString("message", url);
                            activity.showPageInContainer(52, data, R.id.container_landing);
                            return null;
                        });

                        return true;
                    } else {

                        Bundle data = new Bundle();
                        data.putString("message", url);
                        data.putBoolean("landscape_enabled", openXSetting.getBooleanExtra("enableLandscapeLanding", false));
                        activity.showPageInContainer(52, data, R.id.container_landing);

                        return true;
                    }
                }
            }
        }
    };

    /**
     * Client for the overview WebView. It always returns true from shouldOverrideUrlLoading, so
     * the page never navigates inside the view, and only "mwinner" links trigger native actions.
     */
    private WebViewClient contentWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.trace("MarketOverviewFragment", "shouldOverrideUrlLoading: " + url);

            MainActivity activity = (MainActivity) getActivity();
            Uri UrlUri = Uri.parse(url);

            if (UrlUri.getScheme() != null && UrlUri.getScheme().equals("mwinner")) {
                String target = UrlUri.getQueryParameter("target");
                AppUtils.log("MarketOverviewFragment", "target:" + target);

                // Any "mwinner" target except ResetHeight first notifies the close listener,
                // including targets that match no branch below.
                if (closeListener != null) {
                    if (!"ResetHeight".equalsIgnoreCase(target)) {
                        closeListener.onClose();
                    }
                }

                if ("quote".equals(target)) {
                    String quoteSymbol = UrlUri.getQueryParameter("symbol");
                    if (quoteSymbol != null) {
                        activity.openQuote(Integer.parseInt(quoteSymbol));
                    }
                } else if ("newsheadline".equals(target)) {

                    // Adding 62 and then inserting 5 at index 0 yields the stack [5, 62]. The
                    // stack is saved with the setting before the page switch.
                    ArrayList<Integer> pageList = new ArrayList<Integer>();
                    pageList.add(62);
                    pageList.add(0, 5);
                    appSetting.putExtra("page_stack", pageList);
                    PreferenceStore.saveSetting(getActivity(), appSetting);

                    String categoryId = UrlUri.getQueryParameter("categoryID");
                    // Category "71" picks the highlight-news header and page 115; any other
                    // category, including a missing one, gets the generic news title and page 6.
                    AppUtils.prepareNewsHeadline(appSetting, categoryId, false, "71".equals(categoryId) ? R.string.news_main_page_header_highlight_news : R.string.page_title_news, getPageSource());
                    ((MainActivity) getActivity()).switchToPage("71".equals(categoryId) ? 115 : 6);

                } else if ("newscontent".equals(target)) {

                    ArrayList<Integer> pageList = new ArrayList<Integer>();
                    pageList.add(62);
                    pageList.add(0, 5);
                    appSetting.putExtra("page_stack", pageList);
                    PreferenceStore.saveSetting(getActivity(), appSetting);

                    String newsId = UrlUri.getQueryParameter("newsID");
                    String sourceId = UrlUri.getQueryParameter("sourceID");
                    String categoryId = UrlUri.getQueryParameter("categoryID");

                    // Query parameters that are absent go into the News extras as null.
                    News data = new News();
                    data.putExtra("news_id", newsId);
                    data.putExtra("source_id", sourceId);
                    data.putExtra("category_id", categoryId);

                    AppUtils.prepareNewsContent(appSetting, data, getPageSource());
                    ((MainActivity) getActivity()).switchToPage(33);

                } else if ("upcomingipo".equals(target)) {
                    ((MainActivity) getActivity()).navigateTo(28, null);
                } else if ("tradingquota".equals(target)) {
                    ((MainActivity) getActivity()).navigateTo(89, null);
                } else if ("USDHKD".equals(target)) {
                    ((MainActivity) getActivity()).navigateTo(94, null);
                } else if ("sb".equals(target)) {
                    ((MainActivity) getActivity()).navigateTo(89, null);
                } else if ("nb".equals(target)) {
                    ((MainActivity) getActivity()).navigateTo(144, null);
                } else if ("ADR".equals(target)) {
                    ((MainActivity) getActivity()).navigateTo(124, null);
                } else if ("ResetHeight".equalsIgnoreCase(target)) {

                } else if ("chart".equalsIgnoreCase(target) && UrlUri.getQueryParameter("symbol") != null) {
                    // The symbol is upper-cased, and its market decides the chart setting key: HK
                    // uses stock_id, SZ and SH use stock_id_sh, and US uses stock_id_us. Other
                    // markets set only from_page.
                    String symbol = UrlUri.getQueryParameter("symbol").toUpperCase();
                    ChartSetting data = ((MainActivity) getActivity()).getChartSetting();
                    data.putExtra("from_page", 117);
                    switch (StockCodes.getMarket(symbol)) {
                        case HK:
                            data.putExtra("stock_id", symbol);
                            break;

                        case SZ:
                        case SH:
                            data.putExtra("stock_id_sh", symbol);
                            break;

                        case US:
                            data.putExtra("stock_id_us", symbol);
                            break;

                        default:
                            break;
                    }

                    PreferenceStore.saveChartSetting(getActivity(), data);

                    // Map legacy US index symbols to their current values
                    ArrayList<String> oldSymbol = ListUtils.toArrayList(view.getResources().getStringArray(R.array.aadc_index_us_value_list_2));

                    // A symbol found in the legacy list is swapped for the entry at the same index
                    // of the current list, so both arrays must stay in the same order. The swap
                    // affects only saveChartSymbol and the page choice; the chart setting saved
                    // above keeps the symbol as received.
                    if (oldSymbol.contains(symbol)) {
                        String[] value_array = view.getResources().getStringArray(R.array.aadc_index_us_value_list);
                        symbol = value_array[oldSymbol.indexOf(symbol.toUpperCase())];
                    }

                    AppUtils.saveChartSymbol(getActivity(), symbol);
                    ((MainActivity) getActivity()).switchToPage(AppUtils.getChartPageId(appSetting, symbol));
                } else if ("logout".equalsIgnoreCase(target)) {
                    ((MainActivity) requireActivity()).logout();

                    try {
                        // After logout, the current page reloads with paid=0 and usEnabled=1
                        // replacing any existing values. If the current URL cannot be parsed, the
                        // resulting exception is caught and a freshly built overview URL is loaded
                        // instead.
                        HttpUrl reloadURL = HttpUrl.parse(view.getUrl()).newBuilder().setQueryParameter("paid", "0").setQueryParameter("usEnabled", "1").build();
                        AppUtils.log("MarketOverviewFragment", "reload market overview after logout: " + reloadURL.toString());
                        view.loadUrl(reloadURL.toString());
                    } catch (Exception e) {
                        AppUtils.logError("MarketOverviewFragment", e);
                        view.loadUrl(buildMarketOverviewUrl());
                    }
                }
            }
            return true;
        }
    };

    @Override
    protected Request createRequest(int QueryId) {
        // No data request is built for any query id; both views fetch their own content.
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_overview, container, false);

        this.popupContainer = (FrameLayout) view.findViewById(R.id.layout_popup_container);
        this.webView = (WebView) view.findViewById(R.id.web_view);

        // Wide viewport is turned on only for phones, meaning neither the tablet resource flag nor
        // a large screen.
        if (!getString(R.string.is_tablet).equals("true") && !AppUtils.isLargeScreen()) {
            this.webView.getSettings().setUseWideViewPort(true);
        }

        this.webView.getSettings().setJavaScriptEnabled(true);
        // Text zoom is pinned at 100 percent so the page lays out at its designed text size.
        this.webView.getSettings().setTextZoom(100);

        this.openXWebView = (WebView) view.findViewById(R.id.web_view_openx);
        this.settingButton = (Button) view.findViewById(R.id.button_setting);
        this.closeButton = (Button) view.findViewById(R.id.button_close);

        return view;
    }

    @Override
    protected void onViewCreated(View v) {
        // Width is known only after layout, so sizing is posted. Height is 0.3125 of width, e.g.
        // 1080 px wide gives 337 px after the int cast truncates 337.5. The LinearLayout params
        // require the banner's parent to be a LinearLayout.
        this.openXWebView.post(new Runnable() {
            @Override
            public void run() {
                int w = openXWebView.getWidth();
                int h = (int) (w * 0.3125);
                AppUtils.log("MarketOverviewFragment", "banner height:" + h + " width:" + w);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        h
                );

                openXWebView.setLayoutParams(params);
            }
        });

        this.openXWebView.getSettings().setJavaScriptEnabled(true);
        this.openXWebView.getSettings().setTextZoom(100);
        // Returning false for other events lets taps reach the WebView, so banner clicks still
        // reach bannerWebViewClient.
        this.openXWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow move events so the banner cannot be scrolled
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        this.openXWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.openXWebView.setHorizontalScrollBarEnabled(false);
        this.openXWebView.setVerticalScrollBarEnabled(false);
        this.openXWebView.setWebViewClient(bannerWebViewClient);
        this.openXWebView.setWebChromeClient(new WebChromeClient());

        // Tablets get a fixed initial scale for the banner from AppConstants.
        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            this.openXWebView.setInitialScale(AppConstants.TABLET_INITIAL_SCALE);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Both fields set here are needed by onBindViews and onResume, which call
        // updateOpenXBanner and buildMarketOverviewUrl.
        super.onRestoreState(savedInstanceState);

        adManager = WebViewPool.getInstance(getContext());
        appSetting = ((MainActivity) getActivity()).getSetting();

    }

    @Override
    protected void onBindViews(View view) {
        // Initial scale follows screen density: tablets use density × 100 and large screens
        // density × 50, e.g. density 2.0 gives 200 and 100. Other phones keep the default.
        if (getString(R.string.is_tablet).equals("true")) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            webView.setInitialScale((int) (metrics.density * 100));
        } else if (AppUtils.isLargeScreen()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            webView.setInitialScale((int) (metrics.density * 50));
        }

        webView.setWebViewClient(contentWebViewClient);
        webView.setWebChromeClient(new DialogChromeClient());
        // Background color comes from the theme table indexed by the current AppUtils.marketType.
        webView.setBackgroundColor(getResources().getColor(ThemeResourceSets.BACKGROUND_COLORS[AppUtils.marketType]));
        settingButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The banner is loaded once at bind time; later account events reload it through
        // onStatusUpdate.
        updateOpenXBanner();

        // Account status events refresh the banner for the lifetime of the view owner returned by
        // getViewLifecycleOwner().
        accountManager.getEvents()
                .observe(getViewLifecycleOwner(), (ConsumableEvent<Void> consumable) -> onStatusUpdate(consumable));
    }

    @Override
    public void onDestroy() {

        // The overview client is detached and nulled before destroy so no callbacks reach the
        // fragment afterwards. The popup container is emptied along with the WebView's children.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);

            contentWebViewClient = null;

            popupContainer.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // The banner WebView is stopped and destroyed, but its field keeps the reference.
        if (openXWebView != null) {
            openXWebView.stopLoading();
            openXWebView.destroy();
        }

        super.onDestroy();

        // The default orientation is restored after super.onDestroy, undoing any orientation
        // change made while this page was shown.
        MainActivity activity = (MainActivity) getActivity();
        activity.setRequestedOrientation(activity.getDefaultOrientation());
    }

    /**
     * Shows the banner only for users who are not paid and whose user_access_level is 0 or below;
     * a missing level counts as -1. The banner content must be longer than 50 characters. A
     * hidden, invisible-type or missing banner still reports onBannerLoaded, except in the paid
     * branch, which only hides the view.
     */
    private void updateOpenXBanner() {
        MainActivity activity = (MainActivity) getActivity();
        if (!activity.isPaidUser() && (appSetting.getIntExtra("user_access_level", -1) <= 0)) {
            openXSetting = activity.getOpenXSetting();

            if ((openXSetting != null) && (openXSetting.getStringExtra("content") != null) && (openXSetting.getStringExtra("content").length() > 50)) {

                String impression = openXSetting.getStringExtra("zone_impression");
                String clientScript = openXSetting.getStringExtra("clientScript");

                // The impression URL is queued only when it is a web URL, and the client script
                // only when it exceeds 10 characters.
                if ((impression != null) && (AppUtils.isWebUrl(impression))) {
                    adManager.enqueueUrl(impression);
                }

                if ((clientScript != null) && (clientScript.length() > 10)) {
                    adManager.enqueueHtml(clientScript);
                }

                if ("invisible".equalsIgnoreCase(openXSetting.getStringExtra("bannerType"))) {
                    openXWebView.setVisibility(View.GONE);
                    activity.onBannerLoaded();
                } else {
                    openXWebView.setVisibility(View.VISIBLE);
                    // HTML5_LINK and ISSUER banners load bannerURL; every other type loads the
                    // content string as the URL.
                    if ("HTML5_LINK".equalsIgnoreCase(openXSetting.getStringExtra("bannerType")) || "ISSUER".equalsIgnoreCase(openXSetting.getStringExtra("bannerType"))) {
                        openXWebView.loadUrl(openXSetting.getStringExtra("bannerURL"));
                    } else {
                        openXWebView.loadUrl(openXSetting.getStringExtra("content"));
                    }
                }
            } else {
                openXWebView.setVisibility(View.GONE);
                activity.onBannerLoaded();
            }
        } else {
            openXWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier listener; passing null disables close notifications.
     */
    public void setCloseListener(OnCloseListener l) {
        this.closeListener = l;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every resume, so the URL reflects the paid state, language and market style at
        // that moment.
        webView.loadUrl(buildMarketOverviewUrl());

        MainActivity ctx = (MainActivity) getActivity();
        int languageCode = ctx.getSetting().getIntExtra("language", 0);
        // The page view name is the activity's prefix for the paid state and language, followed by
        // "mkt_overview".
        ctx.trackPageView(ctx.getTrackingPrefix(ctx.isPaidUser(), languageCode) + "mkt_overview");
    }

    /**
     * chgstyle is 1 when AppUtils.colorSign is 1 and 2 otherwise. style maps marketType 1→4, 2→6,
     * 3→5 and anything else →3. For example, marketType 2 and colorSign 0 for a free phone user
     * give style=6&chgstyle=2&paid=0 with no enableviewport.
     */
    private String buildMarketOverviewUrl() {
        int colorStyle;
        int chartStyle;

        colorStyle = (AppUtils.colorSign == 1) ? 1 : 2;

        switch (AppUtils.marketType) {
            case 1:
                chartStyle = 4;
                break;

            case 2:
                chartStyle = 6;
                break;

            case 3:
                chartStyle = 5;
                break;

            case 0:
            default:
                chartStyle = 3;
                break;
        }

        // The language code is looked up by the setting's language index, defaulting to index 2.
        String url = "https://wdata.marketdata.example/web/market-overview.aspx?platform=android&language=" + AppConstants.LANGUAGE_CODES[appSetting.getIntExtra("language", 2)]
                + "&style=" + chartStyle + "&chgstyle=" + colorStyle + "&productcode=aamwinner&appversion=6.58.1";

        if (((MainActivity) getActivity()).isVersion6Enabled()) {
            url += "&version=6";
        }

        url = url + "&paid=" + (((MainActivity) getActivity()).isPaidUser() ? "1" : "0");

        // Tablets and large screens add enableviewport=0, matching the wide-viewport setting
        // applied only to phones.
        if (getString(R.string.is_tablet).equalsIgnoreCase("true") || AppUtils.isLargeScreen()) {
            url = url + "&enableviewport=0";
        }

        AppUtils.log("MarketOverviewFragment", "url: " + url);
        return url;
    }

    private void onStatusUpdate(ConsumableEvent<Void> consumable) {

        // An event that is already consumed is ignored, so the same event refreshes the banner at
        // most once.
        if (!consumable.isConsumed()) {
            consumable.consume();

            updateOpenXBanner();
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();

        switch (v.getId()) {
            case R.id.button_setting:
                Bundle bundle = new Bundle();
                bundle.putInt("page", 8);
                activity.showPageInContainer(54, bundle, R.id.container_surface);
                break;

            case R.id.button_close:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;

            default:
                break;
        }
    }

    /**
     * Implemented by the owner to learn when this overview asks to be closed, by its close button
     * or by a "mwinner" link.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /** The market the overview's links open news for: the overview is the HK market's. */
    private String getPageSource() {
        // Both news branches of the overview client pass this value to AppUtils.
        return "hk";
    }
}
