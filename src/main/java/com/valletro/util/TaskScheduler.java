package com.valletro.util;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Allows preset intervals (None, per minute, or Daily)
 * to execution of a task.
 */
public interface TaskScheduler {

    /**
     * Must be set before scheduling. DailyTaskScheduler returns null from both schedule methods
     * while no executor is set. A time already past today first runs one interval later.
     */
    void setExecutor(ScheduledExecutorService scheduler);

    /**
     * Schedules a <b>task</b> to be executed daily at the given time (second, minute, hour of the current date).
     *
     * @see #cancel(Future)
     */
    Future<?> scheduleDaily(int second, int minute, int hour, Runnable task, boolean recalculateIfLess);

    /**
     * Utility to cancel an existing Future object
     * that is either a task to be triggered daily or every minute
     */
    void cancel(Future<?> future);

    /**
     * Schedules a <b>task</b> to be executed every minute at the given second.
     *
     * @see #cancel(Future)
     */
    Future<?> scheduleEveryMinute(int second, Runnable task, boolean recalculateIfLess);
}
