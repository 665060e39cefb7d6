/*
 * Draws a home-screen widget with two index rows and one top-news row, filling a fresh RemoteViews
 * on each update and pushing it through AppWidgetManager. createViews sets the labels for the
 * chosen language, and bindClickIntents wires the tap and refresh targets. bindStockViews and
 * bindTopNews then fill data, each only when its intent is non-null and reports status 0. The
 * framework callbacks enqueue work on MWinnerWidgetService, which later calls updateWidgets on the
 * shared instance from getInstance. getLayoutId and getSource are overridable hooks that set the
 * layout and the source tag used in analytics and launch extras.
 */
package com.valletro.mwinner.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;

import app.common.LogonConfig;
import app.theme.AnalyticsTracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MWinnerWidgetProvider2Row extends AppWidgetProvider {

    private static final String logTag = MWinnerWidgetProvider2Row.class.getSimpleName();
    /**
     * Lazily created instance that the service uses for redraws. It is separate from the instances
     * the framework creates to deliver broadcasts.
     */
    private static MWinnerWidgetProvider2Row instance;
    /**
     * Each label table holds three string resources in en, sc, tc order. createViews indexes these
     * tables with the stored language setting, so that setting must be 0, 1 or 2.
     */
    protected final static int[] appNameIds = {
            R.string.widget_app_name_en,
            R.string.widget_app_name_sc,
            R.string.widget_app_name_tc
    };
    protected final static int[] refreshIds = {
            R.string.widget_refresh_en,
            R.string.widget_refresh_sc,
            R.string.widget_refresh_tc
    };
    protected final static int[] hsiIds = {
            R.string.widget_hsi_en,
            R.string.widget_hsi_sc,
            R.string.widget_hsi_tc
    };
    protected final static int[] hsceiIds = {
            R.string.widget_hscei_en,
            R.string.widget_hscei_sc,
            R.string.widget_hscei_tc
    };
    protected final static int[] rangeIds = {
            R.string.widget_range_en,
            R.string.widget_range_sc,
            R.string.widget_range_tc
    };
    protected final static int[] latestSearchIds = {
            R.string.widget_latest_search_en,
            R.string.widget_latest_search_sc,
            R.string.widget_latest_search_tc
    };
    protected final static int[] realtimeIds = {
            R.string.widget_realtime_en,
            R.string.widget_realtime_sc,
            R.string.widget_realtime_tc
    };
    protected final static int[] stocksIds = {
            R.string.widget_stocks_en,
            R.string.widget_stocks_sc,
            R.string.widget_stocks_tc
    };
    protected final static int[] lastIds = {
            R.string.widget_last_en,
            R.string.widget_last_sc,
            R.string.widget_last_tc
    };
    protected final static int[] changeIds = {
            R.string.widget_change_en,
            R.string.widget_change_sc,
            R.string.widget_change_tc
    };
    protected final static int[] topNewsIds = {
            R.string.widget_top_news_en,
            R.string.widget_top_news_sc,
            R.string.widget_top_news_tc
    };
    /**
     * Flags shared by the activity PendingIntents. FLAG_UPDATE_CURRENT lets bindTopNews, using the
     * same request code and target as bindClickIntents, replace the extras of the earlier
     * bottom-row intent.
     */
    protected static final int pendingFlags = AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT);

    /**
     * Synchronized so that two threads calling this for the first time still share one instance.
     */
    static synchronized MWinnerWidgetProvider2Row getInstance() {
        if (instance == null) {
            instance = new MWinnerWidgetProvider2Row();
        }
        return instance;
    }

    /**
     * Logs an analytics page view named from the language prefix plus getSource, tagged with the
     * gender setting (-1 when absent). Any exception is printed and swallowed, so onUpdate still
     * goes on to draw.
     */
    private void saveSettings(Context context) {
        try {
            AnalyticsTracker nGalyicsTrack = new AnalyticsTracker(context);
            Intent mSetting = PreferenceStore.getSetting(context);

            nGalyicsTrack.logPageView(
                    nGalyicsTrack.buildPagePrefix(false, mSetting.getIntExtra("language", 0))
                            + getSource()
                    , mSetting.getIntExtra("user_gender", -1));
            nGalyicsTrack.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one of five caller-supplied resource ids. With upDownColor 0, a rise maps to greenUp
     * and a fall to redDown; any other value swaps the colors. For example, change -12.5 with
     * upDownColor 1 returns greenDown, and a change of 0 always returns neither.
     */
    protected int pickArrow(Context context, float change, int upDownColor, int greenUp, int greenDown, int redUp, int redDown, int neither) {
        // upDownColor 0: green means up, red means down
        if (upDownColor == 0) {
            if (change > 0) {
                return greenUp;
            } else if (change < 0) {
                return redDown;
            } else {
                return neither;
            }
        } else {
            if (change > 0) {
                return redUp;
            } else if (change < 0) {
                return greenDown;
            } else {
                return neither;
            }
        }
    }

    protected String getSource() {
        return "Swidget";
    }

    /**
     * Uses the same color rule as pickArrow, but for text. With upDownColor 0, a change of 3.2
     * gives green; with upDownColor 1 it gives red. A change of 0 is gray either way.
     */
    protected int getChangeColor(Context context, float change, int upDownColor) {
        if (upDownColor == 0) {
            if (change > 0) {
                return context.getResources().getColor(R.color.green);
            } else if (change < 0) {
                return context.getResources().getColor(R.color.red);
            } else {
                return context.getResources().getColor(R.color.gray);
            }
        } else {
            if (change > 0) {
                return context.getResources().getColor(R.color.red);
            } else if (change < 0) {
                return context.getResources().getColor(R.color.green);
            } else {
                return context.getResources().getColor(R.color.gray);
            }
        }
    }

    /**
     * Layout inflated by createViews.
     */
    public int getLayoutId() {
        return R.layout.widget_4x2;
    }


    /**
     * Because the whole RemoteViews is rebuilt and replaces the widget, a null intent leaves that
     * section at the layout's initial content rather than at the last data shown. For that reason
     * the service passes in every intent it has cached. A null id array updates every instance of
     * this provider class; an empty array updates nothing.
     */
    public void updateWidgets(Context context, int[] mAppWidgetIds, Intent indexIntent, Intent searchIntent, Intent newsIntent) {
        // Defaults to 0, the green-up scheme, when the setting is absent.
        int upDownColor = PreferenceStore.getSetting(context).getIntExtra("up_down_color", 0);

        RemoteViews remoteViews = createViews(context, getLayoutId());
        // Must run before bindTopNews, which overrides the bottom-row click target set here.
        bindClickIntents(context, remoteViews);

        if (indexIntent != null) {
            bindStockViews(context, remoteViews, indexIntent, upDownColor);
        }
        if (newsIntent != null) {
            bindTopNews(context, remoteViews, newsIntent, upDownColor);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (mAppWidgetIds != null) {
            if (mAppWidgetIds.length > 0) {
                appWidgetManager.updateAppWidget(mAppWidgetIds, remoteViews);
            }
        } else {
            ComponentName componentName = new ComponentName(context, this.getClass());
            appWidgetManager.updateAppWidget(componentName, remoteViews);
        }
    }

    public void bindStockViews(Context context, RemoteViews remoteViews, Intent indexIntent, int upDownColor) {
        // A missing status reads as 5, so only an explicit 0 binds data. Otherwise the index rows
        // keep their layout defaults.
        if (indexIntent != null && indexIntent.getIntExtra("status", 5) == 0) {
            ArrayList<Stock> indexs = indexIntent.getParcelableArrayListExtra("body");
            Header header = indexIntent.getParcelableExtra("header");

            DateFormat dateFormat = LogonConfig.timeFormat;

            // Both rows show the same header last_update time, read as epoch milliseconds and
            // formatted with LogonConfig.timeFormat.
            remoteViews.setTextViewText(R.id.text_view_hsi_last_update, dateFormat.format(new Date(header.getLongExtra("last_update", 0))));
            remoteViews.setTextViewText(R.id.text_view_hscei_last_update, dateFormat.format(new Date(header.getLongExtra("last_update", 0))));

            // Matches entries by code, so list order does not matter. Codes other than the two
            // handled below are ignored.
            for (int j = 0; j < indexs.size(); j++) {

                Stock stock = indexs.get(j);

                if (stock.getIntExtra("code", 0) == 110000) {

                    // A last price of 0 is treated as no quote: the texts are blanked, the arrow
                    // background is cleared with resource 0, and the box is set to gray.
                    if (stock.getFloatExtra("last", 0) == 0) {
                        remoteViews.setTextViewText(R.id.text_view_last_hsi, "");
                        remoteViews.setTextViewText(R.id.text_view_change_hsi, "");
                        remoteViews.setTextViewText(R.id.text_view_pct_change_hsi, "");
                        remoteViews.setInt(R.id.view_arrow_hsi, "setBackgroundResource", 0);
                        remoteViews.setInt(R.id.linear_layout_change_box_hsi, "setBackgroundResource", R.drawable.watchlist_chg_box_gray);
                    } else {
                        // A single change value drives the text color, the arrow and the box, so
                        // all three always agree on direction.
                        remoteViews.setTextViewText(R.id.text_view_last_hsi, AppUtils.formatDecimal(stock.getFloatExtra("last", 0), 0));
                        remoteViews.setTextViewText(R.id.text_view_change_hsi, AppUtils.formatSigned(stock.getFloatExtra("change", 0), true, 0));
                        remoteViews.setTextViewText(R.id.text_view_pct_change_hsi, AppUtils.formatSigned(stock.getFloatExtra("pct_change", 0), true, 2) + "%");
                        remoteViews.setTextColor(R.id.text_view_last_hsi, getChangeColor(context, stock.getFloatExtra("change", 0), upDownColor));
                        remoteViews.setInt(R.id.view_arrow_hsi, "setBackgroundResource", pickArrow(context, stock.getFloatExtra("change", 0), upDownColor,
                                R.drawable.quote_arrow_green_up, R.drawable.quote_arrow_green_down, R.drawable.quote_arrow_red_up, R.drawable.quote_arrow_red_down, 0));
                        remoteViews.setInt(R.id.linear_layout_change_box_hsi, "setBackgroundResource", pickArrow(context, stock.getFloatExtra("change", 0), upDownColor, R.drawable.watchlist_chg_box_green_up, R.drawable.watchlist_chg_box_green_down,
                                R.drawable.watchlist_chg_box_red_up, R.drawable.watchlist_chg_box_red_down, R.drawable.watchlist_chg_box_gray));
                    }
                    // Shows "-" only when both low and high are 0. Otherwise it shows "low-high",
                    // for example 16890-17210.
                    if (stock.getFloatExtra("low", 0) == 0 && stock.getFloatExtra("high", 0) == 0) {
                        remoteViews.setTextViewText(R.id.text_view_range_hsi, "-");
                    } else {
                        remoteViews.setTextViewText(R.id.text_view_range_hsi, AppUtils.formatDecimal(stock.getFloatExtra("low", 0), 0) + "-" + AppUtils.formatDecimal(stock.getFloatExtra("high", 0), 0));
                    }

                } else if (stock.getIntExtra("code", 0) == 110010) {
                    // Same binding as the branch above, applied to the second row's views.
                    if (stock.getFloatExtra("last", 0) == 0) {
                        remoteViews.setTextViewText(R.id.text_view_last_hscei, "");
                        remoteViews.setTextViewText(R.id.text_view_change_hscei, "");
                        remoteViews.setTextViewText(R.id.text_view_pct_change_hscei, "");
                        remoteViews.setInt(R.id.view_arrow_hscei, "setBackgroundResource", 0);
                        remoteViews.setInt(R.id.linear_layout_change_box_hscei, "setBackgroundResource", R.drawable.watchlist_chg_box_gray);
                    } else {
                        remoteViews.setTextViewText(R.id.text_view_last_hscei, AppUtils.formatDecimal(stock.getFloatExtra("last", 0), 0));
                        remoteViews.setTextViewText(R.id.text_view_change_hscei, AppUtils.formatSigned(stock.getFloatExtra("change", 0), true, 0));
                        remoteViews.setTextViewText(R.id.text_view_pct_change_hscei, AppUtils.formatSigned(stock.getFloatExtra("pct_change", 0), true, 2) + "%");
                        remoteViews.setTextColor(R.id.text_view_last_hscei, getChangeColor(context, stock.getFloatExtra("change", 0), upDownColor));
                        remoteViews.setInt(R.id.view_arrow_hscei, "setBackgroundResource", pickArrow(context, stock.getFloatExtra("change", 0), upDownColor,
                                R.drawable.quote_arrow_green_up, R.drawable.quote_arrow_green_down, R.drawable.quote_arrow_red_up, R.drawable.quote_arrow_red_down, 0));
                        remoteViews.setInt(R.id.linear_layout_change_box_hscei, "setBackgroundResource", pickArrow(context, stock.getFloatExtra("change", 0), upDownColor, R.drawable.watchlist_chg_box_green_up, R.drawable.watchlist_chg_box_green_down,
                                R.drawable.watchlist_chg_box_red_up, R.drawable.watchlist_chg_box_red_down, R.drawable.watchlist_chg_box_gray));
                    }

                    if (stock.getFloatExtra("low", 0) == 0 && stock.getFloatExtra("high", 0) == 0) {
                        remoteViews.setTextViewText(R.id.text_view_range_hscei, "-");
                    } else {
                        remoteViews.setTextViewText(R.id.text_view_range_hscei, AppUtils.formatDecimal(stock.getFloatExtra("low", 0), 0) + "-" + AppUtils.formatDecimal(stock.getFloatExtra("high", 0), 0));
                    }
                }
            }
        }
    }

    /**
     * Picks the first item that has no video_url extra. For example, [video, text, text] picks
     * index 1. If every item is a video it falls back to item 0, and an empty list leaves the news
     * row untouched.
     */
    public void bindTopNews(Context context, RemoteViews remoteViews, Intent newsIntent, int upDownColor) {
        if (newsIntent != null && newsIntent.getIntExtra("status", 5) == 0) {
            ArrayList<News> news = newsIntent.getParcelableArrayListExtra("body");
            News topNews = null;
            // prefer the first item that is not a video
            for (int i = 0; i < news.size(); i++) {
                if (!news.get(i).hasExtra("video_url")) {
                    topNews = news.get(i);
                    break;
                }
            }
            if (topNews == null) {
                if (news.isEmpty()) {
                    return;
                }
                topNews = news.get(0);
            }
            remoteViews.setTextViewText(R.id.text_view_top_news, topNews.getStringExtra("headline"));
            // Renders date_time as epoch milliseconds in the slash date-time format.
            remoteViews.setTextViewText(R.id.text_view_top_news_last_update, LogonConfig.dateTimeSlashFormat.format(new Date(topNews.getLongExtra("date_time", 0))));
            Intent topNewsIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the task
            // instead of stacking a new one.
            topNewsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            topNewsIntent.putExtra("flag", topNews.getStringExtra("news_id"));
            topNewsIntent.putExtra("message", "");
            topNewsIntent.putExtra("source", getSource());
            topNewsIntent.putExtra("type", "902");
            // Request code 2 matches the bottom-row intent from bindClickIntents. The stored
            // PendingIntent is therefore updated to carry this news_id in "flag".
            PendingIntent news1 = PendingIntent.getActivity(context, 2, topNewsIntent, pendingFlags);
            remoteViews.setOnClickPendingIntent(R.id.linear_layout_widget_bottom, news1);
        }
    }

    /**
     * Both activity intents target MainActivity and differ only in extras, which do not count
     * toward PendingIntent identity. Distinct request codes 0 and 2 keep them as two separate
     * PendingIntents.
     */
    protected RemoteViews bindClickIntents(Context context, RemoteViews remoteViews) {
        Intent marketIntent = new Intent(context, MainActivity.class);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        marketIntent.putExtra("flag", "");
        marketIntent.putExtra("message", "");
        marketIntent.putExtra("source", getSource());
        marketIntent.putExtra("type", "900");
        PendingIntent indexPendIntent = PendingIntent.getActivity(context, 0, marketIntent, pendingFlags);
        remoteViews.setOnClickPendingIntent(R.id.linear_layout_widget_top, indexPendIntent);


        Intent topNewsIntent = new Intent(context, MainActivity.class);
        topNewsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        topNewsIntent.putExtra("flag", "");
        topNewsIntent.putExtra("message", "");
        topNewsIntent.putExtra("source", getSource());
        topNewsIntent.putExtra("type", "902");
        PendingIntent topNewsPendIntent = PendingIntent.getActivity(context, 2, topNewsIntent, pendingFlags);
        remoteViews.setOnClickPendingIntent(R.id.linear_layout_widget_bottom, topNewsPendIntent);

        // Explicit broadcast back to this.getClass(), so a subclass receives its own refresh
        // action in onReceive.
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("widget_action_refresh");
        refreshIntent.setClass(context, this.getClass());
        // The request code comes from the current time cast to int, giving each redraw its own
        // refresh PendingIntent.
        PendingIntent refreshPendIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), refreshIntent, AppUtils.withImmutableFlag(0));

        remoteViews.setOnClickPendingIntent(R.id.button_refresh_icon, refreshPendIntent);

        return remoteViews;
    }

    /**
     * The widgetId parameter is used as the layout resource id. Both range captions share
     * rangeIds.
     */
    protected RemoteViews createViews(Context context, int widgetId) {
        Intent settings = PreferenceStore.getSetting(context);
        AppUtils.logInfo(logTag, "updateWidgetLanguage");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), widgetId);

        int mLanguage = settings.getIntExtra("language", 0);
        remoteViews.setTextViewText(R.id.text_view_widget_name, context.getResources().getText(appNameIds[mLanguage]));
        remoteViews.setTextViewText(R.id.button_refresh_icon, context.getResources().getText(refreshIds[mLanguage]));
        remoteViews.setTextViewText(R.id.text_view_hsi_desp, context.getResources().getText(hsiIds[mLanguage]));
        remoteViews.setTextViewText(R.id.text_view_hscei_desp, context.getResources().getText(hsceiIds[mLanguage]));
        remoteViews.setTextViewText(R.id.text_view_hsi_range_desp, context.getResources().getText(rangeIds[mLanguage]));
        remoteViews.setTextViewText(R.id.text_view_hscei_range_desp, context.getResources().getText(rangeIds[mLanguage]));
        remoteViews.setTextViewText(R.id.text_view_top_news_desp, context.getResources().getText(topNewsIds[mLanguage]));
        return remoteViews;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Called when the first instance is placed. The enqueued intent has no widget_action_refresh
     * extra, so the service's onHandleWork skips its request branch for it.
     */
    @Override
    public void onEnabled(Context context) {
        Log.e(logTag, "onEnabled");
        super.onEnabled(context);
        Intent i = new Intent(context, MWinnerWidgetService.class);
        MWinnerWidgetService.startWork(context, i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(logTag, "onReceive:::: " + intent.getAction());

        // super.onReceive runs first so that standard widget broadcasts still dispatch to onUpdate
        // and the other callbacks.
        super.onReceive(context, intent);
        if (intent.getAction().equals("widget_action_refresh")) {
            Intent i = new Intent(context, MWinnerWidgetService.class);
            i.putExtra("widget_action_refresh", true);
            i.putExtra("widget_refresh_from", getSource());
            MWinnerWidgetService.startWork(context, i);
        }
    }

    /**
     * Redraws at once with all-null intents, which shows labels and click targets but no data. It
     * then enqueues a refresh whose responses fill in the data.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.e(logTag, "onUpdate");
        saveSettings(context);
        updateWidgets(context, appWidgetIds, null, null, null);

        Intent i = new Intent(context, MWinnerWidgetService.class);
        i.putExtra("widget_action_refresh", true);
        i.putExtra("widget_refresh_from", getSource());
        MWinnerWidgetService.startWork(context, i);

    }
}
