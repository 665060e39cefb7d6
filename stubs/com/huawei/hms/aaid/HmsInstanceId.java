// Stand-in for Huawei Mobile Services (com.huawei.hms:push, the AAID part), from Huawei's repository, not served here:
// the members the app calls, letting it run without HMS.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** There is no HMS Core to issue a push token. */
    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(HuaweiApiAvailability.SERVICE_MISSING, "HMS Core is not available");
    }
}
