/*
 * One-row widget that shows the first stock of the latest search. updateWidgets builds views
 * through the local createViews and binds click intents with the inherited MWinnerWidgetProvider
 * version. Because getSource is overridden, the launch intent carries "widget_recent". Only the
 * latest-search intent is bound, through the narrowed bindStocks, and the views then go to
 * AppWidgetManager. A lazily created static instance comes from getInstance4.
 */
package com.valletro.mwinner.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.ThreadSafeIntent;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import app.common.LogonConfig;

/*
 * One row of information is display on mWinner's widget : 
 * 1. Latest search's first stock
 */

public class MWinnerWidgetProvider1RowLatestSearch extends MWinnerWidgetProvider {
	private static MWinnerWidgetProvider1RowLatestSearch instance4;

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	static synchronized MWinnerWidgetProvider1RowLatestSearch getInstance4() {
		if (instance4 == null) {
			instance4 = new MWinnerWidgetProvider1RowLatestSearch();
		}
		return instance4;
	}

	@Override
	protected String getSource() {
		return "widget_recent";
	}

	@Override
	public int getLayoutId() {
		return R.layout.widget_4x1_latest_search;
	}

	@Override
	public void updateWidgets(Context context, int[] appWidgetIds,
			Intent stocksIntent, Intent latestSearchIntent,
			Intent topNewsIntent) {
		Intent settings = PreferenceStore.getSetting(context);
		// language is read here only to be passed to bindStocks; createViews looks it up again on
		// its own.
		int ratioColor = settings.getIntExtra("up_down_color", 0);
		int language = settings.getIntExtra("language", 0);
		RemoteViews views = createViews(context, getLayoutId());

		// This is not overridden here, so the parent's bindings apply, including the middle-area
		// launch with type "901".
		bindClickIntents(context, views);

		// The stocks and top-news arguments are ignored, so no index or news section is ever
		// bound.
		if (latestSearchIntent != null) {
			bindStocks(context, views, latestSearchIntent, ratioColor,
					language);
		}

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		if (appWidgetIds != null) {
			if (appWidgetIds.length > 0) {
				appWidgetManager.updateAppWidget(appWidgetIds, views);
			}
		} else {
			// With null ids, only instances of this class are updated.
			appWidgetManager.updateAppWidget(new ComponentName(context,
					getClass()), views);
		}
	}

	@Override
	protected RemoteViews createViews(Context context, int layoutId) {
		Intent settings = PreferenceStore.getSetting(context);
		// This starts from a bare layout rather than the parent's createViews, so it sets the
		// widget name and refresh label itself.
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

		int language = settings.getIntExtra("language", 0);
		views.setTextViewText(R.id.text_view_widget_name,
				context.getResources().getText(appNameIds[language]));
		views.setTextViewText(R.id.button_refresh_icon, context.getResources()
				.getText(refreshIds[language]));
		views.setTextViewText(R.id.text_view_latest_search_desp, context
				.getResources().getText(latestSearchIds[language]));
		views.setTextViewText(R.id.text_view_stock_desp, context.getResources()
				.getText(stocksIds[language]));
		views.setTextViewText(R.id.text_view_last_desp, context.getResources()
				.getText(lastIds[language]));
		views.setTextViewText(R.id.text_view_change_desp, context
				.getResources().getText(changeIds[language]));

		return views;
	}

	/**
	 * This narrows the parent's three-row binding to a single row, because this layout shows one
	 * stock.
	 */
	@Override
	public void bindStocks(Context context, RemoteViews views,
			Intent latestSearchIntent, int ratioColor, int language) {

		if (latestSearchIntent != null) {
			int status = latestSearchIntent.getIntExtra("status", 5);
			// Any status other than 0, including the default of 5 when the extra is absent, leaves
			// the row and the update time untouched.
			if (status == 0) {
				Header header = latestSearchIntent.getParcelableExtra("header");
				views.setTextViewText(
						R.id.text_view_latest_search_last_update,
						(context.getResources().getText(realtimeIds[language]))
								+ " "
								+ LogonConfig.SHORT_SELL_DATE_FORMAT
										.format(new Date(header.getLongExtra(
												"last_update", 0))));
				// The list must be present when status is 0, or size() throws a
				// NullPointerException.
				ArrayList<Stock> stockList = latestSearchIntent.getParcelableArrayListExtra("body");
				int size = stockList.size();

				// An empty list leaves row 1 at the layout's default text.
				if (size >= 1) {
					ThreadSafeIntent eachStock = stockList.get(0);
					float change = eachStock.getFloatExtra("change", 0f);
					float pctChange = eachStock.getFloatExtra("pct_change", 0f);
					views.setTextViewText(R.id.text_view_stocks_name_1,
							eachStock.getStringExtra("desp"));
					views.setTextViewText(
							R.id.text_view_last_1,
							AppUtils.formatPercent(eachStock
									.getFloatExtra("last", 0f)));
					// The text is the signed change followed by the signed percentage in brackets,
					// with the digits chosen per value.
					views.setTextViewText(R.id.text_view_change_1, AppUtils
							.formatSigned(change, true,
									AppUtils.getDefaultDigits(change))
							+ "("
							+ AppUtils.formatSigned(pctChange, true,
									AppUtils.getDefaultDigits(pctChange)) + "%)");
					// The colour follows the change value and the user's ratioColor setting.
					views.setTextColor(R.id.text_view_change_1,
							getChangeColor(context, change, ratioColor));
				}
			}
		}
	}
}
