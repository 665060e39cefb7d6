/*
 * Calendar-backed settable clock that notifies its TimeListeners on each setTime. withTimeZone
 * returns one ZonedView per distinct zone, cached in views under viewLock. After the source's
 * listeners run, setTime copies the new instant into every view, and each view then notifies its
 * own listeners with fields in its own zone. Months are 1-based at this API and converted to and
 * from Calendar's 0-based months.
 */
package com.valletro.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MutableTimeSource extends ListenerSet<TimeSource.TimeListener> implements TimeSource {

    Calendar calendar = null;
    TimeZone timeZone = null;
    private long createdTime = System.currentTimeMillis();
    private Map<TimeZone, ZonedView> views = null;
    private Object viewLock = new Object();

    public MutableTimeSource() {
        this(null);
    }

    /**
     * Returns this for null or for the identical TimeZone object. Otherwise it creates a view once
     * per zone and reuses it on later calls.
     */
    public TimeSource withTimeZone(TimeZone timeZone) {
        if (timeZone == null || timeZone == this.timeZone) {
            return this;
        }

        ZonedView view = null;

        synchronized (viewLock) {
            if (views == null) {
                views = new HashMap<TimeZone, ZonedView>();
            }

            view = views.get(timeZone);

            if(view == null) {
                view = new ZonedView(this, timeZone);
                views.put(timeZone, view);
            }
        }

        return view;
    }

    @Override
    protected TimeListener[] newArray(int size) {
        return new TimeListener[size];
    }

    Calendar resolveCalendar(boolean cloned) {
        return cloned ? (Calendar) calendar.clone() : calendar;
    }

    /**
     * A listener exception is printed and the loop continues, unless stopOnError stops it at the
     * first failure.
     */
    protected void notifyListeners(int year, int month, int day, int hour, int min, int sec) {
        TimeListener[] listeners = super.getAllArray();

        if (listeners == null) {
            return;
        }

        int total = listeners.length;
        final boolean stopOnError = this.stopOnError;
        for (int i = 0; i < total; ++i) {
            try {
                listeners[i].onTimeChanged(year, month, day, hour, min, sec);
            } catch (Exception e) {
                e.printStackTrace();

                if (stopOnError) {
                    break;
                }
            }
        }
    }

    /**
     * month 1 becomes Calendar month 0. Calendar.set leaves the millisecond field unchanged. The
     * views are copied to an array under viewLock, so syncing and listener calls run outside the
     * lock.
     */
    public void setTime(int year, int month, int day, int hour, int min, int sec) {
        calendar.set(year, month - 1, day, hour, min, sec);
        notifyListeners(year, month, day, hour, min, sec);

        if (views != null) {
            ZonedView[] snapshot;
            synchronized (viewLock) {
                snapshot = views.values().toArray(new ZonedView[0]);
            }
            for (ZonedView view : snapshot) {
                view.syncFromSource();
            }
        }
    }

    public Calendar getCalendar() {
        return resolveCalendar(true);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + calendar.getTime() + "  TimeZone: " + timeZone + "]";
    }

    /**
     * A null zone falls back to Asia/Hong_Kong.
     */
    MutableTimeSource(TimeZone timeZone) {
        if (timeZone == null) {
            timeZone = TimeZone.getTimeZone("Asia/Hong_Kong");
        }

        this.calendar = Calendar.getInstance(timeZone);
        this.timeZone = timeZone;
    }

    /**
     * A view of another MutableTimeSource in a different TimeZone, kept in sync with the source clock.
     */
    private class ZonedView extends MutableTimeSource {

        private final MutableTimeSource source;

        private ZonedView(MutableTimeSource source, TimeZone timeZone) {
            super(timeZone);
            this.source = source;
            syncFromSource();
        }

        /**
         * Copies the source instant, then reports the fields as seen in this view's zone, adding 1
         * to the month to keep the API 1-based.
         */
        private void syncFromSource() {
            this.calendar.setTimeInMillis(source.calendar.getTimeInMillis());
            notifyListeners(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)
            );
        }

        @Override
        public TimeSource withTimeZone(TimeZone timeZone) {
            // Delegating keeps every view attached to the original source instead of nesting views
            // of views.
            return source.withTimeZone(timeZone);
        }

        @Override
        Calendar resolveCalendar(boolean cloned) {
            // Re-reading the source instant here makes getCalendar current even if no setTime call
            // has synced this view.
            this.calendar.setTimeInMillis(source.calendar.getTimeInMillis());
            return super.resolveCalendar(cloned);
        }

        @Override
        public void setTime(int year, int month, int day, int hour, int min, int sec) {
            ExceptionThrower.throwUnsupported("Does not support update time in derived view");
        }
    }
}
