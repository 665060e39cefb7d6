/*
 * Fans package-removal broadcasts out to receivers added at run time. register installs one system
 * receiver for ACTION_PACKAGE_REMOVED on the "package" scheme. Each broadcast is handed to
 * TaskExecutor, which copies the receiver map under its lock and calls every receiver whose filter
 * matches the action on that worker thread. Receivers may be added before or after register, and
 * unregister keeps them for a later register.
 */
package com.huawei.openalliance.ad.ppskit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.openalliance.ad.ppskit.AdLogger;
import com.huawei.openalliance.ad.ppskit.utils.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class GlobalInstallReceiver {
    private static final String TAG = "GlobalInstallReceiver";

    private static GlobalInstallReceiver INSTANCE;

    private static final byte[] LOCK = new byte[0];

    /**
     * One filter per receiver: adding the same receiver again replaces its filter, and a null
     * filter is kept but skipped during dispatch.
     */
    private Map<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    /**
     * Set only after registerReceiver succeeds, so a failed attempt can be retried by calling
     * register again.
     */
    private boolean registered = false;

    private GlobalInstallReceiver() {
    }

    public static GlobalInstallReceiver getInstance() {
        synchronized (LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new GlobalInstallReceiver();
            }
            return INSTANCE;
        }
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String action = intent.getAction();
                    Map<BroadcastReceiver, IntentFilter> snapshot;
                    synchronized (receivers) {
                        // Copying under the lock lets addReceiver run during dispatch, and the
                        // receivers are then called without holding the lock.
                        snapshot = new HashMap<>(receivers);
                    }
                    for (Map.Entry<BroadcastReceiver, IntentFilter> receiverFilter : snapshot.entrySet()) {
                        BroadcastReceiver receiver = receiverFilter.getKey();
                        IntentFilter filter = receiverFilter.getValue();
                        if (filter == null) {
                            continue;
                        }
                        // Only the action is compared, not data or scheme; since the system filter
                        // admits only PACKAGE_REMOVED, only filters listing that action ever fire.
                        if (filter.matchAction(action)) {
                            receiver.onReceive(context, intent);
                        }
                    }
                }
            });
        }
    };

    public void unregister(Context context) {
        // Not wrapped in a try, so an exception from unregisterReceiver reaches the caller and
        // leaves registered unchanged.
        context.unregisterReceiver(installReceiver);
        registered = false;
    }

    public void addReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver == null) {
            return;
        }
        synchronized (receivers) {
            receivers.put(receiver, filter);
        }
    }

    public void register(Context context) {
        if (registered) {
            return;
        }
        try {
            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addDataScheme("package");
            context.registerReceiver(installReceiver, packageFilter);
            registered = true;
        } catch (Throwable e) {
            AdLogger.warn(TAG, "registerGlobalInstallReceiver e: %s", e.getClass().getSimpleName());
        }
    }
}
