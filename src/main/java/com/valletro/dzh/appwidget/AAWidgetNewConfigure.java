/*
 * Widget configuration activity that asks whether a new widget should show the HSI or a stock. The
 * chosen type is saved through AAWidgetInfo under the widget id, and the id is returned as the
 * activity result. A PASS_LATEST_CODE broadcast carrying the latest searched code then makes
 * AAWidget refresh every instance. Cancelling the dialog closes the screen without a result.
 */
package com.valletro.dzh.appwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;

import java.util.ArrayList;

/**
 * Activity for the widget setting
 *
 */
public class AAWidgetNewConfigure extends Activity {

    /**
     * Id under which the choice dialog is created through showDialog and onCreateDialog.
     */
    private static final int CONFIG_DIALOG = 10001;
    private int m_iAppWidgetId;
    private Setting mSetting;
    protected static final String APPWIDGET_PREFS = "com.valletro.APPWIDGET_PREFS";
    protected static final String LG_IS_HSI = "LG_IS_HSI";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting from INVALID means an intent without a widget id shows no dialog.
        m_iAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        mSetting=PreferenceStore.getSetting(this);
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            m_iAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (m_iAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            showDialog(CONFIG_DIALOG);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        if (CONFIG_DIALOG == id) {
            String sHSI=getResources().getString(R.string.widget_lg_hsi);
            String sStock=getResources().getString(R.string.widget_lg_stock);
            CharSequence[] aSItems = {sHSI,sStock};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.widget_lg_choose_widget);
            builder.setItems(aSItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    AAWidgetInfo oAAWidgetInfo = new AAWidgetInfo(getApplicationContext());

                    // Item 0 is the HSI entry and item 1 the stock entry, following the order of
                    // aSItems.
                    if (item == 0) {
                        oAAWidgetInfo.addData(m_iAppWidgetId, true);
                    } else {
                        oAAWidgetInfo.addData(m_iAppWidgetId, false);
                    }

                    oAAWidgetInfo.close();


                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_iAppWidgetId);
                    // RESULT_OK with the widget id tells the host to keep the widget. The cancel
                    // path below leaves the default canceled result.
                    setResult(RESULT_OK, resultValue);
                    finish();
                    // finish() only requests closing, so the broadcast is still sent from this
                    // call.
                    sendLatestCodeListBoardcast();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
    private void sendLatestCodeListBoardcast() {
        Intent intentLatestCodeList = new Intent("com.valletro.dzh.action.PASS_LATEST_CODE");
        intentLatestCodeList.setPackage(getPackageName());
        // The symbol is never empty, because of the "1" fallback, so AAWidget always takes its
        // refresh path rather than the settings-update path.
        ArrayList<Integer> aiLatestSearch=mSetting.getIntegerArrayListExtra("latest_search");
        if (aiLatestSearch != null && aiLatestSearch.size() > 0) {
            intentLatestCodeList.putExtra("symbol", "" + String.valueOf(aiLatestSearch.get(0)));
        } else {
            intentLatestCodeList.putExtra("symbol", "1");
        }
        sendBroadcast(intentLatestCodeList);

    }
}
