/*
 * Builds the application's shared services from a Properties set. The constructor takes the given
 * set, or falls back to the system properties, and reads app.* keys to set the name, nature,
 * running mode, log controller, redirected standard streams and i18n settings; it then preloads
 * the default bundle for the resulting locale. The thread pool, scheduled pool and task scheduler
 * are created lazily under this object's lock; shutdown() tears them down, and the getters then
 * build fresh ones. Default bundles merge every base name found under a resource prefix into one
 * collection bundle, cached per locale. Component bundles are wrapped and, through a reflectively
 * opened ResourceBundle parent field shared by all instances, linked to that default bundle so
 * that absent keys fall back to it.
 */
package com.valletro.core;

import com.valletro.data.IDataMaster;
import com.valletro.data.IDataMaster2;
import com.valletro.io.StreamUtilities;
import com.valletro.lang.Localizable;
import com.valletro.struc.IMarketConstants;
import com.valletro.util.ClassUtilities;
import com.valletro.util.DefaultTaskScheduler;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.ITaskScheduler;
import com.valletro.util.Log;
import com.valletro.util.LoggingUtilities;
import com.valletro.util.StringUtilities;
import com.valletro.util.log.DefaultController;
import com.valletro.util.log.DefaultLogFormatter;
import com.valletro.util.log.GraphicalLogController;
import com.valletro.util.log.JavaLogController;
import com.valletro.util.log.Log4JController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Both constructors are package-private, so only code in com.valletro.core can create an instance.
 */
class ApplicationImpl extends Application {

    // ////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////// Critical Property /
    // ////////////////////////////////////////////////////////////////////////////
    private static Field g_resBundleParentField;
    static {
        // The static block runs once when the class is initialized, before any instance exists, so
        // getBundle can link bundles from the first call. If resolving or opening the field fails,
        // the trace is printed and g_resBundleParentField stays null, which turns
        // updateResourceBundleChain into a no-op.
        try {
            // private static field for shallow child-parent bundle aggregation
            accessCriticalResource();
        } catch (Throwable wcr_ex) {
            wcr_ex.printStackTrace();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////// Context Info /
    // ////////////////////////////////////////////////////////////////////////////
    private static final int MAXIMUM_NUMBER_OF_THREAD_FOR_DELAY_POOL = 5;
    /**
     * Passed as maximumPoolSize to the default ThreadPoolExecutor, whose core size is 10; the
     * delay constant above is the core size of the scheduled pool.
     */
    private static final int MAXIMUM_NUMBER_OF_THREAD_FOR_INSTANT_POOL = 100;

    /**
     * Base name the pre-3.1 loader falls back to when DEFAULT_BUNDLE_NAME has not been set.
     */
    @Deprecated
    private static final String COMMON_BUNDLE_NAME = "Common";
    /**
     * Static and mutable, so one value is shared by every instance; createDefaultBundleBeforeV31
     * fills it with COMMON_BUNDLE_NAME on first use.
     */
    @Deprecated
    private static String DEFAULT_BUNDLE_NAME;

    // ////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////// Field Variables /
    // ////////////////////////////////////////////////////////////////////////////
    /** reusable application properties store */
    private final ConcurrentHashMap<String, Object> m_appProperties = new ConcurrentHashMap<String, Object>(20);
    /** locale for creating default bundle implicitly */
    private Locale m_oLocale = Localizable.DEFAULT_LOCALE;
    /**
     * user prefer their resource is located at a specific location
     * "/resource/text"
     */
    private CharSequence m_csI18NPrefix = "/resource/text/";
    /**
     * this character sequence describes the i18n base name. This is used to
     * reduce scanning
     */
    private CharSequence[] m_acsI18NBaseName = null;
    /** a general map containers for ResourceBundle of different locale */
    private Map<Locale, ResourceBundle> m_hDefaultResBundle;
    /** properties */
    private Properties m_oProp = System.getProperties();
    /**
     * Untyped holder written by setUser and cast back by getUser.
     */
    private Object m_oUsrObject;
    // ////////////////////////////////////////////////////////////////// Thread /
    // default thread pool
    private ThreadPoolExecutor m_tpPool = null;
    // default schedule thread pool that purges automatically
    private ScheduledThreadPoolExecutor m_tpScheduledPool = null;
    /**
     * Built lazily by getTaskScheduler on top of the scheduled pool; shutdown() purges it and sets
     * it back to null.
     */
    private ITaskScheduler m_oScheduler = null;

    // ////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////// Application Info /
    private IApplication.AppNature m_eNature = IApplication.AppNature.DESKTOP;
    /**
     * Changed only by app.running.mode during construction; an unrecognized value keeps
     * PRODUCTION.
     */
    private IApplication.RunningMode m_eRunningMode = IApplication.RunningMode.PRODUCTION;
    /**
     * Replaced only by a non-empty app.name; the value becomes a folder name in
     * getUserSettingFolder.
     */
    private CharSequence m_csAppName = "";
    /**
     * Selects the bundle strategy: 31 and above use the aggregated loader, lower values the
     * single-bundle loader, and getAggregatedBundle refuses below 31. Nothing in this class
     * assigns it after initialization, so with 32 getOrCreateDefaultBundle always takes the
     * aggregated branch.
     */
    private int m_iVersion = 32;
    /**
     * Display string printed by dumpApplnfo; it is neither derived from nor checked against
     * m_iVersion.
     */
    private CharSequence m_csVersion = "3.2";

    // ////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////// Log Facility /
    // ////////////////////////////////////////////////////////////////////////////
    private Log L = Log.createLogger(getClass().getSimpleName());

    // ////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////// Constructors & Helpers /
    // ////////////////////////////////////////////////////////////////////////////
    ApplicationImpl(Properties oProp) {
        // getClass() reports the runtime class, so a subclass shows its own name here.
        L.d("INFO", "Appclass %s", getClass().getName());

        // init calls overridable methods such as getUserSettingFolder, getAppName and
        // setDefaultLocale while the constructor is still running. A subclass override therefore
        // executes before that subclass's own field initializers have run.
        init(oProp);
    }

    /**
     * Passing null keeps m_oProp as System.getProperties(), so the app.* keys are read from the
     * JVM's system properties.
     */
    ApplicationImpl() {
        this(null);
    }

    /** initial construction for private state variables */
    private void init(Properties oProp) {
        // handle properties override by external usage with highest priority
        overrideProperties(oProp);

        // bind properties with system
        parsePropertiesName();

        // initialize user state properties
        initStateManager();

        // initialize default ui management
        initUIManager();

        // initialize ui hot key
        initHotkeyManager();

        // initialize i18n bundle
        initI18NBundle();

        // initialize resource pool
        initResourcePool();
    }

    /**
     * Empty hooks. init runs them in the order state, UI, hot key, i18n, resource pool, all after
     * parsePropertiesName has applied the properties, so a body added here can rely on the parsed
     * name, nature and locale.
     */
    private void initStateManager() {
    }

    private void initHotkeyManager() {
    }

    private void initUIManager() {
    }

    private void initResourcePool() {
    }

    private void initI18NBundle() {
        // Read after parsePropertiesName, so an app.i18n.locale setting is already applied and the
        // preloaded entry matches what getDefaultBundle() will ask for.
        Locale oLocale = m_oLocale;
        try {
            // this will preload the bundle quickly
            getOrCreateDefaultBundle(oLocale);
        } catch (MissingResourceException mresex) {
            mresex.printStackTrace();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////// Service : Thread & Concurrent Managment /
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public synchronized ThreadPoolExecutor getDefaultThreadPool() {
        // Created on first request. The method lock makes concurrent first callers share one pool,
        // and shutdown() or setDefaultThreadPool(null) makes the next call build a new one.
        if (m_tpPool == null) {
            // Core size 10, maximum MAXIMUM_NUMBER_OF_THREAD_FOR_INSTANT_POOL, with the 60-second
            // keep-alive applying to threads above the core size; tasks wait in an unbounded FIFO
            // queue.
            m_tpPool = new ThreadPoolExecutor(10, MAXIMUM_NUMBER_OF_THREAD_FOR_INSTANT_POOL, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>()); // close after 60s
        }
        return m_tpPool;
    }

    /**
     * shutdownNow interrupts the old pool's running tasks and halts its queued ones, so work
     * submitted there before the swap is never run by the replacement.
     */
    protected synchronized void setDefaultThreadPool(ThreadPoolExecutor tpExec) {
        if (m_tpPool != null) {
            // warning
            m_tpPool.shutdownNow();
            L.d("WARNING", "Replacing thread pool");
        }
        // Passing null is allowed and makes the next getDefaultThreadPool call create the default
        // pool again.
        m_tpPool = tpExec;
    }

    @Override
    public synchronized ScheduledThreadPoolExecutor getDefaultScheduledThreadPool() {
        if (m_tpScheduledPool == null) {
            m_tpScheduledPool = new ScheduledThreadPoolExecutor(MAXIMUM_NUMBER_OF_THREAD_FOR_DELAY_POOL);
            // With both policies false, shutting this pool down cancels pending delayed and
            // periodic tasks instead of letting them run out.
            m_tpScheduledPool.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            m_tpScheduledPool.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        }
        return m_tpScheduledPool;
    }

    /**
     * Same replacement rule as setDefaultThreadPool: the old scheduled pool is stopped with
     * shutdownNow, and null is accepted so the getter builds a fresh one next time.
     */
    protected synchronized void setDefaultScheduledThreadPool(ScheduledThreadPoolExecutor tpExec) {
        if (m_tpScheduledPool != null) {
            // warning
            m_tpScheduledPool.shutdownNow();
            L.d("WARNING", "Replacing scheduled thread pool");
        }
        m_tpScheduledPool = tpExec;
    }

    @Override
    public synchronized ITaskScheduler getTaskScheduler() {
        // shutdown() purges this scheduler and clears the field, so later calls build a new
        // instance on a live pool.
        if (m_oScheduler == null) {
            m_oScheduler = new DefaultTaskScheduler();
            // getDefaultScheduledThreadPool is synchronized on the same object, and the lock is
            // reentrant, so calling it from here cannot deadlock. The scheduler is bound to the
            // pool that is current at creation time.
            m_oScheduler.setScheduledThreadPool(getDefaultScheduledThreadPool());
        }
        return m_oScheduler;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////// Service : I18N /
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public ResourceBundle getDefaultBundle() {
        // Goes through the per-locale cache, so repeated calls for the same locale return the same
        // bundle object as long as the first load succeeded.
        return getOrCreateDefaultBundle(m_oLocale);
    }

    @Override
    public ResourceBundle getDefaultBundle(Locale oLocale) {
        return getOrCreateDefaultBundle(oLocale);
    }

    /**
     * Unlike getDefaultBundle, this builds a new collection bundle on every call and never touches
     * the cache. A null prefix falls back to the configured one. A null base-name array makes the
     * loader scan the resources next to oInvoker's class, so oInvoker must then be non-null or the
     * result is null.
     */
    @Override
    public ResourceBundle getAggregatedBundle(CharSequence csPrefix, CharSequence[] csI18NBaseName, Object oInvoker,
            Locale oLocale) {
        ResourceBundle bundle = null;
        // With m_iVersion at 32 the unsupported branch is not taken.
        if (m_iVersion < 31) {
            // not available for v3.0 or older implementation
            ExceptionUtilities.throwUnsupportedOp("Unsupported getting aggreated bundle before (v3.0 or older)");
        } else {
            bundle = createDefaultBundleAfterV31(csPrefix, csI18NBaseName, oInvoker, oLocale);
        }
        return bundle;
    }

    /**
     * Chooses the loader by m_iVersion and memoizes the result per locale in a map created on
     * first use. The method lock also serializes loading, so a second thread asking for the same
     * new locale waits and then finds the cached bundle.
     */
    private synchronized ResourceBundle getOrCreateDefaultBundle(Locale oLocale) {
        // create default resource bundle to provide default resource that is
        // locale-related and across-component
        if (m_hDefaultResBundle == null) {
            // initial capacity 3
            m_hDefaultResBundle = new HashMap<Locale, ResourceBundle>(3);
        }

        // HashMap.get returns null both for an unknown locale and for a stored failed load. A
        // locale whose bundle failed is therefore rebuilt on every call. Access to this map is
        // guarded by this object's lock.
        ResourceBundle resBundle = m_hDefaultResBundle.get(oLocale);
        if (resBundle == null) {
            // The invoker passed is this object, so a resource scan lists resources relative to
            // the runtime class of the application.
            if (m_iVersion >= 31) {
                resBundle = createDefaultBundleAfterV31(m_csI18NPrefix, m_acsI18NBaseName, this, oLocale);
            } else {
                resBundle = createDefaultBundleBeforeV31(oLocale);
            }

            // add into cache
            m_hDefaultResBundle.put(oLocale, resBundle);
        }
        // else return from cache

        return resBundle;
    }

    /**
     * Collects base names, converts the slash-separated prefix into a dotted package prefix, loads
     * one bundle per name for the locale and wraps them in an ApplicationCollectionResourceBundle.
     * Lookup order follows the HashSet's iteration order, not the scan or configuration order. Any
     * exception along the way, whether from the scan, the prefix or a single missing bundle, is
     * logged and turns the whole result into null.
     */
    private ResourceBundle createDefaultBundleAfterV31(CharSequence csPrefix, CharSequence[] csI18NBaseName,
            Object oInvoker, Locale oLocale) {
        ResourceBundle bundle;
        try {
            // use the given prefix, else the configured one
            String sBasePath = (csPrefix == null ? m_csI18NPrefix : csPrefix).toString();

            // assemble bundle name
            Set<CharSequence> vSet = new HashSet<CharSequence>();
            // With no configured names, the names are discovered by listing the resources under
            // the base path for the invoker's class.
            if (csI18NBaseName == null) {
                // just grab all files within base path with ".properties"
                // extension
                String[] asResourcesName = ClassUtilities.getResourceListing(oInvoker.getClass(), sBasePath);
                for (String sResourceName : asResourcesName) {
                    // Names are cut at the first underscore. A listing of
                    // "AppResource_en_US.properties", "AppResource_zh_TW.properties",
                    // "Other_en.properties" and "Plain.properties" gives the set {"AppResource",
                    // "Other"}: "Plain" has no underscore and is skipped, and
                    // "My_App_en.properties" would yield "My".
                    int iHaveUnderScore = sResourceName.indexOf('_');
                    if (sResourceName != null && iHaveUnderScore != -1 && sResourceName.endsWith(".properties")) {
                        // e.g. AppResource_en_US.properties
                        // baseName "AppResource"
                        vSet.add(sResourceName.subSequence(0, iHaveUnderScore));
                    }
                }
            } else {
                L.i("LOAD", "Using user-defined bundle set : " + Arrays.toString(csI18NBaseName));
                // Configured names are added as given, without trimming; duplicates collapse in
                // the set.
                vSet.addAll(Arrays.asList(csI18NBaseName));
            }

            // assemble bundle array
            int iLen = vSet.size();
            // Sized from the set and filled in iterator order; an empty set yields an empty array
            // and a collection bundle holding no bundles.
            ResourceBundle[] aResBundle = new ResourceBundle[iLen];
            Iterator<CharSequence> itr = vSet.iterator();
            // per package separated by '.'
            // remove '/'. For example,
            // "/resource/judge/photo/default/sci/zip/oil" -->
            // "resource.judge.photo.default.sci.zip.oil"
            int i = 0;
            String sBaseClassPath = sBasePath;
            // An empty base path makes charAt(0) throw, which the catch below turns into a null
            // result.
            if (sBaseClassPath.charAt(0) == '/') {
                sBaseClassPath = sBasePath.substring(1);
            }
            // Example: "/resource/text/" becomes "resource.text.", and base name "AppResource"
            // then loads "resource.text.AppResource". The prefix needs its trailing slash, since
            // "/res" would give "resAppResource".
            sBaseClassPath = sBaseClassPath.replace('/', '.');
            while (itr.hasNext()) {
                String sBaseName = itr.next().toString();
                // ResourceBundle.getBundle throws MissingResourceException when no bundle exists
                // for a base name, which abandons every name and makes the method return null.
                aResBundle[i++] = ResourceBundle.getBundle(sBaseClassPath + sBaseName, oLocale);
            }

            bundle = new ApplicationCollectionResourceBundle(aResBundle);
        } catch (Exception ex) {
            L.e("ERROR", "Unable to load resource bundle (v3.1 later): " + ex.getMessage());
            ex.printStackTrace();
            bundle = null;
        }

        return bundle;
    }

    /**
     * Loads the single bundle named by DEFAULT_BUNDLE_NAME for the locale. It is reached only when
     * m_iVersion is below 31, and any failure is logged and gives null.
     */
    private ResourceBundle createDefaultBundleBeforeV31(Locale oLocale) {
        ResourceBundle bundle;
        try {
            // The static name is set once and then reused by every instance.
            if (DEFAULT_BUNDLE_NAME == null) {
                DEFAULT_BUNDLE_NAME = COMMON_BUNDLE_NAME;
            }
            bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE_NAME, oLocale);
        } catch (Exception ex) {
            L.e("ERROR", "Unable to load resource bundle (v3.0 or older): " + ex.getMessage());
            bundle = null;
        }

        return bundle;
    }

    @Override
    public ResourceBundle getBundle(String sComponentId) {
        return getBundle(m_oLocale, sComponentId);
    }

    @Override
    public ResourceBundle getBundle(Locale oLocale, String sComponentId) {
        // Uses this object's class loader, so component bundles must be visible to the loader that
        // loaded the runtime application class.
        return getBundle(getClass().getClassLoader(), oLocale, sComponentId);
    }

    @Override
    public ResourceBundle getBundle(ClassLoader oLoader, String sId) {
        return getBundle(oLoader, m_oLocale, sId);
    }

    // TODO iplement as a component with locale id assigned, instead of
    // ClassLoader
    public ResourceBundle getBundle(ClassLoader oLoader, Locale oLocale, String sComponentId) {
        // Only the locale gets a default. A null loader or component id makes
        // ResourceBundle.getBundle throw NullPointerException, which this method does not catch.
        if (oLocale == null) {
            oLocale = m_oLocale;
        }

        // create priority bundle, shallow chain
        ResourceBundle resBundle = null;
        try {
            // The wrapper, not the raw bundle, is chained to the default bundle, so the raw
            // bundle keeps its own parent chain. If the default bundle is null, the
            // component bundle is returned unlinked. A missing component bundle makes this method
            // return null.
            resBundle = ResourceBundle.getBundle(sComponentId, oLocale, oLoader);
            resBundle = new ApplicationResourceBundle(resBundle);
            // Also fills the default-bundle cache for oLocale if it is not there yet, so the first
            // component lookup for a new locale pays for the aggregated load.
            updateResourceBundleChain(getOrCreateDefaultBundle(oLocale), resBundle);
        } catch (MissingResourceException mresex) {
            mresex.printStackTrace();
        }

        return resBundle;
    }

    @Override
    public synchronized Locale getDefaultLocale() {
        return m_oLocale;
    }

    @Override
    public synchronized void setDefaultLocale(Locale oLocale) {
        // A null locale is ignored. Changing the locale leaves cached bundles in place; later
        // default lookups simply use a different cache key.
        if (oLocale != null) {
            m_oLocale = oLocale;
        } // else discard null
    }

    // ////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////// Service : Mode /
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public int activateIntegratedApplication(int iAppID) {
        // Both integrated-application methods return -1 for any id and change no state.
        return -1;
    }

    @Override
    public int deactivateIntegratedApplication(int iAppID) {
        return -1;
    }

    /**
     * Stops both pools, purges and drops the scheduler, and clears the bundle cache and the
     * application properties; the getters then lazily build new pools and bundles. The return
     * value is -1 in every case.
     */
    @Override
    public synchronized int shutdown() {
        if (m_tpPool != null) {
            // release resources
            m_tpPool.shutdownNow();
            m_tpPool.setCorePoolSize(0);
            m_tpPool = null;
        }
        if (m_tpScheduledPool != null) {
            // release resources
            m_tpScheduledPool.shutdownNow();
            m_tpScheduledPool.setCorePoolSize(0);
            m_tpScheduledPool = null;
        }
        if (m_oScheduler != null) {
            m_oScheduler.purge();
            m_oScheduler = null;
        }
        if (m_hDefaultResBundle != null) {
            m_hDefaultResBundle.clear();
        }
        if (m_appProperties != null) {
            m_appProperties.clear();
        }

        // release reflection field for ResourceBundle
        if (g_resBundleParentField != null) {
            // The field is static, so clearing it stops getBundle from linking component bundles
            // to the default bundle for every instance. The static block that set it does not run
            // again.
            g_resBundleParentField = null;
        }

        return -1;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////// Service : AC /
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public IAccessControl getAccessController() {
        // The null return is reached only if throwUnsupportedOp returns normally; the same holds
        // for the data-master methods below.
        ExceptionUtilities.throwUnsupportedOp("SEVERE: AppImpl does not support AccessController!");
        return null;
    }

    @Override
    public IDataMaster getDataMaster(int iMasterType, IMarketConstants.MarketType oMarketID) {
        ExceptionUtilities.throwUnsupportedOp("SEVERE: AppImpl does not support DataMaster!");
        return null;
    }

    @Override
    public <M> IDataMaster2<M> getDataMaster(CharSequence csMasterType, IMarketConstants.MarketType oMarketID) {
        ExceptionUtilities.throwUnsupportedOp("SEVERE: AppImpl does not support getDataMaster(cs)!");
        return null;
    }

    /**
     * @param csMasterType
     *            Master type
     * @param eType
     *            Market type
     * @param oMaster
     *            Master
     * @param <M>
     *            The class of Master
     * @return always null, since registering is not supported here
     */
    @Override
    public <M> IDataMaster2<M> registerDataMaster(CharSequence csMasterType, IMarketConstants.MarketType eType,
            IDataMaster2<M> oMaster) {
        ExceptionUtilities.throwUnsupportedOp("SEVERE: AppImpl does not support setDataMaster(cs)!");
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////// Application Info & ID /
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public CharSequence getAppName() {
        // Empty unless app.name was set.
        return m_csAppName;
    }

    @Override
    public <U> U getUser() {
        // Unchecked cast to the caller's type parameter. A mismatch is not caught here; it
        // surfaces as ClassCastException where the caller uses the result.
        return (U) m_oUsrObject;
    }

    /**
     * Set the user object
     * 
     * @param oUsrObject
     *            User Object
     * @param <U>
     *            The class of UserObject
     */
    public <U> void setUser(U oUsrObject) {
        // No check is made; null clears the user.
        this.m_oUsrObject = oUsrObject;
    }

    // The user setting folder is $user.home$/.valletro/appName/
    // sUserID is not used.
    @Override
    public String getUserSettingFolder(String sUserID) {
        // With home "/home/u" and app name "MyApp", the result is "/home/u/.valletro/MyApp/". An
        // empty user.home makes it relative, e.g. "./.valletro/MyApp/". An empty app name ends it
        // in ".valletro//".
        String sUserDir = System.getProperty("user.home");
        if (StringUtilities.isEmpty(sUserDir)) {
            sUserDir = "." + File.separator;
        }

        // Ensures exactly one separator before ".valletro": "/home/u" gains one, while "/home/u/"
        // is kept as is.
        if (!sUserDir.endsWith(File.separator)) {
            sUserDir += File.separator;
        }

        StringBuilder oSb = new StringBuilder();
        // Goes through getAppName, so an override of it changes the folder as well.
        oSb.append(sUserDir).append(".valletro").append(File.separatorChar).append(this.getAppName())
                .append(File.separatorChar);

        return oSb.toString();
    }

    @Override
    public String getUserSettingFolder() {
        return getUserSettingFolder("");
    }

    @Override
    public CharSequence getUserDataURI(CharSequence csUserID) {
        // Joins with a literal '/' and then File.separator, e.g. "/home/u/.valletro/MyApp//data/".
        // The user ID is not used.
        return getUserSettingFolder() + "/data" + File.separator;
    }

    @Override
    public CharSequence getUserDataURI() {
        return getUserDataURI("");
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////// Miscellaneous /
    // ////////////////////////////////////////////////////////////////////////////
    // IMPORTANT: There are some special classloading & reflection trick here
    private static synchronized void accessCriticalResource() {
        // doPrivileged runs the lookup with this class's own permissions when a security manager
        // is installed. Either caught exception is printed and yields null.
        g_resBundleParentField = AccessController.doPrivileged(new PrivilegedAction<Field>() {
            public Field run() {
                try {
                    return ResourceBundle.class.getDeclaredField("parent");
                } catch (SecurityException se) {
                    se.printStackTrace();
                } catch (NoSuchFieldException nsfex) {
                    nsfex.printStackTrace();
                }
                return null;
            }
        });

        // Opening the field lets updateResourceBundleChain write the parent of any ResourceBundle;
        // if setAccessible throws, the exception reaches the static block's catch.
        if (g_resBundleParentField != null) {
            g_resBundleParentField.setAccessible(true);
        }
    }

    /**
     * Does nothing when there is no parent, no usable reflective field, or when parent and child
     * are the same object; a bundle set as its own parent could make ResourceBundle's parent walk
     * in getObject never end.
     */
    private static void updateResourceBundleChain(ResourceBundle resParent, ResourceBundle resChild) {
        if (resParent != null && g_resBundleParentField != null) {
            if (resParent != resChild) {
                try {
                    // Overwrites whatever parent the child had; for the fresh wrapper built in
                    // getBundle, that parent is null.
                    g_resBundleParentField.set(resChild, resParent);
                } catch (IllegalArgumentException iargex) {
                    iargex.printStackTrace();
                } catch (IllegalAccessException iaesex) {
                    iaesex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void processAppLaunch() {
        // System.err here may already be the app.err.file stream installed at construction.
        System.err.println("Application default instance : processAppLaunch() does nothing");
    }

    @Override
    public boolean isOnline() {
        System.err.println("Application default instance : isOnline() return false by default");
        // Always false.
        return false; // default is offline
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////// Private Helper /
    // ////////////////////////////////////////////////////////////////////////////
    private void overrideProperties(Properties oProp) {
        // handle properties override first since the proactive initial creation
        // need it
        if (oProp != null) {
            // A non-null set replaces the system properties wholesale rather than merging with
            // them, so any app.* key missing from it is treated as unset. getUserSettingFolder
            // still reads user.home from System.getProperty, not from this set.
            L.i("OVERRIDE", "Application is being overriden. System property will be ignored");
            m_oProp = oProp;
            L.d("INFO", "%s", m_oProp.toString());
        }
    }

    // //////////////////////////////////////////////// Bind system properties /
    private void parsePropertiesName() {
        // Must run after overrideProperties so that it reads the chosen set.
        Properties oProps = m_oProp;

        // Application name
        String sAppName = oProps.getProperty("app.name");
        if (!StringUtilities.isEmpty(sAppName)) {
            m_csAppName = sAppName;
        }

        // Application out & err
        String sOut = oProps.getProperty("app.out.file");
        String sErr = oProps.getProperty("app.err.file");
        String sIn = oProps.getProperty("app.in.file");
        if (sOut != null) {
            PrintStream oPS = null;
            try {
                // Example: user.home "/home/u", app.name "MyApp" and app.out.file "out.txt" give
                // "/home/u/.valletro/MyApp//log/out.txt", since the folder already ends with a
                // separator. mkdirs creates the log folder when needed.
                File oFile = new File(getUserSettingFolder() + File.separator + "log" + File.separator + sOut);
                // getParentFile is the log folder, and the mkdirs result is ignored. If the folder
                // cannot be made, the PrintStream constructor throws FileNotFoundException, which
                // is printed and leaves System.out unchanged.
                oFile.getParentFile().mkdirs();
                // PrintStream(File) truncates an existing file, so each start overwrites the
                // previous output.
                oPS = new PrintStream(oFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (oPS != null) {
                // System.setOut swaps the JVM-wide stream, affecting all code in the process, not
                // just this application object.
                System.setOut(oPS);
            }
        }
        if (sErr != null) {
            PrintStream oPS = null;
            try {
                File oFile = new File(getUserSettingFolder() + File.separator + "log" + File.separator + sErr);
                oFile.getParentFile().mkdirs();
                oPS = new PrintStream(oFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (oPS != null) {
                System.setErr(oPS);
            }
        }
        // Unlike the out and err files, app.in.file is opened as given, relative to the working
        // directory rather than the settings folder.
        if (sIn != null) {
            FileInputStream ofis = null;
            try {
                ofis = new FileInputStream(sIn);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (ofis != null) {
                System.setIn(ofis);
            }
        }

        // Application nature
        String sAppNature = oProps.getProperty("app.nature");
        // Matching is exact and case-sensitive; any other value, such as "Desktop", keeps the
        // current nature.
        if (!StringUtilities.isEmpty(sAppNature)) {
            if (sAppNature.equals("desktop")) {
                this.m_eNature = IApplication.AppNature.DESKTOP;
            } else if (sAppNature.equals("server")) {
                this.m_eNature = IApplication.AppNature.SERVER;
            } else if (sAppNature.equals("mixed")) {
                this.m_eNature = IApplication.AppNature.MIXED;
            }
        }

        // Application environment
        String sRunningMode = oProps.getProperty("app.running.mode");
        // Only the short forms "dev", "uat" and "prod" are recognized; anything else keeps the
        // current mode.
        if (!StringUtilities.isEmpty(sRunningMode)) {
            if (sRunningMode.equals("dev")) {
                this.m_eRunningMode = IApplication.RunningMode.DEVELOPMENT;
            } else if (sRunningMode.equals("uat")) {
                this.m_eRunningMode = IApplication.RunningMode.UAT;
            } else if (sRunningMode.equals("prod")) {
                this.m_eRunningMode = IApplication.RunningMode.PRODUCTION;
            }
        }

        // Application logging mechanism
        String sMode = oProps.getProperty("app.logger", "console");
        // Every value other than "jlog", "gui" or "log4j", including the default "console",
        // installs DefaultController, and each construction sets the controller again.
        if (sMode.equals("jlog")) {
            LoggingUtilities.setLogControllerInstance(new JavaLogController());
        } else if (sMode.equals("gui")) {
            LoggingUtilities.setLogControllerInstance(new GraphicalLogController(new DefaultLogFormatter(), false, true));
        } else if (sMode.equals("log4j")) {
            LoggingUtilities.setLogControllerInstance(new Log4JController());
        } else {
            // default
            LoggingUtilities.setLogControllerInstance(new DefaultController(new DefaultLogFormatter()));
        }

        // I18N
        String sI18NPrefix = oProps.getProperty("app.i18n.prefix", "");
        // Used unchecked. createDefaultBundleAfterV31 turns it into a package prefix, so it should
        // use slashes and end with one, e.g. "/resource/text/".
        if (!StringUtilities.isEmpty(sI18NPrefix)) {
            // directly use without further check
            m_csI18NPrefix = sI18NPrefix;
        }

        String sInitialLocale = oProps.getProperty("app.i18n.locale", "");
        // Only the codes "eng", "schi" and "tchi" are mapped; any other value keeps
        // Localizable.DEFAULT_LOCALE.
        if (!StringUtilities.isEmpty(sInitialLocale)) {
            if (sInitialLocale.equals("eng")) {
                setDefaultLocale(Localizable.ENGLISH);
            } else if (sInitialLocale.equals("schi")) {
                setDefaultLocale(Localizable.SIMPLIFIED_CHINESE);
            } else if (sInitialLocale.equals("tchi")) {
                setDefaultLocale(Localizable.TRADITIONAL_CHINESE);
            }
        }

        String sBaseName = oProps.getProperty("app.i18n.basename", "");
        if (!StringUtilities.isEmpty(sBaseName)) {
            // Example: "AppResource,Errors" gives {"AppResource", "Errors"}. String.split drops
            // trailing empty strings, so "A,B," also gives two names, while spaces after commas
            // are kept.
            CharSequence[] asSplit = sBaseName.split(",");
            m_acsI18NBaseName = asSplit;
        }
    }

    @Override
    public Object getApplicationProperty(String sKey, Object oDefaultVal) {
        // ConcurrentHashMap stores no nulls, so a non-null get means the key is present; a null
        // sKey throws NullPointerException.
        return m_appProperties.get(sKey) != null ? m_appProperties.get(sKey) : oDefaultVal;
    }

    @Override
    public void setApplicationProperty(String sKey, Object oVal) {
        // A null key or value throws NullPointerException from ConcurrentHashMap; use
        // removeApplicationProperty to clear a key.
        m_appProperties.put(sKey, oVal);
    }

    @Override
    public Object removeApplicationProperty(String sKey) {
        // Returns the removed value, or null if the key was absent.
        return m_appProperties.remove(sKey);
    }

    @Override
    public void setApplicationProperty(String sNamespace, String sKey, Object oVal) {
        // Stores under the composite key, so a value set with namespace "ui" and key "theme" is
        // read back with getApplicationProperty("ui.theme", default).
        String sCompositeKey = buildCompositeKey(sNamespace, sKey);
        setApplicationProperty(sCompositeKey, oVal);
    }

    /**
     * Since sKey is unique within same namespace, build a unique composite name
     * for sKey
     * 
     * @param sNamespace
     *            Namaspace
     * @param sKey
     *            Key
     * @return Composite string
     */
    private String buildCompositeKey(String sNamespace, String sKey) {
        String sCompositeKey;
        // Composite keys are plain concatenation: ("a.b", "c") and ("a", "b.c") both become
        // "a.b.c". An empty namespace gives the bare key, which it then shares with the
        // non-namespaced setter.
        if (!StringUtilities.isEmpty(sNamespace)) {
            sCompositeKey = sNamespace + "." + sKey;
        } else {
            sCompositeKey = sKey;
        }
        return sCompositeKey;
    }

    @Override
    public boolean isAppFolderPermissionValid() {
        // Probes "./data" under the working directory, not the settings folder, by writing,
        // reading and deleting a file. FileWriter does not create the data folder, so a missing
        // folder yields false, as does any other exception.
        BufferedWriter oBW = null;
        BufferedReader oBR = null;

        try {
            oBW = new BufferedWriter(new FileWriter("./data/a.txt"));
            oBW.close();
            // Each stream is nulled right after closing so that the finally block does not close
            // it a second time.
            oBW = null;
            oBR = new BufferedReader(new FileReader("./data/a.txt"));
            oBR.close();
            oBR = null;
            // The delete result is ignored; true means only that the write and the read succeeded.
            new File("./data/a.txt").delete();
            return true;
        } catch (Exception e) {
        } finally {
            StreamUtilities.closeSafe(oBR);
            StreamUtilities.closeSafe(oBW);
        }

        return false;
    }

    @Override
    public IApplication.AppNature getApplicationNature() {
        return m_eNature;
    }

    @Override
    public IApplication.RunningMode getApplicationRunningMode() {
        return m_eRunningMode;
    }

    @Override
    public boolean isApplicationRunningMode(IApplication.RunningMode eRunMode) {
        return m_eRunningMode == eRunMode;
    }

    @Override
    public Future<?> executeTaskOnLooper(Runnable oRunnable) {
        // DESKTOP queues the task on the Swing event thread. SERVER runs it synchronously on the
        // caller's thread, so its exceptions reach the caller. MIXED submits it to the default
        // pool, where exceptions are held in a Future that is discarded. The method returns null
        // in every case.
        switch (m_eNature) {
        case DESKTOP: {
                SwingUtilities.invokeLater(oRunnable);
                break;
            }
        case SERVER: {
                oRunnable.run();
                break;
            }
        case MIXED: {
                getDefaultThreadPool().submit(oRunnable);
                break;
            }
        }

        // no handle
        return null;
    }

    @Override
    public void dumpAppInfo() {
        dumpApplnfo(System.out);
    }

    @Override
    public void dumpApplnfo(PrintStream oPS) {
        oPS.println("App version = " + m_csVersion);
        // These lines print the property key names themselves, not their values.
        oPS.println("App out file = app.out.file");
        oPS.println("App err file = app.err.file");
        oPS.println("App in file = app.in.file");
        oPS.println("Prop app running mode = app.running.mode");
        oPS.println("Prop app nature = app.nature");
        oPS.println("Prop app use local time = app.time.useLocal");
        oPS.println("Prop app log = app.logger");
        oPS.println("Running mode = " + m_eRunningMode);
        oPS.println("Application nature = " + m_eNature);

        for (String key : m_appProperties.keySet()) {
            oPS.println("m_appProperties key = " + key + ", value = " + m_appProperties.get(key));
        }
        // These getters create the pools when absent, for example after shutdown(). A newly built
        // pool reports size 0 because the pool classes start threads only as tasks arrive.
        oPS.println("Default thread pool size = " + getDefaultThreadPool().getPoolSize());
        oPS.println("Default scheduled thread pool size = " + getDefaultScheduledThreadPool().getPoolSize());
        oPS.println("Library expired = true");
    }

    // ////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////// Internal ResourceBundle /
    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Collection of resource from different bundles
     */
    private static class ApplicationCollectionResourceBundle extends ResourceBundle {

        private final ResourceBundle[] m_aResBundle;

        public ApplicationCollectionResourceBundle(ResourceBundle[] aResBundle) {
            m_aResBundle = aResBundle;
        }

        @Override
        public Locale getLocale() {
            return m_aResBundle[0].getLocale();
        }

        @Override
        public Enumeration<String> getKeys() {
            ExceptionUtilities.throwUnsupportedOp("Not yet implemented!");
            return null;
        }

        @Override
        protected Object handleGetObject(String sKey) {
            // Bundles are searched in array order, and the first non-null bundle that contains the
            // key supplies its value.
            for (ResourceBundle resBundle : m_aResBundle) {
                if (resBundle != null && resBundle.containsKey(sKey)) {
                    try {
                        return resBundle.getObject(sKey);
                    } catch (MissingResourceException mresex) {
                        // ignore
                    }
                    // Reached only when getObject threw. The search ends here and the missing-key
                    // marker is returned instead of trying later bundles.
                    break;
                }
            }

            // Never returns null: for absent key "title" the result is "MISSING KEY:title", so
            // ResourceBundle.getObject on this bundle neither consults its parent nor throws
            // MissingResourceException.
            return "MISSING KEY:" + sKey;
        }
    }

    /**
     * Application ResourceBundle General implementation for component
     * resource, which prefer developer thinking
     */
    private static class ApplicationResourceBundle extends ResourceBundle {

        /**
         * The bundle loaded by getBundle; the wrapper's own parent is set separately by
         * updateResourceBundleChain.
         */
        private ResourceBundle m_resReference;

        public ApplicationResourceBundle(ResourceBundle resReference) {
            m_resReference = resReference;
        }

        @Override
        public Locale getLocale() {
            return m_resReference.getLocale();
        }

        @Override
        public Enumeration<String> getKeys() {
            // Lists only the wrapped bundle's keys, not those reachable through the default bundle
            // linked as parent.
            return m_resReference.getKeys();
        }

        @Override
        protected Object handleGetObject(String key) {
            // This method never returns null, so ResourceBundle.getObject on the wrapper stops
            // here and does not walk to the parent itself; the explicit parent call below is the
            // only route to the default bundle.
            Object object;
            try {
                // getObject searches the wrapped bundle's own parent chain. The default bundle,
                // when getBundle linked it, is this wrapper's parent and is tried afterwards.
                object = m_resReference.getObject(key);
            } catch (MissingResourceException mresex) {
                // When the parent is the default collection bundle, its getObject returns the
                // "MISSING KEY:" marker instead of throwing, so the check below substitutes the
                // marker only when there is no parent.
                object = null;
                if (parent != null) {
                    try {
                        object = parent.getObject(key);
                    } catch (MissingResourceException pmresex) {
                        // ignore
                    }
                }
                if (object == null) {
                    object = "MISSING KEY:" + key;
                }
            }
            return object;
        }
    }
}
