/*
 * Shows the top news headline list in a pull-to-refresh ListView and mixes video carousel rows, a
 * native ad row and up to two cell banner rows into it. Requests built by createRequest go out
 * through MainActivity.sendRequest and come back in onResponse2, which merges each page into
 * newsList, the same list object the TopNewsAdapter draws, and then inserts cell banner rows after
 * layout through refreshAdapter. AsyncTasks fetch the native ad and the cell banner slot contents
 * in the background, and per-slot Handler and Runnable pairs refetch a visible slot after a
 * configurable number of one-second ticks. Bullish, bearish and recommend taps send a vote request
 * first and apply the local Realm change only when the response reports success. settings is
 * assigned in onRestoreState and read by onBindViews and most other methods, so that call has to
 * come first.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valletro.aatv.VideoPlayerActivity;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.NewsHeadlineHelper;
import com.valletro.mwinner.util.MarketingBannerHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.adapter.NewsVideoPagerAdapter;
import app.adapter.TopNewsAdapter;
import app.bubble.AdContent;
import app.bubble.NewsItem;
import concurrent.AsyncTaskRunner;
import app.common.Util;
import app.theme.WebViewPool;

import io.realm.Realm;

import news.NewsRepository;
import news.Top50Marker;

import di.ServiceLocator;

import app.model.VideoInfo2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopNewsHeadlineFragment extends BaseDataFragment implements AdapterView.OnItemClickListener
        , View.OnClickListener
        , AbsListView.OnScrollListener
        , NewsVideoPagerAdapter.NewsClickListener
        , PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Cell banner content per slot, indexed by the "cell_banner_ad_index" stored on each banner
     * row; CellBannerTask(-1) replaces the whole list with two entries, and a single-slot task
     * updates one entry in place.
     */
    private ArrayList<OpenXSetting> openXSettings = new ArrayList<>();
    /**
     * Insertion points for the two cell banner slots; -1 means the slot is not inserted, which
     * resetCellBanners sets for both before every refresh.
     */
    private int[] cellBannerPositions = new int[2];

    /**
     * Created once in onBindViews around newsList and votes, so later code mutates those lists in
     * place and calls notifyDataSetChanged instead of swapping them.
     */
    private TopNewsAdapter newsAdapter;
    private PullToRefreshListView newsListView;
    private ArrayList<News> newsList;
    /**
     * Shared WebViewPool that loads impression URLs and client scripts for every ad kind in this
     * fragment.
     */
    private WebViewPool adTracker;

    /**
     * One Handler per cell banner slot; each schedules its matching entry in cellBannerRunnables,
     * so both arrays must keep the same length and order.
     */
    private Handler[] cellBannerHandlers = new Handler[2];
    private Runnable[] cellBannerRunnables = new Runnable[2];

    private ImageView scrollTopButton;

    private String categoryId;
    private String sourceId;
    /**
     * Id and list position of the last opened news row, set in onItemClick.
     */
    private String clickedNewsId;
    private int clickedPosition;
    /**
     * First visible list position, updated on every onScroll call.
     */
    private int firstVisibleIndex;

    private Setting settings;
    private String headerTitle;

    /**
     * Detached Realm copies of stored vote records, shared with the adapter; the vote runnables in
     * onClick modify these entries and write them back.
     */
    protected List<NewsItem> votes;

    /**
     * True when the last page response was non-empty; onScroll only asks for another page while
     * this holds, and loadNews uses it to choose between paging and a first-page request.
     */
    private boolean hasMorePages = false;
    /**
     * True while the next 556 response should replace the list instead of appending to it; starts
     * true so the first bind loads data.
     */
    private boolean isRefreshing = true;
    /**
     * Guards onScroll against sending a second page request before the 556 response clears it.
     */
    private boolean isLoadingMore = false;

    /**
     * Local vote changes waiting for the server, keyed by news id; onResponse2 posts the runnable
     * on success and drops it on failure.
     */
    private Map<String, Runnable> pendingActions;
    /**
     * News ids with a vote in flight; onClick ignores further taps on a row whose id is here, so
     * each news item has at most one pending vote.
     */
    private List<String> pendingNewsIds;
    /**
     * Created at field initialisation, so pending vote runnables are posted to the looper of the
     * thread that constructed the fragment.
     */
    private Handler actionHandler = new Handler();

    /**
     * Tracks which advertorial rows were seen while scrolling; its logged ids are cleared when a
     * forced refresh rebuilds the list.
     */
    private NewsHeadlineHelper scrollTracker = new NewsHeadlineHelper();
    private NewsRepository contentService = (NewsRepository) ServiceLocator.get(NewsRepository.class);



    /**
     * Maps request ids to action flags: id 0 gives flag 556 (news page), 3 gives 452 (vote), 2
     * gives 428 (video list); onResponse2 switches on these same flags to route each response.
     */
    @Override
    protected Request createRequest(int id) {
        switch (id) {
            case 0: {
                Request request = new Request();
                request.setAction("TopNewsHeadlineFragment");
                request.addMainFlags(556);
                // Only the news page request carries a page size; loadNews adds language, category
                // and paging cursor on top.
                request.putExtra("page_size", 10);
                return request;
            }

            case 3: {
                Request request = new Request();
                request.setAction("TopNewsHeadlineFragment");
                request.addMainFlags(452);
                return request;
            }

            case 2: {
                Request request = new Request();
                request.setAction("TopNewsHeadlineFragment");
                request.addMainFlags(428);
                return request;
            }
        }

        // Any other id produces no request.
        return null;
    }

    /**
     * Loads the native ad shown in the "native_ad" placeholder row that onResponse2 puts at the
     * top of a refreshed list, then copies its text and image onto that row.
     */
    private class NativeAdTask extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... force) {
            int result = -1;
            AppUtils.logMessage("TopNewsHeadlineFragment","download openX news native ad mNewsNativeAdIsDownloaded:"+nativeBannerSetting.getBooleanExtra("is_downloaded",false));
            AppUtils.logMessage("TopNewsHeadlineFragment","download openX news native ad mIsLockNativeBanner:"+isLockNativeBanner);

            // The ad is fetched once per list; the flag is set in onPostExecute and cleared in
            // onBindViews on a forced refresh, and returning -1 here also skips impression logging
            // later.
            if(nativeBannerSetting.getBooleanExtra("is_downloaded",false)==true) {
                return result;
            }
            // isLockNativeBanner is set when a video player is launched from this fragment; while
            // it holds, no fetch happens, and onPostExecute clears it again.
            if(isLockNativeBanner ==true) {
                return result;
            }

            // Gender extra 1 sends SEX=F; every other value, including the default 0, sends SEX=M.
            String sex = "";
            if(settings.getIntExtra("user_gender",0) == 1) {
                sex = "&SEX="+"F";
            } else {
                sex = "&SEX="+"M";
            }

            Random random = new Random(System.currentTimeMillis());
            MainActivity mainActivity = (MainActivity) getActivity();
            int language = settings.getIntExtra("language", 0);

            // Only when the app version has location checking on and reports location "HK" is
            // language 1 replaced by 2 before picking the zone id; the same rule appears in
            // CellBannerTask.
            if (mainActivity.getAppVersion().getBooleanExtra("location_check", false)) {
                if ("HK".equals(mainActivity.getAppVersion().getStringExtra("location"))) {
                    if (language == 1) {
                        language = 2;
                    }
                }
            }

            String url = "https://adserver.example/ad/delivery/ajs_html.php?zoneid="
                    + AppConstants.AdZoneIds.zoneIds[language] + sex
                    + "&ARAND="
                    + random.nextInt();

            String content = "";

            // A zone id of -1 for this language means nothing is fetched and the setting receives
            // an empty string.
            if (AppConstants.AdZoneIds.zoneIds[language] != -1) {
                content = "";

                try {
                    // Fetch failures are swallowed and a null result becomes "", so doInBackground
                    // reaches applyContent and returns 0 whether or not the download worked.
                    content = AppUtils.fetchAdData(mainActivity, url);
                } catch (Exception e) {

                }

                if (content == null) {
                    content = "";
                }
            }

            // Runs on the background thread; onPostExecute reads the parsed extras afterwards on
            // the main thread.
            nativeBannerSetting.applyContent(content);


            // 0 means a fetch was attempted; only the early exits above return -1.
            return 0;
        }

        /**
         * Callback for a loaded marketing banner: its text, image, click, target and impression
         * fields overwrite the ones from the ad content before the row is filled, and its
         * impression URL is enqueued if openable.
         */
        private void applyMarketingBanner(News news, AdContent content) {
            AppUtils.logMessage("TopNewsHeadlineFragment", "marketing banner headline:" + content.headline);
            nativeBannerSetting.putExtra("banner_text", content.headline);
            nativeBannerSetting.putExtra("banner_image", content.imageUrl);
            nativeBannerSetting.putExtra("banner_sponsor_text", content.subheadline);
            nativeBannerSetting.putExtra("zone_click", content.clickUrl);
            nativeBannerSetting.putExtra("bannerTarget", content.targetUrl);
            nativeBannerSetting.putExtra("marketingImpressionURL", content.impressionUrl);
            if (AppUtils.isOpenableUrl(nativeBannerSetting.getStringExtra("marketingImpressionURL"))) {
                adTracker.enqueueUrl(nativeBannerSetting.getStringExtra("marketingImpressionURL"));
            }
            applyBannerToNews(news);
        }

        /**
         * Copies the banner text, image and sponsor line onto the placeholder row and stores the
         * whole setting under "openX" so the adapter and onItemClick can reach it.
         */
        private void applyBannerToNews(News news) {
            news.putExtra("headline"
                    , nativeBannerSetting.getStringExtra("banner_text"));
            news.putExtra("thumbnail"
                    , nativeBannerSetting.getStringExtra("banner_image"));
            news.putExtra("sponsor"
                    , nativeBannerSetting.getStringExtra("banner_sponsor_text"));
            news.putExtra("openX"
                    , nativeBannerSetting);
            newsAdapter.notifyDataSetChanged();
        }

        /**
         * Runs only while the task is not cancelled and the activity is alive; it fills just the
         * first "native_ad" row found and stops there.
         */
        @Override
        protected void onPostExecute(Integer result) {

            if (!isCancelled()) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    if (!mainActivity.isFinishing()) {
                        // Lifting the lock here lets the next refresh fetch again even when this
                        // run was skipped because of the lock.
                        isLockNativeBanner = false;
                        for (int i = 0; i < newsList.size(); i++) {
                            final News news = newsList.get(i);
                            if (news.getBooleanExtra("native_ad", false)) {
                                // When the fetched setting lacks long content it is replaced by
                                // the activity's first setting, so the row falls back to that
                                // content.
                                if (!nativeBannerSetting.hasLongContent()) {
                                    nativeBannerSetting = mainActivity.getFirstOpenXSetting();
                                }
                                // Impressions are logged only after an actual fetch; a skipped run
                                // (result -1) still fills the row but logs nothing.
                                if (result != -1) {
                                    String zoneImpression = nativeBannerSetting.getStringExtra("zone_impression");
                                    String clientScript = nativeBannerSetting.getStringExtra("clientScript");
                                    if (zoneImpression != null) {

                                        if (AppUtils.isOpenableUrl(zoneImpression)) {
                                            AppUtils.logMessage("TopNewsHeadlineFragment", "download log zoneImpression:" + zoneImpression);
                                            adTracker.enqueueUrl(zoneImpression);
                                        }
                                    }
                                    if (clientScript != null) {
                                        // Client scripts of 10 characters or fewer are not loaded.
                                        if (clientScript.length() > 10) {
                                            adTracker.enqueueHtml(clientScript);
                                        }
                                    }
                                }

                                // Marks the ad as downloaded so later NativeAdTask runs return at
                                // once until a forced refresh clears the flag.
                                nativeBannerSetting.putExtra("is_downloaded", true);
                                // With an openable marketing URL the row is filled asynchronously
                                // by the loaded banner; otherwise it is filled right away from the
                                // current setting.
                                if (AppUtils.isOpenableUrl(nativeBannerSetting.getStringExtra("marketingURL"))) {

                                    MarketingBannerHelper.loadMarketingBanner(getActivity(), nativeBannerSetting.getStringExtra("marketingURL"),
                                            content -> applyMarketingBanner(news, content));

                                } else {
                                    applyBannerToNews(news);
                                }
                                break;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Fetches cell banner content. Parameter -1 fetches both slots in one request and rebuilds
     * openXSettings; an index 0 or 1 refetches only that slot, as the per-slot refresh runnables
     * do.
     */
    private class CellBannerTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Set only by a successful -1 run whose response matched; onPostExecute swaps it into
         * openXSettings on the main thread.
         */
        private ArrayList<OpenXSetting> fetchedSettings;

        @Override
        protected Integer doInBackground(Integer... param) {
            String sex = "";
            AppUtils.logMessage("TopNewsHeadlineFragment", "download DownloadOpenXCellBannerTask:" + param[0]);
            if (settings.getIntExtra("user_gender", 0) == 1) {
                sex = "&SEX=" + "F";
            } else {
                sex = "&SEX=" + "M";
            }

            Random random = new Random(System.currentTimeMillis());
            MainActivity mainActivity = (MainActivity) getActivity();
            int language = settings.getIntExtra("language", 0);

            if (mainActivity.getAppVersion().getBooleanExtra("location_check", false)) {
                if ("HK".equals(mainActivity.getAppVersion().getStringExtra("location"))) {
                    if (language == 1) {
                        language = 2;
                    }
                }
            }


            // Width and height are sent in density-independent units: 1080 pixels at density 3
            // gives w=360, and the banner height dimension is divided the same way.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            mainActivity.getResources().getDimensionPixelSize(R.dimen.openx_standard_banner_width);
            float h = mainActivity.getResources().getDimensionPixelSize(R.dimen.openx_top_news_cell_banner_height);
            int height = (int) (h / metrics.density);
            int W = (int) (metrics.widthPixels / metrics.density);
            // The style parameter follows AppUtils.marketType: 0 or any unlisted value gives 3, 1
            // gives 4, 2 gives 6 and 3 gives 5.
            int styleType = 3;
            switch (AppUtils.marketType) {
                default:
                case 0:
                    styleType = 3;
                    break;

                case 1:
                    styleType = 4;
                    break;

                case 2:
                    styleType = 6;
                    break;

                case 3:
                    styleType = 5;
                    break;
            }


            // For -1 the loop joins the language's zone id twice with "|" (Z becomes "Z|Z", then
            // URL-encoded); for a single slot it stops after one id.
            String zoneid = "";

            for (int i = 0; i < 2; i++) {
                zoneid += AppConstants.AdZoneIds.spcZoneIds[language];
                if (param[0] == -1) {
                    if (i + 1 != 2)
                        zoneid += "|";
                    else {
                        break;
                    }
                } else {
                    break;
                }

            }


            // Any exception while building the URL or fetching leaves content unused and returns
            // -1.
            String content = "";

            try {
                String url = "https://adserver.example/ad/delivery/spc_html.php?zones=" + Util.urlEncode(zoneid,"UTF-8")
                        + sex
                        + "&w=" + W
                        + "&h=" + height
                        + "&style=" + styleType
                        + "&ARAND="
                        + random.nextInt();

                AppUtils.logMessage("TopNewsHeadlineFragment","openXUrl:" + url);
                content = AppUtils.fetchAdData(getContext(), url);
            } catch (Exception e) {
                AppUtils.logThrowable("TopNewsHeadlineFragment", e);
                // A failed fetch returns -1, so onPostExecute reloads and logs nothing.
                return -1;
            }

            if (content == null) {
                content = "";
            }

            // Builds one capture group per requested slot, each between a pair of "__AD_BLOCK_Z__"
            // markers with Z the zone id, wrapped in ".*"; for -1 the pattern has two groups, for
            // a single slot one.
            String s = ".*";
            for (int i = 0; i < 2; i++) {
                s += "__AD_BLOCK_" + AppConstants.AdZoneIds.spcZoneIds[language] + "__([\\s\\S]*)__AD_BLOCK_" + AppConstants.AdZoneIds.spcZoneIds[language] + "__";
                if (param[0] != -1) {
                    break;
                }
            }
            s += ".*";
            Pattern p = Pattern.compile(s);
            Matcher m = p.matcher(content);
            // With no match, neither openXSettings nor fetchedSettings changes, so the old content
            // stays.
            if (m.find()) {

                // Group i fills slot i-1, so the list order matches the cell_banner_ad_index
                // values that addCellBannerAds assigns.
                if (param[0] == -1) {

                    fetchedSettings = new ArrayList<>();
                    for (int i = 1; i <= 2; i++) {
                        OpenXSetting setting = new OpenXSetting();
                        setting.applyContent(m.group(i));


                        if (i == 1) {

                            // Only the first slot's maxHeight is used; a positive value is scaled
                            // to pixels and persisted. The compound assignment truncates to int,
                            // so 100 at density 2.625 stores 262.
                            int maxHeight = setting.getIntExtra("maxHeight", -1);
                            AppUtils.logMessage("TopNewsHeadlineFragment", "openXSetting maxHeight:" + maxHeight);
                            if (maxHeight > 0) {
                                maxHeight *= metrics.density;
                                settings.putExtra("top_news_adaptive_banner_max_height", maxHeight);
                                PreferenceStore.saveTopNewsBannerHeight(getContext(), settings);
                            }

                        }

                        fetchedSettings.add(setting);
                        AppUtils.logMessage("TopNewsHeadlineFragment", "DownloadOpenXCellBannerTask BANNER_TYPE:" + fetchedSettings.get(i-1).getStringExtra("bannerType"));
                        AppUtils.logMessage("TopNewsHeadlineFragment", "DownloadOpenXCellBannerTask BANNER_URL:" + fetchedSettings.get(i-1).getStringExtra("bannerURL"));
                    }

                } else {
                    // Single-slot mode writes into the existing entry in place, so openXSettings
                    // must already hold that index from an earlier -1 run.
                    openXSettings.get(param[0]).applyContent(m.group(1));

                    AppUtils.logMessage("TopNewsHeadlineFragment", param[0] + " DownloadOpenXCellBannerTask BANNER_TYPE:" + openXSettings.get(param[0]).getStringExtra("bannerType"));
                    AppUtils.logMessage("TopNewsHeadlineFragment", param[0] + " DownloadOpenXCellBannerTask BANNER_URL:" + openXSettings.get(param[0]).getStringExtra("bannerURL"));
                }
            }

            // Returns the requested slot, or -1 for a full fetch, and onPostExecute branches on
            // it.
            return param[0];
        }

        @Override
        protected void onPostExecute(Integer result) {


            if (!isCancelled()) {

                // The full-fetch result replaces the list contents in place, so callers holding
                // openXSettings see the new entries.
                if (result == -1 && fetchedSettings != null) {
                    openXSettings.clear();
                    openXSettings.addAll(fetchedSettings);
                }

                // Only a single-slot refresh redraws and logs at once; slots from a full fetch are
                // logged later by logCellBannerImpressions when their rows become visible.
                if (result != -1) {
                    newsAdapter.reloadBanner(openXSettings.get(result), result);
                    Intent setting = openXSettings.get(result);
                    String zoneImpression = setting.getStringExtra("zone_impression");
                    String clientScript = setting.getStringExtra("clientScript");

                    AppUtils.logMessage("TopNewsHeadlineFragment", "cellbanner log index:" + result);
                    AppUtils.logMessage("TopNewsHeadlineFragment", "cellbanner log zone impression:" + zoneImpression);
                    if (zoneImpression != null) {
                        if (AppUtils.isOpenableUrl(zoneImpression)) {
                            adTracker.enqueueUrl(zoneImpression);
                        }
                    }

                    if (clientScript != null) {
                        if (clientScript.length() > 10) {
                            adTracker.enqueueHtml(clientScript);
                        }
                    }

                }


            }
        }
    }

    /**
     * Inserts an ad row into list and returns whether it did. A cell banner (isCellBanner) goes at
     * raw index pos when the row there is not already an ad; otherwise pos counts plain news rows
     * from 1 and the ad goes right after the pos-th one.
     */
    private boolean insertAdIntoList(List<News> list, int pos, News ad, boolean isCellBanner) {
        boolean result = false;
        if (list == null) {
            return false;
        }

        // Out-of-range positions, including -1, insert nothing and return false.
        if (isCellBanner) {
            if (pos >= 0 && pos < list.size()) {
                News news = list.get(pos);
                if (!news.getBooleanExtra("is_vpon", false)
                        && !news.getBooleanExtra("authorial_ad", false)
                        && !news.getBooleanExtra("cell_banner_ad", false)
                        && !news.getBooleanExtra("native_ad", false)
                        ) {
                    result = true;
                    list.add(pos, ad);
                } else {
                    result = false;
                }

            }
        } else {
            // Counts only rows that are neither ads nor video cells, so these never shift the
            // target.
            int counter = 0;

            for (int i = 0; i < list.size(); i++) {
                News news = list.get(i);
                // Example: for [video, n1, n2, ad, n3] and pos 2, counting stops at n2 (index 2);
                // the row after it is an ad, so nothing is inserted. With pos 1, n1 is followed by
                // n2 and the ad goes to index 2.
                if (!news.getBooleanExtra("is_vpon", false)
                        && !news.getBooleanExtra("is_video_cell", false)
                        && !news.getBooleanExtra("authorial_ad", false)
                        && !news.getBooleanExtra("cell_banner_ad", false)
                        && !news.getBooleanExtra("native_ad", false)
                        && pos == ++counter) {
                    // check the item after the insert position
                    if (i + 1 >= list.size()
                            || !(list.get(i + 1).getBooleanExtra("is_vpon", false)
                            || list.get(i + 1).getBooleanExtra("authorial_ad", false)
                            || list.get(i + 1).getBooleanExtra("cell_banner_ad", false)
                            || list.get(i + 1).getBooleanExtra("native_ad", false))
                            ) {
                        result = true;
                    } else {
                        result = false;
                    }

                    if (result) {
                        // The ad takes the date of the row it follows, so it sorts or groups with
                        // that row.
                        ad.putExtra("date_time", news.getLongExtra("date_time", 0));
                        list.add(i + 1, ad);
                    }

                    break;

                }
            }
        }


        return result;
    }

    /**
     * Places cell banner rows into newsList after a data change. Nothing happens without an
     * activity, for users with full access, or when the second setting's content is missing or 50
     * characters or shorter.
     */
    protected void addCellBannerAds() {
        if (getActivity() != null) {
            if (!((MainActivity) getActivity()).hasFullAccess()) {
                Intent openXSetting = ((MainActivity) getActivity()).getSecondOpenXSetting();
                if (openXSetting.getStringExtra("content") != null) {
                    if (openXSetting.getStringExtra("content").length() > 50) {

                        // Slot positions from index 1 on come from AppConstants.cellBannerSlots;
                        // slot 0 keeps its current value unless the list sits at its top, where it
                        // is recalculated below.
                        System.arraycopy(AppConstants.cellBannerSlots, 1, this.cellBannerPositions, 1, AppConstants.cellBannerSlots.length - 1);

                        // when the list is at the top, the first cell banner follows the last visible item, or is dropped if the list does not fill the screen
                        if (newsListView.getRefreshableView().getFirstVisiblePosition() == 0
                                && (newsListView.getRefreshableView().getChildCount() == 0
                                || newsListView.getRefreshableView().getChildAt(0).getTop() == 0)) {

                            // Estimates how many rows fill the list: an 1800 pixel list with 300
                            // pixel rows gives ceil(6) = 6. With fewer rows in newsList, slot 0 is
                            // set to -1 and skipped; otherwise it takes the last visible list
                            // position, used as an index into newsList.
                            int itemSize = (int) Math.ceil((float) newsListView.getRefreshableView().getMeasuredHeight() / getResources().getDimension(R.dimen.top_news_list_item_height));
                            AppUtils.logMessage("TopNewsHeadlineFragment", "mOpenXCellBannerPositions: min item size by height: " + itemSize + " vs current size: " + newsList.size());

                            if (newsList.size() < itemSize) {
                                this.cellBannerPositions[0] = -1;
                            } else {
                                this.cellBannerPositions[0] = newsListView.getRefreshableView().getLastVisiblePosition();
                            }
                            AppUtils.logMessage("TopNewsHeadlineFragment", "mOpenXCellBannerPositions: adjust 1st cell banner post=" + this.cellBannerPositions[0]);

                        }

                        // Slot 0 is inserted by raw index, the other slots after a count of news
                        // rows, as insertAdIntoList describes.
                        for (int i = 0; i < AppConstants.cellBannerSlots.length; i++) {
                            AppUtils.logMessage("TopNewsHeadlineFragment", "mOpenXCellBannerPositions:" + this.cellBannerPositions[i]);
                            if (this.cellBannerPositions[i] > -1) {
                                try {
                                    News openXAdCell = new News();
                                    openXAdCell.putExtra("news_id", "cell_banner_ad");
                                    openXAdCell.putExtra("source_id", "cell_banner_ad");
                                    openXAdCell.putExtra("cell_banner_ad", true);
                                    openXAdCell.putExtra("cell_banner_ad_index", i);
                                    // A failed insert for one slot is logged and does not stop the
                                    // other slots.
                                    boolean result = insertAdIntoList(newsList, this.cellBannerPositions[i], openXAdCell, (i == 0) ? true : false);
                                    AppUtils.logMessage("TopNewsHeadlineFragment", "mOpenXCellBannerPositions:" + this.cellBannerPositions[i] + " added=" + result);

                                } catch (Exception e) {
                                    AppUtils.logThrowable("TopNewsHeadlineFragment", e);
                                }
                            }
                        }
                        // One redraw after all insertions, since rows were added to the list the
                        // adapter shares.
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Observer for the repository's last update time; re-marks which rows are in the top 50 and
     * redraws, and does nothing before the adapter exists.
     */
    private void onContentChanged(Long time) {

        if (newsAdapter != null) {
            List<String> top50List = contentService.getTop50NewsIds();
            Top50Marker.markTop50(newsList, top50List);
            newsAdapter.notifyDataSetChanged();
        }

    }

    /** The category id the list of a category asks for: 1112 for 71 (news alerts), 1303 for breaking, null for the others. */
    public static String listCategoryId(String categoryId) {
        return "71".equals(categoryId) ? "1112" : "breaking".equals(categoryId) ? "1303" : null;
    }

    /**
     * Sends the news page request, with a paging cursor when more pages are expected and the list
     * is non-empty, and shows the progress dialog; the response arrives in onResponse2 under flag
     * 556.
     */
    private void loadNews() {
        MainActivity mainActivity = (MainActivity) getActivity();

        Request request0 = getRequest(0);

        request0.putExtra("language", settings.getIntExtra("language", 2));

        // Categories other than 71 and breaking set no category_id.
        if (listCategoryId(categoryId) != null) {
            request0.putExtra("category_id", listCategoryId(categoryId));
        }


        // Walks back from the end to the last row that is not an authorial, native or cell banner
        // ad; its "news_id" and "dtd" become the cursor for the next page.
        if (hasMorePages && newsList != null && !newsList.isEmpty()) {
            for (int position = newsList.size() - 1; position >= 0; position--) {
                News news = newsList.get(position);
                if (!news.getBooleanExtra("authorial_ad", false)
                        && !news.getBooleanExtra("native_ad", false)
                        && !news.getBooleanExtra("cell_banner_ad", false)) {
                    request0.putExtra("news_id", news.getStringExtra("news_id"));
                    request0.putExtra("news_date_time", news.getStringExtra("dtd"));
                    mainActivity.sendRequest(request0, this);
                    mainActivity.showProgressDialog();
                    return;
                }

            }

            // When every row is one of those ads, the request goes out without a new cursor.
            mainActivity.sendRequest(request0, this);
            mainActivity.showProgressDialog();

        } else {
            // A refresh clears any cursor so the first page is requested.
            request0.removeExtra("news_id");
            request0.removeExtra("news_date_time");
            mainActivity.sendRequest(request0, this);
            mainActivity.showProgressDialog();
        }
    }

    /**
     * Requests the video list (flag 428) only when language is not 0; market "us" is used for page
     * mode 4 and "hk" for every other mode.
     */
    private void requestNewsMarket() {
        if (settings.getIntExtra("language", 0) != 0) {
            Request request0 = getRequest(2);

            request0.putExtra("language", settings.getIntExtra("language", 2));

            if (getPageMode() != 4) {
                request0.putExtra("market_id", "hk");
            } else {
                request0.putExtra("market_id", "us");
            }

            ((MainActivity) getActivity()).sendRequest(request0, this);
        }
    }

    /**
     * Example: an analytics key "a_b_c" sends category "a_b" with label "a_b_c". A key with fewer
     * than two parts, or any other failure, is only logged.
     */
    private void trackPageView() {
        try {
            String pageViewKey = AppUtils.getAnalyticsKey(categoryId, getPageMode());
            String[] keys = pageViewKey.split("_");
            ((MainActivity) requireActivity()).sendIssuerScript(keys[0] + "_" + keys[1], "pageview", pageViewKey);
        } catch (Exception w) {
            AppUtils.logThrowable("TopNewsHeadlineFragment", w);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_top_news_headline, container, false);

        newsListView = (PullToRefreshListView) view.findViewById(R.id.bounce_list_view);
        scrollTopButton = (ImageView) view.findViewById(R.id.image_view_scroll_top_button);

        return view;
    }

    /**
     * Fresh maps for pending votes each time the view is created.
     */
    @Override
    protected void onViewCreated(View view) {
        pendingActions = new HashMap<>();
        pendingNewsIds = new ArrayList<>();
    }

    /**
     * Reads the fragment configuration from the activity settings and builds one handler and
     * refresh runnable per cell banner slot; onBindViews depends on both.
     */
    @Override
    protected void onRestoreState(Bundle bundle) {

        adTracker = WebViewPool.getInstance(getContext());

        settings = ((MainActivity) getActivity()).getSetting();

        setPageMode(settings.getIntExtra("page_type", 1));

        categoryId = settings.getStringExtra("news_headline_category_id");

        sourceId = settings.getStringExtra("news_headline_source_id");

        // A positive title resource id wins over the title string; when both yield an empty title,
        // the default highlight header string is used.
        if (settings.getIntExtra("news_headline_title", 0) <= 0) {
            headerTitle = settings.getStringExtra("news_headline_title_string_format");
        } else {
            headerTitle = getString(settings.getIntExtra("news_headline_title", 0));
        }

        if (TextUtils.isEmpty(headerTitle)) {
            headerTitle = getString(R.string.news_main_page_header_highlight_news);
        }

        for (int i = 0; i < this.cellBannerHandlers.length; i++) {
            this.cellBannerHandlers[i] = new Handler();
        }


        for (int i = 0; i < this.cellBannerRunnables.length; i++) {
            final int index = i;

            // Each runnable ticks once a second for its slot. When the tick count passes the app
            // version's update interval (30 by default) it resets to 0 and refetches that slot, so
            // with the default a visible banner is refreshed on the 31st tick.
            this.cellBannerRunnables[index] = new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        if (activity.getAppVersion() != null) {
                            OpenXSetting openXSetting = openXSettings.get(index);
                            AppUtils.logMessage("TopNewsHeadlineFragment", "mOpenXCellBannerRunnable index: " + index + " intervalCount:" + openXSetting.getIntExtra("interval_count", 0));
                            // increaseAdIntervalCounts adds to this same counter, moving the next
                            // refresh earlier.
                            openXSetting.putExtra("interval_count",openXSetting.getIntExtra("interval_count",0)+ 1);
                            if (openXSetting.getIntExtra("interval_count",0) > activity.getAppVersion().getIntExtra("news_headline_banner_update_interval", 30)) {
                                openXSetting.putExtra("interval_count",0);
                                cellBannerTask = new CellBannerTask();

                                AsyncTaskRunner.execute(cellBannerTask, new Integer[]{index});
                            }
                            // Reschedules itself until removeCallbacks is called from onPause or
                            // logCellBannerImpressions.
                            cellBannerHandlers[index].postDelayed(cellBannerRunnables[index], 1000);
                            return;
                        }
                    }
                    // Without an activity or app version it retries after 500 ms without counting.
                    cellBannerHandlers[index].postDelayed(cellBannerRunnables[index], 500);
                }
            };
        }
    }

    @Override
    public void onReceiveEvent(int event) {
        switch (event) {
            case 1:
                isRefreshing = true;
                hasMorePages = false;
                isLoadingMore = false;
                requestNewsMarket();
                loadNews();
                break;

            case 54:
                newsAdapter.setPortrait(settings.getBooleanExtra("news_headline_zoom_mode", false));
                newsAdapter.notifyDataSetChanged();
                break;

            default:
                super.onReceiveEvent(event);
        }
    }

    /**
     * Binds the list on every view creation. The first call builds newsList, votes and the
     * adapter; later calls reuse them and rebuild the data only when "refresh_news_data" is set.
     */
    @Override
    protected void onBindViews(View view) {

        MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.setHeaderTitle(headerTitle);

        // The adapter receives these list objects, so they are created only here and never
        // reassigned.
        if (newsAdapter == null) {

            settings.putExtra("refresh_news_data", false);
            isRefreshing = true;
            hasMorePages = false;
            isLoadingMore = false;
            newsList = new ArrayList<>();
            votes = new ArrayList<>();
            votes.addAll(loadVotesFromDb());

            newsAdapter = new TopNewsAdapter(getActivity(), settings, mainActivity.getAppVersion(), newsList, votes, this, mainActivity.getWebViewClient(), mainActivity.getSecondOpenXSetting());

        } else if (settings.getBooleanExtra("refresh_news_data", false)) {

            // A forced refresh lets a new native ad be fetched and clears the logged advertorial
            // ids, since the rows will be rebuilt.
            nativeBannerSetting.putExtra("is_downloaded",false);

            isRefreshing = true;
            hasMorePages = false;
            isLoadingMore = false;
            newsList.clear();
            votes.clear();
            votes.addAll(loadVotesFromDb());

            settings.putExtra("refresh_news_data", false);

            scrollTracker.clearLoggedAdIds();
        }

        // The adapter is reattached to the new list view each bind, since the view is recreated
        // while the adapter survives.
        newsAdapter.setPortrait(settings.getBooleanExtra("news_headline_zoom_mode", false));
        newsListView.setShowIndicator(false);
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemClickListener(this);
        newsListView.setOnRefreshListener(this);
        newsListView.setOnScrollListener(this);
        newsAdapter.setVideoCallback(this);

        scrollTopButton.setOnClickListener(this);

        // Loads only when a refresh is pending; a plain rebind shows the retained list without a
        // request.
        if (isRefreshing) {
            loadNews();
        }

        // Removing first keeps a single observer for this owner however many times the view is
        // bound.
        contentService.getLastUpdateTime().removeObservers(this);
        contentService.getLastUpdateTime().observe(this, this::onContentChanged);

        trackPageView();
    }

    /**
     * Handles taps on entries in the video carousel. Live entries open by their "type" ("FB",
     * "YT", or the news page); other entries start the video player with the entry's news id.
     */
    @Override
    public void onNewsClick(News news) {

        if (news.getBooleanExtra("is_live_video", false)) {
            String type = news.getStringExtra("type");
            if (type.equals("FB")) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.shareToFacebook(news.getStringExtra("video_url"));
                String eventLabel = news.getStringExtra("headline") + "_" + news.getStringExtra("news_id") + "_" + AppConstants.languageSuffixes[settings.getIntExtra("language", 0)];
                mainActivity.openFacebookLive(eventLabel);
            } else if (type.equals("YT")) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.openYoutube(news.getStringExtra("video_url"));
                String eventLabel = news.getStringExtra("headline") + "_" + news.getStringExtra("news_id") + "_" + AppConstants.languageSuffixes[settings.getIntExtra("language", 0)];
                mainActivity.openYoutubeLive(eventLabel);
            } else {
                ((MainActivity) getActivity()).showNews(news);
            }

        } else {
            // Starting the player sets isLockNativeBanner, which keeps NativeAdTask from fetching
            // until a task completes and clears it.
            VideoInfo2 video = new VideoInfo2();
            video.id = news.getStringExtra("news_id");
            int language = settings.getIntExtra("language", 2);
            int appTheme = settings.getIntExtra("theme", 0);
            int gender = settings.getIntExtra("user_gender", 0);
            boolean autoPlay = true;
            boolean premiumUser = ((MainActivity) getActivity()).hasFullAccess();
            ((MainActivity) getActivity()).setAppActive(true);
            isLockNativeBanner = true;
            VideoPlayerActivity.startWithVideoOnly(getActivity(), null, null, video, language, appTheme, language, autoPlay);

        }
    }

    /**
     * Stops both slot timers and clears "is_counting" so the next visible scroll restarts counting
     * from logCellBannerImpressions.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < this.cellBannerHandlers.length; i++) {
            cellBannerHandlers[i].removeCallbacks(cellBannerRunnables[i]);
        }
        for (int i = 0; i < this.openXSettings.size(); i++) {
            this.openXSettings.get(i).putExtra("is_counting",false);
        }

        if(newsAdapter!=null){
            newsAdapter.removeGlobalLayoutListener();
        }

    }

    /**
     * Restores the layout listener and handles a video link left in settings. The "alert_type"
     * value chooses the route: 203 and 204 try the FB and YT openers first, 202 and all others
     * also fall back to the news page or the video player.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(newsAdapter!=null){
            newsAdapter.addGlobalLayoutListener();
        }
        // Only a non-empty stored URL triggers anything.
        String videoUrl = settings.getStringExtra("news_video_url");
        if (videoUrl != null && !"".equals(videoUrl)) {

            if ("203".equals(settings.getStringExtra("alert_type"))) {
                if (AppUtils.isFacebookUrl(videoUrl)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.shareToFacebook(videoUrl);
                    String eventLabel = settings.getStringExtra("news_video_title") + settings.getStringExtra("news_content_news_id") + "_" + AppConstants.languageSuffixes[settings.getIntExtra("language", 0)];
                    mainActivity.openFacebookLive(eventLabel);
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }

            } else if ("204".equals(settings.getStringExtra("alert_type"))) {
                if (AppUtils.isYoutubeUrl(videoUrl)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.openYoutube(videoUrl);
                    String eventLabel = settings.getStringExtra("news_video_title") + settings.getStringExtra("news_content_news_id") + "_" + AppConstants.languageSuffixes[settings.getIntExtra("language", 0)];
                    mainActivity.openYoutubeLive(eventLabel);
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }

            } else if ("202".equals(settings.getStringExtra("alert_type"))) {
                if (AppUtils.isFacebookUrl(videoUrl)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.shareToFacebook(videoUrl);
                    String eventLabel = settings.getStringExtra("news_video_title") + settings.getStringExtra("news_content_news_id") + "_" + AppConstants.languageSuffixes[settings.getIntExtra("language", 0)];
                    mainActivity.trackEvent("live_video_view", "FB_" + eventLabel);
                } else if (AppUtils.isYoutubeUrl(videoUrl)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.openYoutube(videoUrl);
                    String eventLabel = settings.getStringExtra("news_video_title") + settings.getStringExtra("news_content_news_id") + "_" + AppConstants.languageSuffixes[settings.getIntExtra("language", 0)];
                    mainActivity.trackEvent("live_video_view", "YT_" + eventLabel);
                } else {
                    News news = new News();
                    news.putExtra("headline", settings.getStringExtra("news_video_title"));
                    news.putExtra("news_id", settings.getStringExtra("news_content_news_id"));
                    news.putExtra("video_url", videoUrl);
                    ((MainActivity) getActivity()).showNews(news);
                }

            } else {
                if (AppUtils.isFacebookUrl(videoUrl)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.shareToFacebook(videoUrl);
                    String eventLabel = settings.getStringExtra("news_video_title") + settings.getStringExtra("news_content_news_id") + "_" + AppConstants.languageSuffixes[settings.getIntExtra("language", 0)];
                    mainActivity.trackEvent("news_video_view", "FB_" + eventLabel);
                } else if (AppUtils.isYoutubeUrl(videoUrl)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.openYoutube(videoUrl);
                    String eventLabel = settings.getStringExtra("news_video_title") + settings.getStringExtra("news_content_news_id") + "_" + AppConstants.languageSuffixes[settings.getIntExtra("language", 0)];
                    mainActivity.trackEvent("news_video_view", "YT_" + eventLabel);
                } else {
                    VideoInfo2 video = new VideoInfo2();
                    video.id = settings.getStringExtra("news_content_news_id");
                    int language = settings.getIntExtra("language", 2);
                    int appTheme = settings.getIntExtra("theme", 0);
                    int gender = settings.getIntExtra("user_gender", 0);
                    boolean autoPlay = true;
                    boolean premiumUser = ((MainActivity) getActivity()).hasFullAccess();
                    ((MainActivity) getActivity()).setAppActive(true);
                    isLockNativeBanner = true;
                    VideoPlayerActivity.startWithVideoOnly(getActivity(), null, null, video, language, appTheme, language, autoPlay);
                }
            }

            // Clearing these extras makes each stored link open once; a later resume finds no URL.
            settings.removeExtra("news_video_url");
            settings.removeExtra("news_video_title");
            settings.removeExtra("alert_type");

        }

    }

    /**
     * Pull-to-refresh goes through event 1, the same path as other full refreshes.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        onReceiveEvent(1);
    }

    /**
     * Adds duration to every slot's tick counter (cast to int), moving each slot's next refetch
     * earlier by that many ticks.
     */
    public void increaseAdIntervalCounts(long duration) {
        AppUtils.logMessage("TopNewsHeadlineFragment", "increaseAllAdIntervalCount sleepDuration:" + duration);
        for(int i = 0;i<openXSettings.size();i++){
            OpenXSetting j = openXSettings.get(i);
            j.putExtra("interval_count",(int) (j.getIntExtra("interval_count",0)+duration));
        }

    }

    /**
     * Called on each scroll: for every visible cell banner row it starts that slot's refresh timer
     * and logs the slot's impression once, then stops timers of slots not on screen. Nothing
     * happens for users with full access or when the second setting's content is 50 characters or
     * shorter.
     */
    protected void logCellBannerImpressions(){
        if (!((MainActivity) getActivity()).hasFullAccess()) {
            Intent openXSetting = ((MainActivity) getActivity()).getSecondOpenXSetting();
            if (openXSetting.getStringExtra("content") != null) {
                if (openXSetting.getStringExtra("content").length() > 50) {

                    // Records which of the two slots have a row on screen in this pass.
                    boolean isCellBannerVisible[] = new boolean[2];
                    // ListView positions include header views, while adapter indexes do not: with
                    // one header and positions 1 to 6 visible, adapter items 0 to 5 are checked.
                    for (int i = newsListView.getRefreshableView().getFirstVisiblePosition()- newsListView.getRefreshableView().getHeaderViewsCount(); i <= newsListView.getRefreshableView().getLastVisiblePosition()- newsListView.getRefreshableView().getHeaderViewsCount(); i++) {
                        try {
                            if (newsAdapter.getItem(i) instanceof News) {
                                News news = (News) newsAdapter.getItem(i);

                                if (news.getBooleanExtra("cell_banner_ad", false)) {
                                    int cellBannerIndex = news.getIntExtra("cell_banner_ad_index", 0);
                                    OpenXSetting setting = openXSettings.get(cellBannerIndex);
                                    String zoneImpression = setting.getStringExtra("zone_impression");
                                    String clientScript = setting.getStringExtra("clientScript");
                                    String bannerID = setting.getStringExtra("bannerID");
                                    // An index with no entry in openXSettings throws here and the
                                    // row is skipped by the catch below.
                                    isCellBannerVisible[cellBannerIndex] = true;
                                    boolean isLogged = setting.getBooleanExtra("is_logged",false);
                                    boolean isCounting = setting.getBooleanExtra("is_counting",false);

                                    // Starts the one-second timer only once per visible period;
                                    // onPause and the check below clear the flag.
                                    if(!isCounting) {
                                        AppUtils.logMessage("TopNewsHeadlineFragment", "cellbanner count index:" + cellBannerIndex + " isCounting:" + isCounting);
                                        setting.putExtra("is_counting",true);

                                        cellBannerHandlers[cellBannerIndex].removeCallbacks(cellBannerRunnables[cellBannerIndex]);
                                        cellBannerHandlers[cellBannerIndex].postDelayed(cellBannerRunnables[cellBannerIndex], 1000);
                                    }

                                    // "is_logged" makes the impression count once per slot until
                                    // resetCellBanners clears it on refresh.
                                    if(!isLogged) {
                                        AppUtils.logMessage("TopNewsHeadlineFragment", "cellbanner log index:" + cellBannerIndex + " zone impression:" + zoneImpression + " bannerID:" + bannerID);
                                        boolean logImpression = true;
                                        // A later slot showing the same banner id as an earlier
                                        // slot is marked logged but sends no impression, so one
                                        // banner shown twice counts once.
                                        if (cellBannerIndex > 0) {
                                            if (bannerID != null) {
                                                for (int j = 0; j < cellBannerIndex; j++) {
                                                    if (bannerID.equals(openXSettings.get(j).getStringExtra("bannerID"))) {
                                                        logImpression = false;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        AppUtils.logMessage("TopNewsHeadlineFragment", "cellbanner log logImpression:" + logImpression);


                                        if (logImpression) {
                                            if (zoneImpression != null) {

                                                if (AppUtils.isOpenableUrl(zoneImpression)) {
                                                    adTracker.enqueueUrl(zoneImpression);
                                                }
                                            }
                                            if (clientScript != null) {
                                                if (clientScript.length() > 10) {
                                                    adTracker.enqueueHtml(clientScript);
                                                }
                                            }

                                        }

                                        // The flag is set even when the impression was suppressed
                                        // as a duplicate.
                                        setting.putExtra("is_logged",true);

                                        AppUtils.logMessage("TopNewsHeadlineFragment", "cellbanner log isLogged after:" + setting.getBooleanExtra("is_logged", false));


                                        newsAdapter.reloadBanner(openXSettings.get(cellBannerIndex), cellBannerIndex);

                                    }

                                }

                            }
                        } catch (Exception e) {


                        }
                    }

                    // Only when both slots exist are off-screen slots stopped; their counting flag
                    // is cleared so they restart when seen again.
                    if( openXSettings.size()==2){
                        for (int i = 0; i < 2; i++) {
                            if (isCellBannerVisible[i] != true) {
                                (openXSettings.get(i)).putExtra("is_counting",false);
                                cellBannerHandlers[i].removeCallbacks(cellBannerRunnables[i]);
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Handles the scroll-to-top button and the three vote buttons on news rows. Each vote tap
     * records a local change in pendingActions and sends the vote; the change runs only when the
     * 452 response reports success.
     */
    @Override
    public void onClick(View view) {
        String vote = "";

        switch (view.getId()) {

            case R.id.image_view_scroll_top_button:


                // Scrolling to the top also triggers a full refresh.
                if (newsListView != null) {
                    ((ListView) newsListView.getRefreshableView()).smoothScrollToPosition(0);
                    TopNewsHeadlineFragment.this.onRefresh(newsListView);
                }

                break;

            case R.id.layout_recommend:


                // The button's tag holds the row's index in newsList.
                final News news2 = (News) newsList.get((int) view.getTag());


                // A second tap on the same news while its vote is in flight does nothing.
                if (!pendingNewsIds.contains(news2.getStringExtra("news_id"))) {
                    // Toggles the recommend flag of the stored vote record, creating the record
                    // first if none exists.
                    Runnable task = new Runnable() {

                        @Override
                        public void run() {

                            Realm session = Realm.getDefaultInstance();
                            try {
                                session.beginTransaction();
                                News stayNews = news2;

                                // New records are keyed by news id and dated from the row's
                                // "date_time"; a detached copy joins votes so the loop below finds
                                // it.
                                if (findVoteByNewsId(stayNews.getStringExtra("news_id")) == null) {
                                    NewsItem item = session.createObject(NewsItem.class, stayNews.getStringExtra("news_id"));
                                    item.setReleaseDate(new Date(stayNews.getLongExtra(
                                            "date_time", 0l)));
                                    votes.add(session.copyFromRealm(item));
                                }

                                // News ids are compared ignoring case, and only the first matching
                                // record is changed.
                                for (NewsItem item : votes) {
                                    if (stayNews.getStringExtra("news_id")
                                            .equalsIgnoreCase(item.getNewsId())) {
                                        item.setFlagged(!item.isFlagged());
                                        session.copyToRealmOrUpdate(item);
                                        break;
                                    }
                                }
                                // The transaction is committed only when every step succeeds; on
                                // an exception the finally block cancels it before closing the
                                // Realm instance.
                                session.commitTransaction();
                            } finally {
                                if (session.isInTransaction()) {
                                    session.cancelTransaction();
                                }
                                session.close();
                            }
                            // Redraws so the row shows the new state.
                            newsAdapter.notifyDataSetChanged();
                        }
                    };

                    pendingActions.put(news2.getStringExtra("news_id"), task);
                    pendingNewsIds.add(news2.getStringExtra("news_id"));

                    ImageView recommendImage = (ImageView) view.findViewById(R.id.image_view_recommend_count);
                    boolean selected = recommendImage.isSelected();
                    // The vote string depends on the recommend icon's selected state: "rec,1" when
                    // selected, "rec,0" otherwise.
                    vote = selected ? "rec,1" : "rec,0";
                    submitNewsVote(news2, vote);
                }
                return;
            case R.id.layout_bullish:

                final News news = (News) newsList.get((int) view.getTag());

                // Priority on a vote record is 0 for none, 1 for bullish and 2 for bearish, as the
                // two runnables set it.
                if (!pendingNewsIds.contains(news.getStringExtra("news_id"))) {
                    Runnable task = new Runnable() {

                        @Override
                        public void run() {
                            Realm session = Realm.getDefaultInstance();
                            try {
                                session.beginTransaction();
                                News stayNews = news;

                                if (findVoteByNewsId(stayNews.getStringExtra("news_id")) == null) {
                                    NewsItem item = session.createObject(NewsItem.class, stayNews.getStringExtra("news_id"));
                                    item.setReleaseDate(new Date(stayNews.getLongExtra(
                                            "date_time", 0l)));
                                    votes.add(session.copyFromRealm(item));
                                }

                                for (NewsItem item : votes) {
                                    if (stayNews.getStringExtra("news_id")
                                            .equalsIgnoreCase(item.getNewsId())) {
                                        // A bullish tap sets priority 1 from 0 or 2, and clears it
                                        // to 0 from 1.
                                        if (item.getPriority() == 0 || item.getPriority() == 2) {
                                            item.setPriority(1);
                                            session.copyToRealmOrUpdate(item);
                                        } else {
                                            item.setPriority(0);
                                            session.copyToRealmOrUpdate(item);
                                        }
                                        break;
                                    }
                                }
                                session.commitTransaction();
                            } finally {
                                if (session.isInTransaction()) {
                                    session.cancelTransaction();
                                }
                                session.close();
                            }
                            newsAdapter.notifyDataSetChanged();
                        }
                    };

                    pendingActions.put(news.getStringExtra("news_id"), task);
                    pendingNewsIds.add(news.getStringExtra("news_id"));


                    // The server vote mirrors the toggle: from none "bull,1", from bearish
                    // "bull,1_bear,-1" (switching sides), from bullish "bull,-1"; with no record
                    // at all "bull,1".
                    NewsItem item = findVoteByNewsId(news.getStringExtra("news_id"));
                    if (item != null) {
                        for (NewsItem vote1 : votes) {
                            if (news.getStringExtra("news_id")
                                    .equalsIgnoreCase(vote1.getNewsId())) {
                                if (vote1.getPriority() == 0) {
                                    vote = "bull,1";
                                } else if (vote1.getPriority() == 2) {
                                    vote = "bull,1_bear,-1";
                                } else {
                                    vote = "bull,-1";
                                }
                                break;
                            }
                        }
                    } else {
                        vote = "bull,1";
                    }

                    submitNewsVote(news, vote);
                }
                return;
            case R.id.layout_bearish:


                final News news1 = (News) newsList.get((int) view.getTag());


                if (!pendingNewsIds.contains(news1.getStringExtra("news_id"))) {
                    Runnable task = new Runnable() {

                        @Override
                        public void run() {
                            Realm session = Realm.getDefaultInstance();
                            try {
                                session.beginTransaction();
                                News stayNews = news1;

                                if (findVoteByNewsId(stayNews.getStringExtra("news_id")) == null) {
                                    NewsItem item = session.createObject(NewsItem.class, stayNews.getStringExtra("news_id"));
                                    item.setReleaseDate(new Date(stayNews.getLongExtra(
                                            "date_time", 0l)));
                                    votes.add(session.copyFromRealm(item));
                                }

                                for (NewsItem item : votes) {
                                    if (stayNews.getStringExtra("news_id")
                                            .equalsIgnoreCase(item.getNewsId())) {
                                        // A bearish tap sets priority 2 from 0 or 1, and clears it
                                        // to 0 from 2.
                                        if (item.getPriority() == 0
                                                || item.getPriority() == 1) {
                                            item.setPriority(2);
                                            session.copyToRealmOrUpdate(item);
                                        } else {
                                            item.setPriority(0);
                                            session.copyToRealmOrUpdate(item);
                                            break;
                                        }
                                    }
                                }
                                session.commitTransaction();
                            } finally {
                                if (session.isInTransaction()) {
                                    session.cancelTransaction();
                                }
                                session.close();
                            }
                            newsAdapter.notifyDataSetChanged();
                        }
                    };

                    pendingActions.put(news1.getStringExtra("news_id"), task);
                    pendingNewsIds.add(news1.getStringExtra("news_id"));


                    NewsItem item = findVoteByNewsId(news1.getStringExtra("news_id"));
                    if (item != null) {
                        for (NewsItem vote1 : votes) {
                            if (news1.getStringExtra("news_id")
                                    .equalsIgnoreCase(vote1.getNewsId())) {
                                // Mirror of the bullish case: from none "bear,1", from bullish
                                // "bull,-1_bear,1", from bearish "bear,-1"; with no record
                                // "bear,1".
                                if (vote1.getPriority() == 0) {
                                    vote = "bear,1";
                                    continue;
                                }
                                if (vote1.getPriority() == 1) {
                                    vote = "bull,-1_bear,1";
                                } else {
                                    vote = "bear,-1";
                                }
                                break;
                            }
                        }
                    } else {
                        vote = "bear,1";
                    }

                    submitNewsVote(news1, vote);

                }
                return;
        }
    }

    /**
     * Opens the tapped row. The native ad row opens its click URL according to "bannerTarget";
     * plain news rows open the news page; video cell rows do nothing here, since their entries
     * report through onNewsClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        News news = (News) parent.getAdapter().getItem(position);

        if (news.getBooleanExtra("native_ad", false)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            String bannerURL = nativeBannerSetting.getStringExtra("zone_click");
            if (bannerURL != null && !"".equals(bannerURL.trim())) {
                // "EXTERNAL" sends an openable URL to an outside app in a new task; anything not
                // openable is shown in the full-screen landing container.
                if (nativeBannerSetting.getStringExtra("bannerTarget").equals("EXTERNAL")) {
                    if (!AppUtils.isOpenableUrl(bannerURL)) {
                        Bundle args = new Bundle();
                        args.putString("message", bannerURL);
                        args.putBoolean("landscape_enabled", nativeBannerSetting.getBooleanExtra("enableLandscapeLanding",false));
                        mainActivity.showFullScreen(52, args, R.id.container_landing);
                    } else {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(bannerURL));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainActivity.startActivity(intent);
                    }
                } else if (nativeBannerSetting.getStringExtra("bannerTarget").equals("LANDING_CHROME")) {
                    // "LANDING_CHROME" opens an openable URL through the activity's view helper,
                    // whose fallback shows the full-screen landing without the landscape flag.
                    if (!AppUtils.isOpenableUrl(bannerURL)) {
                        Bundle args = new Bundle();
                        args.putString("message", bannerURL);
                        args.putBoolean("landscape_enabled", nativeBannerSetting.getBooleanExtra("enableLandscapeLanding",false));
                        mainActivity.showFullScreen(52, args, R.id.container_landing);
                    } else {
                        mainActivity.getViewHelper().open(
                                mainActivity, bannerURL, () -> {
                                    Bundle args = new Bundle();
                                    args.putString("message", bannerURL);
                                    mainActivity.showFullScreen(52, args, R.id.container_landing);
                                    return null;
                                });
                    }
                } else {
                    // Every other target value uses the full-screen landing.
                    Bundle args = new Bundle();
                    args.putString("message", bannerURL);
                    args.putBoolean("landscape_enabled", nativeBannerSetting.getBooleanExtra("enableLandscapeLanding",false));
                    mainActivity.showFullScreen(52, args, R.id.container_landing);
                }
            }
        } else if (!news.getBooleanExtra("is_video_cell", false)) {

            // Stores which news was opened before handing it to AppUtils.openNewsByType.
            clickedNewsId = news.getStringExtra("news_id");
            clickedPosition = position;

            AppUtils.openNewsByType(settings, news,getPageMode());
            ((MainActivity) getActivity()).openPage(33);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Each scroll logs visible cell banners, tracks advertorial views, requests the next page at
     * the bottom and toggles the scroll-to-top button.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount
            , int totalItemCount) {

        logCellBannerImpressions();
        scrollTracker.observeAdvertorialNews(this, view, firstVisibleItem, visibleItemCount, totalItemCount);


        firstVisibleIndex = firstVisibleItem;

        // The last item is visible when first + visible equals total; isLoadingMore blocks repeats
        // until the page response arrives.
        if (!isLoadingMore && firstVisibleItem + visibleItemCount == totalItemCount && hasMorePages) {
            isLoadingMore = true;
            loadNews();
        }

        // Example: first item 15 with 5 visible makes 20, so the button shows; 14 and 5 make 19
        // and hide it.
        if (firstVisibleItem + visibleItemCount < 20) {
            scrollTopButton.setVisibility(View.GONE);
        } else {
            scrollTopButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the vote request (flag 452) with the news id, vote string, source id and the news time
     * formatted to the minute; a formatting failure leaves the date empty.
     */
    public void submitNewsVote(News news, String vote) {
        Request request4 = getRequest(3);
        request4.putExtra("news_id"
                , news.getStringExtra("news_id"));
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            date = sdf.format(new Date(news.getLongExtra("date_time", 0)));
        } catch (Exception e) {

        }

        request4.putExtra("news_date_time", date);
        request4.putExtra("news_vote", vote);
        request4.putExtra("source_id", news.getStringExtra("source_id"));

        ((MainActivity) getActivity()).sendRequest(request4, this);

    }

    /**
     * Returns a detached copy of the stored record whose "newsID" matches, or null, so it stays
     * usable after the Realm instance closes.
     */
    public NewsItem findVoteByNewsId(String newsId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            NewsItem item = (NewsItem) realm.where(NewsItem.class).equalTo("newsID", newsId).findFirst();
            return item == null ? null : realm.copyFromRealm(item);
        } finally {
            realm.close();
        }
    }

    /**
     * All stored vote records as detached copies, read into votes on bind and on forced refresh.
     */
    public List<NewsItem> loadVotesFromDb() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.copyFromRealm(realm.where(NewsItem.class).findAll());
        } finally {
            realm.close();
        }
    }

    /**
     * Starts a full two-slot CellBannerTask under the same full-access and content-length gate as
     * addCellBannerAds.
     */
    protected void fetchCellBanners() {
        if (!((MainActivity) getActivity()).hasFullAccess()) {
            Intent openXSetting = ((MainActivity) getActivity()).getSecondOpenXSetting();
            if (openXSetting.getStringExtra("content") != null) {
                if (openXSetting.getStringExtra("content").length() > 50) {
                    cellBannerTask = new CellBannerTask();

                    AsyncTaskRunner.execute(cellBannerTask, new Integer[]{-1});

                }
            }
        }
    }

    /**
     * Clears both slot positions and each slot's logged, counting and tick state, so a refreshed
     * list logs and times its banners anew.
     */
    protected void resetCellBanners() {
        if (!((MainActivity) getActivity()).hasFullAccess()) {
            AppUtils.logMessage("TopNewsHeadlineFragment", "cellbanner resetOpenXCellBanner");
            for (int i = 0; i < this.cellBannerPositions.length; i++) {
                this.cellBannerPositions[i] = -1;
            }

            for (int i = 0; i < this.openXSettings.size(); i++) {
                this.openXSettings.get(i).putExtra("is_logged",false);
                this.openXSettings.get(i).putExtra("is_counting",false);
                this.openXSettings.get(i).putExtra("interval_count",0);
            }

        }
    }

    /**
     * Holds the running task of each kind; a new task replaces the reference without cancelling
     * the old one.
     */
    private CellBannerTask cellBannerTask;
    private NativeAdTask nativeAdTask;
    /**
     * Native ad content shared by NativeAdTask, the placeholder row and onItemClick; onPostExecute
     * may replace it with the activity's first setting.
     */
    private OpenXSetting nativeBannerSetting = new OpenXSetting();
    private boolean isLockNativeBanner = false;

    /**
     * Routes responses by the request's action flag. Status 0 is success; a missing status
     * defaults to 5 and counts as failure.
     */
    @Override
    public void onResponse2(Response response) {
        if (response.getIntExtra("status"
                , 5) == 0) {

            MainActivity mainActivity = (MainActivity) getActivity();

            Request request = response.getParcelableExtra("request");

            switch (request.getMainFlags()) {

                case 452:
                    // Success of a vote applies the stored local change and releases the news id
                    // for new taps.
                    actionHandler.post(pendingActions.get(request.getStringExtra("news_id")));
                    pendingActions.remove(request.getStringExtra("news_id"));
                    pendingNewsIds.remove(request.getStringExtra("news_id"));
                    break;

                case 556:
                    // A news page: on refresh the list is rebuilt with ad placeholders; new rows
                    // are then appended unless already present.
                    ArrayList<News> newsList4 = response.getParcelableArrayListExtra("body");

                    // A refresh clears the list and resets banner state before the new page is
                    // added, so ad rows are rebuilt from scratch.
                    if (isRefreshing) {
                        TopNewsHeadlineFragment.this.newsList.clear();
                        resetCellBanners();
                        Intent openXSetting = mainActivity.getFirstOpenXSetting();
                        if (openXSetting.getStringExtra("content") != null) {
                            if (openXSetting.getStringExtra("content").length() > 50) {
                                if (!((MainActivity) getActivity()).hasFullAccess()) {
                                    News openXAdCell = new News();
                                    openXAdCell.putExtra("news_id", "native_ad");
                                    openXAdCell.putExtra("source_id", "native_ad");
                                    // The placeholder takes the first news row's date, or the
                                    // server time when the page is empty.
                                    if (newsList4.size() > 0) {
                                        openXAdCell.putExtra("date_time", newsList4.get(0).getLongExtra("date_time", 0));
                                    } else {
                                        openXAdCell.putExtra("date_time", AppUtils.getServerTime());
                                    }
                                    openXAdCell.putExtra("native_ad", true);
                                    // The placeholder goes in front of the page so it becomes the
                                    // first row; NativeAdTask fills it later.
                                    newsList4.add(0, openXAdCell);
                                    nativeAdTask = new NativeAdTask();
                                    AsyncTaskRunner.execute(nativeAdTask, new Boolean[]{});
                                }
                            }
                        }


                        // Cell banner content is refetched for every refresh.
                        fetchCellBanners();

                    }

                    // A row counts as duplicate when both "news_id" and "source_id" match a row
                    // already in the list; a row that throws here, for example with a null id, is
                    // logged and skipped.
                    for (int pos = 0; pos < newsList4.size(); pos++) {

                        News stay = newsList4.get(pos);
                        try {
                            boolean isDuplicated = false;

                            for (int i = 0; i < TopNewsHeadlineFragment.this.newsList.size(); i++) {
                                if (stay.getStringExtra("news_id").equals(TopNewsHeadlineFragment.this.newsList.get(i).getStringExtra("news_id"))) {
                                    if (stay.getStringExtra("source_id").equals(TopNewsHeadlineFragment.this.newsList.get(i).getStringExtra("source_id"))) {
                                        // if the newsID and the sourceID is equal, it is duplicated
                                        isDuplicated = true;
                                        break;
                                    }
                                }
                            }

                            if (!isDuplicated) {
                                TopNewsHeadlineFragment.this.newsList.add(stay);
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable("TopNewsHeadlineFragment", e);
                        }
                    }

                    // On a refresh with language not 0 the video list is requested, and its
                    // response calls refreshAdapter; otherwise refreshAdapter runs here.
                    if (isRefreshing && settings.getIntExtra("language", 0) != 0) {
                        requestNewsMarket();
                    } else {
                        refreshAdapter();
                    }

                    List<String> top50List = contentService.getTop50NewsIds();
                    Top50Marker.markTop50(newsList, top50List);

                    newsAdapter.notifyDataSetChanged();
                    isLoadingMore = false;
                    // An empty page ends paging until the next refresh.
                    hasMorePages = !newsList4.isEmpty();
                    isRefreshing = false;

                    ((MainActivity) getActivity()).dismissLoadingDialog();
                    // Posted so the pull-to-refresh header completes after the current layout
                    // pass.
                    newsListView.post(new Runnable() {

                        @Override
                        public void run() {
                            newsListView.onRefreshComplete();
                        }
                    });
                    break;
                case 428:
                    // Old video cells are removed before new ones are added, so repeated video
                    // responses do not stack.
                    Iterator<News> iterator = newsList.listIterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getBooleanExtra("is_video_cell", false)) {
                            iterator.remove();
                        }
                    }

                    ArrayList<News> newsList3 = response.getParcelableArrayListExtra("body");

                    // When the activity's live video is enabled, it is prepended to the video
                    // list, using the second title for language 1 and the first title otherwise.
                    Intent intent = mainActivity.getLiveVideo();
                    if (intent != null && intent.getBooleanExtra("enable", false)) {
                        News news = new News();
                        ArrayList<String> title = intent.getStringArrayListExtra("title");
                        if (title != null) {
                            if (settings.getIntExtra("language", 2) == 1) {
                                news.putExtra("headline", title.get(1));
                            } else {
                                news.putExtra("headline", title.get(0));
                            }
                        } else {
                            news.putExtra("headline", "");
                        }
                        news.putExtra("thumbnail", intent.getStringExtra("video_img"));
                        news.putExtra("video_url", intent.getStringExtra("video_url"));
                        news.putExtra("news_id", intent.getStringExtra("live_id"));
                        news.putExtra("is_live_video",true);
                        news.putExtra("type", intent.getStringExtra("redir"));

                        newsList3.add(0, news);
                    }

                    // The first video cell always goes to index 0 and starts at list position 0.
                    News news0 = new News();
                    news0.putExtra("is_video_cell", true);
                    news0.putExtra("videos_list", newsList3);
                    news0.putExtra("videos_list_pos", 0);
                    newsList.add(0, news0);

                    // A second cell sharing the same video list goes to index 4 when the list has
                    // more than four rows; it starts at position 1, or 0 when a live entry was
                    // prepended.
                    if (newsList.size() > 4) {
                        News news = new News();
                        news.putExtra("is_video_cell", true);
                        news.putExtra("videos_list", newsList3);
                        if (intent != null && intent.getBooleanExtra("enable", false)) {
                            news.putExtra("videos_list_pos", 0);
                        } else {
                            news.putExtra("videos_list_pos", 1);
                        }
                        newsList.add(4, news);
                    }

                    // Video cells shift indexes, so cell banners are placed again after this
                    // change.
                    refreshAdapter();

                    List<String> top50List2 = contentService.getTop50NewsIds();
                    Top50Marker.markTop50(newsList, top50List2);
                    newsAdapter.notifyDataSetChanged();
                    break;
            }

        } else {
            Request request = response.getParcelableExtra("request");
            switch (request.getMainFlags()) {
                // A failed vote drops the pending change, so the local state stays as it was and
                // the news can be voted again.
                case 452:
                    pendingActions.remove(request.getStringExtra("news_id"));
                    pendingNewsIds.remove(request.getStringExtra("news_id"));
                    newsAdapter.notifyDataSetChanged();
                    break;
                // Any other failure ends loading and shows a network error dialog.
                default:
                    ((MainActivity) getActivity()).dismissLoadingDialog();
                    newsListView.post(new Runnable() {

                        @Override
                        public void run() {
                            newsListView.onRefreshComplete();
                        }
                    });
                    progressDialog = AppUtils.createSimpleDialog(getActivity()
                            , getString(R.string.network_error), getString(R.string.ok), null);
                    progressDialog.show();
            }

        }

    }


    /**
     * Redraws, then posts addCellBannerAds to the list view so it runs after the list has laid out
     * the new rows, since it reads measured height, visible positions and child offsets.
     */
    protected void refreshAdapter() {
        newsAdapter.notifyDataSetChanged();
        newsListView.getRefreshableView().post(new Runnable() {
            public void run() {
                addCellBannerAds();
            }
        });
    }


}
