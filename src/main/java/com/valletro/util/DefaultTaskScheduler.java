/*
 * Runs tasks at a fixed rate of one day, hour or minute on an injected ScheduledExecutorService,
 * starting at the next matching clock time. setScheduledThreadPool must be called first; until
 * then every schedule method returns null and schedules nothing. Each schedule method gets its
 * first delay from calculateInitialDelay. That method reads the current time from
 * TimeObjectProvider when one is set, and from the system calendar otherwise.
 */
package com.valletro.util;

import java.util.Calendar;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultTaskScheduler implements ITaskScheduler {

	/**
	 * Milliseconds in one day (86,400,000). It is both the daily period and the amount added to
	 * move a past daily time forward.
	 */
	private static final long ONE_DAY_TIME = 24 * 3600 * 1000;
	private ScheduledExecutorService m_tpExec;

	@Override
	public void setScheduledThreadPool(ScheduledExecutorService tpExec) {
		m_tpExec = tpExec;
	}

	@Override
	public Future<?> scheduleDaily(int iSecond, int iMinutes, int iHour, Runnable oRunnable, boolean bManaged) {
		if (m_tpExec == null) {
			return null;
		}

		long lTimeDiff = calculateInitialDelay(iSecond, iMinutes, iHour, ONE_DAY_TIME);

		return m_tpExec.scheduleAtFixedRate(oRunnable, lTimeDiff, ONE_DAY_TIME, TimeUnit.MILLISECONDS);
	}

	private long calculateInitialDelay(int iSecond, int iMinutes, int iHour, long lPeriodInMs) {
		ITimeObject oProvider = TimeObjectProvider.getProvider();
		
		Calendar oCal;
		if (oProvider != null) {
			oCal = oProvider.getDateTime();
		} else {
			oCal = Calendar.getInstance();
		}
		
		// A copy is adjusted so that the original current time stays available for the difference
		// below.
		Calendar oTaskCal = (Calendar) oCal.clone();

		// A WILDCARD field keeps its current value. So minutely scheduling with second 30 only
		// lines up the seconds.
		if (iHour != WILDCARD) {
			oTaskCal.set(Calendar.HOUR_OF_DAY, iHour);
		}

		if (iMinutes != WILDCARD) {
			oTaskCal.set(Calendar.MINUTE, iMinutes);
		}

		if (iSecond != WILDCARD) {
			oTaskCal.set(Calendar.SECOND, iSecond);
		}

		// Example: at 10:15:00 with hour 9, minute 0 and second 0, the difference is -4,500,000
		// ms. Adding one day makes it 81,900,000 ms, which is 09:00 the next day.
		long lTimeDiff = oTaskCal.getTimeInMillis() - oCal.getTimeInMillis();

		// If time diff is < 0, it means the specified time has already past. So adding another period should work.
		if (lTimeDiff < 0) {
			lTimeDiff += lPeriodInMs;
		}
		return lTimeDiff;
	}

	@Override
	public Future<?> scheduleHourly(int iSecond, int iMinutes, Runnable oRunnable, boolean bManaged) {
		if (m_tpExec == null) {
			return null;
		}

		final long ONE_HOUR = 3600 * 1000;
		// The hour is WILDCARD, so only the minute and second are fixed, and a time already past
		// moves forward one hour.
		long lTimeDiff = calculateInitialDelay(iSecond, iMinutes, WILDCARD, ONE_HOUR);

		return m_tpExec.scheduleAtFixedRate(oRunnable, lTimeDiff, ONE_HOUR, TimeUnit.MILLISECONDS);
	}

	@Override
	public Future<?> scheduleMinutely(int iSecond, Runnable oRunnable, boolean bManaged) {
		if (m_tpExec == null) {
			return null;
		}

		final long ONE_MINUTE = 60 * 1000;
		long lTimeDiff = calculateInitialDelay(iSecond, WILDCARD, WILDCARD, ONE_MINUTE);

		return m_tpExec.scheduleAtFixedRate(oRunnable, lTimeDiff, ONE_MINUTE, TimeUnit.MILLISECONDS);
	}

	@Override
	public void purge(Future<?> oFuture) {
		// Cancels with interruption, so a run already in progress is interrupted.
		oFuture.cancel(true);
	}

	@Override
	public void purge() {
		// Only a ScheduledThreadPoolExecutor can purge cancelled tasks from its queue; any other
		// executor is left as it is.
		if (m_tpExec != null && m_tpExec instanceof ScheduledThreadPoolExecutor) {
			((ScheduledThreadPoolExecutor) m_tpExec).purge();
		}
	}

}
