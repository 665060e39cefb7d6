/*
 * Home-screen widget provider that passes every widget event to AAWidgetService as a command,
 * through PendingIntents built by makeControlPendingIntent. Each widget id is looked up in
 * AAWidgetInfo's table to learn whether it is an HSI or a stock widget, defaulting to stock when
 * no row exists. A PASS_LATEST_CODE broadcast from the app stores the latest searched code in
 * static state and refreshes all instances. Deleting widgets removes their stored rows, and
 * disabling the last one sends a stop command. Static helpers pick the language code, layout,
 * button, frame and color values.
 */
package com.valletro.dzh.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Widget base class
 *
 */
public class AAWidget extends AppWidgetProvider {

    /**
     * Debugging flag
     */
    public static final boolean DEBUG = false;

    /**
     * Widget button click action: refresh data
     */
    public static final String REFRESH_CLICK_ACTION = "com.valletro.widget.refresh.CLICK";
    /**
     * Widget button click action: launch app
     */
    public static final String APP_LAUNCH_ACTION = "com.valletro.widget.applaunch.CLICK";

    /**
     * Widget button click action: update widget with latest setting data
     */
    public static final String UPDATE_SETTING_ACTION = "com.valletro.widget.setting.UPDATE";

    /**
     * Widget button click action: stop widget service
     */
    public static final String STOP_SERVICE = "com.valletro.widget.stopService";
    /**
     * Widget action used to indicate configuration
     */
    @Deprecated
    public static final String EXTRA_CONFIG_TO_HOMESCREEN = "com.valletro.widget.config";
    /**
     * Widget name
     */
    public static final String APP_WIDGET_NAME = "AAWidget";

    /**
     * The latest quote code the user has searched
     */
    private static String m_sStockCode = "0001";

    @Override
    public void onUpdate(Context ctx, AppWidgetManager oAppWidgetManager, int[] aiAppWidgetIds) {
        // The helper opens the SQLite store, so it is declared outside the try and closed in
        // finally even when reading or sending fails.
        AAWidgetInfo oAAWidgetInfo = null;

        try {
            oAAWidgetInfo = new AAWidgetInfo(ctx);
            Map<Integer, Boolean> hMap = oAAWidgetInfo.getAllData();
            int iSize = aiAppWidgetIds.length;
            Boolean bIsHSI = null;
            int iAppWidgetId;
            PendingIntent updatepending;

            for (int i = 0; i < iSize; i++) {
                iAppWidgetId = aiAppWidgetIds[i];
                // Widgets that were never configured have no row, so a null lookup is treated as a
                // stock widget.
                bIsHSI = hMap.get(iAppWidgetId);

                if (bIsHSI == null) {
                    bIsHSI = false;
                }

                // This provider never builds RemoteViews itself; drawing is left to the command
                // sent here.
                updatepending = makeControlPendingIntent(ctx, REFRESH_CLICK_ACTION,
                        iAppWidgetId, bIsHSI);
                try {
                    updatepending.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // failures are logged
            t.printStackTrace();
        } finally {
            if (oAAWidgetInfo != null) {
                oAAWidgetInfo.close();
            }
        }
    }

    @Override
    public void onDeleted (Context context, int[] appWidgetIds){
        super.onDeleted(context, appWidgetIds);
        // Drops the stored HSI or stock choice of each removed widget from the table.
        AAWidgetInfo oAAWidgetInfo = new AAWidgetInfo(context);
        oAAWidgetInfo.removeData(appWidgetIds);
        oAAWidgetInfo.close();
    }

    /**
     * Builds a service PendingIntent carrying the command, widget id and HSI flag. The request
     * code is always 0, and FLAG_UPDATE_CURRENT would overwrite the extras of an equal intent. The
     * data URI therefore embeds both the command and the widget id, so a refresh for widget 7 and
     * one for widget 8 stay distinct PendingIntents.
     */
    public static PendingIntent makeControlPendingIntent(Context ctx, String sCommand, int iAppWidgetId, boolean bIsHSI) {
        Intent oActive = new Intent(ctx, AAWidgetService.class);
        oActive.setAction(sCommand);
        oActive.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, iAppWidgetId);
        oActive.putExtra("ISHSI", bIsHSI);
        Uri data = Uri.withAppendedPath(Uri.parse(APP_WIDGET_NAME + "://widget/id/#" + sCommand + iAppWidgetId), String.valueOf(iAppWidgetId));
        oActive.setData(data);

        return PendingIntent.getService(ctx, 0, oActive, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        AAWidgetInfo oAAWidgetInfo = null;

        try {
            oAAWidgetInfo = new AAWidgetInfo(ctx);
            Map<Integer, Boolean> hMap = oAAWidgetInfo.getAllData();
            int[] aiAppWidgetIds;
            String sAction = intent.getAction();
            Boolean bIsHSI;
            PendingIntent updatepending;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);

            // The map is read before this check, so every broadcast opens the database. For this
            // action, a non-empty symbol is stored and every instance gets a refresh, while an
            // empty symbol only triggers a settings update.
            if (sAction.equals("com.valletro.dzh.action.PASS_LATEST_CODE")) {
                String asLatestCode = intent.getStringExtra("symbol");

                // If the symbol extra is missing, this call throws and the outer catch logs it, so
                // no widget receives a command.
                if (!asLatestCode.equals("")) {
                    setLatestQuote(ctx, asLatestCode);
                }

                // The ids come from the widget manager, not the table, so instances without a
                // stored row are still covered.
                aiAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ctx.getPackageName(), AAWidget.class.getName()));
                int iAppWidgetId;

                for (int i : aiAppWidgetIds) {
                    iAppWidgetId = i;
                    bIsHSI = hMap.get(iAppWidgetId);

                    if (bIsHSI == null) {
                        bIsHSI = false;
                    }

                    if (asLatestCode.equals("")) {
                        updatepending = makeControlPendingIntent(ctx, UPDATE_SETTING_ACTION, iAppWidgetId, bIsHSI);
                    } else {
                        updatepending = makeControlPendingIntent(ctx, REFRESH_CLICK_ACTION, iAppWidgetId, bIsHSI);
                    }

                    try {
                        updatepending.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Other actions go to the standard provider dispatch, which calls onUpdate,
                // onDeleted, onEnabled or onDisabled as appropriate.
                super.onReceive(ctx, intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (oAAWidgetInfo != null) {
                oAAWidgetInfo.close();
            }
        }
    }

    @Override
    public void onDisabled(Context ctx) {
        try {
            // Stopping is not tied to any widget, so id 0 and a stock flag just fill the required
            // fields.
            PendingIntent updatepending = makeControlPendingIntent(ctx, STOP_SERVICE, 0, false);

            try {
                updatepending.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            super.onDisabled(ctx);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
        try {
            // Runs when the first instance is placed. The stock code is seeded from the first
            // entry of the saved latest-search list, or "1" when that list is empty or absent.
            Setting oSetting = PreferenceStore.getSetting(context);
            ArrayList<Integer> aiLatestSearch = oSetting .getIntegerArrayListExtra("latest_search");

            if (aiLatestSearch != null && aiLatestSearch.size() > 0) {
                // m_sStockCode is static, so the value is shared by all instances and lasts only
                // for the life of this process.
                m_sStockCode = "" + String.valueOf(aiLatestSearch.get(0));
            } else {
                m_sStockCode = "1";
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void setLatestQuote(Context context, String asQuote) {
        // Null or blank input leaves the current code untouched, so an empty search never clears
        // it.
        if (asQuote == null || asQuote.trim().equals("")) {
        } else {
            m_sStockCode = asQuote;
        }

        return;
    }

    public static String getLanguageCode() {
        Locale oLocale = Locale.getDefault();
        String sLang = oLocale.getLanguage();
        String sCountry = oLocale.getCountry();

        // For example, en_US gives "en", zh_HK gives "tc" and zh_CN gives "sc". zh_SG, or any
        // other language, falls through to "en".
        if (sLang.equalsIgnoreCase("en")) {
            return "en";
        } else if (sLang.equals("zh")) {
            if (sCountry.equalsIgnoreCase("tw") || sCountry.equalsIgnoreCase("hk")) {
                return "tc";
            } else if (sCountry.equalsIgnoreCase("cn")) {
                return "sc";
            }
        }

        return "en";
    }

    /**
     * Get the change frame drawable resource
     *
     * @param fChange the value of the change
     * @param oSetting the settings of th application
     * @return the resource id of the image
     */
    public static int getChangeFrameResourceId(float fChange, Setting oSetting) {
        int iResId = R.drawable.widget_chg_frame_unch;

        // When up_down_color is 1, a rise uses the red up frame and a fall the plain down frame.
        // Otherwise a rise uses the plain up frame and a fall the red down frame. A zero change
        // keeps the unchanged frame in both cases.
        if (oSetting.getIntExtra("up_down_color", 0) == 1) {
            if (fChange > 0) {
                iResId = R.drawable.widget_chg_frame_red_up;
            } else if (fChange < 0) {
                iResId = R.drawable.widget_chg_frame_down;
            }
        } else {
            if (fChange > 0) {
                iResId = R.drawable.widget_chg_frame_up;
            } else if (fChange < 0) {
                iResId = R.drawable.widget_chg_frame_red_down;
            }
        }

        return iResId;
    }

    /**
     * Get the layout of the widget according to HSI or stock type
     *
     * @param asIsHSI the type of the widget, HSI or stock
     * @param oSetting the settings of the application
     * @return the resource id of the layout
     */
    public static int getWidgetLayoutId(boolean asIsHSI, Setting oSetting) {
        // Only the HSI flag decides the layout; oSetting does not affect the result.
        return asIsHSI ? R.layout.widget_main : R.layout.widget_main_common;
    }

    /**
     * Get the refresh button id for finer control
     *
     * @param asIsHSI the type of the widget, HSI or stock
     * @param oSetting the settings of the application
     * @return the resource of the refresh button
     */
    public static int getWidgetRefreshButtonId(boolean asIsHSI, Setting oSetting) {
        return asIsHSI ? R.id.widget_imagebutton_refresh : R.id.widget_common_imagebutton_refresh;
    }

    /**
     * Get the Color ID to set the  Nominal, Change Text with color according to Up/Down
     *  @param fChange the change value
     * @param oSetting the settings of the application
     * @return the id of the color
     */
    public static int getNominalColorResourceId(Resources mRes, float fChange, Setting oSetting) {
        int iColorResId;

        // With up_down_color set to 1 the colors are swapped: a positive change takes the down
        // color and a negative change the up color. When mRes is given, the method returns a
        // resolved color value from getColor, not a resource id.
        if (oSetting.getIntExtra("up_down_color", 0) == 1) {
            if (null != mRes) {
                iColorResId = fChange > 0 ? mRes.getColor(R.color.widget_hsi_down_color) : fChange < 0 ? mRes
                        .getColor(R.color.widget_hsi_up_color) : mRes.getColor(R.color.widget_hsi_unch_color);
            } else // without resources only a fixed color resource id is returned
            {
                iColorResId = R.color.widget_hsi_down_color;
            }
        } else
        {
            // Without resources, the default scheme returns the up color resource id whatever
            // fChange is.
            if (null == mRes) {
                iColorResId = R.color.widget_hsi_up_color;
            } else {
                iColorResId = fChange > 0 ? mRes.getColor(R.color.widget_hsi_up_color) : fChange < 0 ? mRes
                        .getColor(R.color.widget_hsi_down_color) : mRes.getColor(R.color.widget_hsi_unch_color);
            }
        }

        return iColorResId;
    }

}
