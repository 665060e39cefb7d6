package com.valletro.mwinner;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.valletro.android.dm.model.BrokerInfoMap;
import com.valletro.android.dm.model.LiveVideo;
import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.PriceAlert;
import com.valletro.android.dm.model.SpreadInfo;
import app.dialog.input.PriceAlertDialog;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.mwinner.fragment.TitleBarFragment;
import com.valletro.mwinner.model.DynamicMenuItem;
import com.valletro.mwinner.util.StockCodes;
import java.util.Map;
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
import app.adapter.PopupListAdapter;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.fragment.BaseFragment;
import com.valletro.mwinner.fragment.HeaderFragment;
import app.fragments.HomeMenuFragment;
import app.fragments.HotStartFragment;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.fragment.StartFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.dialog.CenterPopupDialog;
import com.valletro.mwinner.view.dialog.StockSearchDialog;

import app.adapter.PortfolioSelectAdapter;
import app.bubble.SinglePortfolio;
import app.common.LogonConfig;
import app.common.RequestHandler;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.UserDeviceSettingBackup;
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
        // the stored theme, before the views are inflated (a theme change recreates the activity)
        AppUtils.applyTheme(this, mSetting.getIntExtra("theme", 0));
        AppUtils.layoutStyle = mSetting.getIntExtra("font_size", AppUtils.layoutStyle);

        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        isLargeScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        isLargeLayout = isLargeScreen;
        columnCount = isLargeScreen ? 5 : 4;

        setContentView(R.layout.activity_main);

        mTracker = new GoogleTracker(this);
        mTracker.start();

        RUNNING = true;
        ((MWinnerApplication) getApplication()).initDataCache();
        // the static data's sync reports its end through the Application's ready state
        ((MWinnerApplication) getApplication()).getAdReadyStateInstance().observe(this, ready -> {
            if (Boolean.TRUE.equals(ready)) {
                setBinaryReady();
            }
        });
        ((MWinnerApplication) getApplication()).startInitTask();
        // the header's index bar asks its quotes through this activity while it lives
        com.valletro.mwinner.util.QuoteManager.getInstance().bindActivity(this);
        requestServerTime();
        registerPushToken();
        registerTokenRenewal();
        loadTradingConfig();

        if (savedInstanceState != null) {
            // recreated (the theme step): the version reply the start screen waits for stays
            mAppVersion = savedInstanceState.getParcelable("app_version");
        }
        if (mAppVersion == null) {
            sendVersionRequest(false, false);
        } else {
            // the follow-ups' answers went to the instance the theme step replaced
            onAppVersion(mAppVersion, true);
        }
        // a link that started the app waits for the start screens, also across the theme step
        mPendingIntent = getIntent();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, new StartFragment(), StartFragment.class.getName())
                    .commitNow();
        } else if (getSupportFragmentManager().findFragmentById(R.id.container_header) != null) {
            showBars();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("app_version", mAppVersion);
    }

    /** The title bar and the shortcut bar, shown once the start screens are done. */
    private void showBars() {
        findViewById(R.id.container_header).setVisibility(View.VISIBLE);
        findViewById(R.id.container_menu).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    /**
     * Back from the background: the warm-start screen shows when its time has come
     * (PreferenceStore.shouldShowLaunchScreen), then the start-up pop-ups as at a start.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isStarted()) {
            return;
        }
        if (PreferenceStore.shouldShowLaunchScreen(this)) {
            showOverlay(new HotStartFragment(), R.id.container_landing);
        }
        showStartupPopups();
    }

    /** A link or a notification tap while the app runs (launchMode singleTask). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mPendingIntent = intent;
        if (isStarted()) {
            handlePendingIntent();
        }
    }

    /** True once the start screens are done and the bars are up. */
    private boolean isStarted() {
        return getSupportFragmentManager().findFragmentById(R.id.container_header) != null;
    }

    /**
     * Opens what the launch intent asks for: the quote page of a link
     * (mwinner://action?target=quote&market=HK&symbol=00005.HK, or the app-launch page a quote or
     * broker link was turned into by ReceiverActivity), or the article of a news push's notification.
     */
    private void handlePendingIntent() {
        Intent intent = mPendingIntent;
        mPendingIntent = null;
        String type = intent == null ? null : intent.getStringExtra("type");
        if ("900".equals(type) || "901".equals(type) || "902".equals(type)
                || "301".equals(type) && intent.getStringExtra("flag") != null) {
            // a widget's tap, or a news push's notification (FCMService), which names its news item
            openFromWidget(type, intent.getStringExtra("flag"));
            return;
        }
        Uri data = intent == null ? null : intent.getData();
        if (data == null || data.isOpaque()) {
            return;
        }
        if ("quote".equalsIgnoreCase(data.getQueryParameter("target"))) {
            String symbol = data.getQueryParameter("symbol");
            if (symbol != null && !symbol.isEmpty()) {
                initQuotePageWithCode(symbol);
            }
        }
    }

    /**
     * A tap on a home-screen widget or an edge panel (type 900: the index rows, the indices page
     * 19; 901: the latest search, page 1; 902: the top news, the headline whose id flag gives, or
     * the news-alert list 115 that the widgets' headline comes from).
     */
    private void openFromWidget(String type, String newsId) {
        if ("900".equals(type)) {
            onChangeFragment(19);
        } else if ("901".equals(type)) {
            onChangeFragment(1);
        } else if (newsId == null || newsId.isEmpty()) {
            onChangeFragment(115);
        } else {
            News news = new News();
            news.putExtra("news_id", newsId);
            news.putExtra("category_id", "71");
            news.putExtra("source_id", AppUtils.getNewsSourceId("71"));
            showNews(news);
        }
    }

    /** Lays fragment over the pages in the container; back takes it off again. */
    private void showOverlay(Fragment fragment, int containerId) {
        String tag = fragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * The pop-ups of a start: the forced upgrade when the version record asks for it, the notice
     * box when its latest notice is unread, the market overview (setting market_overview_pop_up:
     * 0 never, 1 once in each trading session, 2 every time), and the message board's messages.
     */
    private void showStartupPopups() {
        if (mAppVersion == null) {
            return;
        }
        if (needsForcedUpgrade()) {
            showForcedUpgrade();
            return;
        }
        if (isMarketOverviewDue(System.currentTimeMillis())) {
            showFullScreen(56, null, R.id.container_market_overview);
        }
        String notice = mAppVersion.getStringExtra("latest_notice_box_msg_id");
        if (notice != null && !notice.equals(mSetting.getStringExtra("latest_read_notice_box_id"))) {
            showOverlay(new app.fragments.NoticeBoxFragment(), R.id.container_landing);
        }
        requestMessages();
    }

    /**
     * Whether the market overview pops up now, by the setting; in mode 1 once in the HK morning
     * session, once in the afternoon session and once in the US session, each remembered by date.
     */
    boolean isMarketOverviewDue(long now) {
        int mode = mSetting.getIntExtra("market_overview_pop_up", 1);
        if (mode == 2) {
            return true;
        }
        if (mode != 1) {
            return false;
        }
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
        java.text.SimpleDateFormat minute = new java.text.SimpleDateFormat("HHmm", java.util.Locale.US);
        java.util.TimeZone hongKong = java.util.TimeZone.getTimeZone("Asia/Hong_Kong");
        day.setTimeZone(hongKong);
        minute.setTimeZone(hongKong);
        String today = day.format(now);
        int time = Integer.parseInt(minute.format(now));
        java.util.Calendar calendar = java.util.Calendar.getInstance(hongKong);
        calendar.setTimeInMillis(now);
        boolean weekday = calendar.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SATURDAY
                && calendar.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SUNDAY;
        if (weekday && time >= 930 && time < 1200 && !today.equals(mSetting.getStringExtra("market_overview_pop_up_morning_date"))) {
            mSetting.putExtra("market_overview_pop_up_morning_date", today);
            PreferenceStore.saveMarketOverviewMorningDate(this, mSetting);
            return true;
        }
        if (weekday && time >= 1300 && time < 1600 && !today.equals(mSetting.getStringExtra("market_overview_pop_up_afternoon_date"))) {
            mSetting.putExtra("market_overview_pop_up_afternoon_date", today);
            PreferenceStore.saveMarketOverviewAfternoonDate(this, mSetting);
            return true;
        }
        String usDay = mAppVersion.getStringExtra("us_market_last_trading_date");
        if (mAppVersion.isUsTradingTime() && usDay != null && !usDay.equals(mSetting.getStringExtra("market_overview_pop_up_us_date"))) {
            mSetting.putExtra("market_overview_pop_up_us_date", usDay);
            PreferenceStore.saveMarketOverviewUsDate(this, mSetting);
            return true;
        }
        return false;
    }

    /** Sends the request while this activity lives, and hands each answer of status 0 to onAnswer. */
    private void sendWhileAlive(Request request, final androidx.core.util.Consumer<Response> onAnswer) {
        sendRequest(request, new RequestHandler() {
            @Override
            public boolean handles(Request r) {
                return !isFinishing();
            }

            @Override
            public void onResponse2(Response response) {
                if (response.getIntExtra("status", 5) == 0) {
                    onAnswer.accept(response);
                }
            }
        });
    }

    /** Asks the message server (464) for the message board. */
    private void requestMessages() {
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(464);
        sendWhileAlive(request, response -> showMessages((com.valletro.android.dm.task.MessageDownloadTask.MessageData) response.getSerializableExtra("body")));
    }

    /**
     * Shows the messages the board has for Android now (MessageBoardHelper), for the channel's
     * life time, unless the same ones are showing already.
     */
    private void showMessages(com.valletro.android.dm.task.MessageDownloadTask.MessageData data) {
        com.valletro.mwinner.util.MessageBoardHelper helper = new com.valletro.mwinner.util.MessageBoardHelper(data);
        if (helper.getAndroidChannel() == null) {
            return;
        }
        ArrayList<com.valletro.android.dm.task.MessageDownloadTask.MessageCase> messages = helper.getValidMessages(this);
        if (messages.isEmpty()) {
            return;
        }
        Fragment shown = getSupportFragmentManager().findFragmentByTag(app.fragments.MessageBoardFragment.TAG);
        if (shown instanceof app.fragments.MessageBoardFragment && ((app.fragments.MessageBoardFragment) shown).isSameAs(messages)) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_message_board,
                        app.fragments.MessageBoardFragment.newInstance(helper.getAndroidChannel().lifeTime, messages),
                        app.fragments.MessageBoardFragment.TAG)
                .commitAllowingStateLoss();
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
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenRenewalReceiver);
        RUNNING = false;
        super.onDestroy();
    }

    // ---- start-up ----

    /**
     * Leaves the start screen. After a normal launch the last page seen is restored; after the
     * first-launch setup screens the home page opens.
     */
    public void resume(boolean restoreLastPage) {
        applyStartupSettings();
        int pageId = restoreLastPage ? mSetting.getIntExtra("last_access_page", -1) : -1;
        if (pageId < 0 || createPage(pageId, null) == null) {
            pageId = PAGE_HOME;
        }
        // the home page lies under every page a start opens
        ArrayList<Integer> stack = new ArrayList<Integer>();
        stack.add(PAGE_HOME);
        mSetting.putExtra("page_stack", stack);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.container_header, new HeaderFragment(), HeaderFragment.class.getName())
                .replace(R.id.container_menu, new HomeMenuFragment(), HomeMenuFragment.class.getName())
                .commitNow();
        showBars();
        onChangeFragment(pageId);
        getSupportFragmentManager().executePendingTransactions();
        handlePendingIntent();
        showStartupPopups();
    }

    public boolean isBinaryReady() {
        return mBinaryReady;
    }

    /** Called when the static data has been loaded; screens waiting for it get event 19. */
    public void setBinaryReady() {
        mBinaryReady = true;
        // the leveraged and inverse ETFs' ratios by code, from the static data (page 109, the rows' ratio labels)
        for (app.model2.DataField etf : ((MWinnerApplication) getApplication()).getDataManagerInstance().<app.model2.DataField>getDataMaster2("etfsliratio", com.valletro.struc.Market.HK).getMap().values()) {
            mLeveragedEtfMap.put(etf.getInt(30000), etf.getInt(30001));
        }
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

    /**
     * The signed-in user's record; before a sign-in, the guest's: its id and access level as the
     * settings hold them (an unset level reads 0).
     */
    public User getCurrentUser() {
        if (mUser != null) {
            return mUser;
        }
        User guest = new User();
        guest.putExtra("user_id", mSetting.getStringExtra("user_id"));
        guest.putExtra("access_level", Math.max(0, mSetting.getIntExtra("user_access_level", 0)));
        return guest;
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
     * Signs the user out: the sign-in service ends the member's session (code 100), the user
     * record goes, the stored login flag and access level are cleared, so every access check
     * answers unpaid from here on.
     */
    public void logout() {
        if (mUser != null && mUser.getStringExtra("member_id") != null) {
            Request request = new Request();
            request.setAction("MainActivity");
            request.addMainFlags(100);
            request.putExtra("member_id", mUser.getStringExtra("member_id"));
            sendRequest(request, null);
        }
        mUser = null;
        mSetting.putExtra("is_login", false);
        mSetting.putExtra("user_access_level", -1);
        PreferenceStore.saveLoginState(this, mSetting);
        PreferenceStore.saveUserAccessLevel(this, mSetting);
    }

    /**
     * Takes the new user (null after sign-out) and starts again from the home page in the body;
     * the page that signed in stays over it (the sign-in page saves the user and shows its result,
     * and leaves by back).
     */
    public void updateUserAndResetStack(User user) {
        mUser = user;
        getPageStack().clear();
        getPageStack().add(PAGE_HOME);
        mCurrentPageId = PAGE_HOME;
        mSetting.putExtra("last_access_page", PAGE_HOME);
        PreferenceStore.savePageStack(this, mSetting);
        PreferenceStore.saveLastAccessPage(this, mSetting);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, createPage(PAGE_HOME, null), String.valueOf(PAGE_HOME))
                .commitAllowingStateLoss();
    }

    public boolean isTradingEnabled() {
        return PreferenceStore.isTradingEnabled(this);
    }

    public boolean isTabletMode() {
        return isLargeScreen;
    }

    // ---- pages ----

    /**
     * The page for a page id, or null for an id this activity does not host. A page that reads
     * its id from arguments gets it through its own factory; the caller's arguments are added.
     * List pages read their page type from the top of the page stack.
     */
    private Fragment createPage(int pageId, Bundle args) {
        Fragment page;
        switch (pageId) {
            case PAGE_HOME:
                page = new com.valletro.mwinner.fragment.MainMenuFragment();
                break;
            case 0:
                page = hasFullAccess() ? new app.fragments.TeletextFragment()
                        : com.valletro.mwinner.fragment.DetailedQuoteFragment.newInstance(pageId);
                break;
            case 15:
            case 72:
            case 73:
            case 84:
                page = com.valletro.mwinner.fragment.DetailedQuoteFragment.newInstance(pageId);
                break;
            case 134:
                page = new com.valletro.mwinner.fragment.UsQuoteFragment();
                break;
            case 60:
                page = new app.fragments.TeletextFragment();
                break;
            case 149:
                page = new com.valletro.mwinner.fragment.GreyMarketQuoteFragment();
                break;
            case 9:
            case 11:
            case 12:
            case 16:
            case 17:
            case 25:
            case 26:
            case 78:
            case 80:
            case 87:
            case 107:
            case 108:
            case 109:
                page = new com.valletro.mwinner.fragment.WatchlistFragment2();
                break;
            // latest search (the watchlist base's home mode) and my portfolio (its market mode)
            case 1:
            case 76:
            case 125:
            case 2:
            case 77:
            case 100:
                page = com.valletro.mwinner.fragment.PortfolioFragment.newInstance(pageId);
                break;
            case 42:
                page = new app.fragments.PortfolioAnywhereFragment();
                break;
            case 43:
                page = new app.fragments.PortfolioAddFragment();
                break;
            case 44:
                page = new app.fragments.PortfolioAnywhereAddStockFragment();
                break;
            case 45:
                page = new app.fragments.PortfolioDetailsFragment();
                break;
            case 46:
                page = new app.fragments.PortfolioEditFragment();
                break;
            case 47:
                page = new app.fragments.PortfolioAnywhereStockFragment();
                break;
            case 8:
            case 64:
            case 65:
            case 70:
            case 75:
                page = com.valletro.mwinner.fragment.ImageChartFragment.newInstance(pageId);
                break;
            case 140:
            case 141:
                // the page shows the market tab kept in WatchlistSettings (1 HK, 2 CN, 3 US), the
                // one its getPage() maps back to this id; a tab tapped there takes the user on
                com.valletro.mwinner.util.WatchlistSettings top20 = com.valletro.mwinner.util.WatchlistSettings.getInstance(this);
                top20.market = pageId == 140 ? 3 : 2;
                top20.save(this);
                page = com.valletro.mwinner.fragment.Top20Fragment.newInstance(pageId);
                break;
            case 142:
            case 143:
                // likewise the most-viewed tab (1 HK, 2 CN) its getPage() maps to this id
                com.valletro.mwinner.util.WatchlistSettings mostViewed = com.valletro.mwinner.util.WatchlistSettings.getInstance(this);
                mostViewed.mostViewedTab = pageId == 143 ? 2 : 1;
                mostViewed.save(this);
                page = app.fragments.MostViewedFragment.newInstance2(pageId);
                break;
            case 126:
            case 127:
            case 128:
                page = app.fragments.UsMostLeadingFragment.newInstance(pageId);
                break;
            case 146:
            case 147:
            case 148:
                // and the high/low lists' tab (1 HK, 2 CN, 3 US)
                com.valletro.mwinner.util.WatchlistSettings highLow = com.valletro.mwinner.util.WatchlistSettings.getInstance(this);
                highLow.highLowStocksTab = pageId - 145;
                highLow.save(this);
                page = new app.fragments.HighLowListFragment();
                break;
            case 150:
                page = com.valletro.mwinner.fragment.DtdcRmbTradedStockFragment.Companion.newInstance();
                break;
            case 10:
                // index constituents of the HK, CN and US indices (the page's three tabs), under its page id
                page = com.valletro.mwinner.fragment.IndexListFragment.Companion.create();
                page.setArguments(new Bundle());
                page.getArguments().putInt("page", pageId);
                break;
            case 13:
                page = new com.valletro.mwinner.fragment.AhFragment();
                break;
            case 14:
                page = new app.fragments.AdrFragment();
                break;
            case 124:
                page = new com.valletro.mwinner.fragment.AdrFragment();
                break;
            case 83:
            case 86:
            case 105:
            case 106:
                page = app.fragments.TradableAhFragment.newInstance(pageId);
                break;
            case 85:
            case 88:
            case 89:
            case 90:
            case 103:
            case 104:
            case 144:
            case 145:
                page = app.fragments.WebFragment.newInstance(pageId);
                break;
            case 52:
            case 57:
                // a web page at the url the caller gives ("message")
                page = new app.fragments.WebFragment();
                break;
            case 110:
            case 111:
            case 112:
                page = com.valletro.mwinner.fragment.WebKeyPadFragment.newInstance(pageId);
                break;
            case 19:
            case 79:
                page = new com.valletro.mwinner.fragment.IndicesFragment(pageId);
                break;
            case 117:
                page = new com.valletro.mwinner.fragment.WebIndicesFragment();
                break;
            case 133:
                page = new com.valletro.mwinner.fragment.IndicesWebFragment();
                break;
            case 63:
                page = new app.fragments.FutureIndexFragment();
                break;
            case 66:
                page = new app.fragments.RealTimeFuturesFragment();
                break;
            case 67:
                page = new com.valletro.mwinner.fragment.FutureLatestSearchFragment();
                break;
            case 3:
                page = new app.fragments.ForexFragment();
                break;
            case 39:
                page = new app.fragments.UsDollarIndexFragment();
                break;
            case 94:
                page = new com.valletro.mwinner.fragment.HkdQuoteFragment();
                break;
            case 130:
                page = new com.valletro.mwinner.fragment.CryptoFragment();
                break;
            case 4:
                page = new app.fragments.CommoditiesFragment();
                break;
            case 93:
                page = new app.fragments.CurrencyConverterFragment();
                break;
            case 5:
            case 81:
                page = new com.valletro.mwinner.fragment.NewsMenuFragment();
                break;
            case 6:
                page = new com.valletro.mwinner.fragment.NewsHeadlineFragment3();
                break;
            case 129:
                page = new com.valletro.mwinner.fragment.NewsHeadlineFragment4();
                break;
            case 98:
            case 114:
            case 121:
                page = com.valletro.mwinner.fragment.NewsHeadlineFragment.newInstance();
                break;
            case 115:
                page = new app.fragments.TopNewsHeadlineFragment();
                break;
            case 33:
                page = new com.valletro.mwinner.fragment.NewsContentFragment();
                break;
            case 138:
                page = new com.valletro.mwinner.fragment.NewsHotTagFragment();
                break;
            case 119:
                page = com.valletro.mwinner.fragment.NewsHeadlineFragment2.newInstance();
                break;
            case 120:
                page = new com.valletro.mwinner.fragment.TopNewsHeadlineFragment();
                break;
            case 139:
                page = new com.valletro.mwinner.fragment.RecommendedNewsFragment();
                break;
            case 68:
                page = new app.fragments.CommentaryFragment();
                break;
            case 69:
                page = new com.valletro.mwinner.fragment.CommentaryContentFragment();
                break;
            case 34:
            case 35:
                page = new app.fragments.FinancialArticleFragment(pageId);
                break;
            case 36:
                page = new app.fragments.NewsArticleFragment();
                break;
            case 20:
                page = new com.valletro.mwinner.fragment.CorporateEventFragment2();
                break;
            case 21:
            case 92:
            case 136:
                page = app.fragments.DividendHistoryFragment.newInstance(pageId);
                break;
            case 22:
            case 82:
            case 135:
                page = app.fragments.BasicFundamentalFragment.newInstance(pageId);
                break;
            case 24:
                page = new com.valletro.mwinner.fragment.InvestmentAdviceFragment();
                break;
            case 27:
            case 28:
            case 30:
                page = new app.fragments.IpoListFragment(pageId);
                break;
            case 23:
            case 29:
                page = new com.valletro.mwinner.fragment.CalendarYearFragment();
                break;
            case 40:
                page = new app.fragments.CalendarMonthFragment();
                break;
            case 49:
                page = new com.valletro.mwinner.fragment.CalendarEventFragment();
                break;
            case 31:
                page = new app.fragments.SponsorPerformanceFragment();
                break;
            case 38:
                page = new app.fragments.ShortSellFragment();
                break;
            case 95:
                page = new com.valletro.mwinner.fragment.PriceAlertFragment();
                break;
            case 123:
                page = new com.valletro.mwinner.fragment.NoteFragment();
                break;
            case 32:
                page = new app.fragments.TradingFragment();
                break;
            case 71:
                page = new app.fragments.DynamicPageFragment();
                break;
            case 1000:
                page = new app.fragments.AaTvFragment();
                break;
            case 101:
                page = new app.fragments.MenuShortcutEditFragment();
                break;
            // full-screen pages
            case 51:
                page = new app.fragments.LoginFragment();
                break;
            case 54:
                page = new com.valletro.mwinner.fragment.SettingFragment();
                break;
            case 56:
                page = new app.fragments.MarketOverviewFragment2();
                break;
            case 59:
                page = new app.fragments.AccountActivationFragment();
                break;
            case 102:
                page = new app.fragments.AACloudFragment();
                break;
            case 118:
                page = new com.valletro.mwinner.fragment.MyPageFragment();
                break;
            default:
                return null;
        }
        if (args != null) {
            if (page.getArguments() == null) {
                page.setArguments(new Bundle(args));
            } else {
                page.getArguments().putAll(args);
            }
        }
        return page;
    }

    /** The page stack in the settings, the top (the page shown) at index 0. */
    private ArrayList<Integer> getPageStack() {
        ArrayList<Integer> stack = mSetting.getIntegerArrayListExtra("page_stack");
        if (stack == null) {
            stack = new ArrayList<Integer>();
            mSetting.putExtra("page_stack", stack);
        }
        return stack;
    }

    /**
     * Shows page pageId in the body and puts it on top of the page stack (index 0; an earlier
     * entry of the same page goes), records it as the last page, and closes any full-screen
     * page. An id with no page leaves the current one.
     */
    public void onChangeFragment(int pageId) {
        showPageFragment(pageId, null);
    }

    private void showPageFragment(int pageId, Bundle args) {
        if (pageId == 2000) {
            startDynamicChart();
            return;
        }
        Fragment fragment = createPage(pageId, args);
        if (fragment == null) {
            Util.e("MainActivity", "no page for id " + pageId);
            return;
        }
        ArrayList<Integer> stack = getPageStack();
        stack.remove(Integer.valueOf(pageId));
        stack.add(0, pageId);
        mCurrentPageId = pageId;
        mSetting.putExtra("last_access_page", pageId);
        PreferenceStore.savePageStack(this, mSetting);
        PreferenceStore.saveLastAccessPage(this, mSetting);

        FragmentManager manager = getSupportFragmentManager();
        // queued, not immediate: a page may switch pages while the manager runs its transaction (a quote page that
        // hands a paid member's stock to teletext as it resumes)
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.container_body, fragment, String.valueOf(pageId))
                .commitAllowingStateLoss();
    }

    public void openPage(int pageId) {
        onChangeFragment(pageId);
    }

    /**
     * Page 2000, the dynamic chart: its own screen (AADCActivity) over this one, given the theme,
     * the language, the access level and the markets' last trading days as its launch extras; it
     * opens the stock last chosen (ChartSettings' last symbol, which openStock sets).
     */
    public void startDynamicChart() {
        // the chart's screenshot is shared through this app's file provider
        app.aadc.AadcSettings.appPackage = getPackageName();
        Intent intent = new Intent(this, com.valletro.aadc.AADCActivity.class);
        intent.putExtra("d_t", AppUtils.themeIndex);
        intent.putExtra("d_l", mSetting.getIntExtra("language", 0));
        intent.putExtra("d_al", hasFullAccess() ? 1 : 0);
        if (getAppVersion() != null) {
            intent.putExtra("d_lhktd", getAppVersion().getStringExtra("hk_market_last_trading_date"));
            intent.putExtra("d_lcntd", getAppVersion().getStringExtra("china_market_last_trading_date"));
        }
        startActivity(intent);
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

    /** Opens the quote page of a stock by its number, as openQuote does. */
    public void showPage(int stockCode) {
        openQuote(stockCode);
    }

    public int getCurrentPageId() {
        return mCurrentPageId;
    }

    /**
     * Lays page pageId over the body in the given container; back removes it again.
     */
    public void showFullScreen(int pageId, Bundle args, int containerId) {
        if (pageId == 61 || pageId == 131) {
            // pages that are activities of their own: the full-screen web page, the latest version
            Intent intent = new Intent(this, pageId == 61 ? FullScreenWebActivity.class : LatestVersionActivity.class);
            intent.putExtra("bundle", args);
            startActivity(intent);
            return;
        }
        Fragment fragment = createPage(pageId, args);
        if (fragment == null) {
            Util.e("MainActivity", "no full-screen page for id " + pageId);
            return;
        }
        if (containerId == 0) {
            containerId = R.id.container_surface;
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
        FragmentManager manager = getSupportFragmentManager();
        if (keyCode == KeyEvent.KEYCODE_CLEAR && manager.getBackStackEntryCount() > 0) {
            // a full-screen page closing itself, past its own back handling
            manager.popBackStack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mListPopup != null) {
                hideListPopup();
                return true;
            }
            if (manager.getBackStackEntryCount() > 0) {
                Fragment top = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
                if (!(top instanceof BaseDataFragment && ((BaseDataFragment) top).handleKeyEvent(keyCode, event))) {
                    manager.popBackStack();
                }
                return true;
            }
            Fragment body = manager.findFragmentById(R.id.container_body);
            if (body instanceof BaseDataFragment && ((BaseDataFragment) body).handleKeyEvent(keyCode, event)) {
                return true;
            }
            if (body instanceof BaseFragment && ((BaseFragment) body).onKeyDown(keyCode, event)) {
                return true;
            }
            if (!popPage()) {
                finish();
            }
            return true;
        }
        return event != null && super.onKeyDown(keyCode, event);
    }

    /** Takes the top off the page stack and shows the page under it; false on the last page. */
    private boolean popPage() {
        ArrayList<Integer> stack = getPageStack();
        if (stack.size() < 2) {
            return false;
        }
        stack.remove(0);
        onChangeFragment(stack.get(0));
        return true;
    }

    // ---- events ----

    /** Hands event eventId to every page now shown. */
    public void dispatchEvent(int eventId) {
        dispatchEvent(eventId, null);
    }

    public void dispatchEvent(int eventId, View view) {
        for (Fragment fragment : new ArrayList<Fragment>(getSupportFragmentManager().getFragments())) {
            if (fragment instanceof BaseDataFragment && fragment.isAdded()) {
                ((BaseDataFragment) fragment).onEventClick(eventId, view);
            } else if (fragment instanceof BaseFragment && fragment.isAdded()) {
                ((BaseFragment) fragment).onReceiveEvent(eventId, view);
            }
        }
    }

    /** Hands event eventId to the page in the body only. */
    public void notifyBodyPage(int eventId) {
        Fragment body = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (body instanceof BaseDataFragment && body.isAdded()) {
            ((BaseDataFragment) body).onReceiveEvent(eventId);
        } else if (body instanceof BaseFragment && body.isAdded()) {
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
        trackView(pageName(category) + "/" + label);
    }

    public String getTrackViewPrefix(boolean isPaidUser, int language, boolean isKeepPaySufix,
                                     boolean isAddUnderLineInPortSufix, boolean isAddUnderLineInLandSufix) {
        return mTracker.getTrackViewPrefix(isPaidUser, language, isKeepPaySufix, isAddUnderLineInPortSufix, isAddUnderLineInLandSufix);
    }

    /** Where a page hit goes: the page's name is the last parameter, which its callers append. */
    static final String PAGE_HIT_URL = "http://stat.example/servlet/StatServlet/PageServlet/getPage?page=";
    private static okhttp3.OkHttpClient pageHitClient;

    /**
     * The page-hit address that the callers append a page name to: the page names begin with
     * language, access level and orientation, as tracked views do.
     */
    public String getBaseUrl(boolean fullAccess, int language) {
        return PAGE_HIT_URL + getTrackViewPrefix(fullAccess, language, false, true, true);
    }

    /** The page name of a page-hit address (getBaseUrl plus the name). */
    private static String pageName(String url) {
        return url.startsWith(PAGE_HIT_URL) ? url.substring(PAGE_HIT_URL.length()) : url;
    }

    /** Sends the page hit (getBaseUrl plus the page's name) and tracks the page as a view. */
    public void reportEvent(String url) {
        trackView(pageName(url));
        okhttp3.HttpUrl hit = okhttp3.HttpUrl.parse(url);
        if (hit == null) {
            return;
        }
        synchronized (MainActivity.class) {
            if (pageHitClient == null) {
                pageHitClient = new okhttp3.OkHttpClient();
            }
        }
        pageHitClient.newCall(new okhttp3.Request.Builder().url(hit).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Util.e("MainActivity", "page hit " + url + ": " + e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                response.close();
            }
        });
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
    public void showListPopup(int titleId, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showItems(getString(titleId), items, listener, selected);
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
        showNumberInputPad(target, listener, withDot, withSearchBar, description, false, 0);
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

    /**
     * Tells the calendar pages that the special dates are ready (event 37); the first call once
     * the static data is loaded files its holidays and asks for the IPO events (CalendarOrganizer).
     */
    public void triggleCalendarSpecialDateReadyEvent() {
        if (!mCalendarReady) {
            mCalendarReady = new CalendarOrganizer(this, mCalendarSpecialDate).load(mSetting.getIntExtra("language", 0));
            mCalendarLastUpdated = System.currentTimeMillis();
        }
        dispatchEvent(37);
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
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Util.e("MainActivity", "no app for " + url);
        }
    }

    // ---- titles ----

    /** Pages that have no title of their own pass -1 and keep the current one. */
    public void setPageTitle(int titleId) {
        if (titleId > 0) {
            setTitle(titleId);
            HeaderFragment header = getHeader();
            if (header != null) {
                header.setHeaderTitle(titleId);
            }
        }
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
        setTitleText(title);
    }

    public void setHeaderTitle(String title) {
        setTitleText(title);
    }

    public void updateHeaderTitle(String title) {
        setTitleText(title);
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

    // ==== The hub the screens call: page moves, title bar, inputs, trading, tracking, held data ====

    /** Full-screen pages state; the title bar and bars' visibility the screens ask for. */
    private final HashMap<Integer, Integer> mPageStatus = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> mSectionState = new HashMap<Integer, Integer>();
    private boolean mBottomBarVisible = true;
    private boolean mLiveVideoShown = false;
    private boolean mVideoLaunched = false;
    private boolean mTradeLoggedIn = false;
    private boolean mStreamingPaused = false;
    private boolean mStopRequested = false;
    private boolean mQuoteActive = false;
    private boolean mFragmentFlag = false;
    private boolean mThirdTabFlag = false;
    private int mCurrentPageType = -1;
    private int mTitleState = 0;
    private String mLastQuoteCode;
    private String mLastUrl = "";
    private Intent mPendingIntent;
    private int mMenuSelection = -1;
    private String mPendingTitle;
    private String mTitleFormat;
    private BrokerInfoMap mBrokerInfoMap;
    private LiveVideo mLiveVideo;
    /** The app configuration (menu pages with new/hot flags) once it has arrived; null before. */
    private app.dto.AppConfig mMenuHighlights;
    private final ArrayList<DynamicMenuItem> mDynamicMenuItems = new ArrayList<DynamicMenuItem>();
    private final ArrayList<TradingPlatform> mTradingPlatforms = new ArrayList<TradingPlatform>();
    private boolean mTradingPlatformsRequested;
    private final java.util.TreeMap<Integer, Integer> mLeveragedEtfMap = new java.util.TreeMap<Integer, Integer>();
    private final HashMap<Integer, WebView> mBannerWebViews = new HashMap<Integer, WebView>();
    private WebView mPromoWebView;
    private WebView mLoginSkinWebView;
    private final LinkOpener mLinkOpener = new LinkOpener();

    /**
     * Opens a link outside the app; when no app takes it the fallback runs (the callers show
     * the link in the in-app landing page then).
     */
    public static class LinkOpener {
        public void open(Activity activity, String url, kotlin.jvm.functions.Function0<?> fallback) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException | NullPointerException e) {
                if (fallback != null) {
                    fallback.invoke();
                }
            }
        }

        public void openLandingInChrome(Activity activity, String url, kotlin.jvm.functions.Function0<?> fallback) {
            open(activity, url, fallback);
        }

        public void launch(Activity activity, String url, kotlin.jvm.functions.Function0<?> fallback) {
            open(activity, url, fallback);
        }

        public void openUrl(Activity activity, String url, kotlin.jvm.functions.Function0<?> fallback) {
            open(activity, url, fallback);
        }

        public void openInCustomTab(Activity activity, String url, kotlin.jvm.functions.Function0<?> fallback) {
            open(activity, url, fallback);
        }

        public void p(Activity activity, String url, kotlin.jvm.functions.Function0<?> fallback) {
            open(activity, url, fallback);
        }
    }

    /** Opens the links a banner or page loads in the browser. */
    private final WebViewClient mLinkClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            trackBannerClick(url);
            openLandingUrl(url);
            return true;
        }
    };

    /** Lets touches through to the view (web pages scroll themselves). */
    private final View.OnTouchListener mPassTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    private TitleBarFragment getTitleBar() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TitleBarFragment && fragment.isAdded()) {
                return (TitleBarFragment) fragment;
            }
        }
        return null;
    }

    // ---- pages ----

    public void onChangeFragment(int pageId, Bundle args) {
        showPageFragment(pageId, args);
    }

    public void openPage(int pageId, Bundle args, int containerId) {
        showFullScreen(pageId, args, containerId);
    }

    public void addOverlayFragment(int pageId, Bundle args, int containerId) {
        showFullScreen(pageId, args, containerId);
    }

    public void showPageInContainer(int pageId, Bundle args, int containerId) {
        showFullScreen(pageId, args, containerId);
    }

    public void onRedirectFragment(int pageId) {
        onChangeFragment(pageId);
    }

    public void showPage(int pageId, Bundle args) {
        showPageFragment(pageId, args);
    }

    public void openPageWithData(int pageId, Bundle args) {
        showPageFragment(pageId, args);
    }

    /** Opens page pageId with the category catg (e.g. a news category from a link). */
    public void openDelayedPage(int pageId, String category) {
        Bundle args = new Bundle();
        args.putString("catg", category);
        showPageFragment(pageId, args);
    }

    public void dismissOverlay() {
        dismissPendingFragment();
    }

    /**
     * Drops the pages laid over the body once the caller is done: the settings page calls it
     * first and then still saves through itself (theme, language, font size).
     */
    public void clearFragmentCache() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Back to the previous page on the stack, as the back key does. */
    public void popPageStack() {
        popPage();
    }

    public void refreshCurrentPage() {
        refreshPage();
    }

    public void refreshFragment() {
        refreshPage();
    }

    public void refreshDynamicChart() {
        refreshPage();
    }

    public void notifyPage(int eventId) {
        notifyBodyPage(eventId);
    }

    public void invalidate() {
        getWindow().getDecorView().invalidate();
    }

    /** True while a full-screen page lies over the body. */
    public boolean isFullScreen() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    public void setLandingVisible(boolean visible) {
        View landing = findViewById(R.id.container_landing);
        if (landing != null) {
            landing.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Leaves the warm-start screen for the page underneath. */
    public void showLanding(boolean restoreLastPage) {
        dismissPendingFragment();
        if (restoreLastPage && mCurrentPageId < 0) {
            resume(true);
        }
    }

    public void showAppOpenAd() {
        ((MWinnerApplication) getApplication()).setAppActive(true);
    }

    public void setCurrentPageType(int pageType) {
        mCurrentPageType = pageType;
    }

    public int getPageStatus(int page) {
        Integer status = mPageStatus.get(page);
        return status == null ? 0 : status;
    }

    public void setPageStatus(int page, int status) {
        mPageStatus.put(page, status);
    }

    /** A page marked 1 has news waiting for it. */
    public boolean shouldNotifyPage(int page) {
        return getPageStatus(page) == 1;
    }

    public int getSectionState(int section) {
        Integer state = mSectionState.get(section);
        return state == null ? 0 : state;
    }

    public void setSectionState(int section, int state) {
        mSectionState.put(section, state);
    }

    public boolean isSectionActive(int section) {
        return getSectionState(section) == 1;
    }

    public void refreshSection(int section) {
        setSectionState(section, 1);
        refreshPage();
    }

    /** Page ids of the quote pages by market (HK 0, US 15, A-shares 73). */
    public int getPageForMarket(StockCodes.Market market) {
        if (market == null) {
            return 0;
        }
        switch (market) {
            case US:
                return 15;
            case SH:
            case SZ:
                return 73;
            default:
                return 0;
        }
    }

    public int getTabIndexForCode(StockCodes.Market market) {
        return getPageForMarket(market);
    }

    public int getDefaultOrientation() {
        return isTabletMode() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public int getBaseFragmentScreenOrientation() {
        return getDefaultOrientation();
    }

    public int getBodyPageType() {
        return getDefaultOrientation();
    }

    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void autoResizeScreen() {
        setRequestedOrientation(getDefaultOrientation());
    }

    /** Chart layout: 1 for the large (two-pane) layout, else 0. */
    public int getPageCount() {
        return isLargeLayout ? 1 : 0;
    }

    public boolean isUseDefaultLayout() {
        return !isLargeLayout;
    }

    /** How far above the window's foot the currency converter's list ends while its number pad is open: the pad's
     *  height (its five rows of keys, no search bar). */
    public Integer getTabIndex() {
        return 5 * getResources().getDimensionPixelSize(R.dimen.dialog_numpad_row_height);
    }

    // ---- quotes ----

    /** Opens the quote page of a stock by its number; SZ codes come negative. */
    public void openQuote(int stockCode) {
        initQuotePageWithCode(String.valueOf(stockCode));
    }

    public void showStockQuote(int stockCode) {
        openQuote(stockCode);
    }

    /** The quote pages show the latest code searched: code becomes it, then the page opens. */
    private void openQuotePage(String code, int pageId) {
        Bundle args = new Bundle();
        args.putString("code", code);
        mLastQuoteCode = code;
        String full = StockCodes.completeCode(code);
        if (full != null) {
            PortfolioManager.getInstance().containsStockCode(full);
            PortfolioManager.getInstance().savePortfolio(this);
        }
        showPageFragment(pageId, args);
    }

    public void openHkQuote(String code) {
        openQuotePage(code, 0);
    }

    public void showHkQuote(String code) {
        openHkQuote(code);
    }

    public void openUsQuote(String code) {
        openQuotePage(code, 15);
    }

    public void openCnQuote(String code) {
        openQuotePage(code, 73);
    }

    public void showCnQuote(String code) {
        openCnQuote(code);
    }

    /** Opens the quote page of the code's market. */
    public void initQuotePageWithCode(String code) {
        openQuotePage(code, getPageForMarket(StockCodes.getMarket(code)));
    }

    public void initQuotePage(String code) {
        initQuotePageWithCode(code);
    }

    public void setLastQuoteCode(String code) {
        mLastQuoteCode = code;
    }

    public void setDefaultQuoteType(String code) {
        mLastQuoteCode = code;
        mSetting.putExtra("last_access_quote_code", code);
    }

    public void selectQuoteType(int quoteType) {
        mSetting.putExtra("last_access_quote", quoteType);
        PreferenceStore.saveLastAccessQuoteType(this, mSetting);
    }

    public void selectMarketTab(int tab) {
        mSetting.putExtra("home_selected_tab", tab);
        PreferenceStore.saveHomeSelectedTab(this, mSetting);
    }

    public void setQuoteActive(boolean active) {
        mQuoteActive = active;
    }

    public void onQuoteLoaded() {
        mQuoteActive = true;
    }

    public void onQuotePagePaused() {
        mQuoteActive = false;
    }

    public void updateQuoteViewCount(boolean increase, int count) {
        mSetting.putExtra("quote_view_count", increase ? count + 1 : count);
    }

    /** The chooser of portfolios for the stock shown: the head of the latest search, where the quote pages put it. */
    public void showAddToPortfolio() {
        showAddPortfolioDialog(PortfolioManager.getInstance().getCurrentGroup().codes.get(0));
    }

    public void showPortfolioPopup() {
        showAddToPortfolio();
    }

    public void prepareDividendHistory() {
        onChangeFragment(21);
    }

    public void showNews(News news) {
        AppUtils.initNewsContent(mSetting, news, mSetting.getIntExtra("page_type", 1));
        onChangeFragment(33);
    }

    // ---- access ----

    public boolean isTradingAvailable() {
        return PreferenceStore.isTradingEnabled(this);
    }

    public boolean isAShareEnabled() {
        return hasFullAccess();
    }

    public boolean isAdvancedQuote() {
        return hasFullAccess();
    }

    public boolean isFutureEnabled() {
        return hasFullAccess();
    }

    public boolean shouldShowShHk() {
        return isAShareEnabled();
    }

    /**
     * The static (binary) data is loaded: pages merge its fields into their rows and load their
     * categories from it (BaseDataFragment.completeDataWithBinaryData, onResume's onDataRefresh),
     * and a page opened before it is ready waits for event 19.
     */
    public boolean isSettingEnabled() {
        return isBinaryReady();
    }

    public boolean isVersion6Enabled() {
        return AppUtils.isDynamicChartSupported(mAppVersion);
    }

    public boolean getPortfolioConfig() {
        return isPaidUser();
    }

    public Setting getAccountSetting() {
        return mSetting;
    }

    /** The app version's server-side switches; an empty set before the version check answers. */
    public AppVersion getAppConfig() {
        return mAppVersion != null ? mAppVersion : new AppVersion();
    }

    public AppVersion getServerConfig() {
        return mAppVersion;
    }

    public User getMember() {
        return mUser;
    }

    public User getMemberUser() {
        return mUser;
    }

    public User getUser_2() {
        return mUser;
    }

    public boolean isTradeLoggedIn() {
        return mTradeLoggedIn;
    }

    /**
     * Renews a stored sign-in at start: the last member id and its password (kept as the sign-in
     * service takes it) sign in again (code 4). The member's record and access level come from
     * the reply; a refused sign-in signs the user out.
     */
    public void relogin() {
        String userId = mSetting.getStringExtra("last_login_id");
        String password = mSetting.getStringExtra("password");
        if (userId == null || password == null || password.isEmpty()) {
            logout();
            return;
        }
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(4);
        request.putExtra("user_id", userId);
        request.putExtra("password", password);
        request.putExtra("language", mSetting.getIntExtra("language", 2));
        sendRequest(request, new RequestHandler() {
            @Override
            public boolean handles(Request r) {
                return !isFinishing();
            }

            @Override
            public void onResponse2(Response response) {
                ArrayList<User> body = response.getParcelableArrayListExtra("body");
                if (response.getIntExtra("status", 5) != 0 || body == null || body.isEmpty()) {
                    logout();
                    return;
                }
                mUser = body.get(0);
                mSetting.putExtra("user_access_level", mUser.getIntExtra("access_level", 0));
                PreferenceStore.saveUserAccessLevel(MainActivity.this, mSetting);
                dispatchEvent(55);
            }
        });
    }

    /**
     * Asks the server's time (code 256); getServerTime then runs the device clock by the
     * difference, which signed requests and market sessions read.
     */
    public void requestServerTime() {
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(256);
        sendRequest(request, new RequestHandler() {
            @Override
            public boolean handles(Request r) {
                return true;
            }

            @Override
            public void onResponse2(Response response) {
                try {
                    AppUtils.timeOffset = Long.parseLong(response.getStringExtra("body")) - System.currentTimeMillis();
                } catch (NumberFormatException e) {
                    AppUtils.logMessage("MainActivity", "no server time: " + response.getStringExtra("body"));
                }
            }
        });
    }

    /** The sign-in cookies of the last session go with it. */
    public void removeAAEllaDexEntries() {
        PreferenceStore.saveCookies(this, new String[0]);
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }

    public void removeEllaDexEntries() {
        removeAAEllaDexEntries();
    }

    /**
     * Asks the hot-stock list (476) the search panel offers per market, and keeps it
     * (PreferenceStore.saveHotStock).
     */
    private void requestHotStocks() {
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(476);
        sendWhileAlive(request, response -> PreferenceStore.saveHotStock(MainActivity.this, response.getStringExtra("body")));
    }

    /**
     * The version check: an app older than the server's version with a last upgrade date gets
     * the forced-upgrade page; otherwise the latest-version page ("what's new", with the update
     * button when a newer version exists).
     */
    public void checkAppVersion() {
        if (mAppVersion == null) {
            sendVersionRequest(false, true);
            return;
        }
        if (needsForcedUpgrade()) {
            showForcedUpgrade();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("message", "http://feeds.quotes.example/web/cms/feature.aspx?platform=android&lang="
                + AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 0)] + "&appversion=" + getVersionName());
        bundle.putString("version_number", getVersionName());
        bundle.putString("latest_version", mAppVersion.getStringExtra("latest_version"));
        bundle.putString("prev_version", mAppVersion.getStringExtra("prev_version"));
        showFullScreen(131, bundle, R.id.container_landing);
    }

    /** The server's version is newer than the app's and names a last date for the upgrade. */
    boolean needsForcedUpgrade() {
        String lastDate = mAppVersion.getStringExtra("force_upgrade_last_date");
        return AppUtils.compareVersions(getVersionName(), mAppVersion.getStringExtra("version_number")) < 0
                && lastDate != null && lastDate.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    /** The forced-upgrade page, counting the days left to the last upgrade date (0 once past). */
    private void showForcedUpgrade() {
        if (getSupportFragmentManager().findFragmentByTag(app.fragments.ForceUpgradeFragment.class.getName()) != null) {
            return;
        }
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        long days = 0;
        try {
            long left = format.parse(mAppVersion.getStringExtra("force_upgrade_last_date")).getTime() - System.currentTimeMillis();
            days = Math.max(0, (left + 86399999L) / 86400000L);
        } catch (java.text.ParseException e) {
            days = 0;
        }
        Fragment page = new app.fragments.ForceUpgradeFragment();
        Bundle args = new Bundle();
        args.putString("time", String.valueOf(days));
        page.setArguments(args);
        showOverlay(page, R.id.container_landing);
    }

    /**
     * Asks the version server (152) for the app's version record, which also carries the remote
     * switches; the start screens wait for it. force asks again when a record is held; silent
     * leaves the upgrade check out.
     */
    public void sendVersionRequest(final boolean silent, boolean force) {
        if (mAppVersion != null && !force) {
            return;
        }
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(152);
        request.putExtra("app_version", getVersionName());
        sendWhileAlive(request, response -> onAppVersion((AppVersion) response.getParcelableExtra("body"), silent));
    }

    /**
     * Keeps the version record, stores its start-up and ad timings with the settings, and asks
     * for the app configuration (360) of this version.
     */
    private void onAppVersion(AppVersion version, boolean silent) {
        mAppVersion = version;
        com.valletro.mwinner.util.QuoteManager.getInstance().setAppVersion(version);
        mSetting.putExtra("app_version_cold_start_app_open_ad_timeout", version.getFloatExtra("cold_start_timeout", 0f));
        mSetting.putExtra("app_version_location_check", version.getBooleanExtra("location_check", false));
        mSetting.putExtra("app_version_crazy_ad_location_check", version.getBooleanExtra("crazy_ad_location_check", false));
        mSetting.putExtra("app_version_location", version.getStringExtra("location"));
        mSetting.putExtra("splash_screen_display_time", version.getLongExtra("splash_screen_display_time", 2000L));
        mSetting.putExtra("splash_screen_show_time", version.getLongExtra("splash_screen_show_time", 0L));
        mSetting.putExtra("app_open_ads_expiration_time", version.getLongExtra("app_open_ads_expiration_time", 0L));
        mSetting.putExtra("app_open_ads_threshold_for_preload", version.getLongExtra("app_open_ads_threshold_for_preload", 0L));
        PreferenceStore.saveAppVersionAdSettings(this, mSetting);
        requestHotStocks();

        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(360);
        request.putExtra("app_version", getVersionName());
        sendWhileAlive(request, response -> setMenuHighlights((app.dto.AppConfig) response.getSerializableExtra("body")));
        requestLiveVideo();
    }

    /** Asks for the live stream's configuration (432), which the home page's live tile and the news lists read. */
    private void requestLiveVideo() {
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(432);
        sendWhileAlive(request, response -> mLiveVideo = response.getParcelableExtra("body"));
    }

    /** Applies the stored theme and up/down colours after the start-up screens. */
    public void applyStartupSettings() {
        AppUtils.setThemeIndex(mSetting.getIntExtra("theme", 0));
        AppUtils.setColorSign(mSetting.getIntExtra("up_down_color", 0) == 1 ? -1 : 1);
        Util.THEME = AppUtils.marketType;
    }

    public void showThemeFragment() {
        AppUtils.applyThemeStyle(this, mSetting.getIntExtra("theme", 0));
        recreate();
    }

    public void showTradingIntro() {
        startActivity(new Intent(this, TradingIntroActivity.class));
    }

    public void showUsQuoteNotice(boolean isUpdate, boolean markShown) {
        AppUtils.createSimpleDialog(this, getString(R.string.delay_remark), getString(R.string.ok), null).show();
        if (markShown) {
            PreferenceStore.saveUsQuoteNoticeShown(this);
        }
    }

    // ---- trading: the broker's intro and terms once, then its trading page, app or native screens ----

    /** The brokers whose intro pages return with request codes 888 to 894, in that order. */
    private static final String[] INTRO_BROKERS = {"CBHK", "BCHK", "USSL", "KGCL", "BOCM", "AATG", "MIVONIX"};

    /** The trade waiting for its broker's intro to return: broker, stock code, page and request. */
    private Bundle pendingTrade;

    /**
     * Starts trading the stock with the broker: page is the page the request comes from and
     * requestId what to open (0 the broker's trading home, 1 buy, 2 sell, 3 more, 4 order status,
     * 5 and 6 the CN and US markets ...). Without a configured broker the user picks one for the
     * stock's market first; a broker whose terms were never accepted shows its intro first.
     */
    private void startBrokerTrading(String broker, Stock stock, int page, int requestId, String source) {
        if (!isTradingAvailable()) {
            showTradingIntro();
            return;
        }
        String code = stock == null ? null : stock.getStringExtra("code") == null ? "" + stock.getIntExtra("code", 0) : stock.getStringExtra("code");
        if (broker == null || !app.trade.TradeProvider.isInitialized() || app.trade.TradeProvider.getInstance().getItem(broker) == null) {
            if (app.trade.TradeProvider.isInitialized()) {
                StockCodes.Market market = StockCodes.getMarket(code);
                int marketIndex = market == StockCodes.Market.SH || market == StockCodes.Market.SZ ? 1 : market == StockCodes.Market.US ? 2 : 0;
                trading.ui.BrokerSelectionDialog.newInstance(marketIndex, false, chosen -> startBrokerTrading(chosen, stock, page, requestId, source))
                        .show(getSupportFragmentManager(), trading.ui.BrokerSelectionDialog.TAG);
            }
            return;
        }
        model.TradingAccount account = app.trade.TradeProvider.getInstance().getItem(broker);
        boolean api = "CBHK".equals(broker) && isCbhkApi();
        if (!isTermsAccepted(broker)) {
            pendingTrade = new Bundle();
            pendingTrade.putString("broker", broker);
            pendingTrade.putString("code", code);
            pendingTrade.putInt("page", page);
            pendingTrade.putInt("request", requestId);
            int language = mSetting.getIntExtra("language", 0);
            TradingIntroActivity.startTradingIntroForBroker(this, TradingIntroActivity.getDeeplinkUrl(this, account, language, api),
                    888 + java.util.Arrays.asList(INTRO_BROKERS).indexOf(broker));
            return;
        }
        openBrokerTrading(account, code, page, requestId, api);
    }

    /** The bank broker trades through its API (the native order screens) rather than its app. */
    private boolean isCbhkApi() {
        int css = app.broker.auth.BrokerSettings.getCss(this);
        return css == 2 || (css == 3 && app.broker.auth.BrokerSettings.getCtm(this) == 2);
    }

    private boolean isTermsAccepted(String broker) {
        switch (broker) {
            case "CBHK":
                return app.broker.auth.BrokerSettings.isAatEnabled(this) || app.broker.auth.BrokerSettings.isAdtEnabled(this);
            case "BCHK":
                return bchk.BchkBrokerSetup.isTermsAccepted(this);
            case "USSL":
                return ussl.UssFeature.isTermsAccepted(this);
            case "KGCL":
                return kgcl.KgclBrokerSetup.isTermsAccepted(this);
            case "BOCM":
                return app.settings.RtcPreferences.isRtcEnabled(this);
            case "AATG":
                return aatg.AatgBrokerSetup.isTermsAccepted(this);
            default:
                return mivonix.MivonixBrokerSetup.isTermsAccepted(this);
        }
    }

    private void openBrokerTrading(model.TradingAccount account, String code, int page, int requestId, boolean api) {
        if (!api) {
            TradingIntroActivity.openTrading(this, account, account.installAppUrl, requestId, code, page);
            return;
        }
        if (!app.trading2.TradingManager.isCitiRegistered()) {
            app.trading2.TradingManager.initCitiTradingManager(AppUtils.getChineseVariant(), AppUtils.marketType);
        }
        app.melvalin.auth.CitiLoginController citi = app.trading2.TradingManager.getCitiTradingManager();
        // real-time (streamed) quotes on the order screens for users with full access, delayed ones otherwise
        citi.setConfig(AppUtils.getChineseVariant(), AppUtils.marketType, hasFullAccess(), AppUtils.isDefaultColorSign());
        citi.setTimeOffset(AppUtils.timeOffset);
        boolean requireLogin = app.broker.auth.BrokerSettings.isAatLoginEnabled(this);
        switch (requestId) {
            case 1:
            case 2:
                citi.openPlaceOrder(this, requireLogin, requestId, code);
                break;
            case 4:
                citi.openOrderStatus(this, requireLogin);
                break;
            default:
                citi.openPlaceOrderDefault(this, requireLogin);
                break;
        }
    }

    /** A broker's intro (request codes 888 to 894) returned: its terms are accepted, so the trade goes on. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode < 888 || requestCode >= 888 + INTRO_BROKERS.length) {
            return;
        }
        Bundle trade = pendingTrade;
        pendingTrade = null;
        String broker = INTRO_BROKERS[requestCode - 888];
        if (resultCode != RESULT_OK || trade == null || !broker.equals(trade.getString("broker")) || !app.trade.TradeProvider.isInitialized()) {
            return;
        }
        boolean api = "CBHK".equals(broker) && data != null && data.getIntExtra("isAPI", 1) == 2;
        openBrokerTrading(app.trade.TradeProvider.getInstance().getItem(broker), trade.getString("code"), trade.getInt("page"),
                trade.getInt("request"), api);
    }

    /** Trading from a list or quote: the default broker of the stock's market, or one the user picks. */
    public void startTrading(Stock stock, int page, int orderType, String source) {
        String code = stock == null ? null : stock.getStringExtra("code") == null ? "" + stock.getIntExtra("code", 0) : stock.getStringExtra("code");
        startBrokerTrading(AppUtils.getBrokerValue(this, StockCodes.getMarket(code)), stock, page, orderType, source);
    }

    public void openTrading(Stock stock, int page, int orderType, String source) {
        startTrading(stock, page, orderType, source);
    }

    public void openTrade(Stock stock, int page, int orderType, String source) {
        startTrading(stock, page, orderType, source);
    }

    public void handleBidAskClick(Stock stock, int page, int orderType, String source) {
        startTrading(stock, page, orderType, source);
    }

    public void startTradingAATG(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("AATG", stock, page, orderType, source);
    }

    public void startAatgTrading(Stock stock, int page, int orderType, String source) {
        startTradingAATG(stock, page, orderType, source);
    }

    public void startTradingBchk(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("BCHK", stock, page, orderType, source);
    }

    public void startBchkTrading(Stock stock, int page, int orderType, String source) {
        startTradingBchk(stock, page, orderType, source);
    }

    public void startTradingBocm(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("BOCM", stock, page, orderType, source);
    }

    public void startBocmTrading(Stock stock, int page, int orderType, String source) {
        startTradingBocm(stock, page, orderType, source);
    }

    public void startCbhkTrading(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("CBHK", stock, page, orderType, source);
    }

    public void startTradingKgcl(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("KGCL", stock, page, orderType, source);
    }

    public void startKgclTrading(Stock stock, int page, int orderType, String source) {
        startTradingKgcl(stock, page, orderType, source);
    }

    public void startTradingMIVONIX(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("MIVONIX", stock, page, orderType, source);
    }

    public void startMivonixTrading(Stock stock, int page, int orderType, String source) {
        startTradingMIVONIX(stock, page, orderType, source);
    }

    public void startTradingUssl(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("USSL", stock, page, orderType, source);
    }

    public void startUsslTrading(Stock stock, int page, int orderType, String source) {
        startTradingUssl(stock, page, orderType, source);
    }

    public void startTradingKaisa(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("KGCL", stock, page, orderType, source);
    }

    public void startTradingUSmart(Stock stock, int page, int orderType, String source) {
        startBrokerTrading("USSL", stock, page, orderType, source);
    }

    public void openAccountTrading(Stock stock, int page, int orderType, String source) {
        startTradingAATG(stock, page, orderType, source);
    }

    public void openBankTrading(Stock stock, int page, int orderType, String source) {
        startTradingBocm(stock, page, orderType, source);
    }

    public void openCustodianTrading(Stock stock, int page, int orderType, String source) {
        startTradingBchk(stock, page, orderType, source);
    }

    public void openFuturesTrading(Stock stock, int page, int orderType, String source) {
        startTradingKgcl(stock, page, orderType, source);
    }

    public void openPrimaryBrokerTrading(Stock stock, int page, int orderType, String source) {
        startCbhkTrading(stock, page, orderType, source);
    }

    public void openSecuritiesTrading(Stock stock, int page, int orderType, String source) {
        startTradingMIVONIX(stock, page, orderType, source);
    }

    public void openUsBrokerTrading(Stock stock, int page, int orderType, String source) {
        startTradingUssl(stock, page, orderType, source);
    }

    /** Remembers the broker chosen for a source page (e.g. "watchlist"). */
    public void setDefaultTradingHub(String source, String brokerId) {
        mSetting.putExtra("default_trading_hub", brokerId);
        mSetting.putExtra("default_trading_hub_" + source, brokerId);
    }

    public void onBrokerSelected(String source, String brokerCode) {
        setDefaultTradingHub(source, brokerCode);
    }

    public ArrayList<TradingPlatform> getTradingPlatformList() {
        return mTradingPlatforms;
    }

    /** The web trading platforms of the list page (32); asks the server for them (48) the first time. */
    public List<TradingPlatform> getTradingPlatforms() {
        if (mTradingPlatforms.isEmpty() && !mTradingPlatformsRequested) {
            mTradingPlatformsRequested = true;
            Request request = new Request();
            request.setMainFlags(48);
            request.putExtra("language", mSetting.getIntExtra("language", 0));
            sendRequest(request, new RequestHandler() {
                @Override
                public boolean handles(Request r) {
                    return r.getMainFlags() == 48;
                }

                @Override
                public void onResponse2(Response response) {
                    mTradingPlatformsRequested = false;
                    ArrayList<TradingPlatform> list = response.getParcelableArrayListExtra("body");
                    if (response.getIntExtra("status", -1) == 0 && list != null) {
                        mTradingPlatforms.clear();
                        mTradingPlatforms.addAll(list);
                        notifyFragments(36);
                    }
                }
            });
        }
        return mTradingPlatforms;
    }

    /** Where the trade config (the brokers, their pages and markets) is fetched from. */
    private static final String TRADE_CONFIG_URL = "https://wdata.example/th/gettradeconfig.ashx";

    /** Loads the trade config, then reports this device's broker settings to the hub and takes its answer. */
    public void loadTradingConfig() {
        final String version = getVersionName();
        final android.content.Context context = getApplicationContext();
        final int language = mSetting.getIntExtra("language", 0);
        app.trade.TradeProvider.fetchConfig(context, TRADE_CONFIG_URL, version, () -> {
            app.trade.TradeProvider config = app.trade.TradeProvider.getInstance();
            app.trade.HubClient.getInstance().reportDeviceInfo(context, language, version,
                    config.getItem("CBHK") != null, config.getItem("BCHK") != null, config.getItem("USSL") != null,
                    config.getItem("KGCL") != null, config.getItem("BOCM") != null, config.getItem("AATG") != null,
                    config.getItem("MIVONIX") != null);
        });
    }

    public void closeTradingPlatforms() {
        hideListPopup();
    }

    public BrokerInfoMap getBrokerInfoMap() {
        return mBrokerInfoMap;
    }

    public void setBrokerInfo(BrokerInfoMap brokerInfoMap) {
        mBrokerInfoMap = brokerInfoMap;
    }

    /** The bid/ask spread table the order pages step prices by. */
    /**
     * Gives the stock its price steps below and above its bid and ask (bid_spread, ask_spread)
     * from the spread table (232), then hands the table's reply, whose request carries the stock
     * under "code", to target when it takes replies.
     */
    public void fillSpreadInfo(final Stock stock, final Object target) {
        if (stock != null && !stock.hasExtra("spread_table")) {
            stock.putExtra("spread_table", AppUtils.isChinaStock(stock) ? "CN" : "HK");
        }
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(232);
        request.putExtra("code", stock);
        sendRequest(request, new RequestHandler() {
            @Override
            public boolean handles(Request r) {
                return !isFinishing();
            }

            @Override
            public void onResponse2(Response response) {
                SpreadInfo table = response.getParcelableExtra("body");
                if (response.getIntExtra("status", 5) == 0 && table != null && stock != null) {
                    float[] prices = table.getFloatArrayExtra("spread_price");
                    float[] steps = table.getFloatArrayExtra("spread_step");
                    stock.putExtra("bid_spread", spreadStep(prices, steps, stock.getFloatExtra("bid", 0), false));
                    stock.putExtra("ask_spread", spreadStep(prices, steps, stock.getFloatExtra("ask", 0), true));
                }
                if (target instanceof RequestHandler) {
                    ((RequestHandler) target).onResponse2(response);
                }
            }
        });
    }

    /** The step of the table's band that holds price: the band above a band's top for a step up. */
    static float spreadStep(float[] prices, float[] steps, float price, boolean up) {
        for (int i = 0; i < prices.length; i++) {
            if (up ? price < prices[i] : price <= prices[i]) {
                return steps[i];
            }
        }
        return steps.length == 0 ? 0f : steps[steps.length - 1];
    }

    public void attachSpreads(Stock stock, Object target) {
        fillSpreadInfo(stock, target);
    }

    public void openPriceAlert(Stock stock, int page, PriceAlert priceAlert, boolean isNew, String code, boolean fromQuote) {
        showPriceAlert(stock, page, priceAlert, isNew, code, fromQuote);
    }

    /**
     * Opens the price alert dialog: a new alert (page 0), for the code when one is given, or the
     * alert being edited (page 1). Saving sends it to the alert server.
     */
    public void showPriceAlert(Stock stock, int page, PriceAlert priceAlert, boolean isNew, String code, boolean fromQuote) {
        if (priceAlert == null && code != null && !code.isEmpty()) {
            priceAlert = new PriceAlert();
            priceAlert.putExtra("symbol", code);
            if (stock != null && stock.hasExtra("desp")) {
                priceAlert.putExtra("name", stock.getStringExtra("desp"));
            }
        }
        PriceAlertDialog dialog = new PriceAlertDialog();
        dialog.setMode(page == 1 ? 1 : 0);
        dialog.setPriceAlert(priceAlert);
        dialog.setListener(this::savePriceAlert);
        dialog.show(getSupportFragmentManager(), "PriceAlertDialog");
    }

    public boolean isAlertShowing() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("PriceAlertDialog");
        return dialog != null && dialog.isAdded();
    }

    /**
     * Sends the dialog's alerts on a stock (368: A adds, E edits; type U above or D below the
     * price, repeat 1 once a day, status 1 on); the price alert page reloads on event 52.
     */
    private void savePriceAlert(int mode, String stockCode, boolean enable1, String alertType1, String alertCondition1, String price1,
                                boolean enable2, String alertType2, String alertCondition2, String price2) {
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(368);
        request.putExtra("language", mSetting.getIntExtra("language", 0));
        request.putExtra("app_version", getVersionName());
        request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
        if (isLoggedIn() && mUser != null) {
            request.putExtra("member_id", mUser.getStringExtra("member_id"));
        }
        request.putExtra("action", mode == 1 ? "E" : "A");
        request.putExtra("code", stockCode);
        String[][] rows = {{alertType1, alertCondition1, price1}, {alertType2, alertCondition2, price2}};
        boolean[] enabled = {enable1, enable2};
        for (int i = 0; i < rows.length && rows[i][2] != null && !rows[i][2].isEmpty(); i++) {
            request.putExtra("alert_type_" + (i + 1), getString(R.string.price_alert_less_short).equals(rows[i][1]) ? "D" : "U");
            request.putExtra("monitor_value_" + (i + 1), rows[i][2]);
            request.putExtra("repeat_" + (i + 1), getString(R.string.price_alert_once_a_day).equals(rows[i][0]) ? 1 : 0);
            request.putExtra("status_" + (i + 1), enabled[i] ? 1 : 0);
        }
        sendRequest(request, new RequestHandler() {
            @Override
            public boolean handles(Request r) {
                return !isFinishing();
            }

            @Override
            public void onResponse2(Response response) {
                if (response.getIntExtra("status", 5) == 0 && response.getIntExtra("response_code", -1) == 100) {
                    dispatchEvent(52);
                } else {
                    String message = response.getStringExtra("message");
                    AppUtils.createSimpleDialog(MainActivity.this, message == null || message.isEmpty()
                            ? getString(R.string.network_error) : message, getString(R.string.ok), null).show();
                }
            }
        });
    }

    // ---- portfolios ----

    public ArrayList<MyPortfolioRecord> loadPortfolioRecord(String androidId, Object requester) {
        return PreferenceStore.getMyPortfolios(this);
    }

    public void savePortfolioRecord(String androidId, ArrayList<MyPortfolioRecord> records, Object requester, int... changed) {
        PreferenceStore.saveMyPortfolios(this, records);
    }

    public void savePortfolioRecord(String androidId, ArrayList<MyPortfolioRecord> records, Object requester, Integer[] changed) {
        PreferenceStore.saveMyPortfolios(this, records);
    }

    /**
     * After a change of the portfolios (ALL-P) or the latest search (ALL-LS): the device's
     * settings go to the cloud when they changed (UserDeviceSettingBackup), and with automatic
     * backup on and a member signed in, the type is backed up to the member's cloud (code 404) in
     * the cloud page's layout and the time shown there is recorded.
     */
    public void autoBackupToCloud(String what) {
        UserDeviceSettingBackup.backupAllSettings(this);
        String deviceId = mSetting.getStringExtra("aa_device_id");
        if (!mSetting.getBooleanExtra("aacloud_auto_backup", false) || mUser == null || deviceId == null) {
            return;
        }
        PortfolioManager portfolios = PortfolioManager.getInstance();
        StringBuilder content = new StringBuilder();
        if ("ALL-LS".equals(what)) {
            content.append(com.google.common.base.Joiner.on("|").skipNulls().join(portfolios.getLatestSearch().codes));
        } else {
            for (int i = 0; i < portfolios.getPortfolioStore().getPortfolioCount(); i++) {
                SinglePortfolio portfolio = portfolios.getPortfolioItem(i);
                content.append(i == 0 ? "" : ";").append("P").append(i + 1).append('#').append(Uri.encode(portfolio.name)).append('#')
                        .append(com.google.common.base.Joiner.on("|").skipNulls().join(portfolio.codes));
            }
        }
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(404);
        request.putExtra("device_id", deviceId);
        request.putExtra("member_id", mUser.getStringExtra("member_id"));
        request.putExtra("type_id", what);
        request.putExtra("code_list", content.toString());
        sendRequest(request, null);
        mSetting.putExtra("aacloud_auto_backup_last_update_time", LogonConfig.dateTimeSlashFormat.format(new java.util.Date(AppUtils.getServerTime())));
        PreferenceStore.saveAacloudAutoBackupTime(this, mSetting);
    }

    public Map<Integer, Integer> getLeveragedEtfMap() {
        return mLeveragedEtfMap;
    }

    public Float getCurrencyRate(String from, String to) {
        return getCurrencyConversionInfo(from, to);
    }

    public long getLastUpdateTime() {
        return getCalendarSpecialDateLastUpdated();
    }

    // ---- streaming ----

    public void pauseStreaming() {
        mStreamingPaused = true;
    }

    public void resumeStreaming(int mode) {
        mStreamingPaused = false;
        mStopRequested = false;
        dispatchEvent(1);
    }

    public void markStopRequested() {
        mStopRequested = true;
    }

    public void stopSocketTask() {
        mStreamingPaused = true;
    }

    public void stopRefreshTimer() {
        mStopRequested = true;
    }

    // ---- title bar (the TitleBarFragment shown, if any) ----

    public void setPageTitle(int titleId, boolean subTitle) {
        if (subTitle) {
            setSubTitle(titleId);
        } else {
            setPageTitle(titleId);
        }
    }

    public void setPageTitleResource(int titleId) {
        setPageTitle(titleId);
    }

    public void setTitleRes(int titleId) {
        setPageTitle(titleId);
    }

    public void setTitleText(String title) {
        setTitle(title);
        HeaderFragment header = getHeader();
        if (header != null) {
            header.setHeaderText(title);
        }
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setMainTitle(title);
        }
    }

    /** A title with one %s, filled by the page (e.g. a news category name). */
    public void setTitleFormat(String format) {
        mTitleFormat = format;
        if (format != null) {
            setTitleText(format);
        }
    }

    public void setTitleState(int state) {
        mTitleState = state;
    }

    public void updateTitleBar() {
        setTitleText(getCurrentTitle());
    }

    public void updateFragmentText(String text) {
        setSubTitle(text);
    }

    public void updateHeaderSubtitle(String text) {
        setSubTitle(text);
    }

    public void setSubTitle(String subTitle) {
        HeaderFragment header = getHeader();
        if (header != null) {
            header.setSubTitle(subTitle);
        }
    }

    public void setSubTitle(int subTitleId) {
        HeaderFragment header = getHeader();
        if (header != null) {
            header.setSubTitleRes(subTitleId);
        }
    }

    public void setMainTitlePortfolioName(String name) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setMainTitlePortfolioName(name);
        }
    }

    public void setEditTitlePortfolioName(String name) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setEditTitlePortfolioName(name);
        }
    }

    public void setEditTitleVisibility(int visibility) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setEditTitleVisibility(visibility);
        }
    }

    public void setLayoutTitleVisibility(int visibility) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setLayoutTitleVisibility(visibility);
        }
    }

    public void setTextViewDespVisibility(int visibility) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setTextViewDespVisibility(visibility);
        }
    }

    public void setTextViewDespText(int textId) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setTextViewDespText(textId);
        }
    }

    public void setShortcutText(int textId) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutText(textId);
        }
    }

    public void setShortcutVisibility(int visibility) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutVisibility(visibility);
        }
    }

    public void setShortcutLeftVisibility(int visibility) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutLeftVisibility(visibility);
        }
    }

    public void setShortcutRightVisibility(int visibility) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutRightVisibility(visibility);
        }
    }

    public void setShortcutLeftText(int textId) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutLeftText(textId);
        }
    }

    public void setShortcutRightText(int textId) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutRightText(textId);
        }
    }

    public void setShortcutLeftEnabled(boolean enabled) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutLeftEnabled(enabled);
        }
    }

    public void setShortcutCenterEnabled(boolean enabled) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutCenterEnabled(enabled);
        }
    }

    public void setShortcutRightEnabled(boolean enabled) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setShortcutRightEnabled(enabled);
        }
    }

    public void setRefreshButtonVisibility(int visibility) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setRefreshButtonVisibility(visibility);
        }
    }

    public void setTitleBarItemShow(boolean show) {
        TitleBarFragment bar = getTitleBar();
        if (bar != null) {
            bar.setTitleBarItemShow(show);
        }
    }

    /** The title bar's right button: its text (e.g. "Done") in portfolio edit mode. */
    public void forwardQuoteMode(int textId) {
        setShortcutRightText(textId);
    }

    public void forwardQuoteStatus(int visibility) {
        setShortcutVisibility(visibility);
    }

    public void forwardQuoteType(int visibility) {
        setRefreshButtonVisibility(visibility);
    }

    public void setActionButtonVisibility(int visibility) {
        setShortcutRightVisibility(visibility);
    }

    /** Views of the activity's own bars, when the current layout has them. */
    private void setViewVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setHeaderVisibility(int visibility) {
        setViewVisibility(R.id.container_market_overview, visibility);
    }

    public void setNavigationVisibility(int visibility) {
        mBottomBarVisible = visibility == View.VISIBLE;
    }

    public void setQuoteBarVisibility(int visibility) {
        setShortcutVisibility(visibility);
    }

    public void setQuoteToolbarVisibility(int visibility) {
        setTitleBarItemShow(visibility == View.VISIBLE);
    }

    public void setSymbolHeaderVisibility(int visibility) {
        setLayoutTitleVisibility(visibility);
    }

    public void setSymbolHeader(String symbol) {
        setSubTitle(symbol);
    }

    public void setQuoteTypeLabel(int textId) {
        setSubTitle(textId);
    }

    public void setNewsCount(String count) {
        mSetting.putExtra("news_count", count);
    }

    public void setMenuVisible(boolean visible) {
        setTitleBarItemShow(visible);
    }

    public void setSecondaryMenuVisible(boolean visible) {
        setShortcutVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isBottomBarVisible() {
        return mBottomBarVisible;
    }

    public void toggleBottomBar() {
        mBottomBarVisible = !mBottomBarVisible;
    }

    public void collapse() {
        mBottomBarVisible = false;
    }

    public void resetBottomFlag() {
        mBottomBarVisible = true;
    }

    public void setZoomIcon(int iconId) {
        mSetting.putExtra("zoom_icon", iconId);
    }

    /** Tab colours and flags of the page's header tabs, kept for the header to read. */
    public void setFirstTabColor(int color) {
        mSetting.putExtra("first_tab_color", color);
    }

    public void setSecondTabColor(int color) {
        mSetting.putExtra("second_tab_color", color);
    }

    public void setThirdTabColor(int color) {
        mSetting.putExtra("third_tab_color", color);
    }

    public void setFirstTabEnabled(boolean enabled) {
        mSetting.putExtra("first_tab_enabled", enabled);
    }

    public void setSecondTabEnabled(boolean enabled) {
        mSetting.putExtra("second_tab_enabled", enabled);
    }

    public void setThirdTabFlag(boolean flag) {
        mThirdTabFlag = flag;
    }

    public void setBbTabEnabled(boolean enabled) {
        mSetting.putExtra("bb_tab_enabled", enabled);
    }

    public void setFragmentFlag(boolean flag) {
        mFragmentFlag = flag;
    }

    public void setFragmentIndex(int color) {
        setFirstTabColor(color);
    }

    public void updateNewsTab(int color) {
        setThirdTabColor(color);
    }

    public void updateLandingPage(int iconId) {
        mSetting.putExtra("title_bar_left_icon", iconId);
    }

    public void setFragmentPage2(int visibility) {
        setShortcutLeftVisibility(visibility);
    }

    public void setFragmentSection(int visibility) {
        setShortcutRightVisibility(visibility);
    }

    public void setFragmentState(int visibility) {
        setRefreshButtonVisibility(visibility);
    }

    public void setFragmentTab(int visibility) {
        setShortcutVisibility(visibility);
    }

    public void updateFragmentTab(int titleId) {
        setSubTitle(titleId);
    }

    /**
     * A page has come up (BaseDataFragment.onResume): menuIndex is its section in the menu. The
     * title bar rebuilds itself for the page on top of the stack and the shortcut bar marks it.
     */
    public void updateMenuSelection(int menuIndex, int pageId, int mode) {
        mMenuSelection = menuIndex;
        mCurrentPageType = mode;
        HeaderFragment header = getHeader();
        if (header != null) {
            header.updateTitleBar();
        }
        HomeMenuFragment menu = (HomeMenuFragment) getSupportFragmentManager().findFragmentById(R.id.container_menu);
        if (menu != null && menu.getView() != null) {
            menu.onPageChanged(pageId);
        }
    }

    public int getMenuSelection() {
        return mMenuSelection;
    }

    private HeaderFragment getHeader() {
        Fragment header = getSupportFragmentManager().findFragmentById(R.id.container_header);
        return header instanceof HeaderFragment && header.getView() != null ? (HeaderFragment) header : null;
    }

    public void updateBadge(int count) {
        mSetting.putExtra("badge_count", count);
    }

    public String getPendingTitle() {
        return mPendingTitle;
    }

    public String getLastUrl() {
        return mLastUrl;
    }

    public void setPopupWindowTitleTextColor(int colorId) {
        mSetting.putExtra("popup_title_text_color", colorId);
    }

    // ---- loading ----

    public void showProgress() {
        showProgressDialog();
    }

    public void showLoading() {
        showProgressDialog();
    }

    public void showLoadingIndicator() {
        showProgressDialog();
    }

    public void hideProgress() {
        dismissLoadingDialog();
    }

    public void hideProgressDialog() {
        dismissLoadingDialog();
    }

    // ---- list popups ----

    private void showItems(String title, List<String> items, final AdapterView.OnItemClickListener listener, int selected) {
        View content = LayoutInflater.from(this).inflate(R.layout.popup_content_list_view, null, false);
        ListView listView = (ListView) content.findViewById(R.id.list_view);
        listView.setAdapter(new PopupListAdapter(this, items));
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
        showPopupWindow(null, title, content);
    }

    public void showListPopup(View anchor, int titleId, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showItems(getString(titleId), items, listener, selected);
    }

    public void showPopupWindowForList(View anchor, int titleId, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showItems(getString(titleId), items, listener, selected);
    }

    public void showPopupWindowForList(View anchor, String title, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showItems(title, items, listener, selected);
    }

    public void showSimpleListPopup(View anchor, String title, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showItems(title, items, listener, selected);
    }

    public void showListPopupSimple(View anchor, String title, List<String> items, AdapterView.OnItemClickListener listener, int selected, boolean dismissOnSelect) {
        showItems(title, items, listener, selected);
    }

    public void showListPopupWithSelection(View anchor, String title, String selectedItem, List<String> items, AdapterView.OnItemClickListener listener, int selected, boolean dismissOnSelect, String tag) {
        int index = selectedItem == null ? selected : items.indexOf(selectedItem);
        showItems(title, items, listener, index >= 0 ? index : selected);
    }

    public void showListDialog(int titleId, List<String> items, AdapterView.OnItemClickListener listener, int selected) {
        showListPopup(titleId, items, listener, selected);
    }

    /** A view shown in the centred popup under a title. */
    public void showPopupWindow(View anchor, String title, View content) {
        hideListPopup();
        mListPopup = new CenterPopupDialog();
        mListPopup.setTitle(title);
        mListPopup.addContainerContent(content);
        mListPopup.show(getSupportFragmentManager(), CenterPopupDialog.class.getName());
    }

    public void showPopupWindow(View anchor, View content) {
        showPopupWindow(anchor, "", content);
    }

    public void showPopupView(View anchor, int titleId, View content) {
        showPopupWindow(anchor, getString(titleId), content);
    }

    public void showAnchoredDialog(String message, View anchor) {
        AppUtils.createSimpleDialog(this, message, getString(R.string.ok), null).show();
    }

    public void showOverlay() {
        setLandingVisible(true);
    }

    // ---- input dialogs ----

    /**
     * Stock search writing into target; the chosen code goes to listener. The callers pass the
     * longest code the pad takes (5 for HK codes, 6 with A shares); the dialog's page-dependent
     * rules (IPO quote pages, news pages) read the page shown.
     */
    public void showTooltip(TextView target, app.dialog.input.StockSearchDialog.SelectionListener listener, boolean searchBarVisible,
                            int maxCodeLength, boolean keyboardMode, DialogInterface.OnDismissListener dismissListener) {
        app.dialog.input.StockSearchDialog dialog = new app.dialog.input.StockSearchDialog();
        dialog.setResultText(target);
        dialog.setSelectionListener(listener);
        dialog.setSearchBarVisible(searchBarVisible);
        dialog.setMaxCodeLength(maxCodeLength);
        dialog.setPageId(mCurrentPageId);
        dialog.setKeyboardMode(keyboardMode);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show(getSupportFragmentManager(), app.dialog.input.StockSearchDialog.class.getName());
    }

    public void showStockSearch(TextView target, app.dialog.input.StockSearchDialog.SelectionListener listener, boolean searchBarVisible,
                                int pageId, boolean keyboardMode, DialogInterface.OnDismissListener dismissListener) {
        showTooltip(target, listener, searchBarVisible, pageId, keyboardMode, dismissListener);
    }

    public void showStockCodeInput(TextView target, app.dialog.input.StockSearchDialog.SelectionListener listener, boolean searchBarVisible,
                                   int pageId, boolean keyboardMode, DialogInterface.OnDismissListener dismissListener) {
        showTooltip(target, listener, searchBarVisible, pageId, keyboardMode, dismissListener);
    }

    /** A stock code typed into target for the related-securities list. */
    public void showRelatedStockInput(TextView target, app.dialog.input.StockInputFragment.SelectionListener listener) {
        app.dialog.input.StockInputFragment dialog = new app.dialog.input.StockInputFragment();
        dialog.setInputView(target);
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), app.dialog.input.StockInputFragment.class.getName());
    }

    /** A number pad writing into target; the value goes to listener. */
    public void showNumberInputDialog(TextView target, com.valletro.mwinner.view.dialog.NumberInputDialog.OnInputListener listener, boolean withDot) {
        com.valletro.mwinner.view.dialog.NumberInputDialog dialog = new com.valletro.mwinner.view.dialog.NumberInputDialog();
        dialog.setTextViewInput(target);
        dialog.setIsShowDot(withDot);
        dialog.setOnInputListener(listener);
        dialog.show(getSupportFragmentManager(), com.valletro.mwinner.view.dialog.NumberInputDialog.class.getName());
    }

    public void showNumberInputDialog(TextView target, NumberInputDialog.ValueListener listener, boolean withDot) {
        showNumberKeypad(target, listener, withDot);
    }

    public void showNumberKeyboard(TextView target, NumberInputDialog.ValueListener listener, boolean withDot) {
        showNumberKeypad(target, listener, withDot);
    }

    public void showKeypad(TextView target, NumberInputDialog.ValueListener listener, boolean withDot) {
        showNumberKeypad(target, listener, withDot);
    }

    public void showNumberPad(TextView target, NumberInputDialog.ValueListener listener, boolean withDot) {
        showNumberKeypad(target, listener, withDot);
    }

    public void showNumberInputPad(TextView target, NumberInputDialog.ValueListener listener, boolean withDot, boolean withSearchBar,
                                   String description, boolean decimalLimit, int maxValue) {
        NumberInputDialog dialog = new NumberInputDialog();
        dialog.setTargetTextView(target);
        dialog.setValueListener(listener);
        dialog.setDotButtonVisible(withDot);
        dialog.setSearchBarVisible(withSearchBar);
        if (description != null) {
            dialog.setSearchDescription(description);
        }
        dialog.setDecimalLimitEnabled(decimalLimit);
        if (maxValue > 0) {
            dialog.setMaxValue(maxValue);
        }
        dialog.show(getSupportFragmentManager(), NumberInputDialog.class.getName());
    }

    public void showStockInput(TextView target, NumberInputDialog.ValueListener listener, boolean withDot, boolean withSearchBar,
                               String description, boolean decimalLimit, int maxValue) {
        showNumberInputPad(target, listener, withDot, withSearchBar, description, decimalLimit, maxValue);
    }

    /** A number of at most maxDigits digits written into target. */
    public void showNumberInputDialog(TextView target, app.dialog.input.LimitedNumberInputDialog.ConfirmListener listener, boolean withDot,
                                      boolean withSearchBar, String description, int maxDigits) {
        app.dialog.input.LimitedNumberInputDialog dialog = new app.dialog.input.LimitedNumberInputDialog();
        dialog.setTargetTextView(target);
        dialog.setListener(listener);
        dialog.setDotButtonVisible(withDot);
        dialog.setSearchBarVisible(withSearchBar);
        if (description != null) {
            dialog.setDescription(description);
        }
        dialog.setMaxDigits(maxDigits);
        dialog.show(getSupportFragmentManager(), app.dialog.input.LimitedNumberInputDialog.class.getName());
    }

    /** A stock code picked by number into target for the chart. */
    public void showSimpleSearchDialog(TextView target, com.valletro.mwinner.view.dialog.SimpleStockSearchDialog.OnEditListener listener, String description) {
        com.valletro.mwinner.view.dialog.SimpleStockSearchDialog dialog = new com.valletro.mwinner.view.dialog.SimpleStockSearchDialog();
        dialog.setTextViewInput(target);
        dialog.setOnEditListener(listener);
        if (description != null) {
            dialog.setInputBoxDespText(description);
        }
        dialog.show(getSupportFragmentManager(), com.valletro.mwinner.view.dialog.SimpleStockSearchDialog.class.getName());
    }

    // ---- tracking ----

    public void trackPageView(String view) {
        trackView(view);
    }

    public void sendScreenView(String view) {
        trackView(view);
    }

    public String getScreenNamePrefix(String category, int language) {
        return getTrackViewPrefix(isPaidUser(), language, false, true, true) + category + "_";
    }

    public String getScreenCategory() {
        return "settings";
    }

    public String getTrackingPrefix(boolean paidUser, int language) {
        return getTrackViewPrefix(paidUser, language, false, true, true);
    }

    public void trackEvent(String category, String action, String label) {
        trackView(category + "/" + action + "/" + label);
    }

    public void countEvent(String name) {
        trackEvent("count", name);
    }

    /** An issuer's page event (name, action, label), reported as a tracked view. */
    public void sendIssuerScript(String name, String action, String label) {
        trackEvent(name, action, label);
    }

    public void runIssuerScript(boolean paidOnly, String name, String action, String label) {
        if (!paidOnly || isPaidUser()) {
            sendIssuerScript(name, action, label);
        }
    }

    public void sendAnalyticsEvent(boolean paidOnly, String name, String action, String label) {
        runIssuerScript(paidOnly, name, action, label);
    }

    public void trackBannerClick(String url) {
        trackEvent("banner", "click", url);
    }

    public void trackFacebookVideo(String name) {
        trackEvent("video", "facebook", name);
    }

    public void trackYoutubeVideo(String name) {
        trackEvent("video", "youtube", name);
    }

    public void openFacebookLive(String name) {
        trackFacebookVideo(name);
    }

    public void openYoutubeLive(String name) {
        trackYoutubeVideo(name);
    }

    /** Sends an impression url (banner shown) in the background; empty urls are skipped. */
    public void queueMessage(final String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.requestUrlSilently(MainActivity.this, url);
            }
        }).start();
    }

    /**
     * Fetches the device's push token as the settings page does (Firebase; HMS where only Huawei's
     * services are there) and registers the device under it.
     */
    public void fetchPushToken() {
        if (AppUtils.getPushServiceType(this) != 6) {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                String token = "";
                try {
                    token = task.getResult();
                } catch (Exception e) {
                    //ignored
                }
                registerPushToken(token);
            });
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String token = com.huawei.hms.aaid.HmsInstanceId.getInstance(MainActivity.this).getToken("YOUR_HMS_APP_ID", "HCM");
                        runOnUiThread(() -> registerPushToken(token));
                    } catch (com.huawei.hms.common.ApiException e) {
                        AppUtils.logMessage("MainActivity", "get token failed, " + e);
                    }
                }
            }.start();
        }
    }

    /** A renewed token, broadcast by the push services (FCMService, HuaweiPushServices) in "message", is registered. */
    private final android.content.BroadcastReceiver tokenRenewalReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            registerPushToken(intent.getStringExtra("message"));
        }
    };

    /** The renewal broadcast is sent to this app's package only. */
    private void registerTokenRenewal() {
        android.content.IntentFilter filter = new android.content.IntentFilter("token_renewal");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(tokenRenewalReceiver, filter);
    }

    /** Fetches the push token (the device registers under it) and sends the install's brand and model. */
    public void registerPushToken() {
        fetchPushToken();
        // the install's brand and model for the alert service (396), by the install's id
        Request info = new Request();
        info.setAction("MainActivity");
        info.addMainFlags(396);
        info.putExtra("user_id", PreferenceStore.getUuid(this));
        sendRequest(info, null);
    }

    /**
     * Registers the device with the alert and cloud services (code 416) under its push token and
     * keeps the AA device id they answer with.
     */
    private void registerPushToken(String token) {
        Request request = new Request();
        request.setAction("MainActivity");
        request.addMainFlags(416);
        request.putExtra("language", mSetting.getIntExtra("language", 2));
        request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
        request.putExtra("device_token", token);
        request.putExtra("Alertchannel", AppUtils.getPushServiceType(this));
        request.putExtra("device_version", android.os.Build.VERSION.RELEASE);
        request.putExtra("app_version", getVersionName());
        request.putExtra("info", android.os.Build.MODEL);
        sendRequest(request, new RequestHandler() {
            @Override
            public boolean handles(Request r) {
                return true;
            }

            @Override
            public void onResponse2(Response response) {
                String deviceId = response.getStringExtra("body");
                if (response.getIntExtra("status", 5) == 0 && response.getIntExtra("response_code", 0) == 100
                        && deviceId != null && !deviceId.isEmpty()) {
                    mSetting.putExtra("aa_device_id", deviceId);
                    PreferenceStore.saveDeviceId(MainActivity.this, mSetting);
                    // the stock views of the last days go to the usage log under the device's id
                    ((MWinnerApplication) getApplication()).recordUbaEvent(deviceId);
                }
            }
        });
    }

    public void updateDeviceToken() {
        fetchPushToken();
    }

    public void sendPreferenceProfile() {
        PreferenceStore.saveSetting(this, mSetting);
    }

    // ---- videos ----

    public void openLiveVideo(News news) {
        mLiveVideoShown = true;
        playLiveVideo(news);
    }

    public void playYoutubeVideo(String url) {
        openYoutube(url);
    }

    public LiveVideo getLiveVideo() {
        return mLiveVideo;
    }

    public boolean isLiveVideoShown() {
        return mLiveVideoShown;
    }

    public void showLiveVideo() {
        mLiveVideoShown = mLiveVideo != null;
    }

    public void updateLiveVideoPosition() {
        mLiveVideoShown = false;
    }

    public void setVideoLaunched(boolean launched) {
        mVideoLaunched = launched;
        ((MWinnerApplication) getApplication()).setAppActive(launched);
    }

    public void redirectToPage(String url) {
        mLastUrl = url;
        openLandingUrl(url);
    }

    // ---- dynamic menu ----

    public ArrayList<DynamicMenuItem> getDynamicMenuItems() {
        return mDynamicMenuItems;
    }

    public boolean hasDynamicMenu() {
        return !mDynamicMenuItems.isEmpty();
    }

    public void reloadDynamicMenu(boolean force) {
        dispatchEvent(1);
    }

    public app.dto.AppConfig getMenuHighlights() {
        return mMenuHighlights;
    }

    /** Keeps the app configuration AppConfigTask returned, for the menus' new/hot flags. */
    public void setMenuHighlights(app.dto.AppConfig config) {
        mMenuHighlights = config;
        dispatchEvent(1);
    }

    // ---- ads: the ad service is a stand-in that serves no ad ----

    public LinkOpener getChromeTabHelper() {
        return mLinkOpener;
    }

    public LinkOpener getChromeTabLauncher() {
        return mLinkOpener;
    }

    public LinkOpener getCustomTabHelper() {
        return mLinkOpener;
    }

    public LinkOpener getViewHelper() {
        return mLinkOpener;
    }

    public WebViewClient getWebViewClient() {
        return mLinkClient;
    }

    public WebViewClient getWebViewClient2() {
        return mLinkClient;
    }

    public WebViewClient getWebViewClient3() {
        return mLinkClient;
    }

    public View.OnTouchListener getTouchListener() {
        return mPassTouchListener;
    }

    public View.OnTouchListener getExpandOnTouchListener() {
        return mPassTouchListener;
    }

    /** The page's banner web view, blank while no banner is served. */
    public WebView getWebView(int pageType) {
        WebView webView = mBannerWebViews.get(pageType);
        if (webView == null) {
            webView = new WebView(this);
            webView.setWebViewClient(mLinkClient);
            mBannerWebViews.put(pageType, webView);
        }
        return webView;
    }

    public WebView getPromoWebView() {
        if (mPromoWebView == null) {
            mPromoWebView = new WebView(this);
            mPromoWebView.setWebViewClient(mLinkClient);
        }
        return mPromoWebView;
    }

    public WebView getWebViewLoginSkin() {
        if (mLoginSkinWebView == null) {
            mLoginSkinWebView = new WebView(this);
            mLoginSkinWebView.setWebViewClient(mLinkClient);
        }
        return mLoginSkinWebView;
    }

    /** The main banner's web view: none while no banner is served. */
    public WebView getMainWebView() {
        return null;
    }

    public WebView[] getWebView3PageCrazyAd() {
        return new WebView[getCrazyAdBannerCount()];
    }

    public String[] getOpenX3PageCrazyAdLogUrl() {
        return new String[getCrazyAdBannerCount()];
    }

    public String getOpenX3PageCrazyAdZoneLogUrl() {
        return "";
    }

    public OpenXSetting getFirstOpenXSetting() {
        return mOpenXSetting;
    }

    public OpenXSetting getSecondOpenXSetting() {
        return mOpenXSetting;
    }

    public OpenXSetting getSecondaryOpenXSetting() {
        return mOpenXSetting;
    }

    public OpenXSetting getOpenXSettingTop() {
        return mOpenXSetting;
    }

    public OpenXSetting getOpenXSettingPopup() {
        return mOpenXSetting;
    }

    public OpenXSetting getNativeAdOpenXSetting() {
        return mOpenXSetting;
    }

    public OpenXSetting getNativeAdSetting() {
        return mOpenXSetting;
    }

    public OpenXSetting getLiveVideoSetting() {
        return mOpenXSetting;
    }

    public OpenXSetting getPopupSetting() {
        return mOpenXSetting;
    }

    /** The popup ad's link: none while no popup is configured. */
    public String getOpenXPopupSetting() {
        return mOpenXSetting.getStringExtra("popup_url");
    }

    /** The app's configuration the headline list reads its banner switches from. */
    public AppVersion getBannerSetting() {
        return getAppConfig();
    }

    public OpenXSetting getCellBannerSetting() {
        return mOpenXSetting;
    }

    /** The news ad's referrer url (the slot NewsHeadlineAdapter2 takes it in). */
    public String getNewsAdSetting() {
        return getReferrerUrl();
    }

    public OpenXSetting getAuthorialAdSetting() {
        return mOpenXSetting;
    }

    public OpenXSetting getAuthorialConfig() {
        return mOpenXSetting;
    }

    public OpenXSetting getHeadlineAdConfig() {
        return mOpenXSetting;
    }

    public OpenXSetting getHeadlineBannerConfig() {
        return mOpenXSetting;
    }

    /** The authorial ad's html for the headline list. */
    public String getHeadlineAdapterOption() {
        return getAuthorialHtml();
    }

    public OpenXSetting getHeadlineAdapterExtra() {
        return mOpenXSetting;
    }

    private String adText(String key) {
        String value = mOpenXSetting.getStringExtra(key);
        return value == null ? "" : value;
    }

    public String getAuthorialAdContent() {
        return adText("authorial_content");
    }

    public String getAuthorialHtml() {
        return adText("authorial_content");
    }

    public String getAuthorialAdLink() {
        return adText("authorial_link");
    }

    public String getAuthorialAdTarget() {
        return adText("authorial_target");
    }

    public String getReferrerUrl() {
        return adText("referrer_url");
    }

    public String getLandingTarget() {
        return adText("bannerTarget");
    }

    public String getAdSlotUrlsType() {
        return adText("bannerTarget");
    }

    public String getBannerTarget() {
        return adText("bannerTarget");
    }

    public String getBannerType() {
        return adText("bannerType");
    }

    public String getBannerTitle() {
        return adText("bannerTitle");
    }

    public String getBannerExtra() {
        return adText("bannerExtra");
    }

    /** No banner image is served. */
    public String getBannerImageUrl() {
        return mOpenXSetting.getStringExtra("bannerImageURL");
    }

    public String getBannerImpressionUrl() {
        return adText("zone_impression");
    }

    public String getBannerContent(int pageType) {
        return adText("content");
    }

    public String getBannerHtml(int pageType) {
        return adText("content");
    }

    public String getBannerLink(int pageType) {
        return adText("zone_click");
    }

    public String getBannerUrlForPage(int pageType) {
        return adText("bannerURL");
    }

    public String getBannerVisibility(int pageType) {
        return "INVISIBLE";
    }

    public String getOpenTypeForPage(int pageType) {
        return adText("bannerTarget");
    }

    public String getPageTitle(int pageType) {
        return adText("bannerTitle");
    }

    public String getJsCallbackName(int pageType) {
        return "onStockSelected";
    }

    public String getIssuerBannerHtml(int issuer) {
        return adText("content");
    }

    public String getIssuerTrackingUrl(int issuer) {
        return adText("zone_impression");
    }

    public String getWatchlistIssuerAdContent(int issuer) {
        return adText("content");
    }

    public String getWatchlistIssuerAdVisibility(int issuer) {
        return "";
    }

    public String getWatchlistIssuerBannerUrl(int issuer) {
        return adText("bannerURL");
    }

    public void loadGeneralIssuerCode(boolean force) {
    }

    public void onBannerLoaded() {
    }

    public String getOpenXLoginSkinContent() {
        return adText("content");
    }

    public String getLoginSkinLogUrl() {
        return adText("zone_impression");
    }

    public String getPrimaryTitle() {
        return adText("content");
    }

    public String getSecondaryTitle() {
        return adText("clientScript");
    }

    public String getLastSymbol() {
        return adText("content");
    }

    // ---- more of the same, named as further screens call them ----

    public boolean isLandscapeEnabled() {
        return isUseDefaultLayout();
    }

    /** Sends the issuer's tracking (Nielsen) url for an impression. */
    public void loadNielsenUrl(String url) {
        queueMessage(AppUtils.buildNielsenUrl(this, url));
    }

    public void setLastQuoteType(int quoteType) {
        mSetting.putExtra("last_access_quote", quoteType);
    }

    public void trackPage(String page) {
        trackView(page);
    }

    public void trackPageWithMarket(String page, String code) {
        trackView(page + "/" + code);
    }

    public void setBbTabColor(int color) {
        mSetting.putExtra("bb_tab_color", color);
    }

    public void updateSecondTab(int color) {
        setSecondTabColor(color);
    }

    /** The aatv player reports the video now playing (event 6: video id, category id). */
    public void handleEventParams(String videoId, String categoryId) {
        trackEvent("aatv", "play", categoryId + "_" + videoId);
    }

    public String getBannerFunction(int position) {
        return getJsCallbackName(position);
    }

    public String getBannerType(int position) {
        return getOpenTypeForPage(position);
    }

    /** The aatv banner's video: none while no banner is served. */
    public app.model.VideoInfo2 getBannerView() {
        return null;
    }

    public int getPageForStock(StockCodes.Market market) {
        return getPageForMarket(market);
    }

    public void refreshBodyFragment() {
        notifyBodyPage(1);
    }

    public void updateMenuShortcut() {
        dispatchEvent(1);
    }

    public void setToolbarVisibility(int visibility) {
        setQuoteToolbarVisibility(visibility);
    }

    public void stopStreaming() {
        stopSocketTask();
    }

    /**
     * The chooser of portfolios for the stock (PortfolioSelectAdapter's rows): confirm adds it to each portfolio
     * ticked and saves. With no portfolio yet, My portfolio opens, where one is made.
     */
    public void showAddPortfolioDialog(String code) {
        PortfolioManager portfolios = PortfolioManager.getInstance();
        if (!portfolios.hasItems()) {
            onChangeFragment(2);
            return;
        }
        portfolios.getPortfolio().clearSelection();
        Dialog dialog = new Dialog(this, R.style.AddPortfolioDialog);
        View popup = LayoutInflater.from(this).inflate(R.layout.popup_hkquote_add_portfolio, null);
        // the theme's background, under the rows' theme colours
        popup.setBackgroundColor(app.theme.ThemeResourceSets.themeBackgroundColors[AppUtils.marketType]);
        ((ListView) popup.findViewById(R.id.list_view_portfolio)).setAdapter(new PortfolioSelectAdapter(this, code));
        popup.findViewById(R.id.button_popup_add_portfolio_cancel).setOnClickListener(v -> dialog.dismiss());
        popup.findViewById(R.id.button_popup_add_portfolio_confirm).setOnClickListener(v -> {
            for (SinglePortfolio portfolio : portfolios.getPortfolio().portfolios) {
                if (portfolio.selected) {
                    portfolio.addCode(code);
                }
            }
            portfolios.getPortfolio().clearSelection();
            portfolios.savePortfolio(this);
            dialog.dismiss();
        });
        dialog.setContentView(popup);
        dialog.show();
    }

    public void setPageTitle(String title) {
        setTitleText(title);
    }

    public void setHeaderTitle(int titleId) {
        setHeaderTitle(getString(titleId));
    }

    public void updateHeaderTitle(CharSequence title) {
        updateHeaderTitle(title == null ? "" : title.toString());
    }

    public void hideLoadingIndicator() {
        dismissLoadingDialog();
    }

    /** Leveraged and inverse ETFs' ratios by stock code (the same map as getLeveragedEtfMap). */
    public java.util.TreeMap<Integer, Integer> getEtfRatioMap() {
        return mLeveragedEtfMap;
    }

    public String getIssuerBannerConfig(int issuer) {
        return getIssuerBannerHtml(issuer);
    }

    public void playFacebookVideo(String url) {
        trackFacebookVideo(url);
        openLandingUrl(url);
    }

    public void refreshActionBar() {
        updateTitleBar();
    }

    public void showUsQuote(String code) {
        openUsQuote(code);
    }

    public void showCodeInput(TextView target, app.dialog.input.StockSearchDialog.SelectionListener listener, boolean searchBarVisible,
                              int pageId, boolean keyboardMode, DialogInterface.OnDismissListener dismissListener) {
        showTooltip(target, listener, searchBarVisible, pageId, keyboardMode, dismissListener);
    }

    public void setMainTitle(String title) {
        setTitleText(title);
    }

    /** The quote page's ad slot: the ad service is a stand-in that serves no ad. */
    public void startQuoteAd(int page) {
    }

    private com.valletro.android.dm.model.Alert mGcmAlert;

    /** Keeps the push alert a page loaded (show it as a dialog / it came from a push). */
    public void setGcmAlert(com.valletro.android.dm.model.Alert alert, boolean showDialog, boolean fromPush) {
        mGcmAlert = alert;
        if (showDialog && alert != null) {
            AppUtils.createSimpleDialog(this, alert.getStringExtra("message"), getString(R.string.ok), null).show();
        }
    }

    public void updateTitle(String title) {
        setTitleText(title);
    }
}
