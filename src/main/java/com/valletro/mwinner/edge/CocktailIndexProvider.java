/*
 * Drives an edge panel that shows the latest value and change for two index codes. updateWidgets
 * builds the panel from its layout with labels in the stored language and wires a tap to
 * CocktailActivity and a refresh button. When quote data is supplied, it fills the quotes, then
 * pushes the same views to every panel id and stops CocktailServicesIndex. A refresh tap sends the
 * "cocktail_index_refresh" broadcast back to this class, and onReceive answers it by starting the
 * service again.
 */
package com.valletro.mwinner.edge;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.CocktailActivity;
import com.valletro.mwinner.PreferenceStore;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import app.common.LogonConfig;

import java.util.ArrayList;
import java.util.Date;

public class CocktailIndexProvider extends CocktailBaseProvider {
    private static CocktailIndexProvider instance = null;

    /**
     * Lazily creates one shared provider object under the class lock.
     */
    static synchronized CocktailIndexProvider getInstance() {
        if (instance == null) {
            instance = new CocktailIndexProvider();
        }
        return instance;
    }

    private void bindIndexData(Context context, RemoteViews remoteViews, Intent data, int updownColor) {
        // A missing status reads as 5, so only an explicit status of 0 leads to binding. Otherwise
        // the views keep the labels set in createViews.
        if (data == null || data.getIntExtra("status", 5) != 0) {
            return;
        }
        ArrayList<Parcelable> bodyData = data.getParcelableArrayListExtra("body");
        Header header = data.getParcelableExtra("header");
        // The header's last_update is a millisecond timestamp. A missing value is 0 and is
        // formatted as the epoch.
        remoteViews.setTextViewText(R.id.text_view_last_update, LogonConfig.timeFormat.format(new Date(header.getLongExtra("last_update", 0))));
        for (int i = 0; i < bodyData.size(); i++) {
            Stock item = (Stock) bodyData.get(i);
            int code = item.getIntExtra("code", 0);
            // Only codes 110000 (the _hsi views) and 110010 (the _hscei views) are bound. Items
            // with other codes are skipped.
            switch (code) {
                case 110000:
                    // A last value of 0 blanks both texts, but colour and arrow are still set from
                    // change below.
                    if (item.getFloatExtra("last", 0) == 0) {
                        remoteViews.setTextViewText(R.id.text_view_last_hsi, "");
                        remoteViews.setTextViewText(R.id.text_view_change_hsi, "");
                    } else {
                        remoteViews.setTextViewText(R.id.text_view_last_hsi, AppUtils.formatDecimal(item.getFloatExtra("last", 0), 0));
                        // Shows change with 0 decimals and, in parentheses, the percentage change
                        // with 2 decimals followed by "%".
                        remoteViews.setTextViewText(R.id.text_view_change_hsi, AppUtils.formatSigned(item.getFloatExtra("change", 0), true, 0) + "(" + AppUtils.formatSigned(item.getFloatExtra("pct_change", 0), true, 2) + "%)");
                    }
                    remoteViews.setTextColor(R.id.text_view_last_hsi, getChangeColor(context, item.getFloatExtra("change", 0), updownColor));
                    remoteViews.setTextColor(R.id.text_view_change_hsi, getChangeColor(context, item.getFloatExtra("change", 0), updownColor));
                    remoteViews.setInt(R.id.view_arrow_hsi, "setImageResource", getArrowResId(context, item.getFloatExtra("change", 0), updownColor));
                    break;
                case 110010:
                    if (item.getFloatExtra("last", 0) == 0) {
                        remoteViews.setTextViewText(R.id.text_view_last_hscei, "");
                        remoteViews.setTextViewText(R.id.text_view_change_hscei, "");
                    } else {
                        remoteViews.setTextViewText(R.id.text_view_last_hscei, AppUtils.formatDecimal(item.getFloatExtra("last", 0), 0));
                        remoteViews.setTextViewText(R.id.text_view_change_hscei, AppUtils.formatSigned(item.getFloatExtra("change", 0), true, 0) + "(" + AppUtils.formatSigned(item.getFloatExtra("pct_change", 0), true, 2) + "%)");
                    }
                    remoteViews.setTextColor(R.id.text_view_last_hscei, getChangeColor(context, item.getFloatExtra("change", 0), updownColor));
                    remoteViews.setTextColor(R.id.text_view_change_hscei, getChangeColor(context, item.getFloatExtra("change", 0), updownColor));
                    remoteViews.setInt(R.id.view_arrow_hscei, "setImageResource", getArrowResId(context, item.getFloatExtra("change", 0), updownColor));
                    break;
            }
        }
    }

    protected RemoteViews setClickIntents(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, CocktailActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing CocktailActivity instance instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag", "");
        intent.putExtra("message", "");
        // Type "900" with request code 0 keeps this PendingIntent apart from the latest-search
        // provider's, which uses type "901" and request code 1.
        intent.putExtra("type", "900");
        intent.putExtra("is_from_cocktail", true);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, pendingFlags);
        remoteViews.setOnClickPendingIntent(R.id.layout_cocktail_index, pi);

        Intent check = new Intent();
        check.setAction("cocktail_index_refresh");
        // Sending the broadcast explicitly to this provider class lets onReceive match the action.
        check.setClass(context, getClass());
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
        Intent settings = PreferenceStore.getSetting(context);
        RemoteViews remoteViews;
        remoteViews = new RemoteViews(context.getPackageName(), id);
        int language = settings.getIntExtra("language", 0);
        // language indexes the CocktailThemeIds label arrays, so it must be a valid index into
        // each of them.
        remoteViews.setTextViewText(R.id.cocktail_hsi, context.getResources().getText(CocktailThemeIds.hsiText[language]));
        remoteViews.setTextViewText(R.id.cocktail_hscei, context.getResources().getText(CocktailThemeIds.hsceiText[language]));
        remoteViews.setTextViewText(R.id.text_view_last_update_desp, context.getResources().getText(CocktailThemeIds.indexLastUpdateText[language]));

        return remoteViews;
    }

    @Override
    public void updateWidgets(Context context, int[] ids, Intent data) {
        Intent setting = PreferenceStore.getSetting(context);
        // Defaults to 0, the green-for-rise convention in getChangeColor.
        int updownColor = setting.getIntExtra("up_down_color", 0);
        RemoteViews remoteViews = createViews(context, getLayoutId());
        setClickIntents(context, remoteViews);

        if (data != null) {
            bindIndexData(context, remoteViews, data, updownColor);
        }

        SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(context);
        // With null ids, as when called from onUpdate's base path or a service, every panel placed
        // for this provider is updated.
        if (ids == null) {
            ComponentName cocktailProvider = new ComponentName(context, getClass());
            ids = cocktailManager.getCocktailIds(cocktailProvider);
        }
        for (int i = 0; i < ids.length; i++) {
            cocktailManager.updateCocktail(ids[i], remoteViews);
        }
        // Stopped after every redraw, including the data-less one in onUpdate, which then starts
        // the service again.
        context.stopService(new Intent(context, CocktailServicesIndex.class));
    }

    @Override
    protected void startUpdateService(Context context) {
        context.startService(new Intent(context, CocktailServicesIndex.class));
    }

    public int getLayoutId() {
        return R.layout.cocktail_index;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Other actions are left to the base class handling above.
        if (action.equals("cocktail_index_refresh")) {
            startUpdateService(context);
        }
    }

    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
        super.onUpdate(context, cocktailManager, cocktailIds);
    }

    @Override
    protected String getPreferenceKey() {
        // Appended to the analytics page prefix in saveWidgetSettings.
        return "edge_widget_index";
    }
}
