/*
 * Refreshes home-screen app widgets in the background and reloads mSetting on each start. onStart
 * claims the widget id in m_hWorkingSet, and a worker thread builds RemoteViews. For refresh or
 * settings actions it fetches a quote over HTTP through refreshWidget and onHandleWidget, then
 * attaches click intents and pushes the view. Last, it posts a message whose handler releases the
 * id. There are two fetch paths: one for a single symbol taken from the latest_search setting and
 * one for the HSI feed. Both read one line of '#'-separated records holding ';'-separated fields.
 */
package com.valletro.dzh.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

// This service is provided for background data fetching. 
public class AAWidgetService extends Service {

	/**
	 * Only gates the fetch log line in the HSI path.
	 */
	private static boolean DEBUG = false;
	/**
	 * Static and shared by the start thread, the worker threads and both fetch methods, which read
	 * up_down_color and layout choices from it; onStart overwrites it on every start.
	 */
	private static Setting mSetting;
	
	// Widget ids currently being refreshed; released by the handler when the worker thread ends
	private static Set<Integer> m_hWorkingSet = Collections.synchronizedSet(new HashSet<Integer>());
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the service. Each message carries a widget id in what.
	 */
	private Handler m_oMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is boxed to Integer, so this is Set.remove(Object), which removes the id.
			m_hWorkingSet.remove(msg.what);
		}
	};

	@Override
	public void onStart(Intent intent, int iStartId) {
		// Starts without an intent or an action are ignored, so the code below can rely on
		// sCommand being non-null.
		if (intent == null || intent.getAction() == null) {
			return;
		}
		try {
			mSetting = PreferenceStore.getSetting(this);
			final String sCommand = intent.getAction();
			// The stop command never touches m_hWorkingSet or starts a thread.
			if (sCommand.equals("com.valletro.widget.stopService")) {
				stopService(intent);
			} else {
				// getInt returns 0 when the extra is absent. If the intent has no extras, this
				// line throws, and the outer catch ends the start.
				final int iAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				final boolean bIsHSI = intent.getExtras().getBoolean("ISHSI");
				// A second request for an id whose refresh is still running is dropped, so
				// repeated taps do not start parallel fetches for one widget.
				if (!m_hWorkingSet.contains(iAppWidgetId)) {
					m_hWorkingSet.add(iAppWidgetId);
				} else {
					return;
				}
				// Network reads and view building run off the calling thread. The id is released
				// only when this thread posts its message.
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							int iWidgetLayoutId = AAWidget.getWidgetLayoutId(bIsHSI, mSetting);
							RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(), iWidgetLayoutId);
							AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
							
							Context ctx = AAWidgetService.this.getApplicationContext();
							// Fixed to true, so each branch on bLGDevice && bIsHSI depends only on
							// bIsHSI.
							boolean bLGDevice = true;

							// Only refresh.CLICK and setting.UPDATE fetch data. applaunch.CLICK
							// opens MainActivity, and any other action just rewires clicks and
							// pushes the view below.
							if (sCommand.equals("com.valletro.widget.refresh.CLICK")) {
								refreshWidget(ctx, appWidgetManager, iAppWidgetId, iWidgetLayoutId, remoteView, bIsHSI, bLGDevice);
							} else if (sCommand.equals("com.valletro.widget.setting.UPDATE")) {
								// Reloaded here as well so a settings change made while a refresh
								// was queued is picked up before the fetch.
								mSetting = PreferenceStore.getSetting(AAWidgetService.this.getApplicationContext());
								refreshWidget(ctx, appWidgetManager, iAppWidgetId, iWidgetLayoutId, remoteView, bIsHSI, bLGDevice);
							} else if (sCommand.equals("com.valletro.widget.applaunch.CLICK")) {
								Intent intentExternal = new Intent();
								intentExternal.setComponent(new ComponentName(ctx.getPackageName(), MainActivity.class.getName()));
								// The activity is started from an application context, not an
								// activity, so it needs a new task.
								intentExternal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentExternal.setAction("android.intent.action.MAIN");
                                intentExternal.addCategory("android.intent.category.LAUNCHER");
								ctx.startActivity(intentExternal);

							}
							// Tapping the logo, labels, nominal or change frame of either layout
							// sends applaunch.CLICK back to this service, which opens the app.
							PendingIntent pendingLogoIntentClick = AAWidget.makeControlPendingIntent(ctx, "com.valletro.widget.applaunch.CLICK", iAppWidgetId, bIsHSI);
							if (bLGDevice && bIsHSI) {
								remoteView.setOnClickPendingIntent(R.id.widget_imagebutton_aa_logo, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_textview_hsi_label, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_textview_company_label, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_textview_nominal, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_imageview_arrow, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_framelayout_change, pendingLogoIntentClick);
							} else {
								remoteView.setOnClickPendingIntent(R.id.widget_common_imagebutton_aa_logo, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_common_textview_company_label, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_common_textview_name, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_common_textview_code, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_common_textview_nominal, pendingLogoIntentClick);
								remoteView.setOnClickPendingIntent(R.id.widget_common_framelayout_change, pendingLogoIntentClick);
							}
							// The refresh button's intent re-enters onStart with refresh.CLICK for
							// the same id and layout flag.
							remoteView.setOnClickPendingIntent(AAWidget.getWidgetRefreshButtonId(bIsHSI, mSetting), 
									AAWidget.makeControlPendingIntent(ctx, "com.valletro.widget.refresh.CLICK", iAppWidgetId, bIsHSI));
							// Pushed again after refreshWidget so the click intents set above
							// reach the widget even for actions that did no fetch.
							appWidgetManager.updateAppWidget(iAppWidgetId, remoteView);
						} catch (Throwable t) {
							t.printStackTrace();
						}

						// Sits outside the try/catch, so the id is released even when building or
						// updating the view threw.
						m_oMessageHandler.sendMessage(Message.obtain(m_oMessageHandler, iAppWidgetId));
					}
				};

				t.start();
				super.onStart(intent, iStartId);
			}

		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs the fetch into views, then pushes them; the success flag from onHandleWidget is
	 * ignored, so a failed fetch still pushes, with the refresh icon restored.
	 */
	private void refreshWidget(final Context ctx, final AppWidgetManager oAppWidgetMgr, final int iAppWidgetId, final int iAppWidgetLayoutId, final RemoteViews views, final boolean bIsHSI, final boolean bLGDevice) {
		onHandleWidget(iAppWidgetId, ctx, oAppWidgetMgr, views, null, bIsHSI, bLGDevice);
		oAppWidgetMgr.updateAppWidget(iAppWidgetId, views);
	}
	
	/**
	 * intentConfig is passed as null by refreshWidget and is never read by either fetch method.
	 */
	private static boolean onHandleWidget(int iAppWidgetId, Context ctx, AppWidgetManager oAppWidgetMgr, RemoteViews oViews, Intent intentConfig, boolean bIsHSI, boolean bLGDevice) {
		boolean bRefreshView = false;
		
		if (bLGDevice && bIsHSI) {
			bRefreshView = onHandleLGExclusiveUpdate(iAppWidgetId, ctx, oAppWidgetMgr, oViews, intentConfig);
		} else {
			bRefreshView = onHandleCommonWidget(iAppWidgetId, ctx, oAppWidgetMgr, oViews, intentConfig);
		}		
		return bRefreshView;
	}
	
	/**
	 * Single-symbol path. It shows the refresh_on icon and pushes at once so the spinner state is
	 * visible during the fetch. It then reads one line, fills the common layout from the first
	 * record and restores the icon in finally. Any Throwable returns false and leaves the texts as
	 * they were.
	 */
	@SuppressWarnings("deprecation")
	private static boolean onHandleCommonWidget(int iAppWidgetId, Context ctx, AppWidgetManager oAppWidgetMgr, RemoteViews oViews, Intent intentConfig) {
		boolean bIsOK = true;
		
		oViews.setImageViewResource(R.id.widget_common_imagebutton_refresh, R.drawable.widget_refresh_on);
		oAppWidgetMgr.updateAppWidget(iAppWidgetId, oViews);
		
		BufferedReader rd = null;
		try {
			final String NEWLINE = "#";
			final String SEMICOLON = ";";
			final Setting setting = PreferenceStore.getSetting(ctx);
			Resources res = ctx.getResources();
			
			// With no latest_search list or an empty one, symbol "1" is queried; otherwise the
			// most recent entry at index 0 is used.
			String scode = "1";
			ArrayList<Integer> latestSearch = setting.getIntegerArrayListExtra("latest_search");
			if (latestSearch != null && latestSearch.size() > 0) {
				scode = "" + latestSearch.get(0);
			}
			
			// Both timeouts are 5000 ms, so a stalled server ends the fetch after about five
			// seconds per phase with a caught exception.
			String sURL = MessageFormat.format("http://www.quoteservice.example/apps/data/iphone/GetRTQuoteCDF.ashx?Symbol={0}&Language={1}&DataType=2", scode, AAWidget.getLanguageCode());
			URL oURL = new URL(sURL);
			final URLConnection conn = oURL.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			final String sResult = rd.readLine();

			// Only the first '#' record is used. Its fields are
			// name;code;nominal;change;percent;time, read in that order below.
			final IStringTokenizer st = UtilitiesFactory.createTokenizer(sResult, NEWLINE);
			CharSequence csDefaultVal = res.getText(R.string.widget_init_val);

			if (st.hasMoreTokens()) {
				SimpleDateFormat dfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				SimpleDateFormat dfSimple = new SimpleDateFormat("HH:mm");
				IStringTokenizer st2 = UtilitiesFactory.createTokenizer(st.nextToken(), SEMICOLON);
				String sName = st2.nextToken();
				String sCode = st2.nextToken();
				String sNominal = st2.nextToken();
				String sChange = st2.nextToken();
				String sChangePct = st2.nextToken() + "%";
				String sPrefix = "";
				String sLastUpdateTime = st2.nextToken();
				float fChange = 0;

				// An empty change shows the placeholder in both change fields and keeps fChange at
				// 0, so no '+' is added and the zero-change colors are requested.
				if ("".equals(sChange)) {
					sChange = res.getString(R.string.widget_init_val);
					sChangePct =res.getString(R.string.widget_init_val);
				} else {
					// A non-numeric change throws here and makes the whole call return false.
					fChange = Float.parseFloat(sChange);
				}
				
				// Time is cut from "yyyy-MM-dd HH:mm" to "HH:mm". Text that does not parse shows
				// the placeholder instead of failing the refresh.
				try {
					Date oLastUpdateTime = dfFull.parse(sLastUpdateTime);
					sLastUpdateTime = dfSimple.format(oLastUpdateTime);
				} catch (ParseException ex) {
					sLastUpdateTime = csDefaultVal.toString();
				}
				
				// A result of -1 is treated as "no override" below, so the current color or frame
				// image stays.
				int iNominalTextColorId = AAWidget.getNominalColorResourceId(res, fChange, mSetting);
				int iChangeFrameImageBackgroundId = AAWidget.getChangeFrameResourceId(fChange, mSetting);

				// Only positive changes get a '+'; negative values keep the sign from the feed
				// text. For example, change "1.25" and percent "0.85" become "+1.25" and "+0.85%".
				if (fChange > 0) {
					sPrefix = "+";
				}

				oViews.setTextViewText(R.id.widget_common_textview_code, sCode);
				oViews.setTextViewText(R.id.widget_common_textview_name, sName);
				oViews.setTextViewText(R.id.widget_common_textview_nominal, sNominal);
				oViews.setTextViewText(R.id.widget_common_textview_change, sPrefix + sChange);
				oViews.setTextViewText(R.id.widget_common_textview_change_percent, sPrefix + sChangePct);
				oViews.setTextViewText(R.id.widget_common_textview_last_update_time, sLastUpdateTime);
				
				if (iNominalTextColorId != -1) {
					oViews.setTextColor(R.id.widget_common_textview_nominal, iNominalTextColorId);
				}
				if (iChangeFrameImageBackgroundId != -1) {
					oViews.setImageViewResource(R.id.widget_common_imageview_change, iChangeFrameImageBackgroundId);
				}
			}
		} catch (Throwable e) {
			bIsOK = false;
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) { }
			}
			// Runs whether or not the fetch worked. This icon change is not pushed here;
			// refreshWidget's update pushes it.
			oViews.setImageViewResource(R.id.widget_common_imagebutton_refresh, R.drawable.widget_refresh);
		}
		return bIsOK;
	}
	
	/**
	 * HSI path with a fixed URL and the same icon, timeout and finally handling as the common
	 * path. It needs exactly two '#' parts and six ';' fields in the second part. Any other shape
	 * leaves the views untouched but still returns true.
	 */
	@SuppressWarnings("deprecation")
	private static boolean onHandleLGExclusiveUpdate(int iAppWidgetId, Context ctx, AppWidgetManager oAppWidgetMgr, RemoteViews oViews, Intent intentConfig) {
		boolean bIsOK = true;
		
		oViews.setImageViewResource(R.id.widget_imagebutton_refresh, R.drawable.widget_refresh_on);
		oAppWidgetMgr.updateAppWidget(iAppWidgetId, oViews);
		
		BufferedReader rd = null;
		try {
			final String URL_TO_QUERY = "http://www.quoteservice.example/apps/data/iphone/GetRTHKIndices.ashx?symbol=HSI";
			
			URL url = new URL(URL_TO_QUERY);
			final URLConnection conn = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			final String result = rd.readLine();

			Resources res = ctx.getResources();

			// A null line from an empty response throws here and is caught, so the call returns
			// false.
			String[] asToken = result.split("#");
			if (asToken != null && asToken.length == 2) {
				String[] asToken2 = asToken[1].split(";");
				if (asToken2 != null && asToken2.length == 6) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
															
					// Field 0 is skipped. Fields 1 to 3 are nominal, change and percent, 4 is
					// turnover and 5 is a timestamp with seconds.
					float fNominal = Float.parseFloat(asToken2[1]);
					float fChg = Float.parseFloat(asToken2[2]);
					float fChgPct = Float.parseFloat(asToken2[3]);
					// The ".00" suffix is stripped so Long.parseLong accepts it, for example
					// "123456.00" becomes 123456. The value is only used in the debug log.
					long lturnover = Long.parseLong(asToken2[4].replace(".00", ""));
					Date oLastUpdateTime = df.parse(asToken2[5]);
					if (DEBUG) {
						Log.d("AAWidget",
							"FETCH "+ "widget (" + iAppWidgetId + ")" + " NOMINAL: " + fNominal + " CHG:"+ fChg + " CHGPCT: " + fChgPct + " TURN: " + lturnover +  " LastUpdateTime:" + df2.format(oLastUpdateTime));
					}
					
					oViews.setTextViewText(R.id.widget_textview_last_update_time, df2.format(oLastUpdateTime));
					// A zero nominal means no data: nominal, change and percent show the
					// placeholder, while the update time set above stays.
					if (fNominal != 0.0) {
						// Two decimals, so 23456.7 becomes "23456.70".
						oViews.setTextViewText(R.id.widget_textview_nominal, ""+String.format("%.2f", fNominal));
						if (fChg > 0) {
							oViews.setTextViewText(R.id.widget_textview_change, "+"+fChg);
							oViews.setTextViewText(R.id.widget_textview_change_percent, "+"+fChgPct+"%");
							// up_down_color 1 swaps the mapping, so a rise uses the down text
							// color and the red arrow and frame.
							if (mSetting.getIntExtra("up_down_color", 0) == 1) {
								oViews.setTextColor(R.id.widget_textview_nominal, res.getColor(R.color.widget_hsi_down_color));
							} else {
								oViews.setTextColor(R.id.widget_textview_nominal, res.getColor(R.color.widget_hsi_up_color));
							}
							// Arrow and change-frame images are changed only when SDK_INT is above
							// 7; older devices keep the current images.
							if (android.os.Build.VERSION.SDK_INT > 7) {
					        	if (mSetting.getIntExtra("up_down_color", 0) == 1) {
									oViews.setImageViewResource(R.id.widget_imageview_arrow,R.drawable.widget_hsi_up_red);
									oViews.setImageViewResource(R.id.widget_imageview_change,R.drawable.widget_chg_frame_red_up);
					        	} else {
									oViews.setImageViewResource(R.id.widget_imageview_arrow,R.drawable.widget_hsi_up);
									oViews.setImageViewResource(R.id.widget_imageview_change,R.drawable.widget_chg_frame_up);
					        	}
							}
						} else if (fChg < 0) {
							oViews.setTextViewText(R.id.widget_textview_change, ""+fChg);
							oViews.setTextViewText(R.id.widget_textview_change_percent, ""+fChgPct+"%");
							if (mSetting.getIntExtra("up_down_color", 0) == 1) {
								oViews.setTextColor(R.id.widget_textview_nominal, res.getColor(R.color.widget_hsi_up_color));
							} else {
								oViews.setTextColor(R.id.widget_textview_nominal, res.getColor(R.color.widget_hsi_down_color));
							}
							if (android.os.Build.VERSION.SDK_INT > 7) {
					        	if (mSetting.getIntExtra("up_down_color", 0) == 1) {
									oViews.setImageViewResource(R.id.widget_imageview_arrow,R.drawable.widget_hsi_down_green);
									oViews.setImageViewResource(R.id.widget_imageview_change,R.drawable.widget_chg_frame_down);
					        	} else {
									oViews.setImageViewResource(R.id.widget_imageview_arrow,R.drawable.widget_hsi_down);
									oViews.setImageViewResource(R.id.widget_imageview_change,R.drawable.widget_chg_frame_red_down);
					        	}
							}						
						} else {	// chg = 0
							// A zero change uses the unchanged color and images whatever
							// up_down_color is.
							oViews.setTextViewText(R.id.widget_textview_change, ""+fChg);
							oViews.setTextViewText(R.id.widget_textview_change_percent, ""+fChgPct+"%");
							oViews.setTextColor(R.id.widget_textview_nominal, res.getColor(R.color.widget_hsi_unch_color));
							if (android.os.Build.VERSION.SDK_INT > 7) {
								oViews.setImageViewResource(R.id.widget_imageview_arrow,R.drawable.widget_hsi_normal);
								oViews.setImageViewResource(R.id.widget_imageview_change,R.drawable.widget_chg_frame_unch);
							}							
						}
					} else {
						oViews.setTextViewText(R.id.widget_textview_nominal, res.getText(R.string.widget_init_val));
						oViews.setTextViewText(R.id.widget_textview_change, res.getText(R.string.widget_init_val));
						oViews.setTextViewText(R.id.widget_textview_change_percent, res.getText(R.string.widget_init_val));	
					}					
				}
			}
		} catch (Throwable e) {
			bIsOK = false;
		} finally	{
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) { }
			}
			// As in the common path, restoring the icon here relies on refreshWidget to push it.
			oViews.setImageViewResource(R.id.widget_imagebutton_refresh, R.drawable.widget_refresh);
		}
		return bIsOK;
	}
}
