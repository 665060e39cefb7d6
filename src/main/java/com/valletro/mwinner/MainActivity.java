package com.valletro.mwinner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.adapter.PopupWindowAdapter;
import com.valletro.mwinner.fragment.AdrFragment;
import com.valletro.mwinner.fragment.AhFragment;
import com.valletro.mwinner.fragment.BaseFragment;
import com.valletro.mwinner.fragment.BasicFundamentalsFragment;
import com.valletro.mwinner.fragment.CommoditiesFragment;
import com.valletro.mwinner.fragment.CorporateEventFragment;
import com.valletro.mwinner.fragment.DividendHistoryFragment;
import com.valletro.mwinner.fragment.ForexFragment;
import com.valletro.mwinner.fragment.HKQuoteFragment;
import com.valletro.mwinner.fragment.HomeFragment;
import com.valletro.mwinner.fragment.IPOFragment;
import com.valletro.mwinner.fragment.IndicesFragment;
import com.valletro.mwinner.fragment.InvestmentAdviceFragment;
import com.valletro.mwinner.fragment.MarketCalendarMonthFragment;
import com.valletro.mwinner.fragment.MyPortfolioFragment;
import com.valletro.mwinner.fragment.NewsFragment;
import com.valletro.mwinner.fragment.NewsMenuFragment;
import com.valletro.mwinner.fragment.PortfolioAnywhereFragment;
import com.valletro.mwinner.fragment.RelatedSecuritiesFragment;
import com.valletro.mwinner.fragment.ShortSellFragment;
import com.valletro.mwinner.fragment.SponsorPerformanceFragment;
import com.valletro.mwinner.fragment.StartFragment;
import com.valletro.mwinner.fragment.StockChartFragment;
import com.valletro.mwinner.fragment.TeletextFragment;
import com.valletro.mwinner.fragment.Top20Fragment;
import com.valletro.mwinner.fragment.TradeFragment;
import com.valletro.mwinner.fragment.UsQuoteFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.dialog.CenterPopupDialog;
import com.valletro.mwinner.view.dialog.StockSearchDialog;

import app.common.RequestHandler;
import app.dialog.input.NumberInputDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The launcher and hub. It starts the start-up (the application's InitTask, which builds the data
 * container and syncs the static data), shows the start screen, and then hosts one page at a time
 * in the body container, with full-screen pages stacked over it. Fragments reach the app through
 * it: page changes, events, requests, settings, tracking, popups and the user's access level.
 */
public class MainActivity extends BaseActivity {

    /** Home page id (HomeMenuFragment opens 62 for home). */
    private static final int PAGE_HOME = 62;

    public static boolean isForeground = false;
    public static boolean RUNNING = false;
    public static boolean START = false;
    public static boolean isNotificationEnabled = false;
    public static boolean isLargeScreen = false;
    public static boolean isLargeLayout = false;
    /** Shortcut icons per row on the home menu. */
    public static int columnCount = 4;
    /** The live settings, shared with screens that have no activity at hand. */
    public static Setting settings;

    private Setting mSetting;
    private ChartSetting mChartSetting;
    private AppVersion mAppVersion;
    private User mUser;
    private GoogleTracker mTracker;

    private final ArrayList<Integer> mPageStack = new ArrayList<Integer>();
    private int mCurrentPageId = -1;

    private boolean mBinaryReady = false;
    private boolean mCalendarReady = false;
    private long mCalendarLastUpdated = 0L;
    private final SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> mCalendarSpecialDate =
            new TreeMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>>();
    private final HashMap<String, Float> mCurrencyRates = new HashMap<String, Float>();

    /** Banner settings from the ad server; it is a stand-in that configures no banner. */
    private final OpenXSetting mOpenXSetting = new OpenXSetting();

    private ProgressDialog mProgressDialog;
    private CenterPopupDialog mListPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSetting = PreferenceStore.getSetting(this);
        settings = mSetting;
        mChartSetting = PreferenceStore.getChartSetting(this);
        Util.THEME = mSetting.getIntExtra("theme", 0);

        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        isLargeScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        isLargeLayout = isLargeScreen;
        columnCount = isLargeScreen ? 5 : 4;

        setContentView(createContentView());

        mTracker = new GoogleTracker(this);
        mTracker.start();

        RUNNING = true;
        ((MWinnerApplication) getApplication()).startInitTask();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, new StartFragment(), StartFragment.class.getName())
                    .commitNow();
        }
    }

    /**
     * The body holds the current page; the surface, landing and market overview containers lie
     * over it for full-screen pages.
     */
    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        int[] containerIds = {R.id.container_body, R.id.container_market_overview, R.id.container_surface, R.id.container_landing};
        for (int id : containerIds) {
            FrameLayout container = new FrameLayout(this);
            container.setId(id);
            root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        if (mTracker != null) {
            mTracker.setStop(true);
            mTracker.interrupt();
        }
        dismissLoadingDialog();
        RUNNING = false;
        super.onDestroy();
    }

    // ---- start-up ----

    /**
     * Leaves the start screen. After a normal launch the last page seen is restored; after the
     * first-launch setup screens the home page opens.
     */
    public void resume(boolean restoreLastPage) {
        int pageId = restoreLastPage ? mSetting.getIntExtra("last_access_page", -1) : -1;
        if (createPage(pageId) == null) {
            pageId = PAGE_HOME;
        }
        onChangeFragment(pageId);
    }

    public boolean isBinaryReady() {
        return mBinaryReady;
    }

    /** Called when the static data has been loaded; screens waiting for it get event 19. */
    public void setBinaryReady() {
        mBinaryReady = true;
        dispatchEvent(19);
    }

    // ---- settings and user ----

    public Setting getSetting() {
        return mSetting;
    }

    public ChartSetting getChartSetting() {
        return mChartSetting;
    }

    public AppVersion getAppVersion() {
        return mAppVersion;
    }

    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppVersionName() {
        return getVersionName();
    }

    public boolean isLogin() {
        return mSetting.getBooleanExtra("is_login", false);
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public User getCurrentUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    /**
     * The access level comes from the signed-in user's record and is stored with the settings;
     * only a level above 0 counts as paid. Nothing else grants it.
     */
    public boolean isPaidUser() {
        return mSetting.getIntExtra("user_access_level", -1) > 0;
    }

    public boolean hasFullAccess() {
        return isPaidUser();
    }

    public boolean isFullAccess() {
        return hasFullAccess();
    }

    public boolean isAdFree() {
        return isPaidUser();
    }

    /** Real-time quotes come with full access only. */
    public boolean isRealtime() {
        return hasFullAccess();
    }

    /**
     * Signs the user out: the user record goes, the stored login flag and access level are
     * cleared, so every access check answers unpaid from here on.
     */
    public void logout() {
        mUser = null;
        mSetting.putExtra("is_login", false);
        mSetting.putExtra("user_access_level", -1);
        PreferenceStore.saveLoginState(this, mSetting);
        PreferenceStore.saveUserAccessLevel(this, mSetting);
    }

    /** Takes the new user (null after sign-out) and starts again from the home page. */
    public void updateUserAndResetStack(User user) {
        mUser = user;
        mPageStack.clear();
        onChangeFragment(PAGE_HOME);
    }

    public boolean isTradingEnabled() {
        return PreferenceStore.isTradingEnabled(this);
    }

    public boolean isTabletMode() {
        return isLargeScreen;
    }

    // ---- pages ----

    /** The page for a page id, or null for an id this activity does not host. */
    private Fragment createPage(int pageId) {
        switch (pageId) {
            case 0:
                return new HKQuoteFragment();
            case 2:
                return new MyPortfolioFragment();
            case 3:
                return new ForexFragment();
            case 4:
                return new CommoditiesFragment();
            case 5:
                return new NewsFragment();
            case 6:
                return new NewsMenuFragment();
            case 8:
                return new StockChartFragment();
            case 9:
                return new Top20Fragment();
            case 13:
                return new AhFragment();
            case 14:
                return new AdrFragment();
            case 15:
                return new UsQuoteFragment();
            case 16:
            case 17:
                return new RelatedSecuritiesFragment();
            case 19:
                return new IndicesFragment();
            case 20:
                return new CorporateEventFragment();
            case 21:
                return new DividendHistoryFragment();
            case 22:
                return new BasicFundamentalsFragment();
            case 23:
                return new MarketCalendarMonthFragment();
            case 24:
                return new InvestmentAdviceFragment();
            case 27:
            case 28:
            case 29:
            case 30:
                return new IPOFragment();
            case 31:
                return new SponsorPerformanceFragment();
            case 32:
                return new TradeFragment();
            case 38:
                return new ShortSellFragment();
            case 42:
                return new PortfolioAnywhereFragment();
            case 60:
                return new TeletextFragment();
            case PAGE_HOME:
                return new HomeFragment();
            default:
                return null;
        }
    }

    /**
     * Shows page pageId in the body, records it as the last page and on the page stack. An id
     * with no page leaves the current one.
     */
    public void onChangeFragment(int pageId) {
        showPageFragment(pageId, null);
    }

    private void showPageFragment(int pageId, Bundle args) {
        Fragment fragment = createPage(pageId);
        if (fragment == null) {
            Util.e("MainActivity", "no page for id " + pageId);
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.container_body, fragment, String.valueOf(pageId))
                .commitAllowingStateLoss();

        mCurrentPageId = pageId;
        mPageStack.remove(Integer.valueOf(pageId));
        mPageStack.add(pageId);
        mSetting.putExtra("page_stack", new ArrayList<Integer>(mPageStack));
        mSetting.putExtra("last_access_page", pageId);
        PreferenceStore.savePageStack(this, mSetting);
        PreferenceStore.saveLastAccessPage(this, mSetting);
    }

    public void openPage(int pageId) {
        onChangeFragment(pageId);
    }

    public void openPageWithArgs(int pageId, Bundle args) {
        showPageFragment(pageId, args);
    }

    public void showPageWithArgs(int pageId, Bundle args) {
        showPageFragment(pageId, args);
    }

    public void navigateTo(int pageId, Bundle args) {
        showPageFragment(pageId, args);
    }

    public void onRedirectFragment(int pageId, Bundle args) {
        showPageFragment(pageId, args);
    }

    public void switchPage(int pageId) {
        onChangeFragment(pageId);
    }

    public void switchPage(int pageId, Bundle args) {
        showPageFragment(pageId, args);
    }

    public void switchToPage(int pageId) {
        onChangeFragment(pageId);
    }

    public void openPageById(int pageId) {
        onChangeFragment(pageId);
    }

    /** Opens the quote page of a stock; SZ codes come negative. */
    public void showPage(int stockCode) {
        Bundle args = new Bundle();
        args.putInt("code", stockCode);
        showPageFragment(0, args);
    }

    public int getCurrentPageId() {
        return mCurrentPageId;
    }

    /**
     * Lays page pageId over the body in the given container; back removes it again.
     */
    public void showFullScreen(int pageId, Bundle args, int containerId) {
        Fragment fragment = createPage(pageId);
        if (fragment == null) {
            Util.e("MainActivity", "no full-screen page for id " + pageId);
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, String.valueOf(pageId))
                .addToBackStack(String.valueOf(pageId))
                .commitAllowingStateLoss();
    }

    public void onShowFullScreenFragment(int pageId, Bundle args, int containerId) {
        showFullScreen(pageId, args, containerId);
    }

    public void openPageInContainer(int pageId, Bundle args, int containerId) {
        showFullScreen(pageId, args, containerId);
    }

    /** Removes the topmost full-screen page, if any. */
    public void dismissPendingFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Back closes a full-screen page first, then returns to the previous page on the stack, and
     * leaves the app from the first page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mListPopup != null) {
                hideListPopup();
                return true;
            }
            Fragment body = getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (body instanceof BaseFragment && ((BaseFragment) body).onKeyDown(keyCode, event)) {
                return true;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
            if (mPageStack.size() > 1) {
                mPageStack.remove(mPageStack.size() - 1);
                int previous = mPageStack.remove(mPageStack.size() - 1);
                onChangeFragment(previous);
                return true;
            }
            finish();
            return true;
        }
        return event != null && super.onKeyDown(keyCode, event);
    }

    // ---- events ----

    /** Hands event eventId to every page now shown. */
    public void dispatchEvent(int eventId) {
        dispatchEvent(eventId, null);
    }

    public void dispatchEvent(int eventId, View view) {
        for (Fragment fragment : new ArrayList<Fragment>(getSupportFragmentManager().getFragments())) {
            if (fragment instanceof BaseFragment && fragment.isAdded()) {
                ((BaseFragment) fragment).onReceiveEvent(eventId, view);
            }
        }
    }

    /** Hands event eventId to the page in the body only. */
    public void notifyBodyPage(int eventId) {
        Fragment body = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (body instanceof BaseFragment && body.isAdded()) {
            ((BaseFragment) body).onReceiveEvent(eventId);
        }
    }

    public void notifyFragments(int eventId) {
        dispatchEvent(eventId, null);
    }

    public void notifyFragments(int eventId, View view) {
        dispatchEvent(eventId, view);
    }

    /** Reloads the pages' data (event 1). */
    public void refreshPage() {
        dispatchEvent(1);
    }

    public void refreshLiveFragment() {
        dispatchEvent(1);
    }

    // ---- requests ----

    /**
     * Sends a request through the dispatcher; the listener gets the response while it is still
     * ready for it.
     */
    public void execute(Request request, final OnResponseListener listener) {
        sendRequest(request, new RequestHandler() {
            @Override
            public boolean handles(Request r) {
                return listener.isReady(r);
            }

            @Override
            public void onResponse2(Response response) {
                listener.onResponse(response);
            }
        });
    }

    // ---- tracking ----

    public void trackView(String view) {
        if (mTracker != null) {
            mTracker.trackView(view);
        }
    }

    public void trackEvent(String category, String label) {
        trackView(category + "/" + label);
    }

    public String getTrackViewPrefix(boolean isPaidUser, int language, boolean isKeepPaySufix,
                                     boolean isAddUnderLineInPortSufix, boolean isAddUnderLineInLandSufix) {
        return mTracker.getTrackViewPrefix(isPaidUser, language, isKeepPaySufix, isAddUnderLineInPortSufix, isAddUnderLineInLandSufix);
    }

    /**
     * The page path prefix events are reported under: language, access level and orientation,
     * as for tracked views.
     */
    public String getBaseUrl(boolean fullAccess, int language) {
        return getTrackViewPrefix(fullAccess, language, false, true, true);
    }

    /** Reports an event path (getBaseUrl plus the event name) as a tracked view. */
    public void reportEvent(String path) {
        trackView(path);
    }

    // ---- loading and popups ----

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void showLoadingDialog() {
        showProgressDialog();
    }

    public void startLoading() {
        showProgressDialog();
    }

    public void dismissLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void stopLoading() {
        dismissLoadingDialog();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * A centred list of items under a title; a tap hands the position to listener and closes
     * the list. selected marks the current item, -1 for none.
     */
    public void showListPopup(int titleId, List<String> items, final AdapterView.OnItemClickListener listener, int selected) {
        hideListPopup();
        View content = LayoutInflater.from(this).inflate(R.layout.popup_content_list_view, null, false);
        ListView listView = (ListView) content.findViewById(R.id.list_view);
        listView.setAdapter(new PopupWindowAdapter(this, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideListPopup();
                listener.onItemClick(parent, view, position, id);
            }
        });
        mListPopup = new CenterPopupDialog();
        mListPopup.setTitle(getString(titleId));
        mListPopup.addContainerContent(content);
        mListPopup.show(getSupportFragmentManager(), CenterPopupDialog.class.getName());
    }

    public void showPopupList(int titleId, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showListPopup(titleId, items, listener, selected);
    }

    public void showPopupWindow(int titleId, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showListPopup(titleId, items, listener, selected);
    }

    public void showCenterPopupWindowForList(int titleId, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showListPopup(titleId, items, listener, selected);
    }

    public void hideListPopup() {
        if (mListPopup != null) {
            mListPopup.dismissAllowingStateLoss();
            mListPopup = null;
        }
    }

    public void dismissPopupWindow() {
        hideListPopup();
    }

    public void dismissCenterPopupWindow() {
        hideListPopup();
    }

    public void dismissPopup() {
        hideListPopup();
    }

    /**
     * A number pad writing into target; the value goes to listener. withDot allows a decimal
     * point.
     */
    public void showNumberKeypad(TextView target, NumberInputDialog.ValueListener listener, boolean withDot) {
        showNumberInput(target, listener, withDot, false, null);
    }

    public void showNumberInput(TextView target, NumberInputDialog.ValueListener listener, boolean withDot,
                                boolean withSearchBar, String description) {
        NumberInputDialog dialog = new NumberInputDialog();
        dialog.setTargetTextView(target);
        dialog.setValueListener(listener);
        dialog.setDotButtonVisible(withDot);
        dialog.setSearchBarVisible(withSearchBar);
        if (description != null) {
            dialog.setSearchDescription(description);
        }
        dialog.show(getSupportFragmentManager(), NumberInputDialog.class.getName());
    }

    /**
     * Stock search writing into target; the choice goes to listener, and the quote page in the
     * body reloads when the dialog closes.
     */
    public void showStockSearchDialog(TextView target, StockSearchDialog.OnEditListener listener) {
        StockSearchDialog dialog = new StockSearchDialog();
        dialog.setTextViewInput(target);
        dialog.setOnEditListener(listener);
        dialog.setOnDismissListener(new MainActivityDismissListener(this));
        dialog.show(getSupportFragmentManager(), StockSearchDialog.class.getName());
    }

    // ---- ads (the ad service is a stand-in that serves no ad) ----

    public void startAd(boolean isUsQuote) {
    }

    public void stopAd() {
    }

    public void loadAds(boolean force) {
    }

    public void reloadAds() {
    }

    public void hideBannerAd() {
    }

    public void showCrazyAd() {
    }

    public void closeCrazyAd() {
    }

    public void dismissPromotionAd() {
    }

    public void resetAdIntervalCount(int count) {
    }

    /** Banners configured for an ad slot: none. */
    public int getDisplayCount(int type) {
        return 0;
    }

    public int getCrazyAdBannerCount() {
        return 0;
    }

    public String getAdType(int type) {
        return "";
    }

    public String getAdLabel(int type) {
        return "";
    }

    public String getAdPosition(int type) {
        return "";
    }

    public String getCrazyAdBannerType() {
        return "";
    }

    public String getCrazyAdControlPosition() {
        return "";
    }

    /** -1: no display time is configured. */
    public int getAdDisplayFlag(int type) {
        return -1;
    }

    public int getCrazyAdMaxPresentDuration() {
        return -1;
    }

    public String getZoneUrl(int type) {
        return "";
    }

    public String getZoneScript(int type) {
        return "";
    }

    /** The ad banners' web views: none, as no banner is configured. */
    public android.webkit.WebView[] getWebViews() {
        return new android.webkit.WebView[0];
    }

    public String[] getMenuRow(int type) {
        return new String[0];
    }

    public OpenXSetting getOpenXSetting() {
        return mOpenXSetting;
    }

    /** 1 when the ad of the given kind is showing; no ad ever is. */
    public int getAdVisibility(int type) {
        return 0;
    }

    // ---- market data held for the pages ----

    /**
     * Units of to for one unit of from, from the rates against HKD the activity holds; NaN when
     * a rate is missing.
     */
    public Float getCurrencyConversionInfo(String from, String to) {
        if (from != null && from.equals(to)) {
            return 1f;
        }
        Float fromRate = "HKD".equals(from) ? Float.valueOf(1f) : mCurrencyRates.get(from);
        Float toRate = "HKD".equals(to) ? Float.valueOf(1f) : mCurrencyRates.get(to);
        if (fromRate == null || toRate == null || toRate == 0f) {
            return Float.NaN;
        }
        return fromRate / toRate;
    }

    /** Records the HKD value of one unit of currency. */
    public void setCurrencyRate(String currency, float hkdPerUnit) {
        mCurrencyRates.put(currency, hkdPerUnit);
    }

    public SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> getCalendarSpecialDate() {
        return mCalendarSpecialDate;
    }

    public SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> getCalendarEvents() {
        return mCalendarSpecialDate;
    }

    public long getCalendarSpecialDateLastUpdated() {
        return mCalendarLastUpdated;
    }

    public boolean isCalendarReady() {
        return mCalendarReady;
    }

    /** Marks the calendar's special dates as loaded now and tells the pages (event 20). */
    public void triggleCalendarSpecialDateReadyEvent() {
        mCalendarReady = true;
        mCalendarLastUpdated = System.currentTimeMillis();
        dispatchEvent(20);
    }

    public void triggerCalendarReady() {
        triggleCalendarSpecialDateReadyEvent();
    }

    // ---- outside links ----

    public void openYoutube(String url) {
        openLandingUrl(url);
    }

    /** Plays the news item's video in the app's player. */
    public void playLiveVideo(News news) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("KEY_URL", news.getStringExtra("video_url"));
        startActivity(intent);
    }

    public void shareToFacebook(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, null));
    }

    public void openLandingUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // ---- titles ----

    public void setPageTitle(int titleId) {
        setTitle(titleId);
    }

    public void setMainTitle(int titleId) {
        setPageTitle(titleId);
    }

    public void setTitleResource(int titleId) {
        setPageTitle(titleId);
    }

    public void updatePageTitle(int titleId) {
        setPageTitle(titleId);
    }

    public void updateFragmentTitle(String title) {
        setTitle(title);
    }

    public void setHeaderTitle(String title) {
        setTitle(title);
    }

    public void updateHeaderTitle(String title) {
        setTitle(title);
    }

    public String getCurrentTitle() {
        return getTitle() == null ? "" : getTitle().toString();
    }

    public String getTitleBarTitle() {
        return getCurrentTitle();
    }

    public void dismissTitleBarKeyboard() {
        android.view.inputmethod.InputMethodManager manager =
                (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void updateBodyTitle(String title) {
        setTitle(title);
    }
}
