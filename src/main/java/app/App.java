/*
 * Declares the application-wide contract that AppRegistry hands out and AppImpl implements. It
 * covers the locale, shared executors and a task scheduler, an access filter, model stores keyed
 * by name and market, the nature and running mode, the home and data paths, and a lookup of keyed
 * values with a default.
 */
package app;

import com.valletro.struc.Market;
import com.valletro.util.TaskScheduler;

import chart.LegacyDataMaster;
import chart.ModelStore;

import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public interface App {

	public enum Nature {
		SERVER, DESKTOP, MIXED
	};

	public enum RunningMode {
		DEVELOPMENT, UAT, PRODUCTION
	}

	Locale getLocale();
	ScheduledThreadPoolExecutor getScheduledExecutor();
	ThreadPoolExecutor getThreadPool();
	Filter2 getAccessController();
	<M> ModelStore<M> getDataMaster2(CharSequence key, Market mkt);
	boolean isOnline2();
	Nature getNature();

	Future<?> runOnUiThread(Runnable task);

	void setLocale(Locale locale);
	CharSequence getDataPath();
	@Deprecated
	LegacyDataMaster getLegacyDataMaster(int quoteMode, Market mkt);
	TaskScheduler getTaskRunner();
	String getAppHome();
	<M> ModelStore<M> setDataMaster2(CharSequence key, Market mkt, ModelStore<M> dataMaster);
	RunningMode getRunningMode();
	Object getValue(String key, Object dfault);

}
