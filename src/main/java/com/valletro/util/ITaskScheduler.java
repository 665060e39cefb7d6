package com.valletro.util;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * WILDCARD leaves a time field unconstrained. The default implementation delays the first run to
 * the next matching time, then repeats at a fixed period.
 */
public interface ITaskScheduler {

	/**
	 * In the default scheduler, a WILDCARD field keeps the current time's value.
	 */
	public static final int WILDCARD = -1;

	/**
	 * The default scheduler schedules nothing and returns null until this is called.
	 */
	public void setScheduledThreadPool(ScheduledExecutorService oService);

	/**
	 * Schedule a task to run daily basis
	 * 
	 * @param iSecond Should be a value between 0-59 (inclusive), WILDCARD (-1) means not consider it.
	 * @param iMinutes Should be a value between 0-59 (inclusive), WILDCARD (-1) means not consider it.
	 * @param iHour Should be a value between 0-23 (inclusive), WILDCARD (-1) means not consider it.
	 * @param oRunnable The code that will be run.
	 */
	public Future<?> scheduleDaily(int iSecond, int iMinutes, int iHour, Runnable oRunnable, boolean bConsiderSysTime);

	/**
	 * Schedule a task to run hourly basis
	 * 
	 * @param iSecond Should be a value between 0-59 (inclusive), WILDCARD (-1) means not consider it.
	 * @param iMinutes Should be a value between 0-59 (inclusive), WILDCARD (-1) means not consider it.
	 * @param oRunnable The code that will be run.
	 */
	public Future<?> scheduleHourly(int iSecond, int iMinutes, Runnable oRunnable, boolean bConsiderSysTime);

	/**
	 * Schedule a task to run minutely basis
	 * 
	 * @param iSecond Should be a value between 0-59 (inclusive), WILDCARD (-1) means not consider it.
	 * @param oRunnable The code that will be run.
	 */
	public Future<?> scheduleMinutely(int iSecond, Runnable oRunnable, boolean bConsiderSysTime);
	
	/**
	 * Remove the corresponding runnable from task executor
	 * @param oFuture The future that contains infomation about the executing runnable.
	 */
	public void purge(Future<?> oFuture);
	
	/**
	 * Clean up canceled tasks
	 */
	public void purge();
}
