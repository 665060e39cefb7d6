/*
 * Sends keyed events through the default EventBus, but holds each one back until some subscriber
 * for Event is registered. Every post goes through a static Handler, whose runnable checks for
 * subscribers and reschedules itself 500 ms later until one appears, so early events are delivered
 * late rather than dropped.
 */
package app.chart.ui;

import android.os.Handler;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {
    /**
     * Created with the no-argument Handler constructor, so it runs its runnables on the Looper of
     * the thread that first loads this class.
     */
    private static Handler handler = new Handler();

    /**
     * Mutable message: key and payload are set by the constructor, extra by the chainable
     * withExtra, and secondary by direct assignment.
     */
    public static class Event {
        public Object extra;
        public Object secondary;
        public String key;
        public Object payload;

        public Event(String key, Object payload) {
            this.key = key;
            this.payload = payload;
        }

        public Event withExtra(Object extra) {
            this.extra = extra;
            return this;
        }
    }

    public static void post(String key, Object payload) {
        postWhenReady(new Event(key, payload));
    }

    // Retries every 500 ms until a subscriber for Event is registered
    public static void postWhenReady(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (EventBus.getDefault().hasSubscriberForEvent(Event.class)) {
                    EventBus.getDefault().post(event);
                } else {
                    // Schedules the same runnable again, so the check repeats with no limit until
                    // a subscriber is registered.
                    EventPoster.handler.postDelayed(this, 500);
                }
            }
        });
    }
}
