/*
 * Shows an HTML creative in an HTMLAdWebview placed inside the host ad view and turns the web
 * view's callbacks into mediator listener events. loadAd creates the web view, starts loading the
 * creative against the host's current request URL and registers this mediator as the listener. It
 * then swaps the web view in as the host's only child. Load success, failure and full-screen
 * transitions come back through the listener methods, and displayCreative makes the view visible.
 * resetMediatorAdView only runs the web view's cleanup, while resetMediator also detaches and
 * destroys it.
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
 * This mediator is responsible for displaying HTML ads.
 * 
 */
public class HTMLAdMediator extends RFMBaseMediator implements HTMLAdWebview.HTMLAdWebViewListener {

    /**
     * Replaced on each loadAd and null until the first one.
     */
    private HTMLAdWebview htmlWebview;

    /**
     * Method to initialize the mediator.
     */
    @Override
    public void init(RFMMediatorListener oListener, RFMAdView baseAdView) {
        super.init(oListener, baseAdView);
        if (RFMLog.canLogVerbose()) {
            Log.v("HTMLAdMediator", "init HTML Ad Mediator");
        }
    }
    
    @Override
    public void resetMediator() {
        if (htmlWebview != null) {
            // Cleanup runs first and releases the dismiss receiver and any advertising info task.
            // The view is then detached from the host before WebView.destroy, which is meant to be
            // called on a view already removed from the hierarchy.
            htmlWebview.cleanup();
            getBaseAdView().removeView(htmlWebview);
            htmlWebview.destroy();
        }
        super.resetMediator();
    }

    /**
     * Method to load html response data in ad webview
     * 
     * @param response
     *            Ad Response
     */
    @Override
    public void loadAd(AdResponse response) {

        // When the inherited isReset flag is set, no web view is created or attached.
        if (isReset) {
            return;
        }

        htmlWebview = new HTMLAdWebview(getBaseAdView().getContext(), getBaseAdView().getAdStateRO());
        htmlWebview.loadCreativeData(response, baseAdView.getCurrentRequestServerUrl());
        // The listener is attached right after loading is started; page callbacks reach this
        // mediator only once it is set.
        htmlWebview.setmHTMLAdWebViewListener(this);

        // Clearing the host makes the web view its only child, filling it and centered.
        baseAdView.removeAllViews();
        baseAdView.addView(htmlWebview,
                new FrameLayout.LayoutParams(MediatorUtils.fillSize(), MediatorUtils.fillSize(),
                        Gravity.CENTER));
    }

    /**
     * Method load parameters received in the ad-response header tag to webview
     * 
     * @param htmlAdParameters
     *            web-view Html
     */
    @Override
    public void loadAdWithParams(String htmlAdParameters) {

        // no implementation.
    }

    @Override
    public void resetMediatorAdView() {
        if (htmlWebview != null) {
            htmlWebview.cleanup();
        }
    }

    @Override
    public void onAdLoaded() {
        if (mMediatorListener != null) {
            // The ad type is reported to the listener as the label "html".
            mMediatorListener.OnMediatorDidFinishLoadingAd("html");
        }
    }

    @Override
    public void onAdLoadFailed(String failureReason) {
        if (mMediatorListener != null) {
            // The listener gets the same fixed text whatever failureReason holds.
            mMediatorListener.OnMediatorDidFailToLoadAd("error in loading html");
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
        // loadAd never hides this view, so it is already visible once attached; the result only
        // says whether a view exists.
        if (htmlWebview != null) {
            htmlWebview.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

}
