/*
 * Bound service that holds the ad-aware player for VideoNewsActivity. One binder, created in the
 * constructor, is returned from every onBind, so all clients share it and the adapter and ads
 * manager fields it writes. init must run before pause, resume, the listener setters or
 * getAdsManager, because those use adsManager, which stays null until init. onStartCommand defers
 * to the default behaviour.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import app.player.ads.AdsVideoAdapter;
import app.player.ads.ImaAdsManager;

import java.util.Locale;

public class VideoService extends Service {
	private static final String TAG = "VideoService";
	
	/**
	 * Both fields are replaced on each init call.
	 */
	private AdsVideoAdapter playerManager;
	private ImaAdsManager adsManager;
	private VideoBinder binder;
	
	public VideoService() {
		binder = new VideoBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return binder;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppUtils.logInfo(TAG, "[onCreate] Service start");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.logInfo(TAG, "[onDestroy] Service die");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.logInfo(TAG, "[onStartCommand] Service start");
		
		return super.onStartCommand(intent, flags, startId);
	}

	class VideoBinder extends Binder {
		
		/**
		 * Wraps the player view and ad container in an adapter built on the application, creates
		 * the ads manager with a locale string, sets the ad tag and content URLs, and registers
		 * the listeners before requestAds, so events raised by the request reach them.
		 */
		public void init(Activity activity, int language, PlayerView view, FrameLayout adContainer, String contentUrl, String adTagUrl, AdEvent.AdEventListener eventListener, PlayerControlView.VisibilityListener uiListener) {
			AppUtils.logInfo(TAG, "[VideoBinder] init" + "\nContent url:" + contentUrl + "\nadTag:" + adTagUrl );
			playerManager = new AdsVideoAdapter(activity.getApplication(), view, adContainer);
			String currentLanguage = "";
			// 0 maps to "en_US" and 1 to "zh_CN"; every other value, including the activity's
			// default of 2, maps to "zh_TW".
			switch ( language ) {
				case 0:
					currentLanguage = Locale.US.toString();
					break;
				case 1:
					currentLanguage = Locale.CHINA.toString();
					break;
				default:
					currentLanguage = Locale.TAIWAN.toString();
					break;
			}
			
			AppUtils.logInfo(TAG, "[VideoBinder] current language: " + currentLanguage );
			
			adsManager = new ImaAdsManager(activity, playerManager, currentLanguage);
			adsManager.setAdTagUrl(adTagUrl);
			adsManager.setContentUrl(contentUrl);
			setAdEventListener(eventListener);
			setVisibilityListener(uiListener);
			adsManager.requestAds();
		}
		
		/**
		 * Logs only; the adapter and ads manager stay referenced until the next init replaces
		 * them.
		 */
		public void destroy() {
			AppUtils.logInfo(TAG, "[VideoBinder] destroy");
		}
		
		public void pause() {
			AppUtils.logInfo(TAG, "[VideoBinder] pause");
			adsManager.pause();
		}
		
		public void resume() {
			AppUtils.logInfo(TAG, "[VideoBinder] resume");
			adsManager.resume();
		}
		
		/**
		 * Registers on the current ads manager, so a listener added before a later init is not
		 * carried over to the new manager.
		 */
		public void setAdEventListener ( AdEvent.AdEventListener eventListener ) {
			adsManager.addAdEventListener(eventListener);
		}
		
		public void setVisibilityListener(PlayerControlView.VisibilityListener visibilityListener) {
			adsManager.setControllerVisibilityListener(visibilityListener);
		}
		
		public ImaAdsManager getAdsManager() {
			return adsManager;
		}
	}

}
