/*
 * A WebView that renders an HTML ad creative, routes the links the creative opens and answers
 * calls from its JavaScript bridge. The constructor enables JavaScript, DOM storage, geolocation
 * and cookies, and installs the inner web and chrome clients. It also registers a receiver for the
 * in-app browser's dismiss broadcast and creates the RFMJSSDKBridge. Load results and full-screen
 * transitions reach the owner through HTMLAdWebViewListener once setmHTMLAdWebViewListener has
 * been called; before that they are dropped. Device-info requests from the bridge start an
 * advertising info fetch whose result is loaded back into the page as script. cleanup unregisters
 * the receiver and closes any pending task.
 */
package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.HTMLBrowserView;
import com.syrodex.util.GooglePlayServiceHandler;
import com.syrodex.util.GooglePlayServicesTask;
import com.syrodex.util.RFMJSSDKBridge;
import com.syrodex.util.RFMLog;

import java.util.HashMap;

/**
 * This class is responsible for creating and customizing browser.
 * 
 */
public class HTMLAdWebview extends WebView implements GooglePlayServiceHandler, RFMJSSDKBridge.RFMJSCommandHandler {
    /**
     * Set by processGetDeviceInfo and closed by cleanup if one is held.
     */
    private GooglePlayServicesTask playServicesTask = null;
    /**
     * Listeners of this class are responsible for listening different ad states
     * of this class.
     */
    public static interface HTMLAdWebViewListener {

        /**
         * Method called when ad is loaded successfully.
         */
        public void onAdLoaded();

        /**
         * Method called if ad failed to load.
         * 
         * @param failureMsg
         */
        public void onAdLoadFailed(String failureMsg);

        /**
         * Method called if FullScreen or banner has to be shown.
         * 
         * @param isBannerOrFullScreenAd
         *            true, if both banner/expand.false otherwise.
         */
        public void onFullScreenAdWillDisplay(boolean isBannerOrFullScreenAd);

        /**
         * Method called if FullScreen or banner ad has been shown.
         * 
         * @param isBannerOrFullScreenAd
         *            true, if both banner/expand.false otherwise.
         */
        public void onFullScreenAdDisplayed(boolean isBannerOrFullScreenAd);

        /**
         * Method called if FullScreen or banner has to be dismissed.
         * 
         * @param isBannerOrFullScreenAd
         *            true, if both banner/expand.false otherwise.
         */
        public void onFullScreenAdWillDismiss(boolean isBannerOrFullScreenAd);

        /**
         * Method called if FullScreen or banner ad has been dismissed.
         * 
         * @param isBannerOrFullScreenAd
         *            true, if both banner/expand.false otherwise.
         */
        public void onFullScreenAdDismissed(boolean isBannerOrFullScreenAd);

    }
    
    

    /**
     * Listener notified of ad state changes.
     */
    private HTMLAdWebViewListener listener;
    /**
     * Both clients are created in the constructor and installed on the view. The setters further
     * down only replace these fields; they do not install a new client on the WebView.
     */
    private AdChromeClient chromeClient;
    private AdWebViewClient webViewClient;
    /**
     * RFM JS SDK bridge instance.
     */
    private RFMJSSDKBridge jsBridge;
    
    /**
     * Registered in the constructor for the browser-dismissed action and unregistered by cleanup.
     */
    private DismissReceiver dismissReceiver;

    /**
     * Read-only view of the host's ad state, checked for banner or landing-view state before
     * full-screen events are fired.
     */
    private AdState.AdStateRO adStateRO;
  

    public HTMLAdWebview(Context context, AttributeSet attrs, AdState.AdStateRO adStateRO) {
        super(context, attrs);

        this.adStateRO = adStateRO;

        // A transparent background lets the host show through wherever the creative draws nothing.
        this.setBackgroundColor(Color.TRANSPARENT);

        final WebSettings webViewSettings = this.getSettings();
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setGeolocationEnabled(true);
        webViewSettings.setJavaScriptEnabled(true);
        
        // CookieManager is a process-wide singleton, so this turns on cookies for every WebView in
        // the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(true);

        setScrollbarFadingEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        if (webViewClient == null) {
        	webViewClient = new AdWebViewClient(); 
        	
        }
        setWebViewClient(webViewClient);
        
        
        if (chromeClient == null) {
        	chromeClient = new AdChromeClient();
        }

        this.setWebChromeClient(chromeClient);

        this.setFocusable(true);
        
        if(dismissReceiver == null){
        	dismissReceiver = new DismissReceiver();
        	
        }
        // The receiver is registered on the view's context, and cleanup unregisters it from that
        // same context.
        getContext().registerReceiver(dismissReceiver,
                new IntentFilter("com.syrodex.sdk.rfmad.htmlbrowser.dismissed"));
        
        // This view is passed in as the bridge's command handler, which is how
        // processGetDeviceInfo gets called.
        jsBridge = new RFMJSSDKBridge(this);
        // setLayerType exists only from API 11, hence the version check; MediatorUtils decides
        // whether software rendering is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            /*
             * HardwareAccelerated Canvas leads to unexpected rendering of some
             * images, so disabling it for an API >= 11.
             */
            if (MediatorUtils.isSoftwareLayerRequired()) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        // A missing WebView database is only logged, and construction goes on as usual.
        if (WebViewDatabase.getInstance(context) == null) {
            if (RFMLog.canLogErr()) {
                Log.e("HTMLAdWebview",
                        "Disabling ad webview because local cache file is inaccessbile.see bug : http://code.google.com/p/android/issues/detail?id=10789");
            }
        }
        
        
        
        this.setOnTouchListener
	 ( new View.OnTouchListener() 
	 { 
		 @SuppressLint("ClickableViewAccessibility")
		 public final boolean onTouch(View v, MotionEvent event) {

			 // Taking focus on touch down or up lets inputs inside the creative get focus.
			 // Returning false leaves the touch to the WebView's own handling.
			 switch (event.getAction()) {
			 case MotionEvent.ACTION_DOWN:
			 case MotionEvent.ACTION_UP:
				 if (!v.hasFocus())
				 { 
					 v.requestFocus(); 
				 }
				 break;        }

			 return false; 
		 } });
    }
    
    public HTMLAdWebview(Context context, AdState.AdStateRO adStateRO) {
        
       // Convenience constructor for code that has no XML attributes to pass.
       this(context, null, adStateRO);
    }



    /**
     * Method responsible for loading creative data in webview.
     * 
     * @param response
     */
    protected final void loadCreativeData(AdResponse response, String baseUrl) {
    	
        // Nothing is loaded for a null response. The creative is loaded as HTML text against
        // baseUrl, or against a fixed default when baseUrl is null, so relative links in the
        // creative resolve against that base.
        if (response != null) {
            final String data = response.getCreativeCode().toString();
            if (data != null) {
                loadDataWithBaseURL(baseUrl != null ? baseUrl : "http://mrp.rubiconproject.com", data, "text/html", "utf-8", null);
            }
        }
    }
    
    protected final void cleanup() {
        if (dismissReceiver != null) {
            // unregisterReceiver throws when the receiver is no longer registered, for example on
            // a second cleanup call, so the exception is only logged.
            try {
                getContext().unregisterReceiver(dismissReceiver);
            } catch (Exception ex) {
                if (RFMLog.canLogVerbose()) {
                    Log.v("HTMLAdWebview",
                            "exception in unregisterReceiver:" + ex.getLocalizedMessage());
                }
            }
        }
        if(playServicesTask != null){
        	playServicesTask.close();
        }
    }

    /**
     * This method returns HTMLAdWebViewListener instance.
     * 
     * @return
     */
    public HTMLAdWebViewListener getmHTMLAdWebViewListener() {
        return listener;
    }

    /**
     * This method sets HTMLAdWebViewListener instance.
     * 
     * @return
     */
    public void setmHTMLAdWebViewListener(HTMLAdWebViewListener mHTMLAdWebViewListener) {
        this.listener = mHTMLAdWebViewListener;
    }

    /**
     * This method returns HTMLAdWebChromeClient instance.
     * 
     * @return
     */
    public AdChromeClient getmHTMLAdWebChromeClient() {
        return chromeClient;
    }

    /**
     * This method sets HTMLAdWebChromeClient instance.
     * 
     * @return
     */
    public void setmHTMLAdWebChromeClient(AdChromeClient mHTMLAdWebChromeClient) {
        this.chromeClient = mHTMLAdWebChromeClient;
    }

    /**
     * This method returns HTMLAdWebViewClient instance.
     * 
     * @return
     */
    public AdWebViewClient getmHTMLAdWebViewClient() {
        return webViewClient;
    }

    /**
     * This method sets HTMLAdWebViewClient instance.
     * 
     * @return
     */
    public void setmHTMLAdWebViewClient(AdWebViewClient mHTMLAdWebViewClient) {
        this.webViewClient = mHTMLAdWebViewClient;
    }

	private AdState.AdStateRO getAdStateRO() {
		return adStateRO;
	}

    /**
     * Web-Chrome client class. Handles JS console messages, alerts and
     * geolocation permission prompts.
     * 
     */
    private final class AdChromeClient extends WebChromeClient {

        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (RFMLog.canLogVerbose()) {
                Log.v("HTMLAdWebview", "JS onConsoleMessage:" + consoleMessage.message() + " "
                        + consoleMessage.sourceId());
            }
            // Returning true marks the message as handled, so it is only logged here and only at
            // verbose level.
            return true;
        }

        @Override
        public final boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            if (RFMLog.canLogVerbose()) {
                Log.v("HTMLAdWebview", "JS Alert:" + message);
            }
            // Alerts are confirmed at once without showing a dialog, so the creative's script
            // carries on without user input.
            result.confirm();
            return true;
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (RFMLog.canLogVerbose()) {
                Log.v("HTMLAdWebview", "Geolocation prompt");
            }
            // Every geolocation request is denied, and the false retain flag keeps the denial from
            // being remembered.
            callback.invoke(origin, false, false);
        }

    }

    /**
     * Web-view client class. Responsible for properly handling different
     * JavaScripts.
     * 
     */
    private final class AdWebViewClient extends WebViewClient {

    	/**
    	 * Reference to the enclosing view, used to reach its context, ad state and listener.
    	 */
    	private HTMLAdWebview adWebview = HTMLAdWebview.this;
    	
        /**
         * Returning true means this code handled the URL and the WebView does not navigate; false
         * lets it load. The branches run in order: about: pages load in place, tel: opens the
         * dialer and bridge URLs go to the JS bridge. Intent and market URLs open in an external
         * app, http and https open the in-app browser, and anything else is loaded directly. For
         * example, an https page link goes to openInBrowserActivity and returns true.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (RFMLog.canLogVerbose()) {
                Log.v("HTMLAdWebview", "shd override:" + url);
            }
            if (URLUtil.isAboutUrl(url)) {
                if (RFMLog.canLogVerbose()) {
                    Log.v("HTMLAdWebview", "Blank page load");
                }
                return false;
            } // telephonic call
            else if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in, and a launch
                // failure is logged.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                	adWebview.getContext().startActivity(i);
                } catch (Exception ex) {
                    Log.e("HTMLAdWebview",
                            "exception in launching phone activity " + ex.getLocalizedMessage());
                }
            } else if (url.contains("rfm_js.rfm.rubiconproject")) {
                jsBridge.processRFMJSRequest(url);
            } else if(MediatorUtils.isIntentUrl(url) || MediatorUtils.isMarketUrl(url)){
            	openInExternalApp(url);
            } // google play url
            else if (MediatorUtils.isMarketUrl(url)) {
                openInExternalApp(url);
            } // http urls
            else if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                return openInBrowserActivity(url);
            } // rest others (for example | market url, unless it is like
              // this => https://market.android.com/xyz/xyx | etc.)
            else {
                view.loadUrl(url);
                return false;
            }
            return true;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            // shouldInterceptRequest is called only from API 11 on, so older devices catch bridge
            // URLs here instead. The version check keeps a command from running twice on newer
            // devices.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (url.contains("rfm_js.rfm.rubiconproject")) {
                    if (RFMLog.canLogVerbose()) {
                        Log.v("HTMLAdWebview", "Intercepting RFM JS request from onLoadResource, "
                                + url);
                    }
                    boolean result = jsBridge.processRFMJSRequest(url);
                    if (result && RFMLog.canLogVerbose()) {
                        Log.v("HTMLAdWebview", "RFM_JS command executed");
                    }

                }
            }
        }

        @SuppressLint("NewApi")
        @TargetApi(11)
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            if (url != null && url.contains("rfm_js.rfm.rubiconproject")) {
                if (RFMLog.canLogVerbose()) {
                    Log.v("HTMLAdWebview", "Intercepting RFM JS request  " + url);
                }
                boolean result = jsBridge.processRFMJSRequest(url);
                if (result && RFMLog.canLogVerbose()) {
                    Log.v("HTMLAdWebview", "RFM_JS command executed");
                }
                // The page gets the response that RFMJSSDKBridge builds for this URL instead of
                // the default load.
                return RFMJSSDKBridge.getWebResourceResponseForRFMJS(url);
            }

            return super.shouldInterceptRequest(view, url);

        }

        
        /**
         * For a banner, the will-display and displayed events bracket the launch of
         * HTMLBrowserView, which gets the URL in the cust_url extra. FLAG_ACTIVITY_NEW_TASK lets
         * the launch work from a non-Activity context. A failed launch is only logged and true is
         * still returned, so the ad view does not navigate to the link itself.
         */
        private boolean openInBrowserActivity(String url) {
            try {
            	if (adWebview.getAdStateRO().isAdInBannerView() && listener != null) {
                    listener.onFullScreenAdWillDisplay(true);
                }
            	Intent intent = new Intent(adWebview.getContext(), HTMLBrowserView.class);
                if(RFMLog.canLogVerbose()){
                	Log.v("HTMLAdWebview", "open:"+url);
                }
                intent.putExtra("cust_url",
                        url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                adWebview
                        .getContext().startActivity(intent);
				if (adWebview.getAdStateRO().isAdInBannerView() && listener != null) {
				    listener.onFullScreenAdDisplayed(true);
				}
			} catch (Exception ex) {
				if (RFMLog.canLogErr() && RFMLog.canLogErr())
					Log.e("HTMLAdWebview", "error in launching activity "
							+ ex.getLocalizedMessage());
			}
            return true;
                     
        }

        private void openInExternalApp(String url) {
            // ACTION_VIEW opens the URL in whatever app handles it; when none does, the failure is
            // only logged.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                adWebview.getContext().startActivity(i);
            } catch (Exception ex) {
                Log.e("HTMLAdWebview",
                        "activity launch failed with exception " + ex.getLocalizedMessage());
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (RFMLog.canLogVerbose()) {
                Log.v("HTMLAdWebview", "onPageStartedurl: " + url);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            if (RFMLog.canLogDebug()) {
                Log.d("HTMLAdWebview", "adwebview error:" + description + ":code:" + errorCode
                        + ":failing url:" + failingUrl);
            }
            // Errors on bridge URLs are ignored, so a failed bridge request is not reported as a
            // failed ad; any other error goes to onAdLoadFailed with the WebView's description.
            if (failingUrl.contains("rfm_js.rfm.rubiconproject")) {
                return;
            }
            if (adWebview.listener != null)
            	adWebview.listener.onAdLoadFailed(description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (RFMLog.canLogDebug()) {
                Log.d("HTMLAdWebview", "adwebview succeeded:" + url);
            }
            // Every finished page load fires onAdLoaded, including later pages loaded inside this
            // view by the final branch of shouldOverrideUrlLoading.
            if (adWebview.listener != null)
            	adWebview.listener.onAdLoaded();
            super.onPageFinished(view, url);
        }

        
    }

    /**
     * Broadcast receiver consuming the dismiss event from intent.
     * 
     */
    private final class DismissReceiver extends BroadcastReceiver {

    	private HTMLAdWebview adWebview = HTMLAdWebview.this;
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("com.syrodex.sdk.rfmad.htmlbrowser.dismissed".equals(intent.getAction())) {
                // consider message broadcasted only if state is in landing view
            	if (adWebview.getAdStateRO().isAdInLandingView() && adWebview.listener != null) {
            	    adWebview.listener.onFullScreenAdWillDismiss(true);
            	    adWebview.listener.onFullScreenAdDismissed(true);
            	}
            }
        }
    }




	@Override
	public boolean processGetDeviceInfo(HashMap<String, String> parameters) {
    	// Starts fetching advertising info with this view as the handler and keeps the task so
    	// cleanup can close it. Returns true only when a task was created; the result later
    	// arrives in sendAdvertisingInfo.
    	playServicesTask = GooglePlayServicesTask.fetchAdvertisingInfoAsTask(this, this.getContext(), "HTMLAdWebview");
            return playServicesTask != null;
	}

	@Override
	public void sendAdvertisingInfo(HashMap<String, String> parameters,Context contxt, String callback) {
		// The bridge builds script from the collected parameters and loadUrl runs it in the page;
		// any failure is logged only at verbose level.
		String jsCode = jsBridge.getDeviceInfoScript(parameters, "");
        try {
        this.loadUrl(jsCode);
        } catch (Exception e) {
            if (RFMLog.canLogVerbose()) {
                e.printStackTrace();
                Log.v("HTMLAdWebview", " Errors while sendind device information to Webkit ");
            }

        }
	}

}
