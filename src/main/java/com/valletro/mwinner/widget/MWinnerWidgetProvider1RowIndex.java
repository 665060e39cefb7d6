/*
 * One-row widget that shows a market index overview. It replaces the parent's view building and
 * click binding with its own versions and does not call the parent's, so neither the middle-area
 * launch nor the latest-search labels appear. updateWidgets binds only the first intent, through
 * the inherited bindStockViews, and then publishes to AppWidgetManager in the same way as the
 * parent. A lazily created static instance comes from getInstance3.
 */
package com.valletro.mwinner.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;

/*
 * One row of information is display on mWinner's widget : 
 * 1. Market overview
 */

public class MWinnerWidgetProvider1RowIndex extends MWinnerWidgetProvider {
	private static MWinnerWidgetProvider1RowIndex instance3;

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	static synchronized MWinnerWidgetProvider1RowIndex getInstance3() {
		if (instance3 == null) {
			instance3 = new MWinnerWidgetProvider1RowIndex();
		}
		return instance3;
	}

	@Override
	protected String getSource() {
		return "widget_Index";
	}

	@Override
	public int getLayoutId() {
		return R.layout.widget_4x1_index;
	}

	@Override
	public void updateWidgets(Context context, int[] appWidgetIds,
			Intent indicesIntent, Intent latestSearchIntent,
			Intent topNewsIntent) {
		Intent settings = PreferenceStore.getSetting(context);
		int ratioColor = settings.getIntExtra("up_down_color", 0);
		// The runtime type resolves this to the local createViews, which starts from a bare
		// layout.
		RemoteViews views = createViews(context, getLayoutId());

		bindClickIntents(context, views);

		// The latest-search and top-news arguments are accepted but never used.
		if (indicesIntent != null) {
			bindStockViews(context, views, indicesIntent, ratioColor);
		}

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// With null ids, getClass() limits the update to one-row index widgets.
		if (appWidgetIds != null) {
			if (appWidgetIds.length > 0) {
				appWidgetManager.updateAppWidget(appWidgetIds, views);
			}
		} else {
			appWidgetManager.updateAppWidget(new ComponentName(context,
					getClass()), views);
		}
	}

	/**
	 * Because super is not called, the only clickable areas are the top area and the refresh
	 * button.
	 */
	@Override
	protected RemoteViews bindClickIntents(Context context, RemoteViews views) {
		// Create an intent to the top area of the widget
		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activityIntent.putExtra("flag", "");
		activityIntent.putExtra("message", "");
		activityIntent.putExtra("source", getSource());
		activityIntent.putExtra("type", "900");
		// Request code 0 keeps this PendingIntent apart from the parent's middle-area one, which
		// uses 1.
		PendingIntent activityPendingIntent = PendingIntent.getActivity(
				context, 0, activityIntent, pendingFlags);
		views.setOnClickPendingIntent(R.id.linear_layout_widget_top,
				activityPendingIntent);

		// Create an intent to the refresh button on the widget
		Intent intent = new Intent();
		// setClass makes the broadcast explicit, so the refresh action reaches only this provider
		// class.
		intent.setAction("widget_action_refresh");
		intent.setClass(context, getClass());
		// The low 32 bits of the current time give a new request code on each rebuild, so every
		// refresh PendingIntent is distinct.
		int requestCode = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, intent, pendingFlags);
		views.setOnClickPendingIntent(R.id.button_refresh_icon, pendingIntent);

		return views;
	}

	@Override
	protected RemoteViews createViews(Context context, int layoutId) {
		Intent settings = PreferenceStore.getSetting(context);
		// This builds the RemoteViews directly instead of through super, so it fills only the
		// labels this layout has.
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

		int language = settings.getIntExtra("language", 0);
		views.setTextViewText(R.id.text_view_widget_name,
				context.getResources().getText(appNameIds[language]));
		views.setTextViewText(R.id.button_refresh_icon, context.getResources()
				.getText(refreshIds[language]));
		views.setTextViewText(R.id.text_view_hsi_desp, context.getResources()
				.getText(hsiIds[language]));
		views.setTextViewText(R.id.text_view_hscei_desp, context.getResources()
				.getText(hsceiIds[language]));
		// Both index rows share the same range label.
		views.setTextViewText(R.id.text_view_hsi_range_desp, context
				.getResources().getText(rangeIds[language]));
		views.setTextViewText(R.id.text_view_hscei_range_desp, context
				.getResources().getText(rangeIds[language]));

		return views;
	}
}
