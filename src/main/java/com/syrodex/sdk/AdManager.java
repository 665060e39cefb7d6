package com.syrodex.sdk;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.syrodex.network.RFMUrlConnection;
import com.syrodex.util.RFMLog;
import com.syrodex.util.image.RFMImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Singleton which takes care of delivering ads for RFMAdView instances.
 * Acts as a global registry of the mediation managers and request tasks
 * associated with each RFMAdView, and manages requests for ad creatives
 * from RFM servers.
 */
public class AdManager implements AdResponseHandler {

    /**
     * Log tag for Ad Manager.
     */
    public static final String LOG_TAG = "AdManager";
    protected enum AdAction {
        ADREQUEST_ACTION,
        ADDISPLAY_ACTION,
        ADORIENTATION_CHANGE_ACTION,
        ADRESET_ACTION,
    }
    
    /**
     * Single instance of Ad Manager
     */
    private static volatile AdManager instance = null;

    /**
     * List of mediation managers (UIManagers) created to handle responses from
     * the ad server. Each UIManager is associated with an RFMAdView Instance.
     */
    private volatile SparseArray<RFMMediationManager> mediationManagers = new SparseArray<RFMMediationManager>(10);

    /**
     * List of Tasks used to make requests to the server. Each task/thread is
     * associated to an AdView instance
     */
    private volatile SparseArray<AdRequestTask> requestTasks = new SparseArray<AdRequestTask>(10);
    
    /**
     * Entry point for all ad view actions, serialized on the singleton. A null ad view is rejected
     * with false before any action is examined.
     */
    protected final synchronized boolean handleAction(AdAction action, RFMAdView requestingAdView, 
    	HashMap<String, Object> actionInfo) { 
    	RFMAdRequest adRequest = null;
    	RFMAdViewListener delegateListener 		= null;
    	boolean actionHandled = false;
    	if(requestingAdView == null) {
    		return actionHandled;
    	}
    	switch (action) {
    		case ADREQUEST_ACTION:
    			adRequest = requestingAdView.getAdRequest();
    			delegateListener = requestingAdView.getRFMAdViewListener();
    			if(adRequest !=null
    					&& adRequest.getRFMServerName() != null
    					&& adRequest!=null
    					&& adRequest.getRFMPubId()!=null
    					&& adRequest.getRFMAppId()!=null){
    				// The busy check below is repeated in sendAdRequest, so a view that turns busy
    				// in between is still refused there.
    				if(RFMLog.canLogVerbose())
    					Log.v(LOG_TAG," Ad view details "
    						+ ", State: " + requestingAdView.getAdStateRO().getCurrentState()
    						+ " Information from APP " + adRequest.getRFMServerName() 
    						+ " PUB " + adRequest.getRFMPubId()
    						+ " appId " + adRequest.getRFMAppId() );
    				if(requestingAdView.getAdStateRO().isAdInWaiting() ||
    						requestingAdView.getAdStateRO().isAdInLandingView() ||
    						requestingAdView.getAdStateRO().isAdResized()){
    					if(delegateListener !=null){
    						delegateListener.onAdRequested(requestingAdView, 
    								"Ad Request Denied: Ad View is busy, ", false);
    					}
    					return actionHandled;
    				}
    				//make a request only if nw is available
    				if(RFMUrlConnection.isNetworkAvailable(requestingAdView.getContext())) {    					
    					actionHandled = sendAdRequest(requestingAdView);
    				}else{
    					if(RFMLog.canLogInfo()) Log.i(LOG_TAG,"Cancelling request, nw not available");
    					if(delegateListener !=null){
    						delegateListener.onAdRequested(requestingAdView, 
    								"Ad Request Denied:Network not available", false);
    					}
    				}
    			} else {
    				if(delegateListener !=null){
    					delegateListener.onAdRequested(requestingAdView, 
    							"Ad Request Denied: Set ServerName, Pub Id and App Id for RFM Ads", false);
    				}
    			}
    			break;
    		case ADDISPLAY_ACTION:
    			 // The UI manager is looked up by the ad view's hash code, the same key
    			 // createMediationManager stored it under.
    			 AdUIManager uiManager = getUIManager(requestingAdView.hashCode());
    			if(RFMLog.canLogVerbose()) Log.v(LOG_TAG,"display creative");
    			actionHandled = uiManager != null && uiManager.displayAd();
    			// The view moves to INTERSTITIAL_DISP or BANNER_DISP and didDisplayAd fires only
    			// when displayAd reports success.
    			if(actionHandled){
    				//transition to the displayed state
    				requestingAdView
    				.changeStateToNew(requestingAdView
    						.getAdStateRO().isAdInterstitial()? 
    								AdState.AdViewState.INTERSTITIAL_DISP : AdState.AdViewState.BANNER_DISP, 
    								LOG_TAG);
    				//call the listener
    				if(requestingAdView.getRFMAdViewListener() != null)
    					requestingAdView.getRFMAdViewListener().didDisplayAd(requestingAdView);
    			}  			
    			break;
    		case ADORIENTATION_CHANGE_ACTION:
    			actionHandled =	handleConfigurationChange(requestingAdView, actionInfo);
    			break;
    		case ADRESET_ACTION:
    			// The UI manager's views are reset before resetAdView drops its registry entry and
    			// puts the view state back to init.
    			uiManager = getUIManager(requestingAdView.hashCode());
    			if(RFMLog.canLogVerbose()) Log.v(LOG_TAG,"Handler resetAdViews");
                if(uiManager != null)
                    uiManager.resetAdViews();
    			resetAdView(requestingAdView);
    			break;
    		default:
    			break;
    	}
    	return actionHandled;
    }

	/**
	 * Initialization
	 */
    private AdManager() {
        mediationManagers = new SparseArray<RFMMediationManager>(10);
        requestTasks = new SparseArray<AdRequestTask>(10);
    }

	/**
	 * Lazy loading of the AdManager instance. Makes
	 * sure that only one instance of the manager class is ever initialized
	 * 
	 * @return instance of Ad Manager
	 */
    protected static AdManager getInstance() {
        // Double-checked locking. It relies on the volatile instance so that no thread sees a
        // partly built manager.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) { // synchronized instance
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }
    
	/**
	 * Requests a new Ad from a RFM server for the given Ad View, unless the
	 * Ad View is busy.
	 * 
	 * @param adView
	 *            - Ad View requesting the ad
	 * @return true if the request was started
	 */
    @TargetApi(11)   
    private boolean sendAdRequest(RFMAdView adView){
		if(adView.getAdStateRO().isAdInWaiting() ||
				adView.getAdStateRO().isAdInLandingView() ||
				adView.getAdStateRO().isAdResized()){
			if(adView.getRFMAdViewListener() !=null){
				adView.getRFMAdViewListener()
					.onAdRequested(adView, "Ad Request Denied: Ad View is busy, ", false);
			}
			return false;
		}
		// Any earlier mediation manager for this view is replaced, because the key is the view's
		// hash code. The returned key also becomes the task id that processAdResponse gets back.
		int uiManagerId = createMediationManager(adView);
		RFMAdRequest 	adRequest 			= adView.getAdRequest();
		String 			adRequestUrl 	= adRequest.getRFMServerName();
		List<NameValuePair> params = 
			adRequest.createRFMRequestParamsList(adView.getContext(), adView.isCacheableAd());  
		
    	//invoke an Ad request task
       	AdRequestTask requestTask = new AdRequestTask(this, adView.getUserAgent(), adView.getContext(), uiManagerId);
    	// Before API 11 execute is the only option. From API 11 the thread pool executor lets
    	// requests for several ad views run in parallel instead of queueing one after another.
    	if (Build.VERSION.SDK_INT < 11)
    	{
    		requestTask.execute(adRequestUrl 
    				+ "ad_request", params);
		
    	} else {
    		try
    		{
    			requestTask
    			.executeOnExecutor(
    					AsyncTask.THREAD_POOL_EXECUTOR, 
    					adRequestUrl + "ad_request", 
    					params);
    		}catch(Exception e) {
    			if(RFMLog.canLogErr())
    	    		Log.e(LOG_TAG, "Exception" + e.getMessage() + e.getCause());
    			return false;
    		}
    	}
        // The state is reset to init first and then set to the matching request state, so whatever
        // state came before is discarded.
        adView.resetAdStateToInit(LOG_TAG);
		if(!adRequest.isAdInterstitial()) 
			adView.changeStateToNew(AdState.AdViewState.BANNER_REQ, LOG_TAG);
	  	else 
			adView.changeStateToNew(AdState.AdViewState.INTERSTITIAL_REQ, LOG_TAG);
		if(adView.getRFMAdViewListener() !=null){
			// This URL is built only for the listener; the task posts the params separately.
			// "ad_request" is appended with no separator, so the server name must end with one.
			// Example: "h/" with a=1, b=2 gives "h/ad_request?a=1&b=2"; with no params the
			// trailing "?" is cut instead.
			String adUrl = adRequestUrl + "ad_request?";
			for (NameValuePair nvPair : params) {
				adUrl += nvPair.getName() + "=" + nvPair.getValue()+ "&" ;
			}
			adUrl = adUrl.substring(0, adUrl.length() - 1);
			adView.getRFMAdViewListener()
				.onAdRequested(adView, adUrl, true);
		}
		// hashCode is an int, so the cast back to int loses nothing. Tasks share their key with
		// the mediation managers.
		long adId = adView.hashCode();
		try{
			synchronized (requestTasks) {
				requestTasks.put((int)adId, requestTask);
			}
		} catch(Exception e){
			if(RFMLog.canLogVerbose()) Log.v(LOG_TAG," Exceptions while adding a Request Task");
		}
		return true;
	}

	/**
	 * Handle an Orientation change event by passing the new configuration
	 * to the UI Manager associated with the Ad View.
	 */
    private boolean handleConfigurationChange(RFMAdView requestingAdView, 
    		HashMap<String, Object> actionInfo) {
		Configuration newConfiguration = null;
		if(requestingAdView == null) {
			return false;
		}
		// Only a Configuration stored under the key "Configuration" is accepted. A missing key or
		// a value of another type returns false.
		if(actionInfo != null && actionInfo.containsKey("Configuration"))
		try{
			newConfiguration = 
				(Configuration)actionInfo.get("Configuration");
		} catch(Exception e){
			if(RFMLog.canLogVerbose()) 
				Log.v(LOG_TAG, "Error while trying to process configuration" +
					" change request, " + e.toString());
			return false;
		}else {
			return false;
		}
		boolean actionSuccess = false;
		long adId = requestingAdView.hashCode();
		AdUIManager uiManager = getUIManager(adId);
		if(RFMLog.canLogVerbose()) 
			Log.v(LOG_TAG, "RFMAd current::new:" + newConfiguration.orientation );
		// Without a registered UI manager the change is dropped and false is returned.
		if(uiManager != null) {
        	uiManager.activityConfigurationChanged(newConfiguration);
			actionSuccess = true;
        }
		//TODO: consider adding an else to force into RESET

		return actionSuccess;
		
	}
    
    /**
     * Returns null when no manager is registered for the id, and also when the registry is null
     * after clearAllAds, because the catch handles that case.
     */
    private AdUIManager getUIManager(long id) {
		try{
			AdUIManager uiManager = null;
			//check if the ui manager exists.
			synchronized (mediationManagers) {
				uiManager = mediationManagers.get((int)id);
			}
			return uiManager;
		}catch(Exception e){
			return null;
		}
	}
  
    /**
     * Creates a new RFM Mediation manager (UI Manager for RFM Ads)
	 */
	private int createMediationManager(RFMAdView requestingAdView) {
		AdUIManager uiManager 	= null;
		long key 				= -1;
		// Returns -1 for a null view, and nothing is registered.
		if(requestingAdView == null) {
			return -1;
		}
		key = requestingAdView.hashCode();
		uiManager = new RFMMediationManager(requestingAdView,  
				requestingAdView.getRFMAdViewListener(),
				requestingAdView.getAdRequest().getRFMServerName());
		// clearAllAds leaves the registry null, so it is rebuilt here on the next request.
		if(mediationManagers == null){
			mediationManagers = new SparseArray<RFMMediationManager>(10);
		}
		synchronized(mediationManagers) {
			mediationManagers.put((int)key, (RFMMediationManager)uiManager);
		}
		return (int)key;
	}
    

    /**
     * Reset a Ad View<br><br>
     * Does the following :<br>
     * <ul>
     * <li>resets the Ad View state to init</li>
     * <li>removes the UIManager associated with the Ad View</li>
     * </ul>
     * @param adView
     */
    private boolean resetAdView(RFMAdView adView) {
    	long adId 		= -1;
    	boolean cleaned = false; 
    	// The state is reset only when it is not already init.
    	if(adView == null) return cleaned;
    	adId = adView.hashCode();
    	try{
    		if(!adView.getAdStateRO().isAdInInit())
    			adView.resetAdStateToInit(LOG_TAG);
    	}catch (Exception e) {
    		if(RFMLog.canLogVerbose()) e.printStackTrace();
    		if(RFMLog.canLogErr()) 
    			Log.e(LOG_TAG, "Errors while trying to reset Ad " + e.getLocalizedMessage());
    	}
    	// The result is true once removal runs, even if no entry existed for the id. It is false
    	// only while the registry is null.
    	try{
    		if(mediationManagers != null){
    			synchronized (mediationManagers) {
    				mediationManagers.remove((int)adId);
    				cleaned = true;
    			}
    		}
    	}catch (Exception e) {
    		if(RFMLog.canLogVerbose()) e.printStackTrace();
    		if(RFMLog.canLogErr()) 
    			Log.e(LOG_TAG, "Errors while trying to reset Ad " + e.getLocalizedMessage());
    	}
    	return cleaned;
    }
	@Override
	public void processAdResponse(String adResponse, 
			long mediationMgrId, String errorMessage) {
		// mediationMgrId is the task id, which is the ad view's hash code.
		AdUIManager uiManager = getUIManager(mediationMgrId);
		if(uiManager == null){
			if(RFMLog.canLogErr()) 
				Log.e(LOG_TAG, "Errors in processAdResponse, UIManager is null");
			return;
		}
		// Any non-empty error message counts as failure, even when a response body came back.
		if(errorMessage != null && errorMessage.length()>0){
			if(RFMLog.canLogErr()) 
				Log.e(LOG_TAG, "Errors while processing response from server, " + errorMessage);
			if(uiManager.getAdView()!= null 
					&& uiManager.getAdView().getRFMAdViewListener() !=null) 
				uiManager.getAdView().getRFMAdViewListener().onAdFailed(uiManager.getAdView());
			resetAdView(uiManager.getAdView());
		} else {
			if(RFMLog.canLogVerbose() && adResponse != null){
				Log.v(LOG_TAG, "Response from server : " + adResponse);
			}
			try
			{
				//delegate processing of the response to the UI Manager through a Handler
				Handler adManagerHander = new Handler();
				adManagerHander.postDelayed(
						new AdResponseRunnable(adResponse,uiManager), 25);
			}catch(Exception e){
				if(RFMLog.canLogVerbose()) 
					Log.v(LOG_TAG, 
							" Error while loading ad creative : " + e.getLocalizedMessage());
				e.printStackTrace();
				if(uiManager.getAdView() != null && uiManager.getAdView().getRFMAdViewListener() !=null)
					uiManager.getAdView().getRFMAdViewListener().onAdFailed(uiManager.getAdView());
				resetAdView(uiManager.getAdView());
			}		
		}
		// The task entry is removed on every path that gets this far, so each request is cleaned
		// up once.
		synchronized (requestTasks) {
			AdRequestTask task = requestTasks.get((int)mediationMgrId);
			requestTasks.remove((int)mediationMgrId);
			if(!task.isCancelled()) task.close();
		}
	}
	/**
	 * Parses the response on the handler's thread and hands it to the UI manager. If nothing was
	 * loaded, it reports failure and resets the view.
	 */
	final class AdResponseRunnable implements Runnable {

		private AdManager 		owner 		= AdManager.this;
		private String 			responseBody 	= null;
		private AdUIManager 	uiManager 	= null;
		
		public AdResponseRunnable(String responseBody, AdUIManager uiManager){
			this.responseBody = responseBody;
			this.uiManager = uiManager;
		}
		@Override
		public final void run() {
			boolean adCreativeLoaded = false;
	    	List<AdResponse> adResponseList = null;
    		if(responseBody != null && responseBody.length() > 0){
				//parse response
				adResponseList = AdResponse.parseAdResponses(responseBody);
				if(uiManager!= null){
	    			uiManager.processAdResponse(adResponseList);
					adCreativeLoaded = true;
				}
			} else
			{//check if the ad view has video content
				// An empty or null body still counts as loaded when the view has video content.
				// The UI manager then gets a list holding one null entry.
				if(uiManager!= null && uiManager.getAdView().hasVideoContent())
		        {			
					//empty response with video content: pass a list holding a single empty entry
					adResponseList = new ArrayList<AdResponse>(1);
					adResponseList.add(null);
					uiManager.processAdResponse(adResponseList);
					adCreativeLoaded = true;
		        }
			}

			if(!adCreativeLoaded){
        		if(RFMLog.canLogErr()) 
        			Log.e(LOG_TAG, "Could not succeed in requesting Ads, ");
        		if(uiManager.getAdView().getRFMAdViewListener() !=null) 
        			uiManager.getAdView().getRFMAdViewListener().onAdFailed(uiManager.getAdView());
        		owner.resetAdView(uiManager.getAdView());
			}
		}
	}
	/**
	 * Clear all Ads from the SDK. I.e resets all Ad views and closes all
	 * request tasks.
	 */
	protected final synchronized void clearAllAds() {
		// This works on the static instance, which is always the same object as this for the
		// singleton.
		if(instance == null) return;
		AdManager adManager = AdManager.instance;
		if(RFMLog.canLogDebug()) Log.v(LOG_TAG, "Clearing all Ads from SDK");
		try{
			if(adManager.mediationManagers != null && adManager.mediationManagers.size() > 0){
				for(int i = 0; i < adManager.mediationManagers.size(); i++){
		    		int id = adManager.mediationManagers.keyAt(i);
		    		AdUIManager uiManager = adManager.mediationManagers.get(id);
		    		// Every registered view is reset before the registry is cleared.
		    		uiManager.resetAdViews();
		    	}
				adManager.mediationManagers.clear();
			}
		}catch(Exception e){
			if(RFMLog.canLogErr()) 
    			Log.e(LOG_TAG, " Could not clear ads on clean up request " );
		}
		try{
			if(adManager.requestTasks != null && adManager.requestTasks.size() > 0){
				for(int i = 0; i < adManager.requestTasks.size(); i++){
		    		int id = adManager.requestTasks.keyAt(i);
		    		adManager.requestTasks.get(id).close();
		    	}
				adManager.requestTasks.clear();
			}
			// After this, getUIManager returns null and resetAdView skips removal until
			// createMediationManager rebuilds the array.
			adManager.mediationManagers = null;	
		}catch(Exception e){
			if(RFMLog.canLogErr()) 
    			Log.e(LOG_TAG, " Could not clear ads on clean up request " );
		}
			
		RFMImageManager.clear();
	}
}
