/*
 * Base fragment for a news headline list that mixes ad rows into the news rows. Background tasks
 * fetch three banner slots (one medium banner at index 0 and two cell banners at indexes 1 and 2)
 * and one native ad from an ad server. Placeholder News rows flagged as ads are inserted into
 * newsList at computed positions. As rows scroll into view, impressions are queued on a shared
 * WebView pool and a per-index timer starts, which later refetches just that slot. onRestoreState
 * must run first, because it sets the tracker, the setting and the timers that the other methods
 * use; startCellBannerDownload then fills cellBannerSettings, refreshCellBanners inserts the rows,
 * and logCellBannerImpressions drives logging and refresh timers.
 */
package com.valletro.mwinner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.MarketingBannerHelper;
import com.valletro.mwinner.util.NewsHeadlineHelper;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.NewsHeadlineAdapter2;
import app.adapter.SectionedListAdapter;
import concurrent.AsyncTaskRunner;
import app.common.Util;
import app.bubble.AdContent;
import app.bubble.NewsItem;
import di.ServiceLocator;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import news.NewsRepository;
import news.Top50Marker;

import app.theme.WebViewPool;

public abstract class NewsHeadlineBaseFragment extends BaseDataFragment {
    /**
     * Rows shown by the list; ad placeholder rows are inserted directly into this list among the
     * news rows.
     */
    protected ArrayList<News> newsList;
    /**
     * The wrapped adapter is cast to NewsHeadlineAdapter2 to load banners; its header count is
     * used when the first banner position is computed.
     */
    protected SectionedListAdapter<News, String> adapter;

    protected BounceListView listView;

    /**
     * Taken from MainActivity in onRestoreState; read for user_gender, language and
     * news_headline_zoom_mode.
     */
    protected Setting setting;

    /**
     * Filled by OpenXNativeAdTask; its is_downloaded extra stops further downloads until
     * onRestoreState clears it.
     */
    protected OpenXSetting nativeAdSetting = new OpenXSetting();

    private OpenXCellBannerTask openXCellBannerTask;
    protected OpenXNativeAdTask nativeAdTask;

    /**
     * Assigned in onRestoreState; receives the impression URLs and client scripts queued by the ad
     * code below.
     */
    private WebViewPool impressionTracker;
    /**
     * Slot 0 is the medium banner and slots 1 and 2 are cell banners. A full download replaces the
     * whole list in one assignment from the background thread, and the main thread reads it, hence
     * volatile. The list is empty until the first full download matches.
     */
    private volatile ArrayList<OpenXSetting> cellBannerSettings = new ArrayList<>();
    /**
     * List position per banner slot, where -1 means the slot is skipped. Slot 0 is computed in
     * insertCellBanners, and slots 1 and 2 are copied from the caller.
     */
    private int[] cellBannerPositions = new int[3];
    /**
     * One handler and one refresh runnable per banner slot, created in onRestoreState and indexed
     * like cellBannerSettings.
     */
    private Handler[] cellBannerHandlers = new Handler[3];
    private Runnable[] cellBannerRunnables = new Runnable[3];
    /**
     * Set just before the full download starts; it blocks a second full download and any reset
     * until onRestoreState clears it.
     */
    private boolean allCellBannerDownloaded = false;
    protected boolean zoneBannerReady = false;
    /**
     * Each flag makes its matching ad_debug log fire at most once. The show and leave flags are
     * cleared in onRestoreState, but requestLogged is not.
     */
    protected boolean requestLogged = false;
    protected boolean showBannerZoneLogged = false;
    protected boolean leaveBannerZoneLogged = false;

    protected NewsHeadlineHelper helper = new NewsHeadlineHelper();
    protected List<NewsItem> savedNews;
    protected NewsRepository newsRepository =
            ServiceLocator.get(NewsRepository.class);

    /**
     * Reads the OpenXSetting stored on the clicked view under tag_key_banner_target and dispatches
     * on bannerTarget. Nothing happens when zone_click is null or blank after trimming.
     */
    private View.OnClickListener openXNativeAdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final OpenXSetting openX = (OpenXSetting) v
                    .getTag(R.string.tag_key_banner_target);

            AppUtils.logMessage("NewsHeadlineBaseFragment",
                    "mOnOpenXNativeAdClickListener onClick");

            if (openX.getStringExtra("zone_click") != null
                    && !"".equals(openX.getStringExtra("zone_click").trim())) {

                // EXTERNAL opens the URL in another app through ACTION_VIEW. When isOpenableUrl
                // rejects the value, it is shown instead on full-screen landing screen 52, with
                // the landscape flag taken from the setting.
                if ("EXTERNAL".equals(openX.getStringExtra("bannerTarget"))) {

                    if (!AppUtils.isOpenableUrl(openX.getStringExtra("zone_click"))) {
                        Bundle extra = new Bundle();
                        extra.putString("message", openX.getStringExtra("zone_click"));
                        extra.putBoolean("landscape_enabled", openX
                                .getBooleanExtra("enableLandscapeLanding", false));
                        activity.showFullScreen(52, extra,
                                R.id.container_landing);
                        return;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(openX.getStringExtra("zone_click")));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                } else if ("LANDING_CHROME".equals(openX.getStringExtra("bannerTarget"))) {

                    if (!AppUtils.isOpenableUrl(openX.getStringExtra("zone_click"))) {
                        Bundle extra = new Bundle();
                        extra.putString("message", openX.getStringExtra("zone_click"));
                        extra.putBoolean("landscape_enabled", openX
                                .getBooleanExtra("enableLandscapeLanding", false));
                        activity.showFullScreen(52, extra,
                                R.id.container_landing);
                        return;
                    }

                    String link = openX.getStringExtra("zone_click");
                    activity.getViewHelper()
                            .openInCustomTab(activity, link, () -> {
                                Bundle extra = new Bundle();
                                extra.putString("message", link);
                                activity.showFullScreen(52, extra,
                                        R.id.container_landing);
                                return null;
                            });
                } else if ("REDIRECT".equals(openX.getStringExtra("bannerTarget"))) {
                    // REDIRECT hands zone_click to the activity's in-app page redirect.
                    activity.redirectToPage(openX.getStringExtra("zone_click"));
                } else {
                    // Any other or missing bannerTarget shows zone_click on landing screen 52.
                    Bundle extra = new Bundle();
                    extra.putString("message", openX.getStringExtra("zone_click"));
                    extra.putBoolean("landscape_enabled", openX
                            .getBooleanExtra("enableLandscapeLanding", false));
                    activity.showFullScreen(52, extra,
                            R.id.container_landing);
                }
            }

        }
    };

    /**
     * Inserts adNews in one of two ways. When allZero is true (slot 0), insertPosition is a raw
     * list index, and the row is inserted there only if the index is inside the list and the row
     * at that index is not an ad. Otherwise insertPosition counts only real news rows, and the ad
     * goes right after the insertPosition-th one. If the next row is already an ad, or
     * insertPosition is 0 or beyond the number of news rows, nothing is inserted.
     */
    private void insertCellBanner(List<News> newsList, int insertPosition,
                                  News adNews, boolean allZero) {
        if (newsList == null) {
            return;
        }
        if (allZero && insertPosition >= 0 && insertPosition < newsList.size()) {
            News forPos = newsList.get(insertPosition);
            if (!forPos.getBooleanExtra("is_vpon", false)
                    && !forPos.getBooleanExtra("authorial_ad", false)
                    && !forPos.getBooleanExtra("cell_banner_ad", false)
                    && !forPos.getBooleanExtra("native_ad", false)) {

                newsList.add(insertPosition, adNews);
            }
        } else {
            int realPos = 0;
            News news;
            // For example, with rows [N, N, Ad, N] and insertPosition 2, the match comes at index
            // 1 and index 2 is an ad, so there is no insert. With insertPosition 3, the match
            // comes at index 3, i becomes 4, which is equal to the size, so the ad is appended at
            // the end.
            for (int i = 0; i < newsList.size(); i++) {
                news = newsList.get(i);
                if (!news.getBooleanExtra("is_vpon", false)
                        && !news.getBooleanExtra("authorial_ad", false)
                        && !news.getBooleanExtra("cell_banner_ad", false)
                        && !news.getBooleanExtra("native_ad", false)) {
                    realPos++;
                    if (insertPosition == realPos) {
                        i++;
                        if (i < newsList.size()
                                && (newsList.get(i).getBooleanExtra("is_vpon", false)
                                || newsList.get(i).getBooleanExtra("authorial_ad", false)
                                || newsList.get(i).getBooleanExtra("cell_banner_ad", false) || newsList
                                .get(i).getBooleanExtra("native_ad", false))) {

                            break;
                        }
                        // The ad row takes the date_time of the news row just above it.
                        adNews.putExtra("date_time", news.getLongExtra("date_time", 0L));
                        newsList.add(i, adNews);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The parameter -1 fetches all three slots and replaces cellBannerSettings; 0, 1 or 2
     * refetches that one slot in place. The parameter is returned so onPostExecute knows which
     * case ran.
     */
    private class OpenXCellBannerTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            AppUtils.logMessage("NewsHeadlineBaseFragment", "download DownloadOpenXCellBannerTask");

            String userOpenXQueryString = "";

            // A user_gender of 1 sends SEX=F; any other value, including a missing one (0), sends
            // SEX=M.
            if (setting.getIntExtra("user_gender", 0) == 1) {
                userOpenXQueryString = userOpenXQueryString + "&SEX=" + "F";
            } else {
                userOpenXQueryString = userOpenXQueryString + "&SEX=" + "M";
            }

            // Seeded from the clock; each request URL carries one draw as ARAND.
            Random generator = new Random(System.currentTimeMillis());

            {// request the medium banner first
                MainActivity activity = (MainActivity) getActivity();
                // When the activity is gone, the task returns without touching cellBannerSettings.
                if (activity == null) {
                    return params[0];
                }
                int lang = setting.getIntExtra("language", 0);

                // Language 1 is switched to 2 when the app version has location_check set and the
                // location is HK. lang then indexes the zone id arrays.
                if (activity.getAppVersion().getBooleanExtra("location_check", false)
                        && "HK".equals(activity.getAppVersion().getStringExtra("location"))
                        && lang == 1) {

                    lang = 2;
                }
                String openXUrl;

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);

                // Pixel dimensions are converted to density-independent units by dividing by
                // density; for example, 600 px at density 2 becomes 300.
                float density = dm.density;
                int w = (int) (activity.getResources().getDimensionPixelSize(
                        R.dimen.openx_med_banner_width) / density);
                int h = (int) (activity.getResources().getDimensionPixelSize(
                        R.dimen.openx_med_banner_height) / density);

                // marketType 1, 2 and 3 map to styles 4, 6 and 5; any other value keeps style 3.
                int style = 3;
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
                        break;
                }

                String zoneIds = "";

                // The medium banner request is made on every run, single-slot refreshes of 1 or 2
                // included, and its response is put in front of the cell banner response.
                zoneIds = zoneIds + AppConstants.AdZoneIds.NEWS_MED_BANNER[lang];
                String responseNum = "";
                try {
                    openXUrl = "https://adserver.example/ad/delivery/spc_html.php?zones="
                            + Util.urlEncode(zoneIds, "UTF-8")
                            + userOpenXQueryString
                            + "&w=" + w
                            + "&h=" + h
                            + "&style=" + style
                            + "&ARAND=" + generator.nextInt();
                    AppUtils.logMessage("NewsHeadlineBaseFragment",
                            "openXUrl:" + openXUrl);
                    // Any exception from the fetch leaves responseNum empty; a null result is
                    // turned into an empty string below.
                    responseNum = AppUtils.fetchAdData(getContext(), openXUrl);
                } catch (Exception e) {
                }

                if (responseNum == null) {
                    responseNum = "";
                }

                // cell banners are scaled to the screen width
                int standardWidth = (int) (activity.getResources().getDimensionPixelSize(
                        R.dimen.openx_standard_banner_width) / density);
                float height = activity.getResources().getDimensionPixelSize(
                        R.dimen.openx_news_cell_banner_height);
                int cellWidth = (int) (dm.widthPixels / density);
                // The integer steps truncate. For example, a height of 100 px at density 2 gives
                // 50; a 720 px screen gives 360; with standardWidth 320, the result is 50 * 360 /
                // 320 = 56.
                int cellHeight = (int) (height / density) * cellWidth / standardWidth;

                zoneIds = "";
                // the remaining banners start from the second banner
                int products = 1;
                // For -1 this builds the cell zone twice, joined by "|" (products 1 appends zone
                // and pipe, products 2 appends zone, then the loop stops at 3). For a single
                // refresh it holds one zone id.
                while (products < 3) {

                    zoneIds = zoneIds + AppConstants.AdZoneIds.NEWS_CELL_BANNER[lang];

                    if (params[0] != -1) {
                        break;
                    }
                    products++;
                    if (products != 3) {
                        zoneIds = zoneIds + "|";
                    }
                }
                String response = "";
                try {
                    openXUrl = "https://adserver.example/ad/delivery/spc_html.php?zones="
                            + Util.urlEncode(zoneIds, "UTF-8")
                            + userOpenXQueryString + "&w=" + cellWidth + "&h=" + cellHeight
                            + "&style=" + style
                            + "&ARAND=" + generator.nextInt();

                    AppUtils.logMessage("NewsHeadlineBaseFragment",
                            "openXUrl:" + openXUrl);

                    response = AppUtils.fetchAdData(getContext(), openXUrl);
                } catch (Exception e) {
                }

                if (response == null) {
                    response = "";
                }

                // The medium banner text comes first, so its marker block comes before the cell
                // banner blocks in the matched text.
                response = responseNum + response;

                // one capture group per banner block
                String adScripts = ".*";

                // For -1 the pattern has three groups: the medium banner markers, then two cell
                // banner marker pairs, back to back. For a single refresh it holds one group, the
                // medium banner's for index 0 and a cell banner's for index 1 or 2, and that
                // group's text is applied to the refreshed index. Because find() is used, the
                // outer ".*" need not match newlines.
                for (int i = 0; i <= 2; i++) {
                    // The medium banner pattern is used only for the first group, and only for -1
                    // or 0; a refresh of slot 1 or 2 gets just the cell banner group.
                    if (i == 0 && params[0] <= 0) {
                        adScripts = adScripts
                                + "__AD_BLOCK_"
                                + AppConstants.AdZoneIds.NEWS_MED_BANNER[lang]
                                + "__([\\s\\S]*)__AD_BLOCK_"
                                + AppConstants.AdZoneIds.NEWS_MED_BANNER[lang]
                                + "__";
                    } else {
                        adScripts = adScripts
                                + "__AD_BLOCK_"
                                + AppConstants.AdZoneIds.NEWS_CELL_BANNER[lang]
                                + "__([\\s\\S]*)__AD_BLOCK_"
                                + AppConstants.AdZoneIds.NEWS_CELL_BANNER[lang]
                                + "__";
                    }

                    if (params[0] != -1) {
                        break;
                    }
                }
                adScripts = adScripts + ".*";

                Pattern pattern = Pattern.compile(adScripts);

                Matcher matcher = pattern.matcher(response);

                // When nothing matches, cellBannerSettings keeps its previous content, which is
                // still empty if no full download has ever matched.
                if (matcher.find()) {
                    if (params[0] == -1) {
                        ArrayList<OpenXSetting> downloaded = new ArrayList<>();

                        // Groups 1 to 3 map to slots 0 to 2 and are built into a fresh list, which
                        // is then assigned in one step.
                        for (int i = 1; i <= 3; i++) {
                            OpenXSetting openXSetting = new OpenXSetting();
                            openXSetting.applyContent(matcher.group(i));
                            downloaded.add(openXSetting);
                            AppUtils.logMessage("NewsHeadlineBaseFragment", "DownloadOpenXCellBannerTask BANNER_TYPE:"
                                    + downloaded.get(i - 1).getStringExtra("bannerType"));
                            AppUtils.logMessage("NewsHeadlineBaseFragment", "DownloadOpenXCellBannerTask BANNER_URL:"
                                    + downloaded.get(i - 1).getStringExtra("bannerURL"));
                        }
                        cellBannerSettings = downloaded;
                    } else {
                        // A single refresh rewrites the existing entry in place, so
                        // cellBannerSettings must already hold that index.
                        cellBannerSettings.get(params[0]).applyContent(
                                matcher.group(1));
                        AppUtils.logMessage("NewsHeadlineBaseFragment",
                                params[0] + " DownloadOpenXCellBannerTask BANNER_TYPE:"
                                        + cellBannerSettings.get(params[0]).getStringExtra("bannerType"));
                        AppUtils.logMessage("NewsHeadlineBaseFragment",
                                params[0] + " DownloadOpenXCellBannerTask BANNER_URL:"
                                        + cellBannerSettings.get(params[0]).getStringExtra("bannerURL"));
                    }
                }
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (isCancelled()) {
                return;
            }

            MainActivity activity = (MainActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Only single-slot refreshes reload the banner view and queue its impression at once.
            // Full-download results are logged later, when their rows become visible in
            // logCellBannerImpressions.
            if (result != -1) {
                ((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).loadBanner(
                        cellBannerSettings.get(result), result,
                        openXNativeAdClickListener);

                OpenXSetting openX = cellBannerSettings.get(result);

                String zoneImpression = openX.getStringExtra("zone_impression");
                String clientScript = openX.getStringExtra("clientScript");
                AppUtils.logMessage("NewsHeadlineBaseFragment", "cellbanner log index:" + result);

                AppUtils.logMessage("NewsHeadlineBaseFragment", "cellbanner log zone impression:" + zoneImpression);

                // The zone impression is queued only if it is an openable URL; the client script
                // only if it is longer than 10 characters.
                if (zoneImpression != null
                        && AppUtils.isOpenableUrl(zoneImpression)) {
                    impressionTracker.enqueueUrl(zoneImpression);
                }
                if (clientScript != null && clientScript.length() > 10) {
                    impressionTracker.enqueueHtml(clientScript);
                }
            }
        }

    }

    /**
     * Fetches the native ad once into nativeAdSetting and then fills the first row flagged
     * native_ad. The is_downloaded flag is set only in onPostExecute when such a row exists, so a
     * list without one is fetched again on the next run.
     */
    protected class OpenXNativeAdTask extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            AppUtils.logMessage("NewsHeadlineBaseFragment", "download openX news native ad mNewsNativeAdIsDownloaded:"
                    + nativeAdSetting.getBooleanExtra("is_downloaded", false));

            if (nativeAdSetting.getBooleanExtra("is_downloaded", false)) {
                return 0;
            }

            String userOpenXQueryString = "";

            if (setting.getIntExtra("user_gender", 0) == 1) {
                userOpenXQueryString = userOpenXQueryString + "&SEX=" + "F";
            } else {
                userOpenXQueryString = userOpenXQueryString + "&SEX=" + "M";
            }

            Random generator = new Random(System.currentTimeMillis());

            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) {
                return 0;
            }
            int lang = setting.getIntExtra("language", 0);

            if (activity.getAppVersion().getBooleanExtra("location_check", false)
                    && "HK".equals(activity.getAppVersion().getStringExtra("location"))
                    && lang == 1) {

                lang = 2;
            }

            // A single zone id goes in the query string. A zone id of -1 skips the network call,
            // and applyContent is called with an empty string.
            String openXUrl = "https://adserver.example/ad/delivery/ajs_html.php"
                    + "?zoneid=" + AppConstants.AdZoneIds.NEWS_NATIVE_AD[lang]
                    + userOpenXQueryString + "&ARAND=" + generator.nextInt();

            String response = "";
            if (AppConstants.AdZoneIds.NEWS_NATIVE_AD[lang] != -1) {
                try {
                    response = AppUtils.fetchAdData(activity, openXUrl);
                } catch (Exception e) {
                }
                if (response == null) {
                    response = "";
                }
            }
            nativeAdSetting.applyContent(response);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (isCancelled()) {
                return;
            }

            MainActivity activity = (MainActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Only the first row flagged native_ad is filled; both branches return after handling
            // it.
            for (int i = 0; i < newsList.size(); i++) {
                News news = newsList.get(i);
                if (news.getBooleanExtra("native_ad", false)) {
                    // Content of 50 characters or fewer is replaced by the activity's own native
                    // ad setting before impressions are queued.
                    if (nativeAdSetting.getStringExtra("content").length() <= 50) {
                        nativeAdSetting = activity.getNativeAdOpenXSetting();
                    }
                    String zoneImpression = nativeAdSetting.getStringExtra("zone_impression");
                    String clientScript = nativeAdSetting.getStringExtra("clientScript");
                    AppUtils.logMessage("NewsHeadlineBaseFragment", "nativead log index:" + result);

                    AppUtils.logMessage("NewsHeadlineBaseFragment", "nativead log zone impression:" + zoneImpression);

                    if (zoneImpression != null
                            && AppUtils.isOpenableUrl(zoneImpression)) {
                        impressionTracker.enqueueUrl(zoneImpression);
                    }
                    if (clientScript != null && clientScript.length() > 10) {
                        impressionTracker.enqueueHtml(clientScript);
                    }
                    nativeAdSetting.putExtra("is_downloaded", true);

                    // With an openable marketingURL, the row is filled later by the marketing
                    // banner callback; otherwise it is filled straight away.
                    if (AppUtils.isOpenableUrl(nativeAdSetting.getStringExtra("marketingURL"))) {
                        MarketingBannerHelper.loadMarketingBanner(activity, nativeAdSetting.getStringExtra("marketingURL"), ad -> {
                            applyMarketingBanner(news, ad);
                        });
                        return;
                    }
                    applyNativeAdToNews(news);
                    return;
                }
            }
        }

        /**
         * Copies the marketing content into nativeAdSetting, zone_click and bannerTarget included,
         * which the click listener later reads from the row's openX extra.
         */
        private void applyMarketingBanner(News news, AdContent adContent) {
            AppUtils.logMessage("NewsHeadlineBaseFragment", "marketing banner headline:" + adContent.headline);
            nativeAdSetting.putExtra("banner_text", adContent.headline);
            nativeAdSetting.putExtra("banner_image", adContent.imageUrl);
            nativeAdSetting.putExtra("banner_sponsor_text", adContent.subheadline);
            nativeAdSetting.putExtra("zone_click", adContent.clickUrl);
            nativeAdSetting.putExtra("bannerTarget", adContent.targetUrl);
            nativeAdSetting.putExtra("marketingImpressionURL", adContent.impressionUrl);
            applyNativeAdToNews(news);
        }

        /**
         * Copies the ad text, image and sponsor into the row and stores the setting under openX.
         * The marketing impression URL is queued only for non-VPON ads; notifyDataSetChanged
         * redraws the row.
         */
        private void applyNativeAdToNews(News news) {
            news.putExtra("headline", nativeAdSetting.getStringExtra("banner_text"));
            news.putExtra("thumbnail", nativeAdSetting.getStringExtra("banner_image"));
            news.putExtra("sponsor", nativeAdSetting.getStringExtra("banner_sponsor_text"));
            news.putExtra("is_vpon", "VPON".equalsIgnoreCase(nativeAdSetting.getStringExtra("bannerType")));
            news.putExtra("openX", nativeAdSetting);

            if (!"VPON".equalsIgnoreCase(nativeAdSetting.getStringExtra("bannerType"))) {
                if (AppUtils.isOpenableUrl(nativeAdSetting.getStringExtra("marketingImpressionURL"))) {
                    impressionTracker.enqueueUrl(nativeAdSetting.getStringExtra("marketingImpressionURL"));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds sleepTime to every slot's interval counter and truncates the sum to int. For example, a
     * count of 10 plus 25 gives 35, which is above the default threshold of 30, so that slot
     * refetches on its next tick.
     */
    public void increaseAllAdIntervalCount(long sleepTime) {
        AppUtils.logMessage("NewsHeadlineBaseFragment", "increaseAllAdIntervalCount sleepDuration:" + sleepTime);
        OpenXSetting openX;
        for (int i = 0; i < cellBannerSettings.size(); i++) {
            openX = cellBannerSettings.get(i);
            openX.putExtra("interval_count",
                    (int) (openX.getIntExtra("interval_count", 0) + sleepTime));
        }
    }

    /**
     * The adapter is notified first, and insertion is posted to the list's message queue, so
     * insertCellBanners reads visible positions and measured height after the list has taken in
     * the change.
     */
    protected void refreshCellBanners(final int[] positions) {
        adapter.notifyDataSetChanged();
        listView.post(() -> {
            insertCellBanners(positions);
        });
    }

    /**
     * Logs only after a show has been logged, and then only once. The timestamp is server time
     * formatted as yyyyMMddHHmmss in GMT+8, followed by a suffix.
     */
    protected void logLeaveBannerZone() {
        if (leaveBannerZoneLogged || !showBannerZoneLogged) {
            return;
        }
        leaveBannerZoneLogged = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String currentDateTime = sdf.format(new Date(AppUtils.getServerTime()));
        ((MainActivity) requireActivity()).runIssuerScript(false,
                "ad_debug", "News_cell_LREC",
                currentDateTime + "_leavebannerzone");
    }

    protected void logAdRequest() {
        if (requestLogged) {
            return;
        }
        requestLogged = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String currentDateTime = sdf.format(new Date(AppUtils.getServerTime()));
        ((MainActivity) requireActivity()).runIssuerScript(false,
                "ad_debug", "News_cell_LREC", currentDateTime + "_request");
    }

    protected void logShowBannerZone() {
        if (showBannerZoneLogged) {
            return;
        }
        showBannerZoneLogged = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String currentDateTime = sdf.format(new Date(AppUtils.getServerTime()));
        ((MainActivity) requireActivity()).runIssuerScript(false,
                "ad_debug", "News_cell_LREC",
                currentDateTime + "_showbannerzone");
    }

    /**
     * Does nothing for full-access users or when the activity's top OpenX setting lacks long
     * content. positions must have at most three entries. Entries 1 and up are copied into
     * cellBannerPositions; entry 0 of the caller's array is not used.
     */
    private void insertCellBanners(int positions[]) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MainActivity activity1 = (MainActivity) activity;
        if (activity1.hasFullAccess()) {
            return;
        }
        OpenXSetting openX = activity1.getOpenXSettingTop();
        AppUtils.logMessage("NewsHeadlineBaseFragment", "insertOpenXCellBanner BANNER_TYPE:"
                + openX.getStringExtra("bannerType"));

        if (!openX.hasLongContent()) {
            return;
        }

        System.arraycopy(positions, 1, cellBannerPositions, 1, positions.length - 1);
        // calculate 1st banner position
        if (listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() == 0)) {

            final int itemHeight = listView.getMeasuredHeight();
            float rowHeight = setting.getBooleanExtra("news_headline_zoom_mode", false)
                    ? getResources().getDimension(R.dimen.news_headline_list_item_height_large)
                    : getResources().getDimension(R.dimen.news_headline_list_item_height);
            // This is the number of rows needed to fill the list's height; for example, a height
            // of 1200 px with 150 px rows gives 8. With fewer rows than that, slot 0 is skipped.
            int minItemSize = (int) Math.ceil(itemHeight / rowHeight);

            AppUtils.logMessage("NewsHeadlineBaseFragment",
                    "mOpenXCellBannerPositions: min item size by height: " + minItemSize
                            + " vs current size: " + newsList.size());

            int size = newsList.size();
            if (size < minItemSize) {
                cellBannerPositions[0] = -1;
            } else {
                // For example, with last visible position 9, a hidden refresh header, 1 header
                // view and an adapter header count of 2, the result is 9 + 0 - 0 - 1 = 8.
                cellBannerPositions[0] = listView.getLastVisiblePosition()
                        + (listView.getRefreshHeaderVisibleHeight() > 0 ? 1 : 0)
                        - (listView.getHeaderViewsCount() - 1)
                        - Math.min(1, adapter.getHeaderCount());
            }
            AppUtils.logMessage("NewsHeadlineBaseFragment",
                    "mOpenXCellBannerPositions: adjust 1st cell banner post=" + cellBannerPositions[0]);
        }

        // Slot 0 is inserted by raw index (allZero true) and the others by news-row count. Each
        // placeholder row carries its slot in cell_banner_ad_index, which logCellBannerImpressions
        // uses to look up the setting.
        for (int i = 0; i < positions.length; i++) {
            AppUtils.logMessage("NewsHeadlineBaseFragment", "mOpenXCellBannerPositions:" + cellBannerPositions[i]);
            if (cellBannerPositions[i] != -1) {
                try {
                    News news = new News();
                    news.putExtra("news_id", "cell_banner_ad");
                    news.putExtra("source_id", "cell_banner_ad");
                    news.putExtra("cell_banner_ad", true);
                    news.putExtra("cell_banner_ad_index", i);
                    insertCellBanner(newsList, cellBannerPositions[i], news, i == 0);
                } catch (Exception ex) {
                    AppUtils.logThrowable("NewsHeadlineBaseFragment", ex);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the ad flags and rebuilds the per-slot handlers and timers each time state is
     * restored. The banner fields then start from a clean state, except requestLogged and
     * cellBannerSettings.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        impressionTracker = WebViewPool.getInstance(getContext());
        allCellBannerDownloaded = false;
        zoneBannerReady = false;
        showBannerZoneLogged = false;
        leaveBannerZoneLogged = false;
        nativeAdSetting.putExtra("is_downloaded", false);
        AppUtils.logMessage("NewsHeadlineBaseFragment", "mNewsAllCellBannerIsDownloaded: " + allCellBannerDownloaded);
        setting = ((MainActivity) getActivity()).getSetting();

        for (int i = 0; i < cellBannerHandlers.length; i++) {
            cellBannerHandlers[i] = new Handler();
        }

        for (int i = 0; i < cellBannerRunnables.length; i++) {
            final int bannerIndex = i;
            // While the activity or its app version is missing, the timer retries every 500 ms.
            // Otherwise it adds 1 to the slot's counter each second, and when the counter exceeds
            // news_headline_banner_update_interval (default 30) it resets the counter and
            // refetches only this slot. With the default, the 31st tick triggers the refetch. The
            // timer keeps rescheduling until its callbacks are removed.
            cellBannerRunnables[i] = new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity == null || activity.getAppVersion() == null) {
                        cellBannerHandlers[bannerIndex].postDelayed(
                                cellBannerRunnables[bannerIndex], 500);
                        return;
                    }
                    OpenXSetting openX = cellBannerSettings.get(bannerIndex);
                    AppUtils.logMessage("NewsHeadlineBaseFragment", "mOpenXCellBannerRunnable index: " + bannerIndex + " intervalCount:"
                            + openX.getIntExtra("interval_count", 0));
                    openX.putExtra("interval_count", openX.getIntExtra("interval_count", 0) + 1);

                    if (openX.getIntExtra("interval_count", 0) > activity.getAppVersion().getIntExtra(
                            "news_headline_banner_update_interval", 30)) {
                        openX.putExtra("interval_count", 0);
                        openXCellBannerTask = new OpenXCellBannerTask();
                        AsyncTaskRunner.execute(openXCellBannerTask, new Integer[]{bannerIndex});
                    }
                    cellBannerHandlers[bannerIndex].postDelayed(
                            cellBannerRunnables[bannerIndex], 1000);
                }
            };
        }

        // Uses the view lifecycle owner, so the view must already exist when this runs.
        newsRepository.getLastUpdateTime().observe(getViewLifecycleOwner(), this::onNewsChanged);
    }

    /**
     * Re-marks the top 50 rows only once an adapter exists; earlier updates are dropped.
     */
    private void onNewsChanged(Long timestamp) {
        if (adapter != null) {
            Top50Marker.markTop50(newsList, newsRepository.getTop50NewsIds());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops every slot timer and clears is_counting, so the next visible pass in
     * logCellBannerImpressions starts them again. It then logs the leave event.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < cellBannerHandlers.length; i++) {
            cellBannerHandlers[i].removeCallbacks(cellBannerRunnables[i]);
        }
        for (int i = 0; i < cellBannerSettings.size(); i++) {
            cellBannerSettings.get(i).putExtra("is_counting", false);
        }
        logLeaveBannerZone();
    }

    /**
     * Starts at most one full download until onRestoreState clears allCellBannerDownloaded;
     * full-access users and a top setting without long content get none.
     */
    protected void startCellBannerDownload() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.hasFullAccess()) {
            return;
        }

        OpenXSetting openX = activity.getOpenXSettingTop();

        if (!openX.hasLongContent()) {
            return;
        }

        AppUtils.logMessage("NewsHeadlineBaseFragment", "mNewsAllCellBannerIsDownloaded:" + allCellBannerDownloaded);
        if (!allCellBannerDownloaded) {
            allCellBannerDownloaded = true;
            openXCellBannerTask = new OpenXCellBannerTask();
            AsyncTaskRunner.execute(openXCellBannerTask, new Integer[]{-1});
        }
    }

    /**
     * Acts only before a full download has started. It marks every slot position as skipped and
     * clears each setting's logged, counting and interval state.
     */
    protected void resetOpenXCellBanner() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.hasFullAccess()) {
            return;
        }

        OpenXSetting openX = activity.getOpenXSettingTop();
        if (!openX.hasLongContent()) {
            return;
        }
        if (allCellBannerDownloaded) {
            return;
        }
        AppUtils.logMessage("NewsHeadlineBaseFragment", "cellbanner resetOpenXCellBanner");
        for (int i = 0; i < cellBannerPositions.length; i++) {
            cellBannerPositions[i] = -1;
        }
        OpenXSetting innerOpenX;
        for (int i = 0; i < cellBannerSettings.size(); i++) {
            innerOpenX = cellBannerSettings.get(i);
            innerOpenX.putExtra("is_logged", false);
            innerOpenX.putExtra("is_counting", false);
            innerOpenX.putExtra("interval_count", 0);
        }
    }

    protected void logCellBannerImpressions() {
        if (((MainActivity) getActivity()).hasFullAccess()) {
            return;
        }

        // log impressions for visible items

        boolean[] logged = new boolean[3];
        // Walks the visible rows by adapter position, subtracting the list's header views. An
        // exception while handling a row, such as a slot missing from cellBannerSettings, skips
        // the rest of that row.
        boolean hasBanner = false;
        for (int i = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
             i <= listView.getLastVisiblePosition() - listView.getHeaderViewsCount(); i++) {
            int index = -1;
            try {
                if (!(adapter.getItem(i) instanceof News)) {
                    continue;
                }
                News news = (News) adapter.getItem(i);
                if (!news.getBooleanExtra("cell_banner_ad", false)) {
                    continue;
                }
                index = news.getIntExtra("cell_banner_ad_index", 0);
                if (index == 0) {
                    hasBanner = true;
                }
                OpenXSetting openX = cellBannerSettings.get(index);

                String zoneImpression = openX.getStringExtra("zone_impression");
                String clientScript = openX.getStringExtra("clientScript");
                String bannerID = openX.getStringExtra("bannerID");
                boolean isLogged = openX.getBooleanExtra("is_logged", false);
                boolean isCounting = openX.getBooleanExtra("is_counting", false);

                // A slot seen here keeps its timer; slots not seen in this pass are stopped after
                // the loop.
                logged[index] = true;
                // The timer starts the first time the slot is seen while not counting; removing
                // callbacks first stops a second copy from being queued.
                if (!isCounting) {
                    AppUtils.logMessage("NewsHeadlineBaseFragment", "cellbanner count index:" + index
                            + " isCounting:" + isCounting);
                    openX.putExtra("is_counting", true);

                    cellBannerHandlers[index].removeCallbacks(
                            cellBannerRunnables[index]);
                    cellBannerHandlers[index].postDelayed(
                            cellBannerRunnables[index], 1000);
                }

                if (!isLogged) {
                    AppUtils.logMessage("NewsHeadlineBaseFragment", "cellbanner log index:" + index
                            + " zone impression:" + zoneImpression + " bannerID:" + bannerID);

                    boolean logImpression = false;
                    // Slot 0 and banners without an id always log. A higher slot logs only if no
                    // lower slot has the same bannerID. For example, ids [A, B, A] skip slot 2
                    // (match at j 0), and [A, B, B] also skip it (match at j 1).
                    if (index == 0 || bannerID == null) {
                        logImpression = true;
                    } else {
                        for (int j = 0; j < index; j++) {
                            if (bannerID.equals(cellBannerSettings.get(j).getStringExtra("bannerID"))) {
                                logImpression = false;
                                break;
                            } else {
                                logImpression = true;
                            }
                        }
                    }
                    AppUtils.logMessage("NewsHeadlineBaseFragment", "cellbanner log logImpression:" + logImpression);

                    if (logImpression) {

                        if (zoneImpression != null
                                && AppUtils.isOpenableUrl(zoneImpression)) {
                            impressionTracker.enqueueUrl(zoneImpression);
                        }
                        if (clientScript != null && clientScript.length() > 10) {
                            impressionTracker.enqueueHtml(clientScript);
                        }
                    }
                    // The first logged sighting of slot 0 also logs the show-banner-zone event.
                    if (index == 0) {
                        logShowBannerZone();
                    }
                    openX.putExtra("is_logged", true);
                    AppUtils.logMessage("NewsHeadlineBaseFragment", "cellbanner log isLogged after:" + openX.getBooleanExtra("is_logged", false));
                    ((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).loadBanner(cellBannerSettings.get(index), index,
                            openXNativeAdClickListener);
                }
            } catch (Exception ex) {
            }
        }

        // When slot 0 is not among the visible rows, the leave event is logged, which happens only
        // after a show and only once.
        if (!hasBanner) {
            logLeaveBannerZone();
        }
        // Timers are stopped for unseen slots only once all three settings exist.
        if (cellBannerSettings.size() == 3) {
            for (int i = 0; i < 3; i++) {
                if (!logged[i]) {
                    try {
                        cellBannerSettings.get(i).putExtra("is_counting", false);
                        cellBannerHandlers[i].removeCallbacks(cellBannerRunnables[i]);
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                }
            }
        }
    }

    /**
     * Queries the default Realm instance and returns the first NewsItem with a matching newsID, or
     * null. The result is a managed object, valid while that instance stays open.
     */
    public NewsItem findNewsById(String newsId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(NewsItem.class)
                .equalTo("newsID", newsId)
                .findFirst();
    }

    /**
     * copyFromRealm returns unmanaged copies, so the list stays usable after the instance is
     * closed in the finally block.
     */
    public List<NewsItem> loadAllNews() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.copyFromRealm(realm.where(NewsItem.class).findAll());
        } finally {
            realm.close();
        }
    }
}
