// Stand-in for Huawei Ads (com.huawei.hms:ads-lite, Huawei's repository, not served here): every load answers "no ad".
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

/**
 * Unlike Huawei Ads, which fetches and shows a banner, this view requests and draws nothing, and
 * pause, resume and destroy do nothing.
 */
public class BannerView extends FrameLayout {
    private String adId;
    private BannerAdSize bannerAdSize;
    private AdListener adListener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public void setBannerAdSize(BannerAdSize size) {
        this.bannerAdSize = size;
    }

    public BannerAdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Answers "no ad" on the main thread. */
    public void loadAd(AdParam param) {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(AdParam.ErrorCode.NO_AD));
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
