// Stand-in for the Vpon ad SDK (com.vpon.ads, a file download, not served here): initialisation only; no ad is ever served.
package com.vpon.ads;

import android.content.Context;

public class VponMobileAds {
    private VponMobileAds() {
    }

    public static void initialize(Context context) {
    }
}
