package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.HTMLBrowserView;
import com.syrodex.util.GooglePlayServiceHandler;
import com.syrodex.util.GooglePlayServicesTask;
import com.syrodex.util.RFMJSSDKBridge;
import com.syrodex.util.RFMLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class RFMCreativeView extends WebView implements
		GooglePlayServiceHandler, RFMJSSDKBridge.RFMJSCommandHandler {

	private static SoftReference<ViewGroup> parentRef;
	private AdState.AdStateRO adState;
	private AdWebViewClient webViewClient;
	private AdChromeClient chromeClient;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private int orientation;
	private FrameLayout videoHolder;
	private View customView;
	// these values are the same for both landscape and portrait views
	private static int portraitTop = 5;

	static {
		new FrameLayout.LayoutParams(
				MediatorUtils.matchParent(), MediatorUtils.matchParent(),
				Gravity.CENTER);
	}
	private boolean resettingWebView = false;
	private float density;
	// offsets and sizes in dp, scaled by the display density when used
	private static int holderIndex, bannerIndex;
	private static int landscapeTop = 5, landscapeWidth = 320,
			landscapeHeight = 267;
	private static int portraitWidth = 320, portraitHeight = 427;
	private static int unusedPadding = 0;
	private RFMCreativeViewListener listener;
	private DismissReceiver dismissReceiver;
	private RFMJSSDKBridge jsBridge;
	private VideoView videoView;
	private ViewGroup.LayoutParams savedLayoutParams;
	private GooglePlayServicesTask advertisingTask = null;

	/**
	 * Event listener that will notify when various ad actions have completed.
	 *
	 */
	public interface RFMCreativeViewListener {
		/**
		 * Will be sent when ad has been loaded.
		 */
		void onAdLoaded();

		/**
		 * Will be sent when ad has failed to load
		 * 
		 * @param msg
		 *            an error message describing the load failure
		 */
		void onAdLoadFailed(String msg);

		/**
		 * Will be sent when full screen Ad (including Interstitial) will be
		 * displayed.
		 * 
		 * @param loadedInExternalBrowser
		 *            a boolean value indicating if ad will be displayed in
		 *            external browser
		 */
		void onFullScreenAdWillDisplay(boolean loadedInExternalBrowser);

		/**
		 * Will be sent when full screen Ad (including Interstitial) is
		 * displayed.
		 * 
		 * @param loadedInExternalBrowser
		 *            a boolean value indicating if ad will be displayed in
		 *            external browser
		 */
		void onFullScreenAdDisplayed(boolean loadedInExternalBrowser);

		/**
		 * Will be sent when full screen Ad (including Interstitial) will be
		 * dismissed.
		 * 
		 * @param loadedInExternalBrowser
		 *            a boolean value indicating if ad will be displayed in
		 *            external browser
		 */
		void onFullScreenAdWillDismiss(boolean loadedInExternalBrowser);

		/**
		 * Will be sent when full screen Ad (including Interstitial) has been
		 * dismissed.
		 * 
		 * @param loadedInExternalBrowser
		 *            a boolean value indicating if ad will be displayed in
		 *            external browser
		 */
		void onFullScreenAdDismissed(boolean loadedInExternalBrowser);

		/**
		 * Will be sent when a full screen ad (including Interstitial) triggers
		 * an intent and caller app will go in background.
		 */
		void onBrowserIntentDisplay();

		/**
		 * Will be sent when a full screen ad (including Interstitial) was in
		 * background and the intent was dismissed by user
		 */
		void onBrowserIntentDismissed();

		/**
		 * Will be called before any interstitial ad has been dismissed.
		 */
		void onInterstitialAdWillDismiss();

		/**
		 * Will be called after any interstitial ad has been finished dismissing
		 * his web page
		 */
		void onInterstitialAdDismissed();
	}

	/*************************************************
	 * define constructors and create the WebView
	 ********************************************/
	@SuppressLint("ClickableViewAccessibility")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RFMCreativeView(Context context, AttributeSet attrs,
			RFMCreativeViewListener internalListener,
			AdState.AdStateRO adStateProvider) {
		super(context, null);
		listener = internalListener;
		adState = adStateProvider;

		if (WebViewDatabase.getInstance(context) == null) {
			if (RFMLog.canLogErr())
				Log.e("RFMCreativeView",
						"Disabling ad webview because "
								+ "local cache file is inaccessbile."
								+ "see bug : http://code.google.com/p/android/issues/detail?id=10789");
			return;
		}
		setBackgroundColor(Color.TRANSPARENT);

		WebSettings s = getSettings();
		s.setDomStorageEnabled(true);
		s.setGeolocationEnabled(true);
		s.setJavaScriptEnabled(true);
		//enable cookies
		CookieManager.getInstance().setAcceptCookie(true);
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

		webViewClient = new AdWebViewClient();
		setWebViewClient(webViewClient);
		chromeClient = new AdChromeClient();
		setWebChromeClient(chromeClient);
		// set the density
		density = getResources().getDisplayMetrics().density;
		Context appCntxt = context;
		Configuration config = appCntxt.getResources().getConfiguration();
		orientation = config.orientation;
		if(RFMLog.canLogVerbose())
			Log.v("RFMCreativeView","RFMAd orientation:"+orientation);
		jsBridge = new RFMJSSDKBridge(this);
		setFocusable(true);		
		if (dismissReceiver == null) {
			dismissReceiver = new DismissReceiver();
		}
		getContext().registerReceiver(dismissReceiver, new IntentFilter("com.syrodex.sdk.rfmad.rfmbrowser.dismissed"));
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{if(!MediatorUtils.isHardwareAccelerated())
			this.setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) 
					{
						v.requestFocus();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

	}

	/******************************************************
	 * chrome client implementation, needed for JS alerts,
	 * geo-location, etc
	 *****************************************************/
	private final class AdChromeClient extends WebChromeClient {
		private RFMCreativeView owner;

		public AdChromeClient() {
			super();
			owner = RFMCreativeView.this;

		}

		// JS alerts are only logged
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			if (RFMLog.canLogVerbose())
				Log.v("RFMCreativeView", "JS Alert:" + message);
			result.confirm();
			return true;

		}
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) 
		{
			try{
				if(RFMLog.canLogVerbose())
					Log.v("RFMCreativeView", "JS onConsoleMessage:" + cm.message() + " " + cm.sourceId());
			}catch(Exception e){}
			return true;
		}
		/**
		 * override method from WebChromeClient
		 */
		public View getVideoLoadingProgressView() {
			return new ProgressBar(owner.getContext());
		}

		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			if (RFMLog.canLogVerbose())
				Log.v("RFMCreativeView", "in onShowCustomView");
			try {
				if (videoHolder == null) {
					callback.onCustomViewHidden();
					return;
				}
				RFMCreativeView.this.setVisibility(View.GONE);
				RFMCreativeView.this.getRootView().findViewById(1001)
						.setVisibility(View.INVISIBLE);
				customViewCallback = callback;

				if (customView != null) {
					callback.onCustomViewHidden();
					//remove this view as it is shown already
					return;
				}
				// we need to add this view to the holder. Remove it later,
				// before hiding

				videoHolder.addView(view);
				customView = view;
				videoHolder.setVisibility(View.VISIBLE);

				if (view instanceof FrameLayout) {
					FrameLayout frame = (FrameLayout) view;

					if (frame.getFocusedChild() instanceof VideoView) {
						final VideoView cview = (VideoView) frame
								.getFocusedChild();
						videoView=cview;
						if (RFMLog.canLogDebug())
							Log.d("RFMCreativeView",
									"process video view instance");
						cview.setMediaController(new MediaController(owner
								.getContext()));
						((Activity) cview.getContext()).getWindow()
								.setFlags(
										WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
						cview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								if (RFMLog.canLogDebug())
									Log.d("RFMCreativeView", "MP onCompletion");
								try {
									if(videoView!=null)
									{
										videoView.stopPlayback();
										videoView=null;
									}
									customViewCallback.onCustomViewHidden();
								} catch (Exception ex) {
									if (RFMLog.canLogErr())
										Log.v("RFMCreativeView",
												"exceptions while stopping MP "
														+ ex.getLocalizedMessage());
								}

								try {
									mp.stop();
									mp.release();
								} catch (Exception e) {
									if (RFMLog.canLogErr())
										Log.v("RFMCreativeView",
												"exception in ending MP");
								}
								chromeClient.onHideCustomView();
							}
						});

						cview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int arg1,
									int arg2) {
								if (RFMLog.canLogDebug())
									Log.d("RFMCreativeView", String.format(
											"MP onError err:%x,xtra=%x", arg1,
											arg2));
								try {
									mp.stop();
									mp.reset();
									mp.release();
								} catch (Exception e) {
									if (RFMLog.canLogErr())
										Log.v("RFMCreativeView",
												"exception in ending MP");
								}
								return false;
							}
						});

						cview.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {
								if (RFMLog.canLogVerbose())
									Log.v("RFMCreativeView",
											"Custom view container key event:"
													+ keyCode);
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									try {
										if (v instanceof VideoView) {
											((VideoView) v).stopPlayback();
										}
									} catch (Exception ex) {
										if (RFMLog.canLogErr())
											Log.v("RFMCreativeView",
													"exception on key event while playing MP ");
									}
									customViewCallback.onCustomViewHidden();
									chromeClient.onHideCustomView();
									return true;
								}
								return false;
							}
						});

						cview.requestFocus(View.FOCUS_DOWN);
						cview.start();
					}
				}
			} catch (Exception e) {
				if (RFMLog.canLogErr())
					Log.e("RFMCreativeView",
							"Problems while displaying custom view, e.g. playing MP");
			}
		}

		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			try {
				customView.setVisibility(View.GONE);
				videoHolder.removeView(customView);
			} catch (Exception e) {
				if (RFMLog.canLogErr()) {
					Log.e("RFMCreativeView",
							"Problems while hiding custom view for embedded video ");
					e.printStackTrace();
				}
			}

			customView = null;
			videoHolder.setVisibility(View.GONE);
			RFMCreativeView.this.getRootView().findViewById(1001)
					.setVisibility(View.VISIBLE);
			RFMCreativeView.this.setVisibility(View.VISIBLE);
		}

		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if (RFMLog.canLogVerbose())
				Log.v("RFMCreativeView", "Geolocation prompt");
			callback.invoke(origin, false, false);
		}

	}
	/******************************************************
	*  Implementation of client
	*****************************************************/
	private final class AdWebViewClient extends WebViewClient {
		private RFMCreativeView owner;

		public AdWebViewClient() {
			super();
			owner = RFMCreativeView.this;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// below Honeycomb RFM_JS requests are handled here
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (url.contains("rfm_js.rfm.adserver.example")) {
					if (RFMLog.canLogVerbose())
						Log.v("RFMCreativeView",
								"Intercepting RFM JS request from onLoadResource, "
										+ url);
					if (jsBridge.processRFMJSRequest(url)) {
						if (RFMLog.canLogVerbose())
							Log.v("RFMCreativeView", "RFM_JS command executed");
					}

				} // end RFM_JS command processing
			} // end platform specific check

		}// onLoadResource

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse webResourceResponse = null;
			if (url != null && url.contains("rfm_js.rfm.adserver.example")) {
				if (RFMLog.canLogVerbose())
					Log.v("RFMCreativeView",
							"Intercepting RFM JS request  " + url);
				if (jsBridge.processRFMJSRequest(url)) {
					if (RFMLog.canLogVerbose())
						Log.v("RFMCreativeView", "RFM_JS command executed");
				}
				webResourceResponse = RFMJSSDKBridge.getWebResourceResponseForRFMJS(url);

			} else {
				// may be other resources
				webResourceResponse = super.shouldInterceptRequest(view, url);
			}
			return webResourceResponse;
		} 
		/************************************************************
		 * Routes phone, intent, market, RFM JS event and browser urls;
		 * returns true when the url was handled here.
		 ***********************************************************/
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean retValue = false;
			if (RFMLog.canLogVerbose())
				Log.v("RFMCreativeView", "shd override:" + url);

			if (URLUtil.isAboutUrl(url)) {
				if (RFMLog.canLogVerbose())
					Log.v("RFMCreativeView", "Blank page load");
			} else if (url.startsWith("tel:")) { // a phone call should be made
				// phone url found launch phone activity
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					owner.getContext().startActivity(intent);
				} catch (Exception e) {
					Log.e("RFMCreativeView",
							"exception in launching phone activity "
									+ e.getLocalizedMessage());
				}
				retValue = true;
			} else if (url.contains("rfm_js.rfm.adserver.example")) {
				// RFM_JS requests are handled in shouldInterceptRequest or
				// onLoadResource
			} else if (MediatorUtils.isIntentUrl(url)
					|| MediatorUtils.isMarketUrl(url)) { // intent/market urls
															// launch in typical
															// launcher
				launchIntent(url);
				retValue = true;
			} else if (url.startsWith("mbsjs") || url.startsWith("rfmjs")) {// MBS
				String[] ryoJsEvt = url.split("::");
				if (RFMLog.canLogVerbose())
					Log.v("RFMCreativeView", "rfmjs evt:" + url);
				if (ryoJsEvt.length > 2) {
					if ("event".equals(ryoJsEvt[1])) {

						String evtAction = ryoJsEvt[2];
						if ("bannerclick".equals(evtAction)) {

							int orientation = owner.currentOrientation();

							if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								FrameLayout cnt = (FrameLayout) owner
										.getRootView().findViewById(
												android.R.id.content);
								// bg view is for tap off and to add the
								// critical path objects in center
								final FrameLayout bgView = new FrameLayout(
										owner.getContext());

								ViewGroup par = (ViewGroup) owner
										.getParent();

								if (par != null && cnt != null) {
									// bg color is clear, so that previous
									// views are visible
									bgView.setOnTouchListener(new OnTouchListener() {
										public boolean onTouch(
												View view,
												MotionEvent motionEvent) {
											// on tap anywhere outside Ad,
											// close and remove this Ad
											owner.loadUrl("javascript:platHandleEvent(1);");
											closeInterstitial();
											if (RFMLog
													.canLogVerbose())
												Log.v("RFMCreativeView",
														"tap on Interstitial");
											return true;
										}
									});

									if (owner.adState
											.isAdInBannerView()
											&& owner.listener != null) {
										owner.listener
												.onFullScreenAdWillDisplay(false);
									}
									bgView.setBackgroundColor(Color.TRANSPARENT);
									// add top padding
									bgView.setPadding(
											(int) (unusedPadding * owner.density),
											(int) (landscapeTop * owner.density),
											0, 0);
									bgView.setId(1001);

									// create placeholder and add to
									// close banner

									// keep the index same where we started
									// from
									int max = par.getChildCount();
									int index = 0;
									for (; index < max; index++) {
										if (par.getChildAt(index) == owner) {
											break;
										}
									}
									holderIndex = index;
									if (RFMLog.canLogVerbose())
										Log.v("RFMCreativeView",
												"setting holder at idx:"
														+ holderIndex
														+ "of max:" + max);
									FrameLayout holder = new FrameLayout(
											owner.getContext());
									holder.setId(1002);
									ViewGroup.LayoutParams lpp = owner
											.getLayoutParams();
									par.addView(holder, index, lpp);
									savedLayoutParams = lpp;

									// put the webview on top
									par.removeView(owner);
									// store ref for retrieving later
									parentRef = new SoftReference<ViewGroup>(
											par);

									RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
									bgView.addView(owner, rlp);

									FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
											MediatorUtils.matchParent(),
											MediatorUtils.matchParent());

									if (owner.videoHolder == null) {
										owner.videoHolder = new FrameLayout(
												owner.getContext());
										if (owner.videoHolder != null
												&& cnt != null) {
											owner.videoHolder
													.setBackgroundColor(Color.BLACK);
											owner.videoHolder.setId(1003);
											owner.videoHolder
													.setVisibility(View.GONE);
											cnt.addView(
													owner.videoHolder, flp);
										}
									}
									if (cnt != null) {
										cnt.addView(bgView, flp);
									}
									owner.loadUrl("javascript:platHandleEvent(0);");
									owner.requestFocus(View.FOCUS_DOWN);
									if (owner.adState.isAdInBannerView()
											&& owner.listener != null) {
										owner.listener
												.onFullScreenAdDisplayed(false);
									}
									owner.setScrollbarsEnabled(true);
								} else {
									if (RFMLog.canLogErr())
										Log.e("RFMCreativeView",
												"parent,content or bgview null");
								}
							} else { // portrait
								FrameLayout cnt = (FrameLayout) owner
										.getRootView().findViewById(
												android.R.id.content);
								// bg view is for tap off and to add the
								// critical path objects in
								// center
								final FrameLayout bgView = new FrameLayout(
										owner.getContext());

								ViewGroup par = (ViewGroup) owner
										.getParent();

								if (par != null && cnt != null) {
									// bg color is clear, so that previous
									// views are visible
									bgView.setOnTouchListener(new OnTouchListener() {
										public boolean onTouch(
												View view,
												MotionEvent motionEvent) {
											// on tap anywhere outside Ad,
											// close and remove this Ad

											owner.loadUrl("javascript:platHandleEvent(1);");
											closeInterstitial();
											if (RFMLog
													.canLogVerbose())
												Log.v("RFMCreativeView",
														"tap on Interstitial");
											return true;
										}
									});
									if (owner.adState
											.isAdInBannerView()
											&& owner.listener != null) {
										owner.listener
												.onFullScreenAdWillDisplay(false);
									}
									bgView.setBackgroundColor(Color.TRANSPARENT);
									// add top padding
									bgView.setPadding(
											(int) (unusedPadding * owner.density),
											(int) (portraitTop * owner.density),
											0, 0);
									bgView.setId(1001);

									// create placeholder and add to
									// close banner

									// keep the index same where we started
									// from
									int max = par.getChildCount();
									int index = 0;
									for (; index < max; index++) {
										if (par.getChildAt(index) == owner) {
											break;
										}
									}
									holderIndex = index;
									if (RFMLog.canLogVerbose())
										Log.v("RFMCreativeView",
												"setting holder at idx:"
														+ holderIndex
														+ "of max:" + max);
									FrameLayout holder = new FrameLayout(
											owner.getContext());
									holder.setId(1002);
									ViewGroup.LayoutParams lpp = owner
											.getLayoutParams();
									par.addView(holder, index, lpp);
									owner.savedLayoutParams = lpp;

									// put the webview on top
									par.removeView(owner);
									// store ref for retrieving later
									parentRef = new SoftReference<ViewGroup>(
											par);

									RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
									bgView.addView(owner, rlp);

									FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
											MediatorUtils.matchParent(),
											MediatorUtils.matchParent());

									if (owner.videoHolder == null) {
										owner.videoHolder = new FrameLayout(
												owner.getContext());
										if (owner.videoHolder != null
												&& cnt != null) {
											owner.videoHolder
													.setBackgroundColor(Color.BLACK);
											owner.videoHolder.setId(1003);
											owner.videoHolder
													.setVisibility(View.GONE);
											cnt.addView(
													owner.videoHolder, flp);
										}
									}
									if (cnt != null) {
										cnt.addView(bgView, flp);
									}
									owner.loadUrl("javascript:platHandleEvent(0);");
									owner.requestFocus(View.FOCUS_DOWN);
									if (owner.adState.isAdInBannerView()
											&& owner.listener != null) {
										owner.listener
												.onFullScreenAdDisplayed(false);
									}
									owner.setScrollbarsEnabled(true);
								} else {
									if (RFMLog.canLogErr())
										Log.e("RFMCreativeView",
												"parent,content or bgview null");
								}

							} // end landsc/pottrait orientation check
							retValue = true;

						} else if ("closelanding".equals(evtAction)) {
							if (owner.adState.isAdInterstitial()) {
								closeInterstitial();
							} else { // close landing view

								FrameLayout cnt = (FrameLayout) owner
										.getRootView().findViewById(
												android.R.id.content);
								FrameLayout bgView = (FrameLayout) owner
										.getRootView().findViewById(1001); // use
																			// view
																			// id
																			// from
																			// callee
								if (RFMLog.canLogVerbose())
									Log.v("RFMCreativeView",
											"moving Landing View to Banner");
								if (bgView == null) {
									if (RFMLog.canLogErr())
										Log.e("RFMCreativeView",
												"Could not close Landing View, bgview null");
								} else {
									if (owner.adState.isAdInLandingView()
											&& owner.listener != null) {
										owner.listener
												.onFullScreenAdWillDismiss(false);
									}

										bgView.removeView(owner);
									
									ViewGroup parr = parentRef.get(); // activity
																		// view
																		// container
									FrameLayout holder = (FrameLayout) parr
											.findViewById(1002);

									cnt.removeView(bgView);
									owner.requestLayout();
									parr.addView(owner, holderIndex,
											owner.savedLayoutParams);
									parr.removeView(holder);
									parr.invalidate();
									parentRef.clear();
									if (owner.adState.isAdInLandingView()
											&& owner.listener != null) {
										owner.listener
												.onFullScreenAdDismissed(false);
									}

									owner.setScrollbarsEnabled(false);
									owner.loadUrl("javascript:platHandleEvent(2);");

								} // card replaced undo, if not previously null
							}
							retValue = true;
						} else if ("opencusturl".equals(evtAction)) {
							if (ryoJsEvt.length > 3) {
								retValue = openBrowser(ryoJsEvt[3]);
							}
						} else if ("browser".equals(evtAction)) {
							if (ryoJsEvt.length > 3) {
								launchIntent(ryoJsEvt[3]);
								retValue = true;
							}
						} else if ("map".equals(evtAction)) {
							if (ryoJsEvt.length > 3) {
								launchIntent(ryoJsEvt[3]);
								retValue = true;
							}
						}
					}
				}

			} else if ((URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
				if (openBrowser(url)) {
					retValue = true;
				}
			} else if (url.startsWith("rtb")) {
				// rtb links are only marked as handled
				retValue = true;
			} else
			// let the system kick the url, host apps can implement WV
			// client.
			{
				view.loadUrl(url);
			}
			return retValue;
		}

		/**
		 * Opens the url with an ACTION_VIEW intent.
		 * 
		 * @param url
		 */
		private void launchIntent(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				owner.getContext().startActivity(intent);
			} catch (Exception e) {
				Log.e("RFMCreativeView",
						"exception in launching phone activity "
								+ e.getLocalizedMessage());
			}
		}

		private boolean openBrowser(String url) {
			try {
				if (owner.adState.isAdInBannerView()&& owner.listener != null) {
					owner.listener.onFullScreenAdWillDisplay(true);
				}
				Intent intent = new Intent(owner.getContext(),
						HTMLBrowserView.class);
				if (RFMLog.canLogVerbose())
					Log.v("RFMCreativeView", "open:" + url);
				intent.putExtra("cust_url", url);
				intent.putExtra("close_intent",
						"com.syrodex.sdk.rfmad.rfmbrowser.dismissed");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.getContext().startActivity(intent);
				if(owner.listener!=null)
				{
					if(owner.adState.isAdInLandingView()||owner.adState.isAdInterstitial())
					{
						owner.listener.onBrowserIntentDisplay();										
					}
					else
					{
						owner.listener.onFullScreenAdDisplayed(true);
					}
				}
			} catch (Exception e) {
				if (RFMLog.canLogErr())
					Log.e("RFMCreativeView",
							"exception in launching phone activity "
									+ e.getLocalizedMessage());
			}

			// let the system know it is handled
			return true;
		}

		/*
		 * This is called before the document has started loading; it is passed
		 * a bitmap containing a picture of the first visual tree. In the case
		 * of HTML documents, this is well before resources like imgs and stylsh
		 * have been downloaded and processed.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (RFMLog.canLogVerbose())
				Log.v("RFMCreativeView", "onPageStartedurl: " + url);
			super.onPageStarted(view, url, favicon);
		}

		/*
		 * This method is called when an error occurs during a top-level request
		 * Parameters errorCode - the error code from ERROR_* description -
		 * string describing the error failingUrl - url that could not be loaded
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (RFMLog.canLogDebug())
				Log.d("RFMCreativeView", "adwebview error:" + description + ":code:"
						+ errorCode + ":failing url:" + failingUrl);

			// errors for RFM JS requests are ignored
			if (failingUrl != null
					&& failingUrl.contains("rfm_js.rfm.adserver.example")) {
				return;
			}
			String errorMsg = description + errorCode;
			if (RFMLog.canLogDebug())
				Log.d("RFMCreativeView", "Ad request failed:" + errorMsg + ":state:"
						+ owner.adState.getCurrentState());
			if (owner.listener != null) {
				owner.listener.onAdLoadFailed(errorMsg);
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/*
		 * Notifies the listener that the ad has loaded; an interstitial ad is
		 * first moved on top of its parent view.
		 * 
		 * @param view
		 *            The webview that has been updated
		 * @param url
		 *            The URL that corresponds to the currently finished page
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			String title = view.getTitle();
			if (RFMLog.canLogVerbose())
				Log.v("RFMCreativeView", "page finished url:" + url + ":title:"
						+ title + ":height:" + view.getContentHeight()
						+" RFMCreativeView.this.resetWebView "+owner.resettingWebView);

			// this page load comes from resetting the webview
			if(owner.resettingWebView)
			{	owner.resettingWebView = false;
				if(RFMLog.canLogVerbose())
					Log.v("RFMCreativeView","Reset webview complete");
				return;
			}
			// no need in banner, landing or init state
			if (!(owner.adState.isAdInBannerView()|| owner.adState.isAdInLandingView()||owner.adState.isAdInInit())) {

				if (RFMLog.canLogDebug())
					Log.d("RFMCreativeView", "Ad request success:" + title + ":state:"
							+ owner.adState.getCurrentState());
				if (owner.adState.isAdInterstitial()) { // move to view on
														// screen
					FrameLayout cnt = new FrameLayout(owner.getContext());

					ViewGroup parr = (ViewGroup) owner.getParent(); // activity
																	// view
																	// container
					if (parr == null ) {
						if (RFMLog.canLogErr())
							Log.e("RFMCreativeView",
									"parent,content or bgview null");

					} else {
						// cnt is for tap off and to add the critical path
						// objects in center

						// bg color is clear, so that previous views are visible
						cnt.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(View view,
									MotionEvent motionEvent) {
								// on tap anywhere outside Ad, close and remove
								// this Ad

								owner.loadUrl("javascript:platHandleEvent(1);");
								closeInterstitial();

								if (RFMLog.canLogVerbose())
									Log.v("RFMCreativeView",
											"tap on Interstitial");
								return true;
							}
						});

						cnt.setBackgroundColor(Color.TRANSPARENT);
						cnt.setId(1001);

						// create placeholder and add to close interstitial

						// keep the index same where we started from
						int max = parr.getChildCount();
						int index = 0;
						for (; index < max; index++) {
							if (parr.getChildAt(index) == owner) {
								break;
							}
						}
						holderIndex = index;
						if (RFMLog.canLogVerbose())
							Log.v("RFMCreativeView", "setting holder at idx:"
									+ holderIndex + "of max:" + max);
						FrameLayout holder = new FrameLayout(owner.getContext());
						holder.setId(1002);
						ViewGroup.LayoutParams lpp = owner.getLayoutParams();
						parr.addView(holder, index, lpp);
						owner.savedLayoutParams = lpp;
						// put the webview on top
						parr.removeView(owner);
						// store ref for retrieving later
						parentRef = new SoftReference<ViewGroup>(parr);

						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						cnt.addView(owner, rlp);
						// cnt takes space in parr, not the WebView "owner"
						FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
								MediatorUtils.matchParent(),
								MediatorUtils.matchParent());
						if (owner.videoHolder == null) {
							owner.videoHolder = new FrameLayout(
									owner.getContext());
							if (owner.videoHolder != null && parr != null) {
								owner.videoHolder
										.setBackgroundColor(Color.BLACK);
								owner.videoHolder.setId(1003);
								owner.videoHolder.setVisibility(View.GONE);
								parr.addView(owner.videoHolder, flp);
							}
						}
						parr.addView(cnt, flp);
						owner.requestFocus(View.FOCUS_DOWN);
						owner.setScrollbarsEnabled(true);
					}
				}

				if (owner.listener != null) {
					owner.listener.onAdLoaded();
				}

			} // end all non-ory checks
			if(RFMLog.canLogVerbose())
				Log.v("RFMCreativeView","page finished proc");
			super.onPageFinished(view, url);
		}

	}

	/*******************************************************
	* utils
	******************************************************/

	protected final void loadHtml(AdResponse adResponse, String baseUrl) {
		if (adResponse != null) {
			String html = adResponse.getCreativeCode().toString();
			if (RFMLog.canLogVerbose())
				Log.v("RFMCreativeView", "loading HTML data:" + html);
			if (html != null) {
				if(baseUrl == null) {
					baseUrl = "http://mrp.adserver.example";
				}
				loadDataWithBaseURL(baseUrl, html, "text/html",
						"utf-8", null);
			} else {
				if (RFMLog.canLogErr())
					Log.e("RFMCreativeView", "No HTML data");
			}
		} else {
			if (RFMLog.canLogErr())
				Log.e("RFMCreativeView", "adParams null");
		}

	}

	/**
	 * important cleanup method to avoid leaking connections
	 */

	protected final void destroyWebView() {

		if (dismissReceiver != null) {
			try {
				getContext().unregisterReceiver(dismissReceiver);
			} catch (Exception e) {
				if (RFMLog.canLogVerbose())
					Log.v("RFMCreativeView",
							"exception in unregisterReceiver:"
									+ e.getLocalizedMessage());
			}
		}
		if (RFMLog.canLogVerbose())
			Log.v("RFMCreativeView", "clearHistory from Webkit");
		try {
			this.clearHistory();
			resettingWebView = true;
			clearCache(true);
			loadUrl("about:blank");
		} catch (Exception ee) {

		}

		if (advertisingTask != null) {
			advertisingTask.close();
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && customView != null) {
			chromeClient.onHideCustomView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final int currentOrientation() {
		Configuration config = this.getResources().getConfiguration();
		return config.orientation;
	}

	/**
	 * This method cleans up the special views created for interstitial and
	 * replaces in original location.
	 * @return boolean indicates if operation successful
	 */
	private boolean closeInterstitial() {
		// place the content view back to original position etc!
		if (RFMLog.canLogVerbose())
			Log.v("RFMCreativeView", "removing Interstitial A d");
		FrameLayout bgView = (FrameLayout) this.getRootView().findViewById(1001); // use
																					// view
																					// id
																					// from
																					// callee
		if (bgView == null) {
			if (RFMLog.canLogErr())
				Log.e("RFMCreativeView",
						"Cannot close Interstitial Ad, bgview null = 1001");
			return true;
		} else {
			try {
				bgView.removeView(this);
				ViewGroup parr = parentRef.get(); // activity view container

				FrameLayout holder = (FrameLayout) parr.findViewById(1002);

				if (parr != null) {
					parr.removeView(bgView);
					this.requestLayout();
					parr.addView(this, holderIndex, savedLayoutParams);
					parr.removeView(holder);
					parr.invalidate();
				}
				parentRef.clear();
			} catch (Exception e) {
				if (RFMLog.canLogErr())
					Log.e("RFMCreativeView",
							"Errors while clearing Interstitial Ad "
									+ e.toString());
			}

			this.setScrollbarsEnabled(false);

			if (listener != null) {
				listener.onInterstitialAdWillDismiss();
			}

			if (listener != null) {
				listener.onInterstitialAdDismissed();
			}

		}
		return true;
	}

	private void setScrollbarsEnabled(boolean enabled) {
		this.setVerticalScrollBarEnabled(enabled);
		this.setHorizontalScrollBarEnabled(false); //hard kill
	}

	class DismissReceiver extends BroadcastReceiver {

		RFMCreativeView owner;

		DismissReceiver() {
			owner = RFMCreativeView.this;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action_ = intent.getAction();
			if ("com.syrodex.sdk.rfmad.rfmbrowser.dismissed".equals(action_)) {
				if (owner.adState.isTransitionFromBrowserToLanding()||owner.adState.isTransitionFromBrowserToInterstitial()) {
					if (owner.listener != null) {
						owner.listener.onBrowserIntentDismissed();
					}
				}
				else if(owner.adState.isAdInLandingView()||owner.adState.isAdInterstitial())
				{
					if(owner.listener!=null){
						owner.listener.onFullScreenAdWillDismiss(true);
						owner.listener.onFullScreenAdDismissed(true);
					}
				}
			}

		}

	}

	@Override
	public boolean processGetDeviceInfo(HashMap<String, String> dataMap) {
		advertisingTask = GooglePlayServicesTask.fetchAdvertisingInfoAsTask(this, getContext(), "RFMCreativeView");
		return advertisingTask != null;
	}

	@Override
	public void sendAdvertisingInfo(HashMap<String, String> dataMap, Context context, String userAgent) {
		String javaScript = jsBridge.getDeviceInfoScript(dataMap, "");
		try {
			this.loadUrl(javaScript);
		} catch (Exception e) {
			if (RFMLog.canLogVerbose()) {
				e.printStackTrace();
				Log.v("RFMCreativeView",
						" Errors while sendind device information to Webkit ");
			}
		}
	}
}
