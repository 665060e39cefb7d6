/*
 * Batches analytics page views on a background thread. trackView records a view and sets a dirty
 * flag. run starts a session, checks that flag every five seconds to dispatch, and stops the
 * session once setStop(true) ends the loop. Both flags are volatile because two threads read and
 * write them.
 */
package com.valletro.mwinner;

import android.content.Context;
import android.content.res.Configuration;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.ref.WeakReference;

public class GoogleTracker extends Thread
{
	public static final String TAG = "GoogleTracker";

	GoogleAnalyticsTracker mTracker = GoogleAnalyticsTracker.getInstance();

	private volatile boolean	isStop		= false;

	private volatile boolean	isUpdated	= false;

	private WeakReference<Context>	mContext;

	public GoogleTracker(Context context)
	{
		this.mContext = new WeakReference<Context>(context);
	}

	public boolean isStop()
	{
		return this.isStop;
	}

	public void setStop(boolean isStop)
	{
		this.isStop = isStop;
	}

	public void trackView(String view)
	{
		try {
			mTracker.trackPageView("/android/" + view);
		} catch (Exception e) {
		}
		this.isUpdated = true;
	}
	@Override
	public void run()
	{
		mTracker.startNewSession("UA-XXXXXXXX-X", mContext.get());
		while(false == this.isStop)
		{
			try
			{
				Thread.sleep(5000);
				if(this.isUpdated)
				{
					this.isUpdated = false;
					mTracker.dispatch();
				}
			} catch (InterruptedException e)
			{
				// An interrupt dispatches at once even if no view was tracked, and the loop then
				// continues.
				mTracker.dispatch();
			}
		}
		mTracker.stopSession();
	}

	/**
	 * A paid user forces both underscores and adds "_rt". Portrait appends "port" only when
	 * isKeepPaySufix is set, while landscape always appends "land". For example, a paid user in
	 * portrait with isKeepPaySufix false gets the language code plus "_rt_".
	 */
	public String getTrackViewPrefix(boolean isPaidUser, int language, boolean isKeepPaySufix, boolean isAddUnderLineInPortSufix, boolean isAddUnderLineInLandSufix) {
		
		String prefix = "";
		
		prefix += AppConstants.LANGUAGE_CODES[language];
		if(isPaidUser) {
			isAddUnderLineInPortSufix = true;
			isAddUnderLineInLandSufix = true;
			prefix += "_rt";
		}
		if (mContext.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(isAddUnderLineInPortSufix) {
				prefix += "_";
			}
			if(isKeepPaySufix) {
				prefix += "port";
			}
		} else {
			if(isAddUnderLineInLandSufix) {
				prefix += "_";
			}
			prefix += "land";
		}
		
		return prefix;
	}
}
