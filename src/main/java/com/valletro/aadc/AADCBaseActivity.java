package com.valletro.aadc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valletro.mwinner.AppUtils;

import app.aadc.AadcConfigLoader;
import app.aadc.AadcSettings;
import app.chart.ui.ChartSettings;

/**
 * The dynamic chart screens' base: an AppCompat activity whose texts follow the chart's own
 * language setting (0 English, 1 Simplified Chinese, 2 Traditional Chinese).
 */
public abstract class AADCBaseActivity extends AppCompatActivity {

    /**
     * Loads the chart settings and the module's option tables before the screen reads them, as the
     * fragment port does in its onCreate (the theme index the screen set from its launch extras
     * picks the line colours).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChartSettings.init(this, AadcSettings.pendingLanguage);
        AadcConfigLoader.loadResources(this);
    }

    /** Switches this screen's resources to the language; call before setContentView. */
    protected void applyLanguage(int language) {
        AppUtils.createLocaleContext(this, language);
    }
}
