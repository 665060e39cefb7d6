/*
 * Shows an ad in an RFMCreativeView inside the host ad view and passes its load, full-screen,
 * interstitial and browser events on to the mediator listener. loadAd creates the view with this
 * mediator as its listener and loads the response HTML against the host's current request URL. It
 * then makes the view the host's only child and hides it until displayCreative shows it. Any
 * exception along the way is reported as a load failure. resetMediatorAdView tears down only the
 * view's web content, while resetMediator also detaches and destroys the view itself.
 */
package com.syrodex.sdk.ui.mediator;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.util.RFMLog;

public class RFMApiMediator extends RFMBaseMediator implements RFMCreativeView.RFMCreativeViewListener{

	/**
	 * Created anew on each loadAd and null until the first one, hence the null checks below.
	 */
	private RFMCreativeView creativeView;

	@Override
	public void init(RFMMediatorListener oListener, RFMAdView baseAdView) {

		super.init(oListener, baseAdView);

		if (RFMLog.canLogDebug()) 
			Log.d("RFMApiMediator", "init RFM Ad Mediator");
	}
	
	@Override
	public void resetMediator() {
		if (creativeView!= null) {
			// The inner web content is torn down first, and the view is then detached from the
			// host before it is destroyed.
			creativeView.destroyWebView();
			getBaseAdView().removeView(creativeView);
			creativeView.destroy();
		}
		super.resetMediator();
	}

	@Override
	public void loadAd(AdResponse response) {
		// When the inherited isReset flag is set, nothing is created or attached.
		if (isReset) {
			return;
		}
		// Any exception while building, loading or attaching goes to onAdLoadFailed, so the
		// listener hears of a failure and the exception never leaves loadAd.
		try{

			creativeView = new RFMCreativeView(getBaseAdView().getContext(), null, this, getBaseAdView().getAdStateRO());
			creativeView.loadHtml(response, baseAdView.getCurrentRequestServerUrl());
			// Loading starts before the view is attached, and clearing the host makes the view its
			// only child.
			baseAdView.removeAllViews();
			baseAdView.addView(creativeView,
					new FrameLayout.LayoutParams(MediatorUtils.fillSize(), MediatorUtils.fillSize(),
							Gravity.CENTER));
			
			// Hidden only after it is attached; displayCreative makes it visible again.
			creativeView.setVisibility(View.GONE);
		}catch(Exception e){
			if(RFMLog.canLogErr())
				Log.e("RFMApiMediator", "Errors while loading MRAID Ad, " + e.toString());
			onAdLoadFailed(e.toString());
		}
	}

	/**
	 * Method load parameters received in the ad-response header tag to webview
	 * 
	 * @param htmlAdParameters webview Html
	 */
	@Override
	public void loadAdWithParams(String htmlAdParameters) {

		// no implementation.
	}

	@Override
	public void resetMediatorAdView() {
		if (creativeView != null) {
			creativeView.destroyWebView();
		}
	}

	@Override
	public void onAdLoaded() {

		if (mMediatorListener != null) {
			// The ad type is reported to the listener as the label "rfm".
			mMediatorListener.OnMediatorDidFinishLoadingAd("rfm");
		}

	}

	@Override
	public void onAdLoadFailed(String failureReason) {

		if (mMediatorListener != null) {
			// The listener gets the same fixed text whatever failureReason holds, including the
			// exception text passed in from loadAd.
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
		if (creativeView != null) {
			creativeView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public void onInterstitialAdWillDismiss() {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorWillDismissInterstitialAd();
		}
	}

	@Override
	public void onInterstitialAdDismissed() {
		// Clearing the host removes the creative view before the listener hears that the
		// interstitial is gone.
		baseAdView.removeAllViews();
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorDidDismissInterstitialAd();
			
		}
	}

	@Override
	public void onBrowserIntentDisplay() {
		if (mMediatorListener != null) {
			// Opening a browser is reported as a full-screen presentation, with the
			// banner-or-full-screen flag set to true.
			mMediatorListener.OnMediatoDidPresentFullScreenAd(true);
		}
		
	}

	@Override
	public void onBrowserIntentDismissed() {
		if (mMediatorListener != null) {
			mMediatorListener.OnBrowserDismissed();
		}
		
	}

}
