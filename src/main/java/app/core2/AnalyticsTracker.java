/*
 * Reports screen events to Firebase Analytics with a pageview parameter, and sets the app_lang and
 * user_type user properties before each event. getInstance hands out one shared tracker. That
 * tracker holds its first context weakly and sets the current screen only while that context is an
 * Activity. logPageView builds the pageview name itself, while logEventWithPage takes the name
 * from the caller.
 */
package app.core2;

import util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

public class AnalyticsTracker
{

	private FirebaseAnalytics firebaseAnalytics;
	private static AnalyticsTracker instance;
	/**
	 * The reference is weak, so the tracker does not keep the context from being collected; once
	 * it is collected, get() returns null and setting the screen is skipped.
	 */
	private WeakReference<Context> contextRef;

	public AnalyticsTracker(Context context)
	{
		this.contextRef = new WeakReference<>(context);
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context matters
	 * only on the first call, and later calls return the existing tracker.
	 */
	public static synchronized AnalyticsTracker getInstance(Context context)
	{
		if (instance == null) {
			instance = new AnalyticsTracker(context);
		}
		return instance;
	}

	/**
	 * Index 0 maps to EN, 1 to SC and anything else to TC; with realTime false and index 1,
	 * user_type becomes BMP_SC.
	 */
	private void sendLanguageProperties(boolean realTime, int languageIndex)
	{
		String languageCode;
		switch (languageIndex) {
			case 0:
				languageCode = "EN";
				break;
			case 1:
				languageCode = "SC";
				break;
			default:
				languageCode = "TC";
				break;
		}

		this.firebaseAnalytics.setUserProperty("app_lang", languageCode);
		String userTypePrefix = "RT_";
		if (!realTime) {
			userTypePrefix = "BMP_";
		}
		this.firebaseAnalytics.setUserProperty("user_type", userTypePrefix + languageCode);
	}

	/**
	 * languageIndex indexes Languages.languageCodes and must be 0 to 2. For example, languageIndex 1,
	 * realTime true and gender 0 give the page view "sc_rt_male". Other gender values add no
	 * suffix.
	 */
	public void logPageView(String screenName, int gender, boolean realTime, int languageIndex) {
		String pageView = Languages.languageCodes[languageIndex];
		if (realTime)
			pageView = pageView + "_rt";
		if (gender == 0) {
			pageView = pageView + "_male";
		} else if (gender == 1) {
			pageView = pageView + "_female";
		}
		AppUtils.logWarning("Google Tracker", " event : [" + screenName + "] , pageview : [" + pageView + "]");
		Bundle params = new Bundle();
		params.putString("pageview", pageView);


		if ((this.contextRef.get() instanceof Activity)) {
			this.firebaseAnalytics.setCurrentScreen((Activity)this.contextRef.get(), screenName, null);
		}

		// The user properties are set before the event is logged, so the event carries the current
		// language and user type.
		sendLanguageProperties(realTime, languageIndex);
		this.firebaseAnalytics.logEvent(screenName, params);
	}



	public void logEventWithPage(String screenName, int gender, boolean realTime, int languageIndex, String pageView) {
		AppUtils.logWarning("Google Tracker", " event : [" + screenName + "] , pageview : [" + pageView + "]");
		Bundle params = new Bundle();
		params.putString("pageview", pageView);


		if ((this.contextRef.get() instanceof Activity)) {
			this.firebaseAnalytics.setCurrentScreen((Activity)this.contextRef.get(), screenName, null);
		}

		sendLanguageProperties(realTime, languageIndex);
		this.firebaseAnalytics.logEvent(screenName, params);
	}
}
