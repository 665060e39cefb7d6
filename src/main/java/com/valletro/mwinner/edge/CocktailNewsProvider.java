/*
 * Builds the news edge panel and pushes it to the device's cocktail bar. A single shared provider
 * instance is fed by CocktailServicesNews, which passes each news response to updateWidgets. Each
 * call builds fresh RemoteViews from the news layout and makes a headline tap open
 * CocktailActivity. When the response reports success, it also fills in the first item's headline,
 * time and date, and makes the bottom area open that item. The same views then go to each given
 * panel id, or to every panel registered for this class when none are given; disabling the panel
 * stops the news service.
 */
package com.valletro.mwinner.edge;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;
import com.valletro.mwinner.CocktailActivity;
import com.valletro.mwinner.PreferenceStore;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CocktailNewsProvider extends CocktailBaseProvider
{
    /**
     * Locale.ENGLISH keeps the digits and separators fixed whatever the device language is; both
     * formats read the same "date_time" milliseconds, so the time and date shown always describe
     * one instant.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

    private static CocktailNewsProvider instance = null;

    /**
     * Lazily creates the one instance, and synchronized keeps two first callers from making two;
     * the service constructors call this to reach the provider they update.
     */
    static synchronized CocktailNewsProvider getInstance()
    {
        if (instance == null)
        {
            instance = new CocktailNewsProvider();
        }
        return instance;
    }

    // Shows the latest headline and opens it when the bottom area is tapped.
    private void bindNews(Context context, RemoteViews remoteViews, Intent intent, int upDownColor)
    {
        // Status 0 means success, and a missing status falls back to 5, so it counts as a failure
        // and the layout's own text stays in place.
        if (intent != null && intent.getIntExtra("status", 5) == 0)
        {
            ArrayList<News> newsList = intent.getParcelableArrayListExtra("body");
            // Only the first item of the body list is read, which matches the page size of one
            // that CocktailServicesNews asks for.
            remoteViews.setTextViewText(R.id.text_view_news_headline, newsList.get(0).getStringExtra("headline"));
            remoteViews.setTextViewText(R.id.text_view_last_update_time, timeFormat.format(new Date(newsList.get(0).getLongExtra("date_time",0))));
            remoteViews.setTextViewText(R.id.text_view_last_update_date, dateFormat.format(new Date(newsList.get(0).getLongExtra("date_time",0))));

            Intent serviceIntent = new Intent(context, CocktailActivity.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Carries the news id, so the activity can open this item, while a headline tap from
            // bindHeadlineClick sends an empty flag instead.
            serviceIntent.putExtra("flag", newsList.get(0).getStringExtra("news_id"));
            serviceIntent.putExtra("message", "");
            serviceIntent.putExtra("type", "902");
            serviceIntent.putExtra("is_from_cocktail", true);

            // The view id serves as the request code, which differs from the 2 used for the
            // headline tap. Two PendingIntents for the same activity that differ only in extras
            // would otherwise count as one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, R.id.linear_layout_widget_bottom, serviceIntent, pendingFlags);
            remoteViews.setOnClickPendingIntent(R.id.linear_layout_widget_bottom, pendingIntent);
        }
    }

    @Override
    protected String getPreferenceKey() {
        return "edge_widget_news";
    }

    @Override
    protected void startUpdateService(Context context) {
        context.startService(new Intent(context, CocktailServicesNews.class));
    }

    @Override
    public void updateWidgets(Context context , int[] widgetIds, Intent intent) {
        Intent setting = PreferenceStore.getSetting(context);
        int upDownColor = setting.getIntExtra("up_down_color", 0);
        // A new RemoteViews on every call means a missing or failed response leaves only the
        // headline click bound, with the layout's default text.
        RemoteViews remoteViews = createRemoteViews(context, getLayoutId());
        bindHeadlineClick(context, remoteViews);
        if (intent != null) {
            bindNews(context, remoteViews, intent, upDownColor);
        }

        SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(context);
        // The services pass null here, which updates every panel of this provider class rather
        // than a chosen few.
        if (widgetIds == null) {
            ComponentName componentName = new ComponentName(context, getClass());
            widgetIds = cocktailManager.getCocktailIds(componentName);
        }
        for (int widgetId : widgetIds) {
            cocktailManager.updateCocktail(widgetId, remoteViews);
        }
    }

    public int getLayoutId() {
        return R.layout.cocktail_news;
    }


    /**
     * Request code 2 keeps this PendingIntent apart from the per-item one bound to the bottom
     * area.
     */
    protected RemoteViews bindHeadlineClick(Context context, RemoteViews remoteViews) {
        Intent serviceIntent = new Intent(context, CocktailActivity.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        serviceIntent.putExtra("flag", "");
        serviceIntent.putExtra("message", "");
        serviceIntent.putExtra("type", "902");
        serviceIntent.putExtra("is_from_cocktail", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, serviceIntent, pendingFlags);
        remoteViews.setOnClickPendingIntent(R.id.text_view_news_headline, pendingIntent);
        return remoteViews;
    }

    protected RemoteViews createRemoteViews(Context context, int layout) {
        return new RemoteViews(context.getPackageName(), layout);
    }

    /**
     * Stops the polling service when the last panel goes away, before the base class does its own
     * cleanup.
     */
    @Override
    public void onDisabled(Context context) {
        Intent intent = new Intent(context, CocktailServicesNews.class);
        context.stopService(intent);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, SlookCocktailManager manager, int[] cocktailIds) {
        super.onUpdate(context, manager, cocktailIds);
    }
}
