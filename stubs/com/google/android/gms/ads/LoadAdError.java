// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which cannot be resolved here:
// the members the app calls; every load answers "no ad".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The one answer of this stand-in. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad");
    }
}
