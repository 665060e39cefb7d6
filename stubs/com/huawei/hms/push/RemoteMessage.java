// Stand-in for Huawei Mobile Services (com.huawei.hms:push), from Huawei's repository, not served here:
// the members the app calls, letting it run without HMS.
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data payload, a JSON string. */
    public String getData() {
        String data = bundle.getString("data");
        return data == null ? "" : data;
    }

    public Notification getNotification() {
        return bundle.containsKey("notification_body") ? new Notification(bundle.getString("notification_body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
