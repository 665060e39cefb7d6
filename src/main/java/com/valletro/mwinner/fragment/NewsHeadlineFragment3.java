/*
 * Shows a paged, sectioned list of news headlines for one category or one company code, with an
 * optional row of video thumbnails above it and bullish, bearish and recommend buttons on each
 * item. onRestoreState reads the shared setting to pick the category, company code and title, and
 * decides whether to rebuild the adapter or reuse the loaded list. onResume, or event 1, then
 * starts loading through loadVideoOrNews, which can chain a video request, a company request and
 * the news page request. Replies are handled in onResponse2, which branches on the request's main
 * flags to draw videos, send the next request, apply a finished vote, or merge a news page into
 * newsList. Scrolling to the end or tapping the footer increments pageNo and asks for the next
 * page, which continues after the last item that is not an ad.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.aatv.VideoPlayerActivity;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.util.StockCodes;

import app.adapter.NewsHeadlineAdapter2;
import app.adapter.SectionedListAdapter;
import app.bubble.NewsItem;
import concurrent.AsyncTaskRunner;
import app.dialog.input.StockSearchDialog;
import app.theme.ThemeResourceSets;

import io.realm.Realm;

import news.Top50Marker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.model.VideoInfo2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the listener for list item taps, button taps, stock search selections and list
 * scrolling, so all of these callbacks share the paging, vote and video fields below.
 */
public class NewsHeadlineFragment3 extends NewsHeadlineBaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener, StockSearchDialog.SelectionListener,
        AbsListView.OnScrollListener {

    /**
     * Used both as the log tag and as the action of every request built in createRequest.
     */
    private static final String TAG = "NewsHeadlineFragment";
    private String pageTitle;
    /**
     * Set to "stock" in onRestoreState for company news, otherwise copied from the setting;
     * loadNewsData maps it to the category_id sent with the request.
     */
    private String categoryId;
    private boolean isCompanyNews;
    /**
     * Empty string when the page is not company news; a non-empty value selects the analytics key
     * in onRequestPrepared and the market extras in onItemClick.
     */
    private String companyCode;
    private TextView companyInput;

    /**
     * List Header View
     */
    private View headerView;

    /**
     * List Footer View
     */
    private View footerView;

    private int firstVisibleItem;
    /**
     * One-based number of the page being loaded; reset to 1 on reload and on event 1, incremented
     * before each next-page request.
     */
    private int pageNo;
    /**
     * Page count taken from the reply header's "total" (0 when absent); next pages are requested
     * only while pageNo is below it.
     */
    private int totalPageCount;
    /**
     * Filled from the first body item of a successful reply with main flag 300, and cleared to
     * null and an empty time string when that reply has no items or a company request fails.
     */
    private News latestNews;
    private String latestNewsTime;

    /**
     * Null means the videos have not been fetched for the current data; onRestoreState sets it
     * back to null on reload, and a flag-428 reply fills it with the response body.
     */
    private ArrayList<News> videoList;
    private LinearLayout videoContainer;

    /**
     * Set by the scroll-top button and consumed once by onScroll when the list is back near the
     * top, which then triggers a refresh.
     */
    private boolean scrollToTopRequested = false;
    private ImageView scrollTopButton;

    /**
     * Index of the tapped item in newsList, shifted down by one in onItemClick when an ad before
     * it is removed.
     */
    private int selectedPosition;
    private String selectedNewsId;
    /**
     * True from the scroll-triggered page request until a news page or a company error reply
     * arrives, so onScroll does not request the same next page twice.
     */
    private boolean isLoadingMore = false;

    /**
     * When set, an empty or status-6 company reply puts this code back into companyCode, the input
     * field and the setting.
     */
    private String pendingCompanyCode;

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment;
     * vote actions run through it.
     */
    private Handler handler = new Handler();

    /**
     * Ids of news items whose vote request has been sent but not answered; a second tap on the
     * same item is ignored while its id is here.
     */
    private List<String> pendingVoteIds;
    /**
     * Maps each pending news id to the local Realm update to run when the server accepts the vote;
     * a failed or missing reply leaves the local state unchanged.
     */
    private Map<String, Runnable> pendingVoteActions;

    /**
     * Given to NewsHeadlineAdapter2 together with the authorial HTML, so it handles page loads and
     * link taps in the web content shown inside list rows.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // getActivity() is only usable while the fragment is attached, so cookies are copied
            // only then.
            if (!isDetached() && !isRemoving() && isAdded()) {
                // Keep the cookies set by the page
                CookieSyncManager.getInstance().sync();
                CookieManager cookieManager = CookieManager.getInstance();
                // The stored cookie array is matched index by index with AppConstants.cookieUrls:
                // each slot takes the WebView's current cookie for that URL, and a null keeps the
                // stored value. For stored ["a", "b"] with a cookie "x" for the first URL and none
                // for the second, ["x", "b"] is saved.
                String[] cookies = PreferenceStore.loadCookies(getActivity());
                for (int i = 0; i < cookies.length; i++) {
                    String cookie = cookieManager.getCookie(AppConstants.cookieUrls[i]);
                    if (cookie != null) {
                        cookies[i] = cookie;
                    }
                }
                PreferenceStore.saveCookies(getActivity(), cookies);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true on every path, so the WebView never follows a link itself and each URL
            // is routed by the activity's landing target instead.
            MainActivity activity = (MainActivity) getActivity();
            // A URL that AppUtils.isOpenableUrl rejects is shown URL-decoded on full-screen page
            // 52; if decoding fails the message stays an empty string.
            if (!AppUtils.isOpenableUrl(url)) {
                String decodedUrl = "";
                try {
                    // Decodes percent escapes and turns "+" into a space, for example "a%2Fb+c"
                    // becomes "a/b c".
                    decodedUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                Bundle data = new Bundle();
                data.putString("message", decodedUrl);
                activity.showFullScreen(52, data, R.id.container_landing);
            } else if (activity.getLandingTarget().equals("EXTERNAL")) {
                Intent landing = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(landing);
            } else if (activity.getLandingTarget().equals("LANDING_CHROME")) {
                // The callback passed here falls back to full-screen page 52 with the undecoded
                // URL.
                activity.getViewHelper().openLandingInChrome(activity, url, () -> {
                    Bundle data = new Bundle();
                    data.putString("message", url);
                    activity.showFullScreen(52, data, R.id.container_landing);
                    return null;
                });
            } else {
                // Any other landing target opens page 57 with the raw URL and the "flag" extra set
                // to true.
                Bundle data = new Bundle();
                data.putString("message", url);
                data.putBoolean("flag", true);
                activity.openPageWithData(57, data);
            }
            return true;
        }
    };

    @Override
    protected Request createRequest(int type) {
        Request r = new Request();
        r.setAction(TAG);
        r.putExtra("language", setting.getIntExtra("language", 2));

        switch (type) {
            case 0:
                r.addMainFlags(76);
                r.putExtra("page_size", 10);
                break;
            case 1:
                r.addMainFlags(300);
                break;
            case 2:
                r.addMainFlags(428);
                break;
            case 3:
                r.addMainFlags(452);
                break;
            case 4:
                r.addMainFlags(556);
                break;
            default:
                break;
        }
        return r;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // companyInput is only looked up when isCompanyNews is already true at inflate time;
        // otherwise it stays null, which onBindViews checks before using it.
        View contentView = inflater.inflate(R.layout.fragment_news_headline, container, false);

        listView = contentView.findViewById(R.id.bounce_list_view);
        if (isCompanyNews) {
            companyInput = contentView.findViewById(R.id.text_view_input);
        }

        scrollTopButton = contentView.findViewById(R.id.image_view_scroll_top_button);

        return contentView;
    }

    @Override
    protected void onViewCreated(View view) {
        // The footer is the last list row, which onItemClick treats as the "more news" control.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_news_headline_footer, listView, false);
        listView.addFooterView(footerView);

        // The vote maps are created here, so onClick, onPause and onResponse2 rely on this method
        // having run first.
        pendingVoteActions = new HashMap<>();
        pendingVoteIds = new ArrayList<>();

        // Uses the same test as loadVideoOrNews, so the video header exists only when videos can
        // be requested; renderVideoItems does nothing while videoContainer is null.
        if (!isCompanyNews && setting.getIntExtra("language", 0) != 0 && setting.getIntExtra("page_type", 1) != 2 && ((MainActivity) getActivity()).getAppVersion().getBooleanExtra("enable_news_video", false)) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_news_headline_video_header, listView, false);
            videoContainer = (LinearLayout) headerView.findViewById(R.id.layout_video_container);
            listView.addHeaderView(headerView);
        }
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);

        scrollToTopRequested = false;

        MainActivity activity = (MainActivity) getActivity();

        // The page type from the setting (default 1) becomes the page mode that later picks the
        // video market and the analytics key.
        setPageMode(setting.getIntExtra("page_type", 1));

        // Reload unless the adapter already holds the news of the requested category
        if (adapter == null
                || setting.getBooleanExtra("refresh_news_data", true)
                || !categoryId.equalsIgnoreCase(setting.getStringExtra("news_headline_category_id"))
                || (setting.getBooleanExtra("company_news", false) && !setting.getStringExtra("news_headline_company_code").equalsIgnoreCase(companyCode))) {

            // Reached when there is no adapter, a refresh was requested, or the category or
            // company code changed. The comparison used categoryId and companyCode from the
            // previous restore, because both are reassigned from the setting only further down.
            pageNo = 1;
            totalPageCount = 1;
            // Clearing the refresh flag lets the next restore reuse the loaded list instead of
            // fetching again.
            setting.putExtra("refresh_news_data", false);

            // The adapter below keeps this list, so later changes to newsList show up after
            // notifyDataSetChanged without a new adapter.
            newsList = new ArrayList<News>();

            // Categories 86, 87, 88, 89 and 90 keep no saved-news set, so savedNews is null for
            // them here and in onResume.
            if (setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("86")
                    || setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("88")
                    || setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("87")
                    || setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("89")
                    || setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("90")) {
                savedNews = null;
            } else {
                // For every other category the saved vote records are reloaded, so the adapter can
                // show earlier bullish, bearish and recommend choices.
                savedNews = new ArrayList<>();
                savedNews.addAll(loadAllNews());
            }

            // The sectioned adapter wraps NewsHeadlineAdapter2 and adds header rows from
            // list_item_news_headline_header; the wrapped adapter gets the same list, saved
            // records, click listener and web client.
            adapter = new SectionedListAdapter<>(activity,
                    new NewsHeadlineAdapter2(activity, newsList, savedNews, this, setting, activity.getAppVersion(), webViewClient, activity.getAuthorialHtml(), activity.getReferrerUrl(), activity.getHeadlineAdConfig(), activity.getAuthorialConfig()),
                    R.layout.list_item_news_headline_header);

            // cause video list to be loaded again
            videoList = null;
            // Resets the helper that onScroll feeds on every scroll event.
            helper.reset();

        } else {
            // With reused data, the authorial ad that onItemClick removes when a news item is
            // opened is put back, but only for long enough authorial HTML, non-company AAFN
            // sources and users without full access.
            if (activity.getAuthorialHtml().length() > 50 && !isCompanyNews && AppUtils.getNewsSourceId(categoryId).equals("AAFN") && !((MainActivity) getActivity()).hasFullAccess()) {
                boolean hasAuthorialAd = false;
                for (int i = 0; i < newsList.size(); i++) {
                    if (newsList.get(i).getBooleanExtra("authorial_ad", false)) {
                        hasAuthorialAd = true;
                        break;
                    }
                }

                // The ad needs at least three items so index 2 exists. For a reused list of 10
                // items with no ad, a new ad copies item 2's date_time and goes in at index 3,
                // giving 11 items.
                if (!hasAuthorialAd && newsList.size() > 2) {
                    News newAd = new News();
                    newAd.putExtra("date_time", newsList.get(2).getLongExtra("date_time", 0));
                    newAd.putExtra("authorial_ad", true);
                    newsList.add(3, newAd);
                }
            }
        }

        // The assignment inside the condition stores the company flag from the setting and tests
        // it in one step.
        if (this.isCompanyNews = setting.getBooleanExtra("company_news", false)) {
            companyCode = setting.getStringExtra("news_headline_company_code");
            categoryId = "stock";
            pageTitle = getString(R.string.news_company_news);
        } else {
            categoryId = setting.getStringExtra("news_headline_category_id");
            companyCode = "";

            // A title resource id of zero or less means the setting carries a ready title string;
            // otherwise the resource text is used, falling back to the generic news title when it
            // is empty.
            if (setting.getIntExtra("news_headline_title", 0) <= 0) {
                pageTitle = setting.getStringExtra("news_headline_title_string_format");
            } else {
                pageTitle = getString(setting.getIntExtra("news_headline_title", 0));
                if (pageTitle == null || pageTitle.equals("")) {
                    pageTitle = getString(R.string.page_title_news);
                }
            }
        }


        ((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setShowTop50(!"mostread".equalsIgnoreCase(categoryId));

        // Text size is applied to both the section wrapper and the wrapped adapter, since each
        // draws its own rows.
        boolean zoomMode = setting.getBooleanExtra("news_headline_zoom_mode", false);
        adapter.setLargeText(zoomMode);
        ((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setLargeText(zoomMode);
        AppUtils.logMessage(TAG, "mIsCompanyNews" + ":::::::::::|||||| " + isCompanyNews);
    }

    @Override
    public void onReceiveEvent(int event) {
        switch (event) {
            case 1:
                pageNo = 1;
                zoneBannerReady = true;
                loadVideoOrNews();
                break;
            case 54:
                if (adapter != null) {
                    boolean zoomMode = setting.getBooleanExtra("news_headline_zoom_mode", false);
                    adapter.setLargeText(zoomMode);
                    ((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setLargeText(zoomMode);

                    adapter.notifyDataSetChanged();

                    if (videoList != null && !videoList.isEmpty()) {
                        renderVideoItems();
                    }
                }
                break;
            default:
                super.onReceiveEvent(event);
                break;
        }
    }

    @Override
    protected void onBindViews(View view) {

        ((MainActivity) getActivity()).setPageTitle(pageTitle);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);

        if (isCompanyNews) {
            if (companyInput != null) {
                try {
                    // Any failure while switching these header views is ignored, so binding goes
                    // on with the code field and scroll button.
                    view.findViewById(R.id.layout_company_news_header).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_button_bar).setVisibility(View.GONE);
                } catch (Exception e) {
                }

                companyInput.setText(companyCode);
                companyInput.setOnClickListener(this);
            }
        }

        scrollTopButton.setOnClickListener(this);

        onRequestPrepared(null);
    }

    /**
     * Named categories and their numeric ids go out as a type-4 request with one numeric category
     * id; for example "worldmarkets" and "1105" both send category_id "1105". Other categories use
     * a type-0 request with page_no, quality, category and source id. The type-4 request sends no
     * page_no, so later pages rely only on the news_id and news_date_time cursor below.
     */
    private void loadNewsData() {
        AppUtils.logMessage(TAG, "obtain News Data: pageNo=" + pageNo);

        Request r;
        MainActivity activity = (MainActivity) getActivity();
        if ("all".equalsIgnoreCase(categoryId)
                || "1201".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1201");
        } else if ("latest".equalsIgnoreCase(categoryId) || "1301".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1301");
        } else if ("65".equalsIgnoreCase(categoryId) || "1102".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1102");
        } else if ("102".equalsIgnoreCase(categoryId) || "1103".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1103");
        } else if ("worldmarkets".equalsIgnoreCase(categoryId) || "1105".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1105");
        } else if ("61".equalsIgnoreCase(categoryId) || "1123".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1123");
        } else if ("mostread".equalsIgnoreCase(categoryId) || "1113".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1113");
        } else if ("64".equalsIgnoreCase(categoryId) || "1109".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1109");
        } else if ("101".equalsIgnoreCase(categoryId) || "1104".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1104");
        } else if ("103".equalsIgnoreCase(categoryId) || "1106".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1106");
        } else if ("104".equalsIgnoreCase(categoryId) || "1101".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1101");
        } else if ("chinapolicy".equalsIgnoreCase(categoryId) || "1108".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1108");
        } else if ("property".equalsIgnoreCase(categoryId) || "1107".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1107");
        } else if ("3".equalsIgnoreCase(categoryId) || "1202".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1202");
        } else if ("2".equalsIgnoreCase(categoryId) || "1203".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1203");
        } else if ("popular".equalsIgnoreCase(categoryId) || "1304".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1304");
        } else if ("used".equalsIgnoreCase(categoryId) || "1302".equalsIgnoreCase(categoryId)) {
            r = getRequest(4);
            r.putExtra("category_id", "1302");
        } else {
            r = getRequest(0);

            // Users with full access ask for quality 0, others for quality 2.
            if (((MainActivity) getActivity()).hasFullAccess()) {
                r.putExtra("quality", 0);
            } else {
                r.putExtra("quality", 2);
            }

            r.putExtra("page_no", pageNo);
            r.putExtra("category_id", categoryId);
            r.putExtra("source_id", AppUtils.getNewsSourceId(categoryId));
        }

        // The language is set again here with a default of 0, replacing the value createRequest
        // put in.
        r.putExtra("language", setting.getIntExtra("language", 0));

        // A first-page request, or one made with an empty list, carries no cursor extras.
        if (pageNo == 1 || newsList.isEmpty()) {
            r.removeExtra("news_id");
            r.removeExtra("news_date_time");
        } else {
            // Continue after the last item that is not an ad
            for (int i = newsList.size() - 1; i >= 0; i--) {
                // The cursor comes from the newest loaded item searching from the end. For a list
                // ending [..., item X, authorial ad, native ad], X's news_id and dtd are sent; if
                // every item is an ad, no cursor is set.
                News n = newsList.get(i);
                if (!n.getBooleanExtra("authorial_ad", false) && !n.getBooleanExtra("native_ad", false) && !n.getBooleanExtra("cell_banner_ad", false)) {
                    r.putExtra("news_id", n.getStringExtra("news_id"));
                    r.putExtra("news_date_time", n.getStringExtra("dtd"));
                    break;
                }
            }
        }

        activity.sendRequest(r, this);
        activity.showProgressDialog();

        // Only the first page reports a page view, so loading more pages does not count extra
        // views.
        if (pageNo == 1) {
            onRequestPrepared(r);
        }
    }

    /**
     * Non-company pages and US codes go straight to the news request; other company codes first
     * send a type-1 request whose reply (flag 300) then triggers loadNewsData.
     */
    private void loadCompanyNewsOrDefault() {
        if (!isCompanyNews || StockCodes.isUsCode(companyCode)) {
            loadNewsData();
        } else {
            Request r = getRequest(1);
            // The numeric code is negated when AppUtils.parseMarket reports SZA, for example
            // "000002" in that market becomes {-2} and "00700" elsewhere becomes {700}.
            // Integer.parseInt throws for a code that is not all digits.
            r.putExtra("code_list", new int[]{(AppUtils.parseMarket(companyCode) == AppConstants.MarketType.SZA ? -1 : 1) * Integer.parseInt(companyCode)});

            ((MainActivity) getActivity()).sendRequest(r, this);
        }
    }

    /**
     * The video request is sent only when the same conditions that created the video header hold;
     * its reply, success or failure, then calls loadCompanyNewsOrDefault, so the news list still
     * loads when videos fail.
     */
    private void loadVideoOrNews() {
        if (!isCompanyNews && setting.getIntExtra("language", 0) != 0 && setting.getIntExtra("page_type", 1) != 2 && ((MainActivity) getActivity()).getAppVersion().getBooleanExtra("enable_news_video", false)) {
            Request req = getRequest(2);
            req.putExtra("language", setting.getIntExtra("language", 2));

            // Page mode 4 asks for videos of market "us", every other mode for "hk".
            if (getPageMode() != 4) {
                req.putExtra("market_id", "hk");
            } else {
                req.putExtra("market_id", "us");
            }

            ((MainActivity) getActivity()).sendRequest(req, this);
        } else {
            loadCompanyNewsOrDefault();
        }
    }

    /**
     * Rebuilds every thumbnail view from videoList each time it is called, after adding or
     * removing the live entry at index 0; callers check that videoList is non-null and non-empty
     * first.
     */
    private void renderVideoItems() {
        if (videoContainer != null) {
            videoContainer.removeAllViews();

            // The same market-specific fallback image is used while loading, on failure and for an
            // empty URL; the image library caches thumbnails in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                    .showImageOnFail(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                    .showImageForEmptyUri(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                    .build();

            Intent liveVideo = ((MainActivity) getActivity()).getLiveVideo();

            // The live entry is added only when the live video is enabled and index 0 is not
            // already live, and removed only when it is disabled and index 0 is live, so repeated
            // calls leave the list stable. For [v1, v2] with live enabled the list becomes [live,
            // v1, v2]; a later call leaves it so, and once disabled it returns to [v1, v2].
            if (liveVideo != null && liveVideo.getBooleanExtra("enable", false) && (videoList.isEmpty() || !videoList.get(0).getBooleanExtra("is_live_video", false))) {
                News nl = new News();
                nl.putExtra("headline", liveVideo.getStringArrayListExtra("title"));
                nl.putExtra("thumbnail", liveVideo.getStringExtra("video_img"));
                nl.putExtra("video_url", liveVideo.getStringExtra("video_url"));
                nl.putExtra("news_id", liveVideo.getStringExtra("live_id"));
                nl.putExtra("is_live_video", true);
                nl.putExtra("type", liveVideo.getStringExtra("redir"));
                videoList.add(0, nl);
            } else if ((liveVideo == null || !liveVideo.getBooleanExtra("enable", false)) && !videoList.isEmpty() && videoList.get(0).getBooleanExtra("is_live_video", false)) {
                videoList.remove(0);
            }

            for (News n : videoList) {
                View view;
                if (n.getBooleanExtra("is_live_video", false)) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.view_news_live_video, videoContainer, false);
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.view_news_video, videoContainer, false);
                }
                ImageView thumbnail = (ImageView) view.findViewById(R.id.image_view_video_thumbnail);
                TextView title = (TextView) view.findViewById(R.id.text_view_title);

                // Title size follows the zoom setting, which is why event 54 rebuilds these views.
                if (setting.getBooleanExtra("news_headline_zoom_mode", false)) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.news_headline_list_item_title_text_size_large));
                } else {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.news_headline_list_item_title_text_size));
                }

                final View overlay = view.findViewById(R.id.view_overlay);

                ImageLoader.getInstance().displayImage(n.getStringExtra("thumbnail"), thumbnail, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View imageView) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View imageView,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View imageView,
                                                  Bitmap loadedImage) {
                        // The overlay becomes visible only after a thumbnail loads; on failure or
                        // cancel it stays as the layout sets it.
                        overlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View imageView) {

                    }
                });
                if (n.getBooleanExtra("is_live_video", false)) {
                    // A live title is a list with one entry per language: language 1 reads index 1
                    // and any other language index 0, so language 1 needs at least two entries.
                    ArrayList<String> title_list = n.getStringArrayListExtra("headline");
                    if (title_list != null) {
                        if (setting.getIntExtra("language", 2) == 1) {
                            title.setText(title_list.get(1));
                        } else {
                            title.setText(title_list.get(0));
                        }
                    } else {
                        title.setText("");
                    }
                } else {
                    title.setText(n.getStringExtra("headline"));

                }
                // The tag carries the News item to the click listener, which reads it back instead
                // of holding the loop variable.
                view.setTag(n);

                videoContainer.addView(view);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        News news = (News) v.getTag();
                        if (news.getBooleanExtra("is_live_video", false)) {
                            String type = news.getStringExtra("type");
                            // Live entries branch on their "type" code: FB and YT call the
                            // matching MainActivity methods with the video URL and a label built
                            // from headline, news id and language label, and any other code opens
                            // the news item.
                            if (type.equals("FB")) {
                                MainActivity activity = (MainActivity) getActivity();
                                activity.shareToFacebook(news.getStringExtra("video_url"));

                                activity.openFacebookLive(news.getStringExtra("headline") + "_" + news.getStringExtra("news_id") + "_" + AppConstants.languageLabels[setting.getIntExtra("language", 0)]);
                            } else if (type.equals("YT")) {
                                MainActivity activity = (MainActivity) getActivity();
                                activity.openYoutube(news.getStringExtra("video_url"));
                                activity.openYoutubeLive(news.getStringExtra("headline") + "_" + news.getStringExtra("news_id") + "_" + AppConstants.languageLabels[setting.getIntExtra("language", 0)]);
                            } else {
                                ((MainActivity) getActivity()).showNews(news);
                            }

                        } else {
                            // Regular videos start VideoPlayerActivity with the news id and the
                            // user's language, theme, gender and access level, after the app is
                            // marked active.
                            VideoInfo2 videoInfo = new VideoInfo2();
                            videoInfo.id = news.getStringExtra("news_id");
                            int language = setting.getIntExtra("language", 2);
                            int theme = setting.getIntExtra("theme", 0);
                            int userGender = setting.getIntExtra("user_gender", 0);
                            boolean fullUser = ((MainActivity) getActivity()).hasFullAccess();

                            ((MainActivity) getActivity()).setAppActive(true);

                            VideoPlayerActivity.startWithVideo(getActivity(), "wdata.example", "6.58.1", videoInfo, true, language, theme, userGender, fullUser);
                        }

                    }
                });

            }
        }
    }

    @Override
    public void onRequestPrepared(Request r) {
        try {
            String pageTitle;
            if (!TextUtils.isEmpty(companyCode)) {
                pageTitle = AppUtils.getAnalyticsKey(categoryId, AppUtils.getMarketDigits(companyCode));
            } else {
                pageTitle = AppUtils.getAnalyticsKey(categoryId, getPageMode());
            }

            MainActivity activity = (MainActivity) getActivity();
            String[] pageTitleArray = pageTitle.split("_");
            activity.sendIssuerScript(pageTitleArray[0] + "_" + pageTitleArray[1], "pageview", pageTitle);
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onSelected(String code) {
        if (code != null && !TextUtils.isEmpty(code)) {
            ArrayList<Integer> pages = setting.getIntegerArrayListExtra("page_stack");
            pages.remove(0);
            setting.putExtra("page_stack", pages);
            PreferenceStore.savePageStack(getActivity(), setting);

            MainActivity activity = (MainActivity) getActivity();

            AppUtils.initNewsSetting(setting, "stock", true, R.string.news_company_news, -1);

            setting.putExtra("news_headline_company_code", code);

            if (StockCodes.isHongKongCode(code)) {
                setting.putExtra("page_type", 1);
                activity.openPage(114);
            } else {
                setting.putExtra("news_headline_category_id", "stock");
                setting.putExtra("page_type", 4);
                activity.openPage(129);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        // Pending vote actions are dropped here, so a vote reply arriving after the pause finds no
        // stored action for its id.
        super.onPause();

        pendingVoteActions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (newsList.size() == 0) {
            footerView.setVisibility(View.INVISIBLE);

            if (isCompanyNews && companyCode.equals("")) {
                ((MainActivity) getActivity()).showTooltip(companyInput, this, true, 6, false, null);
            } else {
                loadVideoOrNews();
            }
        } else {
            if (videoList != null && !videoList.isEmpty()) {
                renderVideoItems();
            }
            footerView.setVisibility(View.VISIBLE);

            // A page count of 0 counts as no more pages, the same as having reached the last page.
            if (totalPageCount == 0 || pageNo >= totalPageCount) {
                ((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_no_more);
            } else {
                ((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_more_news);
            }

            // Categories 86 to 90 keep savedNews null here too, matching onRestoreState.
            if (setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("86") || setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("88") || setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("87") || setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("89") || setting.getStringExtra("news_headline_category_id").equalsIgnoreCase("90")) {
                savedNews = null;
            } else {
                savedNews.clear();
                savedNews.addAll(loadAllNews());
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_scroll_top_button:
                if (listView != null) {
                    // The flag lets onScroll start a refresh once the smooth scroll brings the
                    // list near the top.
                    scrollToTopRequested = true;
                    listView.smoothScrollToPosition(0);
                }
                break;

            case R.id.layout_bullish:
                News newsBull = newsList.get((Integer) view.getTag());

                if (!pendingVoteIds.contains(newsBull.getStringExtra("news_id"))) {
                    // Proposed bullish action
                    final Runnable bullAction = new Runnable() {
                        // Runs on the handler after the server accepts the bullish vote, inside
                        // one Realm transaction: creates a record with the item's release date if
                        // none exists, then switches priority 0 or 2 to 1, and 1 back to 0.
                        @Override
                        public void run() {
                            // The finally block cancels a transaction still open after an
                            // exception and closes the Realm instance on every path.
                            Realm realm = Realm.getDefaultInstance();
                            try {
                            realm.beginTransaction();

                            // The item is the one tapped, kept from when the vote was sent.
                            News n = newsBull;
                            if (findNewsById(n.getStringExtra("news_id")) == null) {
                                NewsItem ni = realm.createObject(NewsItem.class, n.getStringExtra("news_id"));
                                ni.setReleaseDate(new Date(n.getLongExtra("date_time", 0)));
                                // copyFromRealm adds a detached copy to savedNews, and
                                // insertOrUpdate writes later changes to that copy back by its
                                // primary key.
                                savedNews.add(realm.copyFromRealm(ni));
                            }

                            for (NewsItem x : savedNews) {
                                if (n.getStringExtra("news_id").equalsIgnoreCase(x.getNewsId())) {
                                    if (x.getPriority() == 0 || x.getPriority() == 2) {
                                        x.setPriority(1);
                                        realm.insertOrUpdate(x);
                                    } else {
                                        x.setPriority(0);
                                        realm.insertOrUpdate(x);
                                    }

                                    break;
                                }
                            }

                            realm.commitTransaction();
                            adapter.notifyDataSetChanged();
                            } finally {
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                                realm.close();
                            }
                        }
                    };

                    pendingVoteActions.put(newsBull.getStringExtra("news_id"), bullAction);
                    pendingVoteIds.add(newsBull.getStringExtra("news_id"));

                    // Determine Bullish vote value
                    String v = "";
                    // The vote string tells the server what changes: a stored priority of 2 sends
                    // "bull,1_bear,-1" (add bullish, remove bearish), 1 sends "bull,-1", and 0 or
                    // no record sends "bull,1".
                    if (findNewsById(newsBull.getStringExtra("news_id")) != null) {
                        for (NewsItem y : savedNews) {
                            if (newsBull.getStringExtra("news_id").equalsIgnoreCase(y.getNewsId())) {
                                if (y.getPriority() != 0) {
                                    if (y.getPriority() == 2) {
                                        v = "bull,1_bear,-1";
                                    } else {
                                        v = "bull,-1";
                                    }
                                } else {
                                    v = "bull,1";
                                }
                                break;
                            }
                        }
                    } else {
                        v = "bull,1";
                    }

                    // Submit bullish vote
                    submitVote(newsBull, v);
                }

                break;

            case R.id.layout_recommend:
                // Uses the same pending-id guard as the bullish case, keyed by this item's news
                // id.
                News newsRec = newsList.get((Integer) view.getTag());

                if (!pendingVoteIds.contains(newsRec.getStringExtra("news_id"))) {
                    // Proposed recommend action
                    final Runnable recAction = new Runnable() {
                        // After the server accepts, toggles the record's flagged state, creating
                        // the record first if it is missing, in the same transaction pattern as
                        // the bullish action.
                        @Override
                        public void run() {
                            Realm realm = Realm.getDefaultInstance();
                            try {
                            realm.beginTransaction();

                            News n = newsRec;
                            if (findNewsById(n.getStringExtra("news_id")) == null) {
                                NewsItem ni = realm.createObject(NewsItem.class, n.getStringExtra("news_id"));
                                ni.setReleaseDate(new Date(n.getLongExtra("date_time", 0)));
                                savedNews.add(realm.copyFromRealm(ni));
                            }

                            for (NewsItem x : savedNews) {
                                if (n.getStringExtra("news_id").equalsIgnoreCase(x.getNewsId())) {
                                    x.setFlagged(!x.isFlagged());
                                    realm.insertOrUpdate(x);
                                    break;
                                }
                            }

                            realm.commitTransaction();
                            adapter.notifyDataSetChanged();
                            } finally {
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                                realm.close();
                            }
                        }
                    };

                    // The recommend vote value comes from the count icon inside the tapped layout:
                    // "rec,1" when it is selected and "rec,0" when it is not.
                    pendingVoteActions.put(newsRec.getStringExtra("news_id"), recAction);
                    pendingVoteIds.add(newsRec.getStringExtra("news_id"));

                    // Determine Recommend vote value
                    ImageView recCount = (ImageView) view.findViewById(R.id.image_view_recommend_count);

                    // Submit recommend vote
                    submitVote(newsRec, "rec," + (recCount.isSelected() ? "1" : "0"));
                }

                break;

            case R.id.layout_bearish:
                // Uses the same pending-id guard as the other vote buttons.
                News newsBear = newsList.get((Integer) view.getTag());

                if (!pendingVoteIds.contains(newsBear.getStringExtra("news_id"))) {
                    // Proposed bearish action
                    final Runnable bearAction = new Runnable() {
                        // After the server accepts, switches priority 0 or 1 to 2, and 2 back to
                        // 0, creating the record first if it is missing.
                        @Override
                        public void run() {
                            Realm realm = Realm.getDefaultInstance();
                            try {
                            realm.beginTransaction();

                            News n = newsBear;
                            if (findNewsById(n.getStringExtra("news_id")) == null) {
                                NewsItem ni = realm.createObject(NewsItem.class, n.getStringExtra("news_id"));
                                ni.setReleaseDate(new Date(n.getLongExtra("date_time", 0)));
                                savedNews.add(realm.copyFromRealm(ni));
                            }

                            for (NewsItem x : savedNews) {
                                if (n.getStringExtra("news_id").equalsIgnoreCase(x.getNewsId())) {
                                    if (x.getPriority() == 0 || x.getPriority() == 1) {
                                        x.setPriority(2);
                                        realm.insertOrUpdate(x);
                                    } else {
                                        x.setPriority(0);
                                        realm.insertOrUpdate(x);
                                        break;
                                    }
                                }
                            }

                            realm.commitTransaction();
                            adapter.notifyDataSetChanged();
                            } finally {
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                                realm.close();
                            }
                        }
                    };

                    pendingVoteActions.put(newsBear.getStringExtra("news_id"), bearAction);
                    pendingVoteIds.add(newsBear.getStringExtra("news_id"));

                    // Determine Bearish vote value
                    String v = "";
                    // A stored priority of 1 sends "bull,-1_bear,1" (remove bullish, add bearish),
                    // 2 sends "bear,-1", and 0 or no record sends "bear,1".
                    if (findNewsById(newsBear.getStringExtra("news_id")) != null) {
                        for (NewsItem y : savedNews) {
                            if (newsBear.getStringExtra("news_id").equalsIgnoreCase(y.getNewsId())) {
                                if (y.getPriority() != 0) {
                                    if (y.getPriority() == 1) {
                                        v = "bull,-1_bear,1";
                                    } else {
                                        v = "bear,-1";
                                    }
                                    break;
                                } else {
                                    v = "bear,1";
                                }
                            }
                        }
                    } else {
                        v = "bear,1";
                    }

                    // Submit bearish vote
                    submitVote(newsBear, v);
                }

                break;

            // Tapping the company code field shows the same code-entry tooltip as an empty company
            // page in onResume.
            case R.id.text_view_input:
                ((MainActivity) getActivity()).showTooltip(companyInput, this, true, 6, false, null);
                break;
            default:
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        MainActivity act = (MainActivity) getActivity();
        if (position == (listView.getCount() - 1)) {
            // load more
            if (pageNo < totalPageCount) {
                pageNo++;
                loadNewsData();
            }
        } else {
            News n = (News) adapter.getItem(position - listView.getHeaderViewsCount());
            selectedNewsId = n.getStringExtra("news_id");
            selectedPosition = newsList.indexOf(n);

            if (!n.getBooleanExtra("native_ad", false)) {
                // Items with a video URL save it as read and open the player directly, skipping
                // the news content page.
                if (n.hasExtra("video_url")) {
                    setting.setVideoUrl(n.getStringExtra("video_url"));
                    PreferenceStore.saveReadNews(getActivity(), setting);

                    VideoInfo2 videoInfo = new VideoInfo2();
                    videoInfo.id = n.getStringExtra("news_id");
                    int language = setting.getIntExtra("language", 2);
                    int theme = setting.getIntExtra("theme", 0);
                    int userGender = setting.getIntExtra("user_gender", 0);
                    boolean fullUser = ((MainActivity) getActivity()).hasFullAccess();

                    ((MainActivity) getActivity()).setAppActive(true);

                    VideoPlayerActivity.startWithVideo(getActivity(), "wdata.example", "6.58.1", videoInfo, true, language, theme, userGender, fullUser);
                    return;
                }

                // Drop the authorial ad once a news item is opened
                for (int i = 0; i < newsList.size(); i++) {
                    // Removes the first authorial ad and moves selectedPosition back when the ad
                    // came before it: with the ad at 3 and the item at 5, selectedPosition becomes
                    // 4.
                    if (newsList.get(i).getBooleanExtra("authorial_ad", false)) {
                        newsList.remove(i);
                        if (selectedPosition > i) {
                            selectedPosition--;
                        }
                        break;
                    }

                }

                AppUtils.openNewsByType(setting, n, getPageMode());

                // Company pages pass a market id and content category for the content page: SZ and
                // SH use "stock", US uses "us-stock-news", and any other market is sent as HK with
                // "stock".
                if (!TextUtils.isEmpty(companyCode)) {
                    switch (StockCodes.detectMarket(companyCode)) {
                        case SZ:
                            // Set extra SZ
                            setting.putExtra("temp_news_content_market_id", "SZ");
                            setting.putExtra("news_content_category_id", "stock");
                            break;

                        case SH:
                            // Set extra SH
                            setting.putExtra("temp_news_content_market_id", "SH");
                            setting.putExtra("news_content_category_id", "stock");
                            break;

                        case US:
                            // Set extra US
                            setting.putExtra("temp_news_content_market_id", "US");
                            setting.putExtra("news_content_category_id", "us-stock-news");
                            break;

                        default:
                            // Set extra HK
                            setting.putExtra("temp_news_content_market_id", "HK");
                            setting.putExtra("news_content_category_id", "stock");
                            break;
                    }
                }

                // Page 33 opens with the current page number and a flag asking for a new content
                // request.
                setting.putExtra("news_content_page_no", pageNo);
                setting.putExtra("temp_news_content_new_request", true);

                act.openPage(33);
            } else {
                // Native ad taps need a non-blank click URL. EXTERNAL and LANDING_CHROME open it
                // outside the app only when AppUtils.isOpenableUrl accepts it, REDIRECT goes to an
                // in-app page, and every other case shows the URL on full-screen page 52.
                if (nativeAdSetting.getStringExtra("zone_click") != null) {
                    if (!"".equals(nativeAdSetting.getStringExtra("zone_click").trim())) {
                        if ("EXTERNAL".equals(nativeAdSetting.getStringExtra("bannerTarget"))) {
                            if (AppUtils.isOpenableUrl(nativeAdSetting.getStringExtra("zone_click"))) {
                                Intent landing = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAdSetting.getStringExtra("zone_click")));
                                landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                act.startActivity(landing);
                            } else {
                                Bundle data = new Bundle();
                                data.putString("message", nativeAdSetting.getStringExtra("zone_click"));
                                data.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
                                act.showFullScreen(52, data, R.id.container_landing);
                            }
                        } else if ("LANDING_CHROME".equals(nativeAdSetting.getStringExtra("bannerTarget"))) {
                            if (AppUtils.isOpenableUrl(nativeAdSetting.getStringExtra("zone_click"))) {
                                String url = nativeAdSetting.getStringExtra("zone_click");
                                act.getViewHelper().openLandingInChrome(act, url, () -> {
                                    Bundle data = new Bundle();
                                    data.putString("message", url);
                                    act.showFullScreen(52, data, R.id.container_landing);
                                    return null;
                                });
                            } else {
                                Bundle data = new Bundle();
                                data.putString("message", nativeAdSetting.getStringExtra("zone_click"));
                                data.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
                                act.showFullScreen(52, data, R.id.container_landing);
                            }
                        } else if ("REDIRECT".equals(nativeAdSetting.getStringExtra("bannerTarget"))) {
                            act.redirectToPage(nativeAdSetting.getStringExtra("zone_click"));
                        } else {
                            Bundle data = new Bundle();
                            data.putString("message", nativeAdSetting.getStringExtra("zone_click"));
                            data.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
                            act.showFullScreen(52, data, R.id.container_landing);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleItemCount,
                         int totalItemCount) {
        // Any scroll past the first row logs the ad request, and every scroll callback updates the
        // helper and the cell banner impressions.
        if (listView.getFirstVisiblePosition() > 0) {
            logAdRequest();
        }
        helper.onScroll(this, view, first, visibleItemCount, totalItemCount);
        logCellBannerImpressions();

        firstVisibleItem = first;

        // A total of two or fewer rows is skipped. The end is reached when the last visible row is
        // the last row: first 8 with 4 visible and a total of 12 gives 12, so the next page is
        // requested if one remains.
        if (isLoadingMore || totalItemCount <= 2) {
            // do nothing
        } else if (first + visibleItemCount == totalItemCount
                && pageNo < totalPageCount) {
            AppUtils.logInfo(TAG, "scrolling...mPageNo="
                    + pageNo + " ;mTotalPageCount=" + totalPageCount);
            isLoadingMore = true;
            pageNo++;
            loadNewsData();
        } else {
            // do nothing
        }

        // The scroll-top button is hidden while the scroll offset is below twice the list height
        // (under 1600 for a height of 800) and shown from there on.
        if (listView.getScrollY() < listView.getHeight() * 2) {
            scrollTopButton.setVisibility(View.GONE);

            // A scroll-top request is handled once: it triggers a refresh and the flag is cleared.
            if (scrollToTopRequested) {
                // Simulate user-triggered list refresh
                onRefreshTick();
                scrollToTopRequested = false;
            }
        } else {
            scrollTopButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Sends a type-3 request with the news id, source id, vote string and the item time formatted
     * as yyyyMMddHHmm in the device time zone; if formatting fails, an empty time is sent.
     */
    public void submitVote(News n, String v) {
        Request req = getRequest(3);

        req.putExtra("news_id", n.getStringExtra("news_id"));
        String dateTime = "";
        try {
            dateTime = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(n.getLongExtra("date_time", 0)));
        } catch (Exception e) {
        }
        req.putExtra("news_date_time", dateTime);
        req.putExtra("news_vote", v);
        req.putExtra("source_id", n.getStringExtra("source_id"));

        ((MainActivity) getActivity()).sendRequest(req, this);
    }

    @Override
    public void onResponse2(Response response) {

        MainActivity activity = ((MainActivity) getActivity());
        activity.dismissLoadingDialog();

        Request request = response.getParcelableExtra("request");

        // On a company page, status 6 for any request except the flag-300 company request shows a
        // no-related-news dialog, restores pendingCompanyCode, stops the refresh spinner and
        // clears isLoadingMore.
        if (isCompanyNews && request.getMainFlags() != 300 && response.getIntExtra("status", 5) == 6) {
            progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.news_no_related_news), getResources().getString(R.string.ok), null);
            progressDialog.show();

            if (pendingCompanyCode != null) {
                companyCode = pendingCompanyCode;
                pendingCompanyCode = null;

                try {
                    companyInput.setText(null);
                    setting.putExtra("news_headline_company_code", companyCode);
                } catch (Exception e) {
                    companyInput.setText("");
                }
            }

            if (listView.isRefreshing()) {
                listView.setRefreshing(false);
            }

            isLoadingMore = false;

            return;
        }

        switch (response.getIntExtra("status", 5)) {
            case 0:
                if (request.getMainFlags() == 452) {
                    // The stored update is fetched and posted before its id is removed, so it
                    // still runs after the maps drop the entry and the id can be voted on again.
                    handler.post(pendingVoteActions.get(request.getStringExtra("news_id")));
                    pendingVoteActions.remove(request.getStringExtra("news_id"));
                    pendingVoteIds.remove(request.getStringExtra("news_id"));
                } else if (request.getMainFlags() == 300) {
                    // A company reply keeps its first body item as the latest news, then the news
                    // page is requested.
                    latestNews = null;
                    latestNewsTime = "";

                    if (response.getParcelableArrayListExtra("body").size() > 0) {
                        latestNews = (News) response.getParcelableArrayListExtra("body").get(0);
                        latestNewsTime = AppUtils.formatTimestamp(getContext(), latestNews.getLongExtra("date_time", 0));
                    }

                    loadNewsData();
                    getRequest(1);
                } else if (request.getMainFlags() == 428) {
                    // Video reply: the row is drawn, then the chain goes on with the company or
                    // news request.
                    videoList = response.getParcelableArrayListExtra("body");
                    renderVideoItems();
                    loadCompanyNewsOrDefault();
                } else {

                    // Any other successful reply is treated as a news page; the page count from
                    // the header decides the footer text and whether more pages are requested.
                    totalPageCount = ((Header) response.getParcelableExtra("header")).getIntExtra("total", 0);

                    ArrayList<News> letestNews = response.getParcelableArrayListExtra("body");

                    // An empty company page is handled like status 6: dialog, restore the pending
                    // code, stop refreshing, and return without touching the list.
                    if (isCompanyNews && letestNews.isEmpty()) {
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.news_no_related_news), getResources().getString(R.string.ok), null);
                        progressDialog.show();

                        if (pendingCompanyCode != null) {
                            companyCode = pendingCompanyCode;
                            pendingCompanyCode = null;

                            try {
                                companyInput.setText(companyCode);
                                setting.putExtra("news_headline_company_code", companyCode);
                            } catch (Exception e) {
                                companyInput.setText("");
                            }
                        }

                        if (listView.isRefreshing()) {
                            listView.setRefreshing(false);
                        }

                        isLoadingMore = false;

                        return;
                    }

                    AppUtils.logMessage(TAG, "mPageNo:" + pageNo + " totalPageCount:" + totalPageCount);
                    footerView.setVisibility(View.VISIBLE);
                    if (pageNo >= totalPageCount) {
                        ((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_no_more);
                    } else {
                        ((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_more_news);
                    }

                    // Page 1 replaces the list: newsList is cleared, cell banners reset, and ads
                    // are inserted into the fetched page before merging.
                    if (pageNo == 1) {
                        // Unless event 1 marked the zone banner ready, requestLogged is reset so
                        // onScroll logs the ad request again; the ready mark is cleared either
                        // way.
                        if (!zoneBannerReady) {
                            requestLogged = false;
                        }
                        zoneBannerReady = false;
                        newsList.clear();
                        resetOpenXCellBanner();

                        Intent ad = activity.getOpenXSettingTop();
                        // A native ad placeholder goes in at index 0 with the first item's time,
                        // or the server time for an empty page, and a task is started to fetch its
                        // content.
                        if (ad.getStringExtra("content") != null
                                && ad.getStringExtra("content").length() > 50
                                && AppUtils.getNewsSourceId(categoryId).equals("AAFN")
                                && !((MainActivity) getActivity()).hasFullAccess()) {
                            News n = new News();
                            n.putExtra("news_id", "native_ad");
                            n.putExtra("source_id", "native_ad");
                            if (letestNews.size() > 0) {
                                n.putExtra("date_time", letestNews.get(0).getLongExtra("date_time", 0));
                            } else {
                                n.putExtra("date_time", AppUtils.getServerTime());
                            }
                            n.putExtra("native_ad", true);

                            letestNews.add(0, n);
                            nativeAdTask = new OpenXNativeAdTask();
                            AsyncTaskRunner.execute(nativeAdTask);
                        }

                        // An authorial ad goes in at index 3 when more than four items remain,
                        // taking the time of index 2. For 10 fetched items plus a native ad (11),
                        // the authorial ad becomes index 3 and the page has 12 entries.
                        if (activity.getAuthorialHtml().length() > 50 && AppUtils.getNewsSourceId(categoryId).equals("AAFN") && !((MainActivity) getActivity()).hasFullAccess() && letestNews.size() > 4) {

                            News nA = new News();
                            nA.putExtra("news_id", "authorial_ad");
                            nA.putExtra("source_id", "authorial_ad");
                            nA.putExtra("date_time", letestNews.get(2).getLongExtra("date_time", 0));
                            nA.putExtra("authorial_ad", true);
                            letestNews.add(3, nA);
                        }

                        startCellBannerDownload();
                    }

                    for (int i = 0; i < letestNews.size(); i++) {
                        News n = letestNews.get(i);
                        try {
                            boolean found = false;
                            // An item is skipped when an existing entry has the same news_id and
                            // source_id, so overlapping pages add no duplicates; an item that
                            // throws during the check, such as one with a missing id, is dropped.
                            for (int j = 0; j < newsList.size(); j++) {
                                // if news id and source id is same, it will be ignored
                                if (n.getStringExtra("news_id").equals(newsList.get(j).getStringExtra("news_id")) && n.getStringExtra("source_id").equals(newsList.get(j).getStringExtra("source_id"))) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                newsList.add(n);
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Cell banners are refreshed at the fixed indexes after the merge so they
                    // follow the final list positions.
                    refreshCellBanners(AppConstants.cellBannerIndexes);

                    // Sections are rebuilt from scratch, and "mostread" gets a header row at
                    // position 0.
                    adapter.clearSections();

                    if ("mostread".equalsIgnoreCase(categoryId)) {
                        adapter.setItemAt(0, getString(R.string.news_top_50_header_text) + ";;;2131234052");
                    }

                    ((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setShowTop50(!"mostread".equalsIgnoreCase(categoryId));
                    // Top-50 marking runs over the merged, de-duplicated list, using the top-50 ids
                    // the news repository holds.
                    Top50Marker.markTop50(newsList, newsRepository.getTop50NewsIds());
                    adapter.notifyDataSetChanged();

                    // The code field shows the company code after a successful company page load.
                    if (companyCode != null && !companyCode.equals("") && isCompanyNews) {

                        companyInput.setText(companyCode);
                    }

                    if (listView.isRefreshing()) {
                        listView.setRefreshing(false);
                    }
                    isLoadingMore = false;
                }
                break;

            default:
                // Failed replies: a failed company request still loads the news page, a failed
                // video request still goes on with the chain, and a failed vote drops its pending
                // entry without changing local records, then redraws the rows.
                if (isCompanyNews && request.getMainFlags() == 300) {
                    latestNews = null;
                    latestNewsTime = "";
                    loadNewsData();
                    getRequest(1);
                } else if (request.getMainFlags() == 428) {
                    loadCompanyNewsOrDefault();
                } else if (request.getMainFlags() == 452) {
                    pendingVoteActions.remove(request.getStringExtra("news_id"));
                    pendingVoteIds.remove(request.getStringExtra("news_id"));
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

}
