/*
 * Bound service whose binder stub handles a JSON request from another app and answers through the
 * caller's callback. u1 reads content_id and caller_package_name and passes them, with the whole
 * JSON, to p_2.a to obtain a ContentRecord. It then hands the record to the uriaction a_2
 * instance. The outcome goes back through callback.P0: 200 with the status when the status
 * override fires, or -1 with null when the record is missing, the no-argument override fires, or
 * anything throws.
 */
package com.huawei.android.hms.ppskit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.startability.StartAbilityResponse;
import com.huawei.openalliance.ad.ppskit.db.bean.ContentRecord;
import com.huawei.openalliance.ad.ppskit.na_2;
import com.huawei.openalliance.ad.ppskit.p_2;

import org.json.JSONObject;

public class PPSAgdsService extends Service {
    /**
     * Cached stub; it is built on the first bind, and later binds return the same instance.
     */
    private b_2.a_2 b;

    @Override
    public IBinder onBind(Intent intent) {
        na_2.a("IPPSAgdsServiceApiStub", "onBind");
        if (b == null) {
            b = new a_2(this);
        }
        return b;
    }

    private static class a_2 extends b_2.a_2 {

        private Context b;

        public a_2(Context context) {
            // The static stub keeps only the application context, so it holds no reference to the
            // service itself.
            this.b = context.getApplicationContext();
        }

        @Override
        public void u1(String param, com.huawei.android.hms.ppskit.a_2 callback) {
            // Without a callback there is nowhere to report a result, so the request is dropped
            // before any parsing.
            if (callback == null) {
                na_2.a("IPPSAgdsServiceApiStub", "IPPSAgdsCallback is null, return");
                return;
            }
            try {
                // Malformed JSON throws and ends up in the outer catch as a -1 reply. optString
                // returns an empty string for a missing key, so an absent id or package name does
                // not throw here.
                JSONObject jsonObject = new JSONObject(param);
                String contentId = jsonObject.optString("content_id");
                String callerPackageName = jsonObject.optString("caller_package_name");
                // Only the caller package name is logged from the request.
                na_2.b("IPPSAgdsServiceApiStub",
                        "callerPkgName is %s",
                        callerPackageName);
                ContentRecord record = p_2.a(b,
                        callerPackageName,
                        contentId,
                        jsonObject);
                // A null record is reported as -1 with no status, and no start is attempted.
                if (b == null || record == null) {
                    na_2.c("IPPSAgdsServiceApiStub",
                            "contentRecord or context is null");
                    callback.P0(-1, null);
                    return;
                }
                com.huawei.openalliance.ad.ppskit.uriaction.a_2.a(b.getApplicationContext())
                        .a(record, new com.huawei.openalliance.ad.ppskit.uriaction.a_2.b_2() {
                            @Override
                            public void a(Status<StartAbilityResponse> status) {
                                // An error raised while replying, such as a RemoteException from a
                                // caller that has gone away, is only logged and never passed back
                                // into the uriaction code.
                                try {
                                    na_2.a("IPPSAgdsServiceApiStub", "callback success");
                                    callback.P0(200, status);
                                } catch (Throwable exception) {
                                    na_2.c("IPPSAgdsServiceApiStub",
                                            "callback.callbackResult exception: %s",
                                            exception.getClass().getSimpleName());
                                }
                            }

                            @Override
                            public void a() {
                                try {
                                    na_2.c("IPPSAgdsServiceApiStub", "callback.fail");
                                    callback.P0(-1, null);
                                } catch (Throwable exception) {
                                    na_2.c("IPPSAgdsServiceApiStub",
                                            "callback.callbackFail exception: %s",
                                            exception.getClass().getSimpleName());
                                }
                            }
                        });
            } catch (Throwable th) {
                na_2.c("IPPSAgdsServiceApiStub",
                        "callResult exception: %s",
                        th.getClass().getSimpleName());
                // Replying can itself fail with a RemoteException; that failure is only logged, so
                // u1 never throws to the binder caller.
                try {
                    callback.P0(-1, null);
                } catch (RemoteException e) {
                    na_2.c("IPPSAgdsServiceApiStub",
                            "callback.callbackFail exception: %s",
                            th.getClass().getSimpleName());
                }
            }
        }
    }
}
