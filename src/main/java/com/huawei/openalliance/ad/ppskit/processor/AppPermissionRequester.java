/*
 * Fetches an app's permission list and hands the result to an optional PermissionCallback. It
 * first checks the in-memory PermissionCache; on a miss it sends a queryAppPermissions server
 * request from a TaskExecutor2 task. The cache key combines package, version code, version name,
 * device id and SDK version, which ties a cached result to one app build on one device and SDK.
 * Each branch of requestPermissions reports through notifyCallback, where null means nothing was
 * fetched.
 */
package com.huawei.openalliance.ad.ppskit.processor;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.ppskit.AdLogger;
import com.huawei.openalliance.ad.ppskit.HttpResponse;
import com.huawei.openalliance.ad.ppskit.KeyValueStore;
import com.huawei.openalliance.ad.ppskit.RequestCallback;
import com.huawei.openalliance.ad.ppskit.RequestClient;
import com.huawei.openalliance.ad.ppskit.beans.metadata.Permission;
import com.huawei.openalliance.ad.ppskit.handlers.KvStoreProvider;
import com.huawei.openalliance.ad.ppskit.inter.data.AppInfo;
import com.huawei.openalliance.ad.ppskit.inter.data.PermissionEntity;
import com.huawei.openalliance.ad.ppskit.utils.AppUtils;
import com.huawei.openalliance.ad.ppskit.utils.CollectionUtils;
import com.huawei.openalliance.ad.ppskit.utils.ContentSerializer;
import com.huawei.openalliance.ad.ppskit.utils.DeviceIdUtil;
import com.huawei.openalliance.ad.ppskit.utils.PermissionCache;
import com.huawei.openalliance.ad.ppskit.utils.TaskExecutor2;

import java.util.List;

/**
 * 应用权限查询工具类
 */
public class AppPermissionRequester {
    private static final String TAG = "v";

    Context context;

    private KeyValueStore dataStore;

    /**
     * Optional; when it is null, results are only written to the app info and the cache.
     */
    private PermissionCallback callback;

    public AppPermissionRequester(Context context) {
        super();
        // Only the application context is kept, so the requester does not hold on to an Activity
        // or another short-lived context.
        this.context = context.getApplicationContext();
        dataStore = KvStoreProvider.getInstance(this.context);
    }

    public AppPermissionRequester(Context context, PermissionCallback callback) {
        this(context);
        this.callback = callback;
    }

    /**
     * 接入SDK应用查询权限场景
     *
     * @param appInfo AppInfo 应用信息
     */
    public void requestPermissions(final AppInfo appInfo) {
        // Nothing is fetched when the app info is missing, already has permissions, or has
        // permission querying disabled. The callback then receives null, even if the info already
        // holds permissions.
        if (appInfo == null || !CollectionUtils.isEmpty(appInfo.getPermissions())
                || !appInfo.isPermissionQueryEnabled()) {
            notifyCallback(null);
            return;
        }
        final PermissionCache permissionCache = PermissionCache.getInstance();
        final String cacheKey = buildCacheKey(appInfo);
        List<PermissionEntity> permissions = null;
        if (!TextUtils.isEmpty(cacheKey)) {
            permissions = permissionCache.get(cacheKey);
        }
        // A cache hit with a non-empty list is applied to the app info and reported right away,
        // and the server request is skipped.
        if (!CollectionUtils.isEmpty(permissions)) {
            appInfo.setPermissions(permissions);
            notifyCallback(permissions);
            return;
        }

        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                // A missing package name is reported as null without sending any request.
                if (null == appInfo || TextUtils.isEmpty(appInfo.getPackageName())) {
                    AdLogger.warn(TAG, "empty request parameters");
                    notifyCallback(null);
                    return;
                }

                RequestClient.getInstance(context).request("queryAppPermissions",
                        ContentSerializer.toJson(appInfo),
                        new RequestCallback<String>() {
                            @Override
                            public void onResult(String method, HttpResponse<String> response) {
                                // Only HTTP 200 counts as success. The body is parsed as a JSON
                                // list of Permission and, when non-empty, merged into the app info
                                // through setServerPermissions.
                                if (response.getCode() == 200) {
                                    String content = response.getData();
                                    List<Permission> permissions = ContentSerializer.fromJsonCollection(content,
                                            List.class, new Class[]{Permission.class});
                                    if (!CollectionUtils.isEmpty(permissions)) {
                                        appInfo.setServerPermissions(permissions);
                                    }
                                    //save to cache
                                    List<PermissionEntity> permissions2 = appInfo.getPermissions();
                                    if (!CollectionUtils.isEmpty(permissions2)) {
                                        permissionCache.put(cacheKey, permissions2);
                                    }
                                    notifyCallback(permissions2);
                                } else {
                                    AdLogger.warn(getTag(), "request permissions, retCode: %s",
                                            response.getCode());
                                    notifyCallback(null);
                                }
                            }
                        }, String.class);
            }
        });
    }

    public interface PermissionCallback {
        void onPermissionsResult(List<PermissionEntity> permissions);
    }

    /**
     * A change in any of the five parts gives a different key, so a new app or SDK version misses
     * the cache. A null app info gives an empty key, which requestPermissions treats as no cache
     * lookup.
     */
    private String buildCacheKey(AppInfo appInfo) {
        if (appInfo == null) {
            return "";
        }

        return appInfo.getPackageName()
                + "_" + appInfo.getVersionCode()
                + "_" + appInfo.getVersionName()
                + "_" + DeviceIdUtil.getDeviceId()
                + "_" + AppUtils.getSdkVersion();
    }

    private void notifyCallback(List<PermissionEntity> permissions) {
        if (callback != null) {
            callback.onPermissionsResult(permissions);
        }
    }

    static String getTag() {
        return TAG;
    }
}
