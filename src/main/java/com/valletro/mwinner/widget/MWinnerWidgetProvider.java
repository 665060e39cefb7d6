/*
 * Home-screen widget provider that draws a 4x3 layout built on the inherited two-row provider.
 * updateWidgets reads the colour and language settings and builds the views through createViews,
 * which adds localized column labels to the parent's layout. It then attaches click intents, fills
 * the stock, latest-search and top-news sections from whichever intents are non-null, and pushes
 * the result to AppWidgetManager. A lazily created static instance is handed out by getInstance2.
 * Subclasses reuse this flow by overriding getSource, getLayoutId, createViews or
 * bindClickIntents, which are looked up on the runtime class.
 */
package com.valletro.mwinner.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.ThreadSafeIntent;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import app.common.LogonConfig;

public class MWinnerWidgetProvider extends MWinnerWidgetProvider2Row {
	/**
	 * Created on the first getInstance2 call and reused afterwards.
	 */
	private static MWinnerWidgetProvider instance2;

	/**
	 * Synchronized so that two threads making the first call cannot each create an instance.
	 */
	static synchronized MWinnerWidgetProvider getInstance2() {
		if (instance2 == null) {
			instance2 = new MWinnerWidgetProvider();
		}
		return instance2;
	}

	@Override
	protected String getSource() {
		// Sent as the "source" extra of the launch intent built in bindClickIntents; subclasses
		// override it, so the inherited intent carries their tag instead.
		return "Bwidget";
	}

	@Override
	public int getLayoutId() {
		return R.layout.widget_4x3;
	}

	@Override
	public void updateWidgets(Context context, int[] appWidgetIds,
			Intent stocksIntent, Intent latestSearchIntent,
			Intent topNewsIntent) {
		// "up_down_color" (default 0) is passed on as ratioColor for the change colour, and
		// "language" (default 0) is used as an index into the label id arrays.
		Intent settings = PreferenceStore.getSetting(context);
		int ratioColor = settings.getIntExtra("up_down_color", 0);
		int language = settings.getIntExtra("language", 0);
		// createViews reads the settings again on its own; only the layout id comes from here.
		RemoteViews views = createViews(context, getLayoutId());

		bindClickIntents(context, views);

		// A section whose intent is null is skipped, so it keeps only what createViews put into
		// the fresh views.
		if (stocksIntent != null) {
			bindStockViews(context, views, stocksIntent, ratioColor);
		}
		if (latestSearchIntent != null) {
			bindStocks(context, views, latestSearchIntent, ratioColor, language);
		}
		if (topNewsIntent != null) {
			bindTopNews(context, views, topNewsIntent, ratioColor);
		}
		
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// A null id array updates every instance of the runtime provider class, so each subclass
		// reaches only its own widgets; a non-null but empty array updates nothing.
		if (appWidgetIds != null) {
			if (appWidgetIds.length > 0) {
				appWidgetManager.updateAppWidget(appWidgetIds, views);
			}
		} else {
			appWidgetManager.updateAppWidget(new ComponentName(context,
					getClass()), views);
		}
	}

	@Override
	protected RemoteViews bindClickIntents(Context context, RemoteViews views) {
		// The parent's click bindings are applied first, and then the middle area is added on top
		// of them.
		views = super.bindClickIntents(context, views);
		// Create an intent to the middle area of the widget
		Intent activityIntent = new Intent(context, MainActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward
		// and gets this intent through onNewIntent, and the activities above it are cleared.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activityIntent.putExtra("flag", "");
		activityIntent.putExtra("message", "");
		activityIntent.putExtra("source", getSource());
		// Type "901" marks a tap on the middle area; the one-row index widget sends "900" for its
		// top area.
		activityIntent.putExtra("type", "901");
		// Both launch intents target MainActivity with no action, so only the request code (1
		// here, 0 in the index widget) keeps their PendingIntents apart.
		int requestCode = 1;
		PendingIntent activityPendingIntent = PendingIntent.getActivity(
				context, requestCode, activityIntent, pendingFlags);
		views.setOnClickPendingIntent(R.id.linear_layout_widget_middle,
				activityPendingIntent);

		return views;
	}

	@Override
	protected RemoteViews createViews(Context context, int layoutId) {
		Intent settings = PreferenceStore.getSetting(context);
		// The parent builds the base layout, and this adds the four column labels of the
		// latest-search table.
		RemoteViews views = super.createViews(context, layoutId);
		int language = settings.getIntExtra("language", 0);

		// The language setting indexes the arrays directly, so a stored value beyond an array's
		// length throws ArrayIndexOutOfBoundsException.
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
	 * Fills up to three rows of the latest-search table from the intent's "body" list, along with
	 * a localized last-update line.
	 */
	public void bindStocks(Context context, RemoteViews views,
			Intent stocksIntent, int ratioColor, int language) {
		if (stocksIntent != null) {
			// A missing status defaults to 5, so the views are filled only when status is
			// explicitly 0; any other value leaves them untouched.
			int status = stocksIntent.getIntExtra("status", 5);
			if (status == 0) {
				// When status is 0, the header is dereferenced without a check; a missing
				// "last_update" becomes 0, which formats as the epoch.
				Header header = stocksIntent.getParcelableExtra("header");
				views.setTextViewText(
						R.id.text_view_latest_search_last_update,
						(context.getResources().getText(
								realtimeIds[language]))
								+ " "
								+ LogonConfig.SHORT_SELL_DATE_FORMAT
										.format(new Date(header.getLongExtra(
												"last_update", 0))));

				// The list is also used without a null check, so a status-0 intent must carry a
				// "body" extra.
				ArrayList<Stock> stockList = stocksIntent.getParcelableArrayListExtra("body");
				int size = stockList.size();

				// Update the first row of stock info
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
					// The change cell shows the signed change followed by the signed percentage in
					// brackets, in the form +change(+pct%), with the digit count chosen per value
					// by getDefaultDigits.
					views.setTextViewText(R.id.text_view_change_1, AppUtils
							.formatSigned(change, true,
									AppUtils.getDefaultDigits(change))
							+ "("
							+ AppUtils.formatSigned(pctChange, true,
									AppUtils.getDefaultDigits(pctChange)) + "%)");
					// The colour depends on the change value and the user's ratioColor setting,
					// not on the percentage.
					views.setTextColor(R.id.text_view_change_1,
							getChangeColor(context, change, ratioColor));
				}
				
				// Update the second row of stock info
				if (size >= 2) {
					ThreadSafeIntent eachStock = stockList.get(1);
					float change = eachStock.getFloatExtra("change", 0f);
					float pctChange = eachStock.getFloatExtra("pct_change", 0f);
					views.setTextViewText(R.id.text_view_stocks_name_2,
							eachStock.getStringExtra("desp"));
					views.setTextViewText(
							R.id.text_view_last_2,
							AppUtils.formatPercent(eachStock
									.getFloatExtra("last", 0f)));
					views.setTextViewText(R.id.text_view_change_2, AppUtils
							.formatSigned(change, true,
									AppUtils.getDefaultDigits(change))
							+ "("
							+ AppUtils.formatSigned(pctChange, true,
									AppUtils.getDefaultDigits(pctChange)) + "%)");
					views.setTextColor(R.id.text_view_change_2,
							getChangeColor(context, change, ratioColor));
				} else {
					views.setTextViewText(R.id.text_view_stocks_name_2, "");
					views.setTextViewText(R.id.text_view_last_2, "");
					views.setTextViewText(R.id.text_view_change_2, "");
				}
				
				// Update the third row of stock info
				if (size >= 3) {
					ThreadSafeIntent eachStock = stockList.get(2);
					float change = eachStock.getFloatExtra("change", 0f);
					float pctChange = eachStock.getFloatExtra("pct_change", 0f);
					views.setTextViewText(R.id.text_view_stocks_name_3,
							eachStock.getStringExtra("desp"));
					views.setTextViewText(
							R.id.text_view_last_3,
							AppUtils.formatPercent(eachStock
									.getFloatExtra("last", 0f)));
					views.setTextViewText(R.id.text_view_change_3, AppUtils
							.formatSigned(change, true,
									AppUtils.getDefaultDigits(change))
							+ "("
							+ AppUtils.formatSigned(pctChange, true,
									AppUtils.getDefaultDigits(pctChange)) + "%)");
					views.setTextColor(R.id.text_view_change_3,
							getChangeColor(context, change, ratioColor));
				} else {
					views.setTextViewText(R.id.text_view_stocks_name_3, "");
					views.setTextViewText(R.id.text_view_last_3, "");
					views.setTextViewText(R.id.text_view_change_3, "");
				}
			}
		}
	}
}
