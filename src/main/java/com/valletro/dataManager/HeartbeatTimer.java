package com.valletro.dataManager;

import app.request.SymbolRequest;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends request 993 on each onOpen and keeps one fixed-rate 988 heartbeat per client, starting
 * immediately.
 */
public class HeartbeatTimer extends EmptyClientListener {
    private int periodMillis;

    public HeartbeatTimer(int period) {
        periodMillis = period;
    }

    private ScheduledFuture future;

    @Override
    public synchronized void onClose(IMDFClient client) {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    @Override
    public synchronized void onOpen(final IMDFClient client) {
        client.requestBlock((short) 993, new SymbolRequest()); // AA

        // Only one schedule at a time. A repeat onOpen resends 993 but does not add a second
        // heartbeat.
        if (future == null) {
            final ScheduledThreadPoolExecutor sdr = client.getScheduler();
            // A shut-down scheduler means no heartbeat, although 993 has already been sent.
            if (sdr.isShutdown()) {
                return;
            }

            future = sdr.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    client.requestBlock((short) 988, null); // server heart beat
                }
            }, 0, periodMillis, TimeUnit.MILLISECONDS);
        }
    }
}
