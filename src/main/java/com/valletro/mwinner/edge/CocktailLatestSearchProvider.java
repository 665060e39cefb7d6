/*
 * Drives an edge panel that shows recently searched stocks, one item layout per stock, inside
 * either a single static layout or a flipper. The update path matches the index provider. It
 * builds the panel with its localised title and adds the tap and refresh intents. When data is
 * supplied it binds the stock items, then pushes the views to every panel id and stops
 * CocktailServicesLatestSearch. The refresh tap broadcasts "cocktail_latest_search_refresh" to
 * this class, and onReceive restarts the service.
 */
package com.valletro.mwinner.edge;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.CocktailActivity;
import com.valletro.mwinner.PreferenceStore;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import app.common.LogonConfig;

import java.util.ArrayList;
import java.util.Date;

public class CocktailLatestSearchProvider extends CocktailBaseProvider {
    private static CocktailLatestSearchProvider instance = null;

    /**
     * Lazily creates one shared provider object under the class lock.
     */
    static synchronized CocktailLatestSearchProvider getInstance() {
        if (instance == null) {
            instance = new CocktailLatestSearchProvider();
        }
        return instance;
    }

    private void bindLatestSearchData(Context context, RemoteViews remoteViews, Intent data, int updownColor) {
        Intent settings = PreferenceStore.getSetting(context);
        int language = settings.getIntExtra("language", 0);
        // The container is cleared before the status check, so a failed or missing status leaves
        // the list empty.
        remoteViews.removeAllViews(R.id.layout_latest_search);
        if (data == null || data.getIntExtra("status", 5) != 0) {
            return;
        }
        RemoteViews views;
        ArrayList<Parcelable> bodyData = data.getParcelableArrayListExtra("body");
        // Exactly one stock uses the static layout. Any other count, including an empty list, uses
        // the flipper layout.
        if (bodyData.size() == 1) {
            views = new RemoteViews(context.getPackageName(), R.layout.cocktail_view_latest_search_flipper_static);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.cocktail_view_latest_search_flipper);
        }
        remoteViews.addView(R.id.layout_latest_search, views);
        for (int i = 0; i < bodyData.size(); i++) {
            Stock item = (Stock) bodyData.get(i);
            // change drives the arrow and both colours. pctChange appears only in the change text.
            float change = item.getFloatExtra("change", 0);
            float pctChange = item.getFloatExtra("pct_change", 0);
            RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.cocktail_view_latest_search_item);
            itemView.setTextViewText(R.id.text_view_name, item.getStringExtra("desp"));
            itemView.setTextViewText(R.id.text_view_last, AppUtils.formatPercent(item.getFloatExtra("last", 0)));
            // Decimal places are chosen separately for change and for pctChange by
            // AppUtils.getDefaultDigits.
            itemView.setTextViewText(R.id.text_view_change, (AppUtils.formatSigned(change, true, (AppUtils.getDefaultDigits(change))) + " (" + AppUtils.formatSigned(pctChange, true, (AppUtils.getDefaultDigits(pctChange))) + "%)"));
            itemView.setTextViewText(R.id.text_view_last_update_desp, context.getResources().getText(CocktailThemeIds.stockLastUpdateText[language]));
            // Each item shows its own last_update in date-time format. A missing value is 0, the
            // epoch.
            itemView.setTextViewText(R.id.text_view_last_update, LogonConfig.dateTimeSlashFormat.format(new Date(item.getLongExtra("last_update", 0))));
            itemView.setInt(R.id.view_arrow_stock, "setImageResource", getArrowResId(context, change, updownColor));
            itemView.setTextColor(R.id.text_view_last, getChangeColor(context, change, updownColor));
            itemView.setTextColor(R.id.text_view_change, getChangeColor(context, change, updownColor));
            // Language 0 gets the 9.5sp caption size and every other language gets 12sp.
            if (language == 0) {
                itemView.setTextViewTextSize(R.id.text_view_last_update_desp, TypedValue.COMPLEX_UNIT_SP, 9.5f);
            } else {
                itemView.setTextViewTextSize(R.id.text_view_last_update_desp, TypedValue.COMPLEX_UNIT_SP, 12f);
            }
            // Items are added in body order into the flipper view of whichever container layout
            // was chosen.
            views.addView(R.id.cocktail_view_flipper_latest_search, itemView);
        }
    }

    protected RemoteViews setClickIntents(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, CocktailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag", "");
        intent.putExtra("message", "");
        // Type "901" and request code 1 keep this PendingIntent distinct from the index
        // provider's.
        intent.putExtra("type", "901");
        intent.putExtra("is_from_cocktail", true);
        PendingIntent pi = PendingIntent.getActivity(context, 1, intent, pendingFlags);

        remoteViews.setOnClickPendingIntent(R.id.layout_cocktail_latest_search, pi);

        Intent check = new Intent();
        check.setAction("cocktail_latest_search_refresh");
        check.setClass(context, getClass());
        // The refresh target reuses the R.id.iamge_view_refresh_cocktail_index view id, so the
        // latest-search layout must contain a view with that id.
        remoteViews.setOnClickPendingIntent(
                R.id.iamge_view_refresh_cocktail_index,
                PendingIntent.getBroadcast(
                        context,
                        (int) System.currentTimeMillis(), // time-based request code for the refresh broadcast
                        check,
                        AppUtils.withImmutableFlag(0)
                )
        );

        return remoteViews;
    }

    protected RemoteViews createViews(Context context, int id) {
        RemoteViews remoteViews;
        Intent settings = PreferenceStore.getSetting(context);
        remoteViews = new RemoteViews(context.getPackageName(), id);
        int language = settings.getIntExtra("language", 0);
        remoteViews.setTextViewText(
                R.id.text_view_latest_search,
                context.getResources().getText(CocktailThemeIds.latestSearchText[language])
        );

        return remoteViews;
    }

    @Override
    public void updateWidgets(Context context, int[] ids, Intent data) {
        Intent setting = PreferenceStore.getSetting(context);
        int updownColor = setting.getIntExtra("up_down_color", 0);
        // Title text is set from the stored language before any stock data is bound.
        RemoteViews remoteViews = createViews(context, getLayoutId());
        setClickIntents(context, remoteViews);

        if (data != null) {
            bindLatestSearchData(context, remoteViews, data, updownColor);
        }

        SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(context);
        if (ids == null) {
            ComponentName cocktailProvider = new ComponentName(context, getClass());
            ids = cocktailManager.getCocktailIds(cocktailProvider);
        }

        // The same RemoteViews are sent to each panel id, so every placed panel shows the same
        // content.
        for (int i = 0; i < ids.length; i++) {
            cocktailManager.updateCocktail(ids[i], remoteViews);
        }

        // Stops the update service after each redraw, so every service run must be started afresh
        // by onUpdate or a refresh tap.
        context.stopService(new Intent(context, CocktailServicesLatestSearch.class));
    }

    @Override
    public void startUpdateService(Context context) {
        context.startService(new Intent(context, CocktailServicesLatestSearch.class));
    }

    public int getLayoutId() {
        return R.layout.cocktail_latest_search;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only this provider's refresh action restarts the service. Other actions are left to the
        // base handling.
        if (action.equals("cocktail_latest_search_refresh")) {
            startUpdateService(context);
        }
    }


    @Override
    protected String getPreferenceKey() {
        // Appended to the analytics page prefix when the panel's visibility changes.
        return "edge_widget_latest_search";
    }
}
