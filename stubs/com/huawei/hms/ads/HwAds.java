// Stand-in for Huawei Ads (com.huawei.hms:ads-lite, Huawei's repository, not served here): every load answers "no ad".
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    private static RequestOptions requestOptions = new RequestOptions.Builder().build();

    private HwAds() {
    }

    public static void init(Context context) {
    }

    public static synchronized RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public static synchronized void setRequestOptions(RequestOptions options) {
        requestOptions = options;
    }
}
