/*
 * Shows a cached ad inside the host ad view and passes the cached view's lifecycle events on to
 * the mediator listener. loadAd builds a hidden CachedGenericView with this mediator as its
 * listener. It makes that view the host's only child and starts loading it. The view reports
 * success or failure back through onAdLoaded or onAdLoadFailed, and displayCreative then makes it
 * visible and shows it. resetMediatorAdView only resets the view's contents, while resetMediator
 * also detaches it from the host before the base reset. Every callback is dropped when no mediator
 * listener is set.
 */
package com.syrodex.sdk.ui.mediator;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.util.RFMLog;

/**
 * This mediator is responsible for displaying cached ads.
 * 
 */
public class CachedViewMediator extends RFMBaseMediator implements CachedGenericView.CachedGenericViewListener {
    
    /**
     * Created anew on each loadAd and null until the first load, which is why resetMediator,
     * resetMediatorAdView and displayCreative all check it before use.
     */
    private CachedGenericView cachedView ;

    /**
     * Method to initialize the mediator.
     */
    @Override
    public void init(RFMMediatorListener oListener, RFMAdView baseAdView) {
        
        super.init(oListener, baseAdView);
        
        if (RFMLog.canLogDebug()) {
            Log.d("CachedViewMediator", "init Cached Ad Mediator");
        }
    }
    
    @Override
    public void resetMediator() {
        // The view is detached only when one was created; the base reset runs in either case.
        if (cachedView != null) {
        	getBaseAdView().removeView(cachedView);
        }
		 super.resetMediator();
    }

    /**
     * Method to load html response data in cached webview
     * 
     * @param response
     *            Ad Response
     */
    @Override
    public void loadAd(AdResponse response) {

        // When the inherited isReset flag is set, nothing is created or attached, so the host is
        // left untouched.
        if (isReset) {
            return;
        }

        // This mediator is passed in as the view's listener, and the host's read-only ad state is
        // passed with it, so load results come back through the callbacks below.
        cachedView = new CachedGenericView(
        		getBaseAdView().getContext(), null, this, getBaseAdView().getAdStateRO());
        
        // Loading happens out of sight; only displayCreative sets the view back to VISIBLE.
        cachedView.setVisibility(View.GONE); 

        // Clearing the host first makes the cached view its sole child and replaces any earlier
        // ad; it fills the host and is centered.
        baseAdView.removeAllViews();
        baseAdView.addView(cachedView,
                new FrameLayout.LayoutParams(MediatorUtils.fillSize(), MediatorUtils.fillSize(),
                        Gravity.CENTER));

        // Loading starts only after the view has been attached to the host.
        cachedView.load(response);

    }

    /**
     * Method load parameters received in the ad-response header tag to CahedWebview
     * 
     * @param htmlAdParameters
     *            web-view Html
     */
    @Override
    public void loadAdWithParams(String htmlAdParameters) {
        // no implementation.
    }

    /**
     * Unlike resetMediator, this leaves the view attached and only resets what it holds.
     */
    @Override
    public void resetMediatorAdView() {
        if (RFMLog.canLogVerbose()) {
            Log.v("CachedViewMediator", "Reset Mediator ");
        }
        if (cachedView != null) {
                cachedView.reset();
        }
    }

    @Override
    public void onAdLoaded() {
        if (mMediatorListener != null) {
            // The ad type is reported as the full class name, whereas the other mediators pass
            // short labels such as "html".
            mMediatorListener.OnMediatorDidFinishLoadingAd(CachedViewMediator.class.getName());
        }
    }

    /**
     * The listener gets the same fixed text whatever failureReason holds.
     */
    @Override
    public void onAdLoadFailed(String failureReason) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorDidFailToLoadAd("error in loading html");
        }
    }

    @Override
    public void onAdWillDismiss() {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorWillDismissInterstitialAd();
        }
    }

    @Override
    public void onAdDismissed() {
		// Clearing the host removes the cached view before the listener is told the interstitial
		// is gone.
		baseAdView.removeAllViews();
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorDidDismissInterstitialAd();
        }
    }

    @Override
    public void onBrowserIntentDismissed() {
        if (mMediatorListener != null) {
            mMediatorListener.OnBrowserDismissed();
        }
    }

    @Override
    public void onFullScreenAdWillDisplay(boolean isBannerOrFullScreenAd) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorWillPresentFullScreenAd(isBannerOrFullScreenAd);
        }
    }

    @Override
    public void onFullScreenAdDisplayed(boolean isBannerOrFullScreenAd) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatoDidPresentFullScreenAd(isBannerOrFullScreenAd);
        }
    }

    @Override
    public void onFullScreenAdWillDismiss(boolean isBannerOrFullScreenAd) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorWillDismissFullScreenAd(isBannerOrFullScreenAd);
        }
    }

    @Override
    public void onFullScreenAdDismissed(boolean isBannerOrFullScreenAd) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorDidDismissFullScreenAd(isBannerOrFullScreenAd);
        }
    }

    @Override
    public boolean displayCreative() {
        if (RFMLog.canLogVerbose()) {
            Log.v("CachedViewMediator", " Display Creative ");
        }
        // Returns false when loadAd never created a view, so the caller knows nothing can be
        // shown; otherwise the view is made visible before show is called.
        if (cachedView != null) {
        	cachedView.setVisibility(View.VISIBLE); 
        	cachedView.show();
            return true;
        }
        return false;
    }

}
