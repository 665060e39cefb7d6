package com.valletro.aadc;

import androidx.appcompat.app.AppCompatActivity;

import com.valletro.mwinner.AppUtils;

/**
 * The dynamic chart screens' base: an AppCompat activity whose texts follow the chart's own
 * language setting (0 English, 1 Simplified Chinese, 2 Traditional Chinese).
 */
public abstract class AADCBaseActivity extends AppCompatActivity {

    /** Switches this screen's resources to the language; call before setContentView. */
    protected void applyLanguage(int language) {
        AppUtils.createLocaleContext(this, language);
    }
}
