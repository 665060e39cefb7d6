package com.valletro.util;

import java.util.Calendar;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Allows preset intervals (None, per minute, or Daily)
 * to execution of a task.
 */
public class DailyTaskScheduler implements TaskScheduler {

    /**
     * Computes a delay to execute a task based on a time of day assuming the current date.
     *
     * <p>
     * <code>-1</code> means not consider.
     * </p>
     *
     * @param second 0-60
     * @param minute 0-60
     * @param hour 0-24
     * @param intervalMillis Added to the delay when the trigger time has already passed.
     *
     * @return a delay in millis
     */
    private long computeInitialDelay(int second, int minute, int hour, long intervalMillis) {
        // The clock comes from the registry's default TimeSource. The system calendar is used only
        // if that is null.
        TimeSource timeSource = ProviderRegistry.getDefault();
        Calendar now = (timeSource != null) ? timeSource.getCalendar() : Calendar.getInstance();
        Calendar triggerTime = (Calendar) now.clone();
        // Fields given as -1 keep the current time's value.
        if (hour != -1) {
            triggerTime.set(Calendar.HOUR_OF_DAY, hour);
        }
        if (minute != -1) {
            triggerTime.set(Calendar.MINUTE, minute);
        }
        if (second != -1) {
            triggerTime.set(Calendar.SECOND, second);
        }

        long rtNow = now.getTimeInMillis();
        long delay = triggerTime.getTimeInMillis() - rtNow;
        // One interval is added when the time has passed. At 10:00, hour 9 gives -1 h + 24 h = 23
        // h. A trigger exactly now gives 0.
        return (delay < 0) ? (delay + intervalMillis) : delay;
    }

    private ScheduledExecutorService executor;

    @Override
    public void setExecutor(ScheduledExecutorService scheduler) {
        this.executor = scheduler;
    }

    @Override
    public Future<?> scheduleDaily(int second, int minute, int hour, Runnable task, boolean recalculateIfLess) {
        // Without an executor, null is returned and nothing is scheduled. cancel must not be given
        // that null.
        if (executor == null) return null;
        long delay = computeInitialDelay(second, minute, hour, 24 * 60 * 60 * 1000);
        // Runs repeat every fixed 86,400,000 ms from the first trigger.
        return executor.scheduleAtFixedRate(task, delay, 24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel(Future<?> future) {
        // Passing true interrupts a run already in progress.
        future.cancel(true);
    }

    @Override
    public Future<?> scheduleEveryMinute(int second, Runnable task, boolean recalculateIfLess) {
        if (executor == null) return null;
        long delay = computeInitialDelay(second, -1, -1, 60 * 1000);
        return executor.scheduleAtFixedRate(task, delay, 60 * 1000, TimeUnit.MILLISECONDS);
    }
}
