/*
 * Shows a pull-to-refresh WebView either for a built-in page id or for a URL passed in the
 * arguments. onRestoreState reads "page" and lets resolveUrl build the address for the quota pages
 * (85, 89, 103, 144), the education pages (88, 90, 104) and page 145; without "page", or for page
 * 57 when no URL results, readArguments takes the URL, title and dynamic-title flag from the
 * bundle. onCreateContentView sets zoom, viewport and banner per id, and onBindViews then picks
 * the WebViewClient, title, tabs and refresh mode before loading the URL and reporting a page
 * view. onReceiveEvent switches a live fragment between quota pages 144 and 89.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import app.theme.ThemeResourceSets;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class WebFragment extends BaseDataFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<WebView> {
    /**
     * Set from the "page" argument and changed later by onReceiveEvent.
     */
    private int pageId;
    private PullToRefreshWebView pullWebView;
    /**
     * Starts empty, so an id that resolveUrl does not handle and no arguments leave an empty
     * address.
     */
    private String url = "";
    private String mainTitle;
    /**
     * When true, titles come from the page and the landing client sends every later navigation to
     * screen 52.
     */
    private boolean dynamicTitle = false;
    private Setting setting;

    private WebViewClient landingClient = new WebViewClient() {
        // False from page start until finish, so redirects during a load take the normal path;
        // only navigations after a finished load are diverted.
        boolean pageLoaded = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoaded = false;
        }

        public void onPageFinished(WebView view, String url) {
            CookieSyncManager.getInstance().sync();
            pageLoaded = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logInfo("WebFragment", "shouldOverrideUrlLoading:" + url);
            if (pageLoaded) {
                // Page 145 opens every later link outside the app; clearing component and selector
                // lets the system pick a browsable handler, and NEW_TASK is set on the started
                // activity.
                if (pageId == 145) {
                    Context context = (MainActivity) getActivity();
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    in.addCategory(Intent.CATEGORY_BROWSABLE);
                    in.setComponent(null);
                    in.setSelector(null);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                    return true;
                }
                MainActivity activity = (MainActivity) getActivity();
                // Links that AppUtils.isOpenableUrl rejects, or any link when dynamicTitle is set,
                // open as screen 52 in container_landing instead of loading here.
                if (!AppUtils.isOpenableUrl(url) || dynamicTitle) {
                    String decodedUrl = "";
                    try {
                        // A malformed escape leaves the empty string; otherwise the next page
                        // gets the decoded URL.
                        decodedUrl = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException ignore) {
                    }
                    Bundle extra = new Bundle();
                    extra.putString("message", decodedUrl);
                    activity.showFullScreen(52, extra, R.id.container_landing);
                    return true;
                }
            }
            // Reached before the page finishes, or for openable links when dynamicTitle is false.
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
                // A close_popup.php link reloads the current page instead of navigating; every
                // other http, https or schemeless link loads in place.
                if (url.contains("close_popup.php")) {
                    view.reload();
                    return true;
                }
                return false;
            } else if ("mwinner".equalsIgnoreCase(uri.getScheme())) {
                // Each "mwinner" link is consumed: "input" opens the stock, "galog" runs the quota
                // pageview script only on quota pages, "present" opens screen 52 with the "url"
                // parameter, and other targets do nothing.
                String target = uri.getQueryParameter("target");
                if ("input".equalsIgnoreCase(target)) {
                    String market = uri.getQueryParameter("market");
                    String symbol = uri.getQueryParameter("symbol");
                    openStock("hk".equalsIgnoreCase(market), symbol);
                } else if ("galog".equalsIgnoreCase(target)) {
                    switch (pageId) {
                        case 85:
                        case 89:
                        case 103:
                        case 144:
                            ((MainActivity) requireActivity()).runIssuerScript(false, "Ashare_tradequota", "pageview", uri.getQueryParameter("value"));
                            break;
                        default:
                            break;
                    }
                } else if ("present".equalsIgnoreCase(target)) {
                    Bundle extra = new Bundle();
                    extra.putString("message", uri.getQueryParameter("url"));
                    ((MainActivity) requireActivity()).showFullScreen(52, extra, R.id.container_surface);
                }
                return true;
            } else {
                // Any other scheme goes to the system, only while the fragment is resumed; a
                // failure to start is logged, and true keeps the WebView from trying the link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                try {
                    if (isResumed()) {
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    AppUtils.logError("WebFragment", "Cannot handle: " + url, e);
                }
                return true;
            }
        }
    };

    private WebViewClient educationClient = new WebViewClient() {
        // Never overrides loading; it only retitles the screen by URL substring, with "szhk"
        // checked before "cnhk".
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logInfo("WebFragment", "shouldOverrideUrlLoading:" + url);
            if (url.contains("szhk")) {
                ((MainActivity) getActivity()).setTitleResource(R.string.page_title_sz_hk_introduction);
            } else if (url.contains("cnhk")) {
                ((MainActivity) getActivity()).setTitleResource(R.string.page_title_northbound_introduction);
            }
            return false;
        }
    };

    /**
     * Bundle getters give null for a missing "message" or "main_title" and false for a missing
     * "flag".
     */
    private void readArguments(Bundle args) {
        url = args.getString("message");
        mainTitle = args.getString("main_title");
        dynamicTitle = args.getBoolean("flag");
        // The bundle is left intact, so a recreated fragment reads these keys again.

        AppUtils.logMessage("WebFragment", String.format(Locale.US, "PageId: %d, Url: %s", pageId, url));

    }

    /**
     * Example: pageId 89 with marketType 0 gives market_id=hkconnect, style=3, tab=1 and
     * showtab=1; the Uri builder encodes each value.
     */
    private String buildQuotaUrl(int language) {
        // page style follows the current market theme
        int style;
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
            default:
                style = 3;
                break;
        }

        String marketId;
        // 85, 103 and 144 have their own markets; 89 and any other id fall to hkconnect.
        switch (pageId) {
            case 85:
                marketId = "shconnect";
                break;
            case 103:
                marketId = "szconnect";
                break;
            case 144:
                marketId = "cnconnect";
                break;
            default:
                marketId = "hkconnect";
        }
        return Uri.parse("http://wdata.stockdata.example/web/quotabalance.aspx")
                .buildUpon()
                .appendQueryParameter("market_id", marketId)
                .appendQueryParameter("lang", AppConstants.languages[language])
                .appendQueryParameter("style", style + "")
                .appendQueryParameter("tab", "1")
                .appendQueryParameter("showtab", pageId == 89 ? "1" : "0")
                .appendQueryParameter("appversion", "6.58.1")
                .build().toString();
    }

    /**
     * Only "page" is stored; onRestoreState later derives the URL from it.
     */
    public static WebFragment newInstance(int pageID) {
        Bundle args = new Bundle();
        args.putInt("page", pageID);
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(args);
        return webFragment;
    }

    /**
     * Does nothing once getActivity() returns null. The target page is stored as last_access_page in
     * setting only; saveLastPage, by contrast, also persists it.
     */
    private void openStock(boolean hasTwoDigitMarket, String stockCode) {
        if (getActivity() == null) {
            return;
        }

        PortfolioManager.getInstance().containsStockCode(stockCode);
        PortfolioManager.getInstance().savePortfolio(getContext());

        // The target page is chosen by the market detected from the stock code itself.
        StockCodes.Market marketType = StockCodes.detectMarket(stockCode);
        int targetId = ((MainActivity) getActivity()).getPageForMarket(marketType);

        ((MainActivity) getActivity()).openPage(targetId);
        setting.putExtra("last_access_page", targetId);
    }

    /**
     * Sets url for the built-in page ids. Any other id keeps the url read from the arguments.
     */
    private void resolveUrl() {
        // Quota pages read the language with default 0, while the education branch below uses
        // default 2.
        int language = setting.getIntExtra("language", 0);

        switch (pageId) {
            case 85:
            case 89:
            case 103:
            case 144:
                url = buildQuotaUrl(language);
                break;
            case 88:
            case 90:
            case 104:
                // 104 loads the szhk page; 88 and 90 share the cnhk page.
                if (pageId == 104) {
                    url = "http://www.stockdata.example/apps/data/iphone/others/szhk-education.aspx?platform=android";
                } else {
                    url = "http://www.stockdata.example/apps/data/iphone/others/cnhk-education.aspx?platform=android";
                }

                int colorStyle;
                // colorSign 1 maps to chgstyle 1 and any other value to 2.
                if (AppUtils.colorSign == 1) {
                    colorStyle = 1;
                } else {
                    colorStyle = 2;
                }

                int marketStyle;
                switch (AppUtils.marketType) {
                    case 1:
                        marketStyle = 4;
                        break;
                    case 2:
                        marketStyle = 6;
                        break;
                    case 3:
                        marketStyle = 5;
                        break;
                    default:
                        marketStyle = 3;
                        break;
                }

                // Example: marketType 3 and colorSign 0 append the language followed by
                // "&style=5&chgstyle=2&showtab=1".
                url += ("&language=" + AppConstants.languages[setting.getIntExtra("language", 2)]
                        + "&style=" + marketStyle + "&chgstyle=" + colorStyle + "&showtab=1");

                // Tablets and QNX get viewport handling switched off.
                if (getString(R.string.is_tablet).equalsIgnoreCase("true") || AppUtils.isQnx()) {
                    url += "&enableviewport=0";
                }
                break;
            case 145:
                // Page 145 takes its address from the "zone_click" extra of getOpenXSetting().
                url = ((MainActivity) getActivity()).getOpenXSetting().getStringExtra("zone_click");
                break;
            default:
                break;
        }

        AppUtils.logDebug("WebFragment", "pageID=" + pageId + "; url=" + url);
    }

    /**
     * Unlike openStock, this also persists the page; requireActivity throws if the fragment is
     * detached.
     */
    private void saveLastPage() {
        setting.putExtra("last_access_page", pageId);
        PreferenceStore.saveLastAccessPage(requireActivity(), setting);

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    protected Request createRequest(int requestType) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        // Registering a listener makes the root clickable, so taps on it are consumed even though
        // onClick does nothing.
        root.setOnClickListener(this);

        pullWebView = root.findViewById(R.id.web_view);
        pullWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true);

        pullWebView.getRefreshableView().getSettings().setTextZoom(100);
        // Overview mode plus a wide viewport fit pages to the screen width; the default branch
        // turns both off for URLs containing "facebook".
        pullWebView.getRefreshableView().getSettings().setLoadWithOverviewMode(true);
        pullWebView.getRefreshableView().getSettings().setUseWideViewPort(true);

        // Relies on dynamicTitle having been read from the arguments before the view is built.
        if (dynamicTitle) {
            pullWebView.getRefreshableView().setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    super.onReceivedTitle(webView, title);
                    // Empty titles are ignored, and the title is set only while an activity is
                    // attached.
                    if (!TextUtils.isEmpty(title)) {
                        MainActivity activity = (MainActivity) getActivity();

                        if (activity != null) {
                            activity.setTitleText(title);
                        }
                    }
                }
            });
        }

        // Zoom is allowed only for the education pages and page 145.
        switch (pageId) {
            case 88:
            case 90:
            case 104:
            case 145:
                pullWebView.getRefreshableView().getSettings().setSupportZoom(true);
                break;
            case 85:
            case 89:
            case 103:
            case 144:
                // quota pages show the banner
                root.findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);
                pullWebView.getRefreshableView().getSettings().setSupportZoom(false);
                break;
            default:
                pullWebView.getRefreshableView().getSettings().setSupportZoom(false);
                 // url can be null here when readArguments found no "message".
                 if(url != null && url.contains("facebook")) {
                     pullWebView.getRefreshableView().getSettings().setLoadWithOverviewMode(false);
                     pullWebView.getRefreshableView().getSettings().setUseWideViewPort(false);
                 }
                break;
        }

        return root;
    }

    @Override
    protected void onViewCreated(View view) {
    }

    @Override
    protected void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        setting = ((MainActivity) getActivity()).getSetting();

        final Bundle args = getArguments();

        // With no arguments nothing is read and url stays empty.
        if (args != null) {
            if (args.containsKey("page")) {
                pageId = args.getInt("page");
                resolveUrl();
                // Page 57 falls back to the bundle's URL, title and flag when resolveUrl yields
                // none.
                if (pageId == 57 && (url == null || url.isEmpty())) {
                    readArguments(args);
                }
            } else {
                readArguments(args);
            }
        }
    }

    @Override
    public void onReceiveEvent(int message) {
        AppUtils.logMessage("WebFragment", "onReceiveEvent:" + message);
        // Events 48 and 57 target page 144 and event 49 targets page 89; if that page is already
        // shown it is reloaded, otherwise the id is switched, persisted, its URL rebuilt and
        // loaded, and a page view reported.
        switch (message) {
            case 48:
            case 57:
                if (pageId == 144) {
                    pullWebView.getRefreshableView().reload();
                    return;
                }

                pageId = 144;
                saveLastPage();
                resolveUrl();
                pullWebView.getRefreshableView().loadUrl(url);
                trackPageView();
                break;
            case 49:
                if (pageId == 89) {
                    pullWebView.getRefreshableView().reload();
                    return;
                }

                pageId = 89;
                saveLastPage();
                resolveUrl();
                pullWebView.getRefreshableView().loadUrl(url);
                trackPageView();
                break;
            default:
                super.onReceiveEvent(message);
                break;
        }
    }


    @Override
    protected void onBindViews(View view) {
        MainActivity activity = (MainActivity) getActivity();
        // Refresh starts disabled; only the quota pages enable pull-from-start below.
        pullWebView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Page 145 drops the top margin of layout_root.
        if (pageId == 145) {
            ((FrameLayout.LayoutParams) view.findViewById(R.id.layout_root).getLayoutParams()).topMargin = 0;
        }

        switch (pageId) {
            case 88:
            case 90:
            case 104:
                pullWebView.getRefreshableView().setWebViewClient(educationClient);
                break;
            default:
                pullWebView.getRefreshableView().setWebViewClient(landingClient);
        }

        if (!dynamicTitle) {
            pullWebView.setBackgroundColor(getResources().getColor(ThemeResourceSets.backgroundColors[AppUtils.marketType]));
        }

        if (pageId == 145) {
            activity.setTitleText(activity.getOpenXSetting().getStringExtra("banner_text"));
        }

        // These ids set their titles elsewhere (education via its client, 145 from banner_text);
        // every other id shows mainTitle unless the page supplies its own.
        switch (pageId) {
            case 85:
            case 88:
            case 89:
            case 90:
            case 103:
            case 104:
            case 144:
            case 145:
                break;
            default:
                if (!dynamicTitle)
                    activity.setTitleText(mainTitle);
                break;
        }

        switch (pageId) {
            case 85:
            case 89:
            case 103:
            case 144:
                pullWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // 85, 144 and 103 set the same northbound tab styling; 89 uses the southbound
                // label and swaps the two tab styles.
                switch (pageId) {
                    case 85:
                    case 144:
                        activity.updateFragmentTab(R.string.sh_sz_hk_nb_share);
                        activity.updateNewsTab(ThemeResourceSets.northboundTabStyles[AppUtils.marketType]);
                        activity.updateSecondTab(ThemeResourceSets.southboundTabStyles[AppUtils.marketType]);
                        break;
                    case 103:
                        activity.updateFragmentTab(R.string.sh_sz_hk_nb_share);
                        activity.updateNewsTab(ThemeResourceSets.northboundTabStyles[AppUtils.marketType]);
                        activity.updateSecondTab(ThemeResourceSets.southboundTabStyles[AppUtils.marketType]);
                        break;
                    case 89:
                        activity.updateFragmentTab(R.string.sh_hk_sb_share_2);
                        activity.updateNewsTab(ThemeResourceSets.southboundTabStyles[AppUtils.marketType]);
                        activity.updateSecondTab(ThemeResourceSets.northboundTabStyles[AppUtils.marketType]);
                        break;
                }
                break;
            default:
                break;
        }

        pullWebView.setOnRefreshListener(this);

        // Loading after the client is set makes the first page go through the chosen client.
        pullWebView.getRefreshableView().loadUrl(url);

        trackPageView();
    }

    /**
     * Quota pages report a pageview labelled by tab and market; education pages report
     * "Ashare_education" after the tracker prefix; other pages report nothing.
     */
    public void trackPageView() {
        MainActivity activity = (MainActivity) getActivity();
        int language = activity.getSetting().getIntExtra("language", 0);

        String trackerPrefix = activity.getBaseUrl(activity.hasFullAccess(), language);

        switch (pageId) {
            case 85:
            case 89:
            case 103:
            case 144:
                // tab: 1 = quota, 2 = Top 10, 3 = History
                PullToRefreshBase<WebView> pullToRefreshWebView = pullWebView;
                // Uses the WebView's current URL, which can differ from url after in-page tab
                // changes, and falls back to url when no view exists.
                String currentUrl = pullToRefreshWebView != null && pullToRefreshWebView.getRefreshableView() != null
                        ? pullWebView.getRefreshableView().getUrl()
                        : url;
                Uri uri = Uri.parse(currentUrl);
                String tab = uri.getQueryParameter("tab");
                if (tab != null) {
                    String marketId = uri.getQueryParameter("market_id");
                    String market;
                    // Example: tab=2 with market_id=szconnect gives "top10_CN"; only hkconnect
                    // gives the "_HK" suffix.
                    if ("hkconnect".equalsIgnoreCase(marketId)) {
                        market = "_HK";
                    } else {
                        market = "_CN";
                    }
                    String label = null;
                    switch (tab) {
                        case "1":
                            label = "quota" + market;
                            break;
                        case "2":
                            label = "top10" + market;
                            break;
                        case "3":
                            label = "historical" + market;
                            break;
                        default:
                            break;
                    }
                    if (label != null) {
                        ((MainActivity) requireActivity()).runIssuerScript(false, "Ashare_tradequota", "pageview", label);
                    }
                }
                break;
            case 88:
            case 90:
            case 104:
                activity.reportEvent(trackerPrefix + "Ashare_education");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        // The refresh indicator is cleared right away, without waiting for the reload to finish.
        refreshView.getRefreshableView().reload();
        refreshView.onRefreshComplete();
    }
}
