/*
 * Boots the process: onCreate sets the default time zone, the WebView data directory, the ad SDKs,
 * the push channel, portfolio defaults, the image loader, the Realm store and event and lifecycle
 * hooks. Market data comes up through startInitTask, which runs InitTask in the background to
 * build and connect a ServiceContainer, schedule daily cache reloads and then hand the
 * connection's disconnect to DisconnectTask. The listener installed by initDataCache loads the
 * exchange holiday calendars when the static-data sync completes and then posts TRUE to
 * adReadyState. startInitTask and refreshAdState post FALSE first, so observers of
 * getAdReadyStateInstance see FALSE while a sync or reconnect is pending. AppOpenAdManager loads,
 * caches and shows one app-open ad at a time, with expiry and preload thresholds read from stored
 * preferences.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.valletro.dataManager.IMDFClient;
import com.valletro.dzh.R;
import com.valletro.mwinner.database.UBADatabase;
import com.valletro.mwinner.util.CustomMDFObserver;
import com.valletro.mwinner.util.LifecycleResumeTracker;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.struc.Market;
import com.valletro.util.TaskScheduler;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.RequestOptions;
import com.vpon.ads.VponMobileAds;

import api.ApiCallFactory;
import api.ApiClient;
import api.ApiSettings;
import api.AppTokenProvider;
import api.TokenInterceptor;

import boot.MultiDexHelper;

import app.data.MarketDataCache;

import app.params.LatencyTracker;

import concurrent.AsyncTaskRunner;

import container.BaseContainer;
import container.ServiceContainer;

import cookies.WebViewCookieManager;

import core.AppIdentity;

import device.DeviceInfo;

import di.ServiceLocator;

import event.MessageEvent;

import app.AppRegistry;
import app.Filter2;

import app.core.Locales;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import init.ComponentInitializer;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Future;

import app.model2.DataField;
import app.model2.TypedAccessor;

import net.danlew.android.joda.JodaTimeInitializer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.bubble.NewsItem;
import app.bubble.NoteRealmMigration;

import app.theme.AnalyticsTracker;
import support.LocaleHelper;

import app.trading.TradingProfile;

import app.staticdata.UbdgProvider;

import app.usagelog.StockLogSender;

/**
 * The class registers itself for activity callbacks in onCreate, so the activity counters below
 * only start counting from that point.
 */
public class MWinnerApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Built from the runtime class, so a subclass logs under its own name rather than this one.
     */
    protected final String logTag = getClass().getCanonicalName();

    /**
     * Starts true so the first InitTask builds a container; InitTask clears it as soon as it
     * starts building, and startInitTask passes its current value as InitTask's parameter.
     */
    private boolean needsDataRefresh = true;
    /**
     * Read only when an app-open ad is dismissed, to decide whether the time from load to
     * dismissal is logged; callers change it through setColdStart.
     */
    private boolean mIsColdStart = true;

    /**
     * Stays null until InitTask has finished configuring a new container, so isSessionValid,
     * refreshAdState and DisconnectTask all test it before use.
     */
    private ServiceContainer dataManager;
    /**
     * Futures of the daily cache-reload jobs; each container build cancels every future already
     * listed before adding four new ones, so repeated builds do not leave earlier schedules
     * running.
     */
    private final List<Future<?>> pendingTasks = new ArrayList<>();
    /**
     * Starts FALSE; only the sync-complete listener in initDataCache and refreshAdState's
     * reconnect task set it to TRUE. postValue is used throughout because the writers run off the
     * main thread.
     */
    private final MutableLiveData<Boolean> adReadyState = new MutableLiveData<>(false);

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it holds the number of
     * activities currently started; zero means none is visible.
     */
    private int startedActivityCount = 0;
    /**
     * Created in onCreate only when the stored cold-start ad timeout is above zero; while it is
     * null, preloadAppOpenAd and showAppOpenAd do nothing.
     */
    private AppOpenAdManager appOpenAdManager;

    /**
     * Attached in attachBaseContext and set up in onCreate, in that order, since the first runs
     * before the second.
     */
    private final LocaleHelper startupHelper = new LocaleHelper();
    private boolean resumed = false;
    private boolean adsEnabled = false;
    private boolean appActive = false;

    protected String appId;

    /**
     * Registers a default-importance channel whose id, name and description all come from string
     * resources; calling it on every start is harmless because Android only updates the name and
     * description of an existing channel with the same id.
     */
    private void createPushChannel() {
        String channelName = getString(R.string.push_channel_name);
        String channelDescription = getString(R.string.app_name);
        NotificationChannel channel =
                new NotificationChannel(getString(R.string.push_channel_news_id), channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelDescription);
        ((NotificationManager) getSystemService("notification"))
                .createNotificationChannel(channel);
    }

    /**
     * Fills the TradingProfile calendars from holiday master tables and must run only after the
     * static data has synced, which is why the sync-complete listener in initDataCache calls it.
     * Each date arrives as a yyyyMMdd number in field 60000: 20240101 parses to year 2024, month 0
     * + 1 = 1, day 1. A date that fails to parse throws out of the whole method, so the markets
     * handled after it stay unloaded; the caller logs the exception.
     */
    private void loadCalendars() throws Exception {
        // The pattern is parsed with the US locale so the digits are read the same way whatever
        // the device locale is.
        String aString = "yyyyMMdd";
        java.util.Locale locale = java.util.Locale.US;
        SimpleDateFormat format = new SimpleDateFormat(aString, locale);
        // Hong Kong exchange holidays go into both the hongKong2012 and the hongKongAhftFuture2012
        // profiles; the second is the one applyHolidays uses after this method returns.
        Map holidayMap = dataManager.getDataMaster2("holidayinfo", Market.HK).getMap();
        for (Object aVal: holidayMap.values()) {
            if (aVal instanceof DataField) {
                DataField holidayInfo = (DataField)aVal;
                aString = "" + holidayInfo.getLong(60000);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(aString));
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int observance = calendar.get(Calendar.DAY_OF_MONTH);
                TradingProfile.hongKong2012.addHolidayDate(year, month, observance);
                TradingProfile.hongKongAhftFuture2012.addHolidayDate(year, month, observance);
            }
        }
        // Only after its own dates are added does hongKong2012 also take the holidays already held
        // by TradingProfile.hongKong.
        TradingProfile.hongKong2012.copyHolidaysFrom(TradingProfile.hongKong);
        // The futures holiday table feeds only hongKongAhftHoliday, not the two profiles above.
        Map futureHolidayMap = dataManager.getDataMaster2("futurehtcalendar", Market.HK).getMap();
        for (Object aVal: futureHolidayMap.values()) {
            if (aVal instanceof DataField) {
                DataField holidayInfo = (DataField)aVal;
                aString = "" + holidayInfo.getLong(60000);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(aString));
                TradingProfile.hongKongAhftHoliday.addHolidayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        ServiceContainer serviceContainer = dataManager;
        Market market = Market.HK;
        Map futureMapping = serviceContainer.getDataMaster2("futuremapping", market).getMap();
        Map futureCommInfo = dataManager.getDataMaster2("futurecomminfo", market).getMap();
        Map ahftMapping = dataManager.getDataMaster2("ahftmappinginfo", market).getMap();
        // For each commodity flagged "1" in label 6, every futureMapping row whose field 30000
        // equals the commodity id adds its field 30001 to TradingProfile.holidays, and the same
        // lookup is then repeated one level down through ahftMapping. Example: commodity 7 matches
        // a mapping row (30000=7, 30001=42), adding 42; an ahft row (30000=42, 30001=99) then adds
        // 99.
        for (Object aVal: futureCommInfo.values())
        {
            if (!(aVal instanceof DataField)) {
                continue;
            }
            TypedAccessor commodityInfo = (DataField)aVal;
            int commodityId = commodityInfo.getInt(30000);
            // Comparing with the literal first means a missing label counts as not flagged instead
            // of throwing.
            if (!"1".equals(commodityInfo.getLabel(6))) {
                continue;
            }
            // The catch sits inside the commodity loop, so a non-DataField value in either mapping
            // table skips only the rest of this commodity's mappings; the other commodities are
            // still processed.
            try
            {
                Iterator futureMappingIterator = futureMapping.values().iterator();
                while (futureMappingIterator.hasNext())
                {
                    TypedAccessor futureMappingInfo = (DataField)futureMappingIterator.next();
                    if (futureMappingInfo.getInt(30000) != commodityId) {
                        continue;
                    }
                    int mappedId = futureMappingInfo.getInt(30001);
                    TradingProfile.holidays.add(mappedId);
                    Iterator ahftMappingIterator = ahftMapping.values().iterator();
                    while (ahftMappingIterator.hasNext())
                    {
                        TypedAccessor ahftMappingInfo = (DataField)ahftMappingIterator.next();
                        if (ahftMappingInfo.getInt(30000) != mappedId) {
                            continue;
                        }
                        int ahftId = ahftMappingInfo.getInt(30001);
                        TradingProfile.holidays.add(ahftId);
                    }
                }
            }
            catch (Exception exception)
            {
                AppUtils.logThrowable(this.logTag, exception);
            }
        }
        // Mainland holidays feed only the shanghai profile; the parsing is the same as for Hong
        // Kong above.
        Map cnHolidayMap = dataManager.getDataMaster2("holidayinfo", Market.CN).getMap();
        for (Object aVal: cnHolidayMap.values()) {
            if (aVal instanceof DataField) {
                DataField holidayInfo = (DataField)aVal;
                aString = "" + holidayInfo.getLong(60000);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(aString));
                TradingProfile.shanghai.addHolidayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        // US holidays feed only the unitedStates profile.
        Map usHolidayMap = dataManager.getDataMaster2("holidayinfo", Market.US).getMap();
        for (Object aVal: usHolidayMap.values()) {
            if (aVal instanceof DataField) {
                DataField holidayInfo = (DataField)aVal;
                aString = "" + holidayInfo.getLong(60000);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(aString));
                TradingProfile.unitedStates.addHolidayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        super.attachBaseContext(context);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can be loaded by everything that follows.
        MultiDexHelper.install(this);
        this.startupHelper.attach(this);
    }

    /**
     * The token provider it passes on uses appId, which onCreate assigns, so a factory built
     * before onCreate carries a null id.
     */
    public ApiClient.Factory createHttpCallFactory(ApiSettings settings)
    {
        return new ApiCallFactory(this, settings, createTokenProvider(settings));
    }

    /**
     * The media players' data source factory; listener (a bandwidth meter) may be null.
     */
    public com.google.android.exoplayer2.upstream.DataSource.Factory createHttpCallFactory(
            com.google.android.exoplayer2.upstream.TransferListener listener)
    {
        // DefaultDataSourceFactory handles local file and asset URIs itself and delegates network
        // URIs to the HTTP factory built here; the same listener goes to both so every transfer is
        // reported, and the user agent is derived from the app name.
        return new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, listener,
                new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(
                        com.google.android.exoplayer2.util.Util.getUserAgent(this, getString(R.string.app_name)), listener));
    }

    public TokenInterceptor.Provider createTokenProvider(ApiSettings settings)
    {
        // Uses the appId assigned in onCreate; called from createHttpCallFactory and open to
        // subclasses.
        return new AppTokenProvider(this.appId, settings);
    }

    public AppOpenAdManager getAppOpenAdManager()
    {
        return this.appOpenAdManager;
    }

    public ServiceContainer getDataManagerInstance()
    {
        return this.dataManager;
    }

    /** The session holds once the start-up has built the data container. */
    public boolean isSessionValid()
    {
        // dataManager is assigned before InitTask waits for the container and opens the
        // connection, so this can be true slightly before the connection is up.
        return this.dataManager != null;
    }

    /**
     * Set before the app hands the screen to its own full-screen pages (video player, app-open
     * ad), so coming back is not taken for a return from the background.
     */
    public void setAppActive(boolean active)
    {
        this.appActive = active;
    }

    public boolean isAppActive()
    {
        return this.appActive;
    }

    /**
     * Scans the running processes for the one whose pid matches this process; returns null for a
     * null context or when no entry matches.
     */
    public String getProcessName(Context context)
    {
        if (context == null) {
            return null;
        }
        Iterator processIterator = ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses().iterator();
        while (processIterator.hasNext())
        {
            ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)processIterator.next();
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Installs the UBDG listener that ends the static-data sync: each successful request logs the
     * progress, and once allSatisfied() holds the calendars are loaded and TRUE is posted. It also
     * creates the cache "data" directory, the same path the ServiceContainer built in InitTask
     * reports from getDataPath.
     */
    public void initDataCache()
    {
        UbdgProvider.setListener(new LatencyTracker()
        {
            @Override
            public void onFailure(Object request, Exception e)
            {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(Object request)
            {
                super.onSuccess(request);
                AppUtils.logMessage(MWinnerApplication.this.logTag, "UBDG onCompleted:" + super.getPercent() + " tag:" + super.count());
                // TRUE is posted even when the calendar load throws, because the catch comes
                // before postValue, so a bad holiday table does not keep the ready state at FALSE.
                if (allSatisfied()) {
                    AppUtils.logMessage(MWinnerApplication.this.logTag, "UBDG has been completed");
                    try
                    {
                        MWinnerApplication.this.dataManager.getDataMaster2("futuretradingsession2", Market.HK).getMap().values();
                        loadCalendars();
                        // Runs after loadCalendars so the profile it applies already holds the
                        // Hong Kong dates added there.
                        TradingProfile.applyHolidays(TradingProfile.hongKongAhftFuture2012);
                    }
                    catch (Exception e)
                    {
                        AppUtils.logThrowable(MWinnerApplication.this.logTag, e);
                    }
                    MWinnerApplication.this.adReadyState.postValue(Boolean.TRUE);
                }
            }

            @Override
            public void onTimeout(Object request, Exception e)
            {
                super.onTimeout(request, e);
            }

            @Override
            public void onReject(Object request, Exception e)
            {
                super.onReject(request, e);
            }
        });

        File dataDir = new File(getCacheDir().getAbsolutePath() + File.separator + "data");
        // mkdirs returns false when the directory already exists; the result is not needed because
        // either way the path exists afterwards.
        dataDir.mkdirs();
    }

    public LiveData<Boolean> getAdReadyStateInstance()
    {
        return this.adReadyState;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.resumed = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if (this.appOpenAdManager != null) {
            boolean adShowing = this.appOpenAdManager.isShowing;
        }
        // Paired with the decrement in onActivityStopped; Android calls them in start/stop pairs,
        // so the count does not drift.
        this.startedActivityCount += 1;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.startedActivityCount -= 1;
    }

    /**
     * Start-up order matters: the time zone is set first so every later Calendar call in this
     * method, such as the news cutoff, uses Hong Kong time, and appId is set before anything can
     * build a token provider. unseeded starts at 1 and drops to 0 when either the portfolios or
     * the groups are seeded from older preferences, so that seeding is saved.
     */
    @Override
    public void onCreate() {
        int unseeded = 1;
        super.onCreate();
        // Changes the process-wide default, so Calendar.getInstance here, in loadCalendars and in
        // the ad timing code all work in Hong Kong time.
        TimeZone.setDefault(com.valletro.android.network.repo.DateTimeUtils.INSTANCE.hongKongZone().toTimeZone());
        this.startupHelper.setup(this);
        // The WebView data directory suffix API exists from API 28, the same level
        // setWebViewDataSuffix checks.
        if (Build.VERSION.SDK_INT >= 28) {
            setWebViewDataSuffix(this);
        }
        VponMobileAds.initialize(getBaseContext());
        AppIdentity.setPackageName("com.valletro.dzh");
        createPushChannel();
        PortfolioManager.init(this);
        // The stored settings come back as an Intent whose extras are read by key; missing keys
        // fall back to the defaults passed in each getter.
        Intent settings = PreferenceStore.getSetting(this);
        // With no saved portfolio, one is seeded from the three older lists (Hong Kong, Shanghai
        // and US); the flag then forces a save.
        if (!PortfolioManager.getInstance().hasSavedPortfolio(this)) {
            PortfolioManager.getInstance().updateRecords(PreferenceStore.getMyPortfolios(this), PreferenceStore.getMyPortfoliosSh(this), PreferenceStore.getUsPortfolio(this));
            unseeded = 0;
        }
        // Groups are seeded from the recent-search lists in the same three markets when none exist
        // yet.
        if (!PortfolioManager.getInstance().hasGroup())
        {
            PortfolioManager.getInstance().setGroups(settings.getIntegerArrayListExtra("latest_search"), settings.getIntegerArrayListExtra("latest_search_sh"), settings.getStringArrayListExtra("us_latest_search"));
            unseeded = 0;
        }
        if (unseeded == 0)
        {
            PortfolioManager.getInstance().savePortfolio(this);
        }
        // Runs on every start: blank codes are removed from the current group and the portfolio is
        // saved again even when nothing was seeded.
        PortfolioManager.getInstance().getCurrentGroup().removeBlankCodes();
        PortfolioManager.getInstance().savePortfolio(this);
        // On Huawei devices the request options are rebuilt from the current ones, so the settings
        // not named here are kept, and then set back on HwAds.
        if (AppUtils.isHuawei()) {
            HwAds.init(this);
            RequestOptions.Builder optionsBuilder = HwAds.getRequestOptions().toBuilder();
            optionsBuilder.setTagForChildProtection(-1);
            optionsBuilder.setTagForUnderAgeOfPromise(-1);
            optionsBuilder.setAdContentClassification("A");
            optionsBuilder.setNonPersonalizedAd(0);
            HwAds.setRequestOptions(optionsBuilder.build());
        }
        // The completion listener is empty, so nothing waits for the ad SDK to finish starting
        // before ads are requested.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override  // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Ad audio plays at 1% of the app volume, on the SDK's 0 to 1 scale.
        MobileAds.setAppVolume(0.01f);
        AppUtils.logInfo("AppOpenAdManager", "cold start app open ad timeout:" + settings.getFloatExtra("app_version_cold_start_app_open_ad_timeout", 0.0f));
        // The default of 0.0 when the key is missing leaves the ad manager null, which turns
        // app-open ads off for this run.
        if (settings.getFloatExtra("app_version_cold_start_app_open_ad_timeout", 0.0f) > 0.0f) {
            this.appOpenAdManager = new AppOpenAdManager();
        }
        registerActivityLifecycleCallbacks(this);
        // ColorDrawable(0) is fully transparent, so images show nothing while loading, for an
        // empty URI or on failure; results are cached in memory and on disk.
        ColorDrawable transparentDrawable = new ColorDrawable(0);
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(transparentDrawable).showImageForEmptyUri(transparentDrawable).showImageOnFail(transparentDrawable).build();
        ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(imageOptions).build();
        ImageLoader.getInstance().init(loaderConfig);
        // Needed by createTokenProvider, so any HTTP factory built after this line carries the id.
        this.appId = DeviceInfo.buildAppId(this, getString(R.string.app_name));
        Realm.init(this);
        // Schema version 1 with NoteRealmMigration upgrades older files; UI-thread reads and
        // writes are allowed because the cleanup below runs on the main thread.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .migration(new NoteRealmMigration())
                .schemaVersion(1L)
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true).build());
        Realm defaultRealm = Realm.getDefaultInstance();
        // One month back from now; Calendar.add clamps the day, so 31 March gives the last day of
        // February.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        Date cutoffDate = new Date(calendar.getTimeInMillis());
        // The query runs outside the transaction, but its results are live and are deleted inside
        // it; each expired item is logged before deleteAllFromRealm.
        final RealmResults<NewsItem> expiredNews = defaultRealm.where(NewsItem.class).lessThan("releaseDate", cutoffDate).findAll();
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (NewsItem newsItem : expiredNews) {
                    AppUtils.logMessage("Realm DELETE:", newsItem.toString());
                }
                expiredNews.deleteAllFromRealm();
            }
        });
        // Registration needs at least one @Subscribe method on this class, which onMessageEvent
        // provides.
        EventBus.getDefault().register(this);
        // Uses the same 14 and 90 arguments as sendAllLogs in recordUbaEvent.
        StockLogSender.getInstance().cleanupOldRecords(UBADatabase.getInstance(this), 14, 90);
        // Installs a process-wide handler with the ACCEPT_ALL policy, which java.net HTTP
        // connections consult for cookies.
        CookieHandler.setDefault(new WebViewCookieManager(null, CookiePolicy.ACCEPT_ALL));
        // Joda-Time is started by hand through App Startup here rather than by a provider entry.
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer.class);
        ComponentInitializer.initialize(this);
        LifecycleResumeTracker resumeTracker = (LifecycleResumeTracker) ServiceLocator.get(LifecycleResumeTracker.class);
        // Observes the whole process's lifecycle, not individual activities, so it sees the app as
        // a unit going to and returning from the background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(resumeTracker);
    }

    /**
     * Delivered on the main thread; only type 5 is handled, every other type falls into default
     * and is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        AppUtils.logInfo(this.logTag, "[onMessageEvent] type: " + event.type);
        switch (event.type) {
            default:
                break;
            case 5:
                // The name extra defaults to an empty string, and empty names are dropped; the
                // value under w10001 must be a Long, with 0 used when absent.
                String eventName = (String)event.getExtra("w10002", "");
                if (TextUtils.isEmpty(eventName))
                    break;
                StockLogSender.getInstance().recordEvent(UBADatabase.getInstance(this), eventName, ((Long) event.getExtra("w10001", 0L)).longValue());
        }
    }

    public boolean isAdsEnabled()
    {
        return this.adsEnabled;
    }

    /**
     * Also called by InitTask right after it opens the connection, so the disconnect step runs on
     * its own background task.
     */
    public void startShutdownTask() {
        AsyncTaskRunner.execute(new DisconnectTask(), new Void[0]);
    }

    /**
     * Does nothing when ads are off for this run, because the manager is then null.
     */
    public void preloadAppOpenAd(Activity activity)
    {
        if (this.appOpenAdManager != null) {
            this.appOpenAdManager.preloadAd(activity);
        }
    }

    /**
     * Only acts when a container exists and the state is currently TRUE. It flips the state to
     * FALSE and runs InitTask with false, which does not rebuild; it only reconnects when the
     * connection reports state 0. onPostExecute then posts TRUE. While a first sync is still
     * pending the state is FALSE, so this cannot report ready early.
     */
    public void refreshAdState() {
        if ((this.dataManager != null) && Boolean.TRUE.equals(this.adReadyState.getValue())) {
            this.adReadyState.postValue(Boolean.FALSE);
            AsyncTaskRunner.execute(new InitTask() {
                @Override
                protected void onPostExecute(Void result) {
                    MWinnerApplication.this.adReadyState.postValue(Boolean.TRUE);
                }
            }, new Boolean[]{false});
        }
    }

    public void recordUbaEvent(String deviceId)
    {
        // Sends the stored usage logs for the given device id, with the same 14 and 90 arguments
        // as the cleanup in onCreate.
        StockLogSender.getInstance().sendAllLogs(UBADatabase.getInstance(this), deviceId, 14, 90, 20000L, 5);
    }

    public void setColdStart(boolean coldStart) {
        this.mIsColdStart = coldStart;
    }

    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    /**
     * When the manager is null, the callback is never invoked, so callers must not wait on it when
     * app-open ads are off.
     */
    public void showAppOpenAd(Activity activity, AdShowCallback callback) {
        if (this.appOpenAdManager != null) {
            this.appOpenAdManager.showAd(activity, callback);
        }
    }

    public void startInitTask() {
        // only a new container syncs the static data again and sets the state back to TRUE
        if (this.needsDataRefresh || this.dataManager == null) {
            this.adReadyState.postValue(Boolean.FALSE);
        }
        AsyncTaskRunner.execute(new InitTask(), new Boolean[]{this.needsDataRefresh});
    }

    /**
     * Only processes other than the main package get a suffix, so each extra process keeps its
     * WebView data in its own directory. Android allows one process per directory, and the suffix
     * must be set before the process first uses WebView, which is why onCreate calls this early.
     */
    public void setWebViewDataSuffix(Context context)
    {
        if (Build.VERSION.SDK_INT >= 28)
        {
            String processName = getProcessName(context);
            if (!"com.valletro.dzh".equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Holds at most one loaded ad: isLoading blocks overlapping loads, and isShowing is true from
     * show() until dismissal or a failure to show.
     */
    public class AppOpenAdManager {
        private AppOpenAd loadedAd = null;
        private boolean isLoading = false;
        private boolean isShowing = false;
        /**
         * Set when a load succeeds; both the expiry check and the elapsed time logged on dismissal
         * count from it.
         */
        private long loadTimeMillis = 0;
        /**
         * Holds the load start time until a load succeeds, then the elapsed time: started at 1,000
         * and loaded at 1,800 gives 800.
         */
        private long loadDurationMillis = 0;

        public AppOpenAdManager() {
        }

        private boolean isAdReady() {
            return (this.loadedAd != null && !isAdExpired());
        }

        /**
         * Compares the absolute age of the ad with the stored expiration. Before any load,
         * loadTimeMillis is 0, so the age is the whole epoch time and the ad counts as expired. An
         * expiration of 0 makes every ad expired, so isAdReady is then always false.
         */
        private boolean isAdExpired() {
            long currentTimeMillis = System.currentTimeMillis();
            long appOpenAdExpirationTime = PreferenceStore.getAppOpenAdExpirationTime(MWinnerApplication.this);
            AppUtils.logMessage("AppOpenAdManager", "isAdExpired:" + (Math.abs(currentTimeMillis - this.loadTimeMillis) >= appOpenAdExpirationTime) + " diff:" + Math.abs(currentTimeMillis - this.loadTimeMillis) + " appOpenAdExpirationTime:" + appOpenAdExpirationTime);
            return Math.abs(currentTimeMillis - this.loadTimeMillis) >= appOpenAdExpirationTime;
        }

        /**
         * A stored threshold of 0 turns preloading off. Otherwise preloading is allowed once the
         * time since the stored last-ad time reaches the threshold; with a threshold of 60,000, a
         * gap of 61,000 passes.
         */
        private boolean isReachThresholdToPreload() {
            AppUtils.logMessage("AppOpenAdManager", "isReachThresholdToPreload");
            long currentTimeMillis = System.currentTimeMillis();
            long preLoadedAppOpenAdTime = PreferenceStore.getLastAppOpenAdTime(MWinnerApplication.this);
            long threshold = PreferenceStore.getAppOpenAdPreloadThreshold(MWinnerApplication.this);
            StringBuilder sb = new StringBuilder();
            sb.append("isReachThresholdToPreload:");
            sb.append(Math.abs(currentTimeMillis - preLoadedAppOpenAdTime) >= threshold);
            sb.append(" diff:");
            sb.append(Math.abs(currentTimeMillis - preLoadedAppOpenAdTime));
            sb.append(" threshold:");
            sb.append(threshold);
            AppUtils.logMessage("AppOpenAdManager", sb.toString());
            if (threshold == 0) {
                return false;
            }
            return Math.abs(currentTimeMillis - preLoadedAppOpenAdTime) >= threshold;
        }

        /**
         * Returns early while a load is running or a valid ad is held, so repeated calls start at
         * most one request. The language setting indexes the ad unit id array, and the 1 is this
         * load overload's orientation argument, portrait.
         */
        private void loadAd(Context paramContext) {

            if (this.isLoading || isAdReady()) {
                return;
            }
            this.isLoading = true;
            int language = PreferenceStore.getSetting(MWinnerApplication.this).getIntExtra("language", 0);
            // Create a new ad request.
            AdRequest request = new AdRequest.Builder().build();
            this.loadDurationMillis = System.currentTimeMillis();
            // Prepare the app open ad load callback.
            AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback()
            {
                @Override
                public void onAdLoaded(AppOpenAd paramAnonymousAppOpenAd)
                {
                    // On success the ad is stored, loading ends and the load time is stamped; the
                    // load duration is then sent to analytics under the language's page prefix
                    // plus "app_open_ad".
                    MWinnerApplication.AppOpenAdManager.this.loadedAd = paramAnonymousAppOpenAd;
                    MWinnerApplication.AppOpenAdManager.this.isLoading = false;
                    MWinnerApplication.AppOpenAdManager.this.loadTimeMillis = System.currentTimeMillis();
                    MWinnerApplication.AppOpenAdManager localAppOpenAdManager = MWinnerApplication.AppOpenAdManager.this;
                    localAppOpenAdManager.loadDurationMillis = (System.currentTimeMillis() - localAppOpenAdManager.loadDurationMillis);
                    AppUtils.logInfo("AppOpenAdManager", "onAdLoaded. loadTime:" + MWinnerApplication.AppOpenAdManager.this.loadDurationMillis);
                    Intent localIntent = PreferenceStore.getSetting(MWinnerApplication.this);
                    AnalyticsTracker localAnalyticsTracker = new AnalyticsTracker(MWinnerApplication.this);
                    String pageName = localAnalyticsTracker.buildPagePrefix(false, localIntent.getIntExtra("language", 0)) + "app_open_ad";
                    localAnalyticsTracker.logScreen(pageName,
                            localIntent.getIntExtra("user_gender", -1), "" + MWinnerApplication.AppOpenAdManager.this.loadDurationMillis);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError paramAnonymousLoadAdError) {
                    // Only clears isLoading, so the next showAd or preloadAd can try again; no ad
                    // is kept.
                    MWinnerApplication.AppOpenAdManager.this.isLoading = false;
                    AppUtils.logInfo("AppOpenAdManager", "onAdFailedToLoad: " + paramAnonymousLoadAdError.getMessage());
                }
            };
            AppOpenAd.load(
                    paramContext, AdConfig.APP_OPEN_AD_UNIT_IDS[language], request,
                    1, loadCallback);
        }

        /**
         * Loads only when there is no ad or it has expired and the preload threshold has passed.
         * Replacing an expired ad is logged as "Ad Expire" before "Preload Ad"; loadAd still
         * checks isLoading itself.
         */
        private void preloadAd(Activity paramActivity) {
            AppUtils.logInfo("AppOpenAdManager", "preloadAd");
            if ((this.loadedAd == null) || (isAdExpired())) {
                if (isReachThresholdToPreload()) {
                    Intent localIntent = PreferenceStore.getSetting(MWinnerApplication.this);
                    AnalyticsTracker localAnalyticsTracker = new AnalyticsTracker(MWinnerApplication.this);
                    if (this.loadedAd != null) {
                        localAnalyticsTracker.logScreen(localAnalyticsTracker.buildPagePrefix(false, localIntent.getIntExtra("language", 0)) + "app_open_ad", localIntent.getIntExtra("user_gender", -1), "Ad Expire");
                    }
                    localAnalyticsTracker.logScreen(localAnalyticsTracker.buildPagePrefix(false, localIntent.getIntExtra("language", 0)) + "app_open_ad", localIntent.getIntExtra("user_gender", -1), "Preload Ad");
                    AppUtils.logInfo("AppOpenAdManager", "preloadAd loadAd");
                    loadAd(paramActivity);
                }
            }
        }

        /**
         * Without a ready ad the caller gets onAdNotReady and a load is started for the next
         * attempt. Otherwise the callbacks are attached before show() so none is missed, and
         * isShowing is set.
         */
        private void showAd(Activity paramActivity, AdShowCallback paramAdShowCallback) {
            if (!isAdReady()) {
                AppUtils.logInfo("AppOpenAdManager", "The app open ad is not ready yet.");
                paramAdShowCallback.onAdNotReady();
                loadAd(paramActivity);
                return;
            }
            AppUtils.logInfo("AppOpenAdManager", "Will show ad.");
            this.loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override  // com.google.android.gms.ads.FullScreenContentCallback
                public void onAdDismissedFullScreenContent() {
                    AppUtils.logInfo("AppOpenAdManager", "mIsColdStart:" + MWinnerApplication.this.mIsColdStart);
                    if (MWinnerApplication.this.mIsColdStart) {
                        Intent intent = PreferenceStore.getSetting(MWinnerApplication.this);
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker(MWinnerApplication.this);
                        String pageName = analyticsTracker.buildPagePrefix(false, intent.getIntExtra("language", 0)) + "app_open_ad";
                        // Seconds since the ad loaded, to two decimals: loaded 3,450 ms ago gives
                        // "app_click_3.45".
                        String elapsedSeconds = String.format("%.2f", Float.valueOf(((float) (System.currentTimeMillis() - loadTimeMillis)) / 1000.0f));
                        analyticsTracker.logScreen(pageName, intent.getIntExtra("user_gender", -1), "app_click_" + elapsedSeconds);
                    }
                    // Set the reference to null so isAdReady() returns false.
                    MWinnerApplication.AppOpenAdManager.this.loadedAd = null;
                    MWinnerApplication.AppOpenAdManager.this.isShowing = false;
                    AppUtils.logInfo("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                    paramAdShowCallback.onAdDismissed();
                }

                @Override  // com.google.android.gms.ads.FullScreenContentCallback
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Set the reference to null so isAdReady() returns false.
                    MWinnerApplication.AppOpenAdManager.this.loadedAd = null;
                    MWinnerApplication.AppOpenAdManager.this.isShowing = false;
                    AppUtils.logInfo("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    paramAdShowCallback.onAdFailedToShow();
                }

                @Override  // com.google.android.gms.ads.FullScreenContentCallback
                public void onAdShowedFullScreenContent() {
                    AppUtils.logInfo("AppOpenAdManager", "onAdShowedFullScreenContent.");
                    // The caller is told first; the impression is then logged under the same page
                    // name used for loads.
                    paramAdShowCallback.onAdShown();
                    Intent intent = PreferenceStore.getSetting(MWinnerApplication.this);
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker(MWinnerApplication.this);
                    analyticsTracker.logScreen(analyticsTracker.buildPagePrefix(false, intent.getIntExtra("language", 0)) + "app_open_ad", intent.getIntExtra("user_gender", -1), "ad_impression_log");
                }
            });
            this.isShowing = true;
            this.loadedAd.show(paramActivity);
        }
    }

    /**
     * Runs on a background thread. A true parameter or a missing container builds and connects a
     * new container; otherwise it only reconnects an existing connection that reports state 0.
     */
    private class InitTask
            extends AsyncTask<Boolean, Void, Void>
    {
        private InitTask() {}

        @Override
        protected Void doInBackground(Boolean... params)
        {
            if ((params[0].booleanValue()) || (MWinnerApplication.this.dataManager == null))
            {
                // Cleared before the build starts, so a startInitTask call made during or after it
                // does not request another rebuild.
                MWinnerApplication.this.needsDataRefresh = false;
                Properties properties = new Properties();
                properties.setProperty("app.i18n.locale", "eng");
                properties.setProperty("app.i18n.basename", ",");
                // UI work is posted through TaskRunner with no delay and null is returned instead
                // of a Future. The data path resolves to the cache "data" directory that
                // initDataCache creates.
                final ServiceContainer serviceContainer = new ServiceContainer(properties)
                {
                    @Override
                    public Future<?> runOnUiThread(Runnable runnable)
                    {
                        com.valletro.mwinner.util.TaskRunner.delayJob(true, 0L, runnable);
                        return null;
                    }

                    @Override
                    public CharSequence getDataPath() {
                        return getAppHome() + File.separator + "data";
                    }

                    @Override
                    public String getAppHome() {
                        return MWinnerApplication.this.getCacheDir().getAbsolutePath();
                    }

                    @Override
                    public CharSequence getAppName() {
                        return "androidapp";
                    }
                };
                // Connection settings for the container; the UBDG remote address comes from stored
                // preferences, so it can change between builds.
                Properties connectionProperties = new Properties();
                connectionProperties.setProperty("CCSHost", "chart-server.example");
                connectionProperties.setProperty("CCSPort", "443");
                connectionProperties.setProperty("mdf.config.url", "/config/mdf.mobility.properties");
                connectionProperties.setProperty("initialMode", String.valueOf(0));
                connectionProperties.setProperty("app.i18n.basename", ",");
                connectionProperties.setProperty("CCSConnectionType", "auto");
                connectionProperties.setProperty("mdf.ubdgV1.UBDG.remoteURI", PreferenceStore.getUbdgUri(MWinnerApplication.this));
                connectionProperties.setProperty("mdf.ubdgV1.UBDG.aggregatedURI", "allmobile.properties");
                connectionProperties.setProperty("socketTimeout", "60000");
                serviceContainer.registerHandlers();
                serviceContainer.initContainer();
                // The dispatcher accepts every name and every market, so nothing is filtered out;
                // the locale and session tables in its initializer are not read by these two
                // methods.
                serviceContainer.setDispatcher(new Filter2()
                {
                    private Map<Locale, short[]> primaryModes = new HashMap<>();
                    private Map<Locale, short[]> extendedModes = new HashMap<>();
                    short[] primarySessions;
                    short[] extendedSessions;

                    {
                        Locale simplifiedChina = Locales.SIMPLIFIED_CHINA;
                        primaryModes.put(simplifiedChina, new short[]{3, 7, 13, 18});
                        Locale hongKong = Locales.HONG_KONG;
                        primaryModes.put(hongKong, new short[]{1, 5, 11, 17});
                        Locale usEnglish = Locales.US_ENGLISH;
                        primaryModes.put(usEnglish, new short[]{9, 15});
                        extendedModes.put(simplifiedChina, new short[]{3, 7, 13, 18, 20});
                        extendedModes.put(hongKong, new short[]{1, 5, 11, 17, 19});
                        extendedModes.put(usEnglish, new short[]{9, 15, 21});
                        primarySessions = new short[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18};
                        extendedSessions = new short[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 21};
                    }

                    @Override
                    public boolean accepts(String name)
                    {
                        return true;
                    }

                    @Override
                    public boolean acceptsRecord(Market market)
                    {
                        return true;
                    }
                });
                BaseContainer baseContainer = serviceContainer.getContainer();
                baseContainer.connect(connectionProperties, (byte)1);
                baseContainer.startConnection();
                // The container's connect() already registered its connection listener (status), and
                // data reaches the views through the container's channel listeners.
                ((IMDFClient)baseContainer.getConnection().getRequests()).addObserver(CustomMDFObserver.INSTANCE);
                // Language 1 selects simplified Chinese, 2 Hong Kong, and any other value,
                // including the default 0, US English.
                switch (PreferenceStore.getSetting(MWinnerApplication.this).getIntExtra("language", 0))
                {
                    default:
                        AppRegistry.getCurrent().setLocale(Locales.US_ENGLISH);
                        break;
                    case 2:
                        AppRegistry.getCurrent().setLocale(Locales.HONG_KONG);
                        break;
                    case 1:
                        AppRegistry.getCurrent().setLocale(Locales.SIMPLIFIED_CHINA);
                }
                // Reloads the market data cache at the scheduled times of day
                Runnable refreshTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The reload catches and ignores any exception, so processPendingViews
                        // still runs when loading descriptors fails.
                        ServiceContainer container = serviceContainer;
                        if (container != null) {
                            MarketDataCache marketDataCache = (UbdgProvider) container.getLegacyDataMaster(18, null);
                            try
                            {
                                marketDataCache.loadDescriptors();
                            }
                            catch (Exception exception) {}
                            serviceContainer.processPendingViews();
                        }
                    }
                };
                // Earlier futures are cancelled before the four new daily schedules are added, so
                // only the latest container's reload jobs stay active.
                TaskScheduler taskScheduler = AppRegistry.getCurrent().getTaskRunner();
                Iterator taskIterator = MWinnerApplication.this.pendingTasks.iterator();
                while (taskIterator.hasNext())
                {
                    Future scheduledTask = (Future)taskIterator.next();
                    taskScheduler.cancel(scheduledTask);
                }
                MWinnerApplication.this.pendingTasks.add(taskScheduler.scheduleDaily(0, 45, 8, refreshTask, true));
                MWinnerApplication.this.pendingTasks.add(taskScheduler.scheduleDaily(0, 55, 8, refreshTask, true));
                MWinnerApplication.this.pendingTasks.add(taskScheduler.scheduleDaily(0, 45, 16, refreshTask, true));
                MWinnerApplication.this.pendingTasks.add(taskScheduler.scheduleDaily(0, 5, 23, refreshTask, true));

                // Published only after setup and scheduling, just before the wait and the first
                // connect, so other code never sees a half-configured container.
                MWinnerApplication.this.dataManager = serviceContainer;
                // A bounded wait for the container before the connection is opened, so this task
                // cannot block indefinitely.
                baseContainer.waitForReady(2000L);
                baseContainer.getConnection().connect();
                // The connection's disconnect() is the cache preload (CacheManager.open), whose
                // UBDG layer runs the first static-data sync; DisconnectTask runs it off this task.
                startShutdownTask();
            }
            else if ((MWinnerApplication.this.dataManager != null) && (MWinnerApplication.this.dataManager.getContainer() != null) && (MWinnerApplication.this.dataManager.getContainer().getConnection().getState() == 0))
            {
                MWinnerApplication.this.dataManager.getContainer().getConnection().connect();
                MWinnerApplication.this.dataManager.getContainer().ensureConnected();
            }
            return null;
        }
    }

    /**
     * Checks for both the container and its base container, so calling startShutdownTask before
     * any build does nothing.
     */
    private class DisconnectTask extends AsyncTask<Void, Void, Void>
    {
        private DisconnectTask() {}

        @Override
        protected Void doInBackground(Void... params)
        {
            if (MWinnerApplication.this.dataManager != null)
            {
                BaseContainer baseContainer = MWinnerApplication.this.dataManager.getContainer();
                if (baseContainer != null) {
                    baseContainer.getConnection().disconnect();
                }
            }
            return null;
        }
    }

    /**
     * For each showAd call made while the manager exists, the caller gets onAdNotReady, or
     * onAdFailedToShow, or onAdShown followed later by onAdDismissed.
     */
    public interface AdShowCallback {
        void onAdDismissed();

        void onAdShown();

        void onAdFailedToShow();

        void onAdNotReady();
    }
}
