/*
 * Delivers the results of FA_OPEN broadcasts to callbacks that were registered earlier for the
 * same ability, bundle, module, package and referrer. setCallBack stores each callback in a static
 * LRU cache under a key built from those values plus the registration time. The broadcast
 * receiver, registered once when the singleton is first created with a non-null context, rebuilds
 * the key without the time and fires every cached callback whose key starts with it. It then drops
 * those callbacks, so each one fires at most once.
 */
package com.huawei.openalliance.ad.ppskit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.LruCache;

import com.huawei.openalliance.ad.ppskit.AdLogger;
import com.huawei.openalliance.ad.ppskit.activity.SafeIntent;
import com.huawei.openalliance.ad.ppskit.utils.ConsentUtil;
import com.huawei.openalliance.ad.ppskit.utils.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FAOpenReceiver {
    private static final String TAG = "FAOpenReceiver";
    private static final String ACTION_FA_OPEN = "com.huawei.appmarket.intent.action.agd.FA_OPEN";
    /**
     * Used only for the logged result code when the broadcast carries no startResultCode extra.
     */
    private static final int DEFAULT_RESULT_CODE = -3;

    private static final int MAX_CACHE_SIZE = 10;

    private static FAOpenReceiver INSTANCE;

    private static final byte[] LOCK = new byte[0];

    /**
     * Holds at most ten pending callbacks; an eleventh registration evicts the least recently used
     * one, which then never fires.
     */
    private static final LruCache<String, FAOpenCallback> callbackCache = new LruCache<>(MAX_CACHE_SIZE);

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdLogger.debug(TAG, "BroadcastReceiver.onReceive");
            try {
                SafeIntent safeIntent = new SafeIntent(intent);
                String packageName = safeIntent.getPackage();
                String abilityName = safeIntent.getStringExtra("abilityName");
                String bundleName = safeIntent.getStringExtra("bundleName");
                String moduleName = safeIntent.getStringExtra("moduleName");

                String referrer = safeIntent.getStringExtra("referrer");
                // A blank referrer becomes "" here, as in setCallBack, so both sides build the
                // same empty segment between the separators.
                if (StringUtils.isBlank(referrer)) {
                    referrer = "";
                } else {
                    // Decoded as UTF-8 before it goes into the key, so a malformed escape throws
                    // and is caught below, and no callback fires.
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                }
                AdLogger.info(TAG, "BroadcastReceiver.onReceive: resultCode:%s, packageName:%s, abilityName:%s, "
                                + "bundleName:%s, moduleName:%s, referrer:%s",
                        safeIntent.getIntExtra("startResultCode", DEFAULT_RESULT_CODE), packageName,
                        abilityName, bundleName, moduleName, referrer);

                // Registered keys carry a trailing timestamp, so match by prefix content
                String key = new StringBuffer().append(abilityName).append("_").append(bundleName).append("_")
                        .append(moduleName).append("_").append(packageName).append("_").append(referrer).append("_")
                        .toString();

                List<String> clearKey = new ArrayList<>();
                // snapshot() returns a copy, so iterating it is unaffected by the get calls inside
                // the loop and the removals that follow.
                Set<String> keys = callbackCache.snapshot().keySet();
                for (String callbackName : keys) {
                    if (callbackName.startsWith(key)) {
                        AdLogger.info(TAG, "callback.onReceive: callbackName: %s", callbackName);
                        clearKey.add(callbackName);
                        callbackCache.get(callbackName).onResult(safeIntent);
                    }
                }
                // Removal happens after the loop so that every matching entry has already been
                // called once before any is dropped.
                if (!clearKey.isEmpty()) {
                    for (String callbackName : clearKey) {
                        callbackCache.remove(callbackName);
                    }
                }
            } catch (Throwable throwable) {
                // Any failure, including a throwing callback, is logged by class name only;
                // callbacks not yet reached stay in the cache.
                AdLogger.warn(TAG, "handle BroadcastReceiver.onReceive: exception: %s",
                        throwable.getClass().getSimpleName());
            }
        }
    };

    private FAOpenReceiver(Context context) {
        registerReceiver(context);
    }

    private void registerReceiver(Context context) {
        // With a null context nothing is registered, yet the singleton is still stored, so later
        // getInstance calls never retry.
        if (context == null) {
            AdLogger.warn(TAG, "context is null");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FA_OPEN);
        // Registered on the application context, so the receiver does not tie up the caller's
        // activity, with the permission name and a null handler passed to ConsentUtil.
        ConsentUtil.registerReceiver(context.getApplicationContext(), broadcastReceiver, filter,
                "com.huawei.appmarket.RECV_THIRD_COMMON_MSG", null);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static FAOpenReceiver getInstance(Context context) {
        synchronized (LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new FAOpenReceiver(context);
            }
            return INSTANCE;
        }
    }

    public void setCallBack(FAOpenCallback callback, String abilityName, String bundleName, String moduleName,
                            String packageName, String referrer) {
        // Ability, bundle, module and package are required; only the referrer may be blank.
        if (StringUtils.isBlank(abilityName) || StringUtils.isBlank(bundleName)
                || StringUtils.isBlank(moduleName) || StringUtils.isBlank(packageName)) {
            AdLogger.warn(TAG, "setCallBack: failed: main param is null");
            return;
        }
        try {
            if (StringUtils.isBlank(referrer)) {
                referrer = "";
            }
            // Example: "a", "b", "m", "p" with a blank referrer give "a_b_m_p__" plus the
            // millisecond time, and a broadcast with the same fields builds the prefix
            // "a_b_m_p__". Two registrations in the same millisecond share a key, and the later
            // one replaces the earlier.
            String key = new StringBuffer().append(abilityName).append("_").append(bundleName).append("_")
                    .append(moduleName).append("_").append(packageName).append("_").append(referrer).append("_")
                    .append(System.currentTimeMillis()).toString();
            AdLogger.info(TAG, "setCallBack: key: %s", key);
            callbackCache.put(key, callback);
        } catch (Throwable th) {
            AdLogger.warn(TAG, "setCallBack: exception: %s", th.getClass().getSimpleName());
        }
    }

    /**
     * Receives the wrapped broadcast intent, from which the caller can read startResultCode and
     * the other extras.
     */
    public interface FAOpenCallback {
        void onResult(SafeIntent intent);
    }
}
