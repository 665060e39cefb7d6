package com.valletro.core;

import com.valletro.data.IDataMaster;
import com.valletro.data.IDataMaster2;
import com.valletro.struc.IMarketConstants;
import com.valletro.util.ITaskScheduler;

import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/** 
 * The foundation interface for applications
 */
public interface IApplication {
	/** Internal data Fields ***********************************************************************/
	public static final String APP_NAME = "app.name";
	/**
	 * Unlike the neighbouring constants, this is a value and not a property key.
	 */
	public static final String APP_VERSION = "3.2";
	public static final String APP_OUT_FILE = "app.out.file";
	public static final String APP_ERR_FILE = "app.err.file";
	public static final String APP_IN_FILE = "app.in.file";
	
	/** Internal Constants *************************************************************************/
	// / Integrated application
	int INTEGRATED_TRADING_APP = 0;
	/**
	 * These are property key names, not the values themselves.
	 */
	public static final String PROP_APP_RUNNING_MODE = "app.running.mode";
	public static final String PROP_APP_NATURE = "app.nature";

	/** Internationalisation Properties ***********************************************************/
	public static final String PROP_APP_I18N_PREFIX = "app.i18n.prefix";
	public static final String PROP_APP_I18N_BASENAME = "app.i18n.basename";
	public static final String PROP_APP_I18N_LOCALE = "app.i18n.locale";
	public static final String PROP_APP_I18N_LOOKUP_TYPE = "app.i18n.lookup.type";

	public static final String PROP_APP_LOG = "app.logger";
	public static final String PROP_APP_USE_LOCAL_TIME = "app.time.useLocal";

	/**
	 * The modes indicate the running of current application.
	 */
	public enum RunningMode {
		/**
		 * Returned by getApplicationRunningMode and tested by isApplicationRunningMode.
		 */
		DEVELOPMENT, UAT, PRODUCTION
	}

	/** Applicaton Natures */
	public enum AppNature {
		/**
		 * Returned by getApplicationNature.
		 */
		SERVER, DESKTOP, MIXED
	}

	/** Display Color Flash Constants */
	public static final String COLOR_FLASH_UP = "COLOR_FLASH_UP", COLOR_FLASH_DOWN = "COLOR_FLASH_DOWN",
			COLOR_FLASH_CHANGE = "COLOR_FLASH_CHANGE";

	public static final String MINUTE_OF_LAST_NOMINAL_REQ = "MINUTE_OF_LAST_NOMINAL_REQ";

	/** Book Master */
	public static final int BROKER_MASTER = 10;
	/**
	 * Master IDs run from 10 (BROKER_MASTER) to 19 and must stay unique. They are ints, which
	 * suits the deprecated getDataMaster(int, MarketType).
	 */
	public static final int WARRANT_MASTER = 11;
	public static final int CBBC_MASTER = 12;
	public static final int SECURITIES_RELATIONSHIP_MASTER = 13;
	public static final int FUNDAMENTAL_MASTER = 14;
	public static final int FOREX_MASTER = 15;
	public static final int MISC_MASTER = 16;
	/**
	 * The information of the basic of securities.
	 */
	public static final int BASIC_INFO_MASTER = 17;
	public static final int COMM_INFO_MASTER = 18;
	public static final int FUTURES_INFO_MASTER = 19;

	/** Frame Work Method ********************************************************************************/
	/** Method To Launch Entire Application */
	void processAppLaunch();

	/**
	 * @return the application name
	 */
	CharSequence getAppName();
	
	/**
	 * @param sKey
	 * @param oDefault
	 * @return the property value, or the default
	 */
	public Object getApplicationProperty(String sKey, Object oDefault);

	/**
	 * Set a property to store as part of session based state
	 *
	 * @param sKey
	 * @param oValue
	 */
	public void setApplicationProperty(String sKey, Object oValue);

	/**
	 * @param sKey
	 * @param sSubKey
	 * @param oValue
	 */
	void setApplicationProperty(String sKey, String sSubKey, Object oValue);
	
	/**
	 * @param sKey
	 * @return the removed value
	 */
	Object removeApplicationProperty( String sKey );

	/**
	 * @return IAccessControl
	 */
	public IAccessControl getAccessController();

	/**
	 * This takes the target stream, while dumpAppInfo below takes none.
	 */
	public void dumpApplnfo(PrintStream oStream);
	
	public void dumpAppInfo();
	
	/**
	 * @param oLocale
	 */
	public void setDefaultLocale(Locale oLocale);

	/**
	 * @return the default locale of the application
	 */
	public Locale getDefaultLocale();

	/** Boolean Section */
	public boolean isAppFolderPermissionValid();

	public boolean isOnline();

	public AppNature getApplicationNature();

	/**
	 * @param oMode
	 * @return whether the application runs in the given mode
	 */
	public boolean isApplicationRunningMode(RunningMode oMode);

	/**
	 * Get Application Running mode, refer to the {@link RunningMode} for details.
	 *
	 * @return RunningMode
	 */
	public RunningMode getApplicationRunningMode();

	/**
	 * Returns an int status whose values are left to the implementation.
	 */
	int shutdown();

	/** Data Master **/
	@Deprecated
	public IDataMaster getDataMaster(int iMasterId, IMarketConstants.MarketType mkType);

	/**
	 * Name-keyed and typed lookup, alongside the deprecated int-ID form above.
	 */
	public <M> IDataMaster2<M> getDataMaster(CharSequence sMasterName, IMarketConstants.MarketType mkType);

	/**
	 * The returned master has the same element type M as the one passed in.
	 */
	public <M> IDataMaster2<M> registerDataMaster(CharSequence sMasterName, IMarketConstants.MarketType mkType, IDataMaster2<M> oMaster);

	/** For folder based operation */
	public CharSequence getUserDataURI(CharSequence sSubFolder);

	/**
	 * Same as the overload above, but with no sub folder.
	 */
	public CharSequence getUserDataURI();

	public String getUserSettingFolder();

	public String getUserSettingFolder(String sSubFolder);
	

	/** Resource Bundle Section */
	public ResourceBundle getDefaultBundle();

	/**
	 * @param oLocale
	 * @param sBundleName
	 */
	public ResourceBundle getBundle(Locale oLocale, String sBundleName);
	
	/**
	 * @param oLoader
	 * @param sBundleName  
	 */
	public ResourceBundle getBundle(ClassLoader oLoader, String sBundleName);

	/**
	 * @param sParBundle
	 * @param asSonPackages
	 * @param oCaller
	 * @param oLocale
	 * @return ResourceBundle
	 */
	public ResourceBundle getAggregatedBundle(CharSequence sParBundle,
			CharSequence[] asSonPackages, Object oCaller, Locale oLocale);
			
	/**
	 * @param sBundleName
	 * @return oBundle
	 */
	public ResourceBundle getBundle(String sBundleName);

	/**
	 * @param oLocale
	 * @return DefaultBundle
	 */
	public ResourceBundle getDefaultBundle(Locale oLocale);

	/** Objects / Internal General Instances */
	/**
	 * @return User
	 */
	public <U> U getUser();

	/**
	 * @param oTask
	 * @return Future
	 */
	public Future<?> executeTaskOnLooper(Runnable oTask);

	public ITaskScheduler getTaskScheduler();

	/**
	 * @return the default thread pool
	 */
	public ThreadPoolExecutor getDefaultThreadPool();

	/**
	 * @return the default scheduled thread pool
	 */
	public ScheduledThreadPoolExecutor getDefaultScheduledThreadPool();

	/**
	 * @param iAppId
	 * @return int
	 */
	int activateIntegratedApplication(int iAppId);

	/**
	 * @param iAppId
	 * @return int
	 */
	int deactivateIntegratedApplication(int iAppId);

}
