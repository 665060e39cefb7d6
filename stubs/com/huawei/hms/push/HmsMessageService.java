// Stand-in for Huawei Mobile Services (com.huawei.hms:push), from Huawei's repository, not served here:
// the members the app calls, letting it run without HMS.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Nothing delivers push messages here; subclasses keep their callbacks. */
public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
