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
	/**
	 * Built once from the first context passed to getInstance. Contexts passed to later calls are
	 * ignored.
	 */
	private static AnalyticsTracker instance;
	private WeakReference<Context> contextRef;

	public AnalyticsTracker(Context paramContext)
	{
		// The context is held weakly, so the current screen is set only while it is still
		// reachable and is an Activity.
		this.contextRef = new WeakReference<>(paramContext);
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(paramContext);
	}

	public static synchronized AnalyticsTracker getInstance(Context paramContext)
	{
		if (instance == null) {
			instance = new AnalyticsTracker(paramContext);
		}
		return instance;
	}

	/**
	 * Index 0 is EN, 1 is SC and anything else is TC. For example, (true, 1) sets app_lang "SC"
	 * and user_type "RT_SC", while (false, 1) gives "BMP_SC".
	 */
	private void sendLanguageProperties(boolean paramBoolean, int paramInt)
	{
		String str;
		switch (paramInt) {
			case 0:
				str = "EN";
				break;
			case 1:
				str = "SC";
				break;
			default:
				str = "TC";
				break;
		}

		this.firebaseAnalytics.setUserProperty("app_lang", str);
		String localRt = "RT_";
		if (!paramBoolean) {
			localRt = "BMP_";
		}
		this.firebaseAnalytics.setUserProperty("user_type", localRt + str);
	}

	/**
	 * paramInt2 indexes Languages.languageCodes and must be 0 to 2. For example, paramInt2 1,
	 * paramBoolean true and paramInt1 0 give the page view "sc_rt_male". Other paramInt1 values
	 * add no suffix.
	 */
	public void logPageView(String paramString, int paramInt1, boolean paramBoolean, int paramInt2) {
		String str = Languages.languageCodes[paramInt2];
		if (paramBoolean)
			str = str + "_rt";
		if (paramInt1 == 0) {
			str = str + "_male";
		} else if (paramInt1 == 1) {
			str = str + "_female";
		}
		AppUtils.logWarning("Google Tracker", " event : [" + paramString + "] , pageview : [" + str + "]");
		Bundle localBundle = new Bundle();
		localBundle.putString("pageview", str);


		if ((this.contextRef.get() instanceof Activity)) {
			this.firebaseAnalytics.setCurrentScreen((Activity)this.contextRef.get(), paramString, null);
		}

		sendLanguageProperties(paramBoolean, paramInt2);
		this.firebaseAnalytics.logEvent(paramString, localBundle);
	}



	/**
	 * The page view string is sent exactly as the caller passes it.
	 */
	public void logEventWithPage(String paramString1, int paramInt1, boolean paramBoolean, int paramInt2, String paramString2) {
		AppUtils.logWarning("Google Tracker", " event : [" + paramString1 + "] , pageview : [" + paramString2 + "]");
		Bundle localBundle = new Bundle();
		localBundle.putString("pageview", paramString2);


		if ((this.contextRef.get() instanceof Activity)) {
			this.firebaseAnalytics.setCurrentScreen((Activity)this.contextRef.get(), paramString1, null);
		}

		sendLanguageProperties(paramBoolean, paramInt2);
		this.firebaseAnalytics.logEvent(paramString1, localBundle);
	}
}
