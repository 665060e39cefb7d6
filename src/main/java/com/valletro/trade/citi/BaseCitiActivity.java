/*
 * Base activity for the screens in this package: on creation it picks a theme from the trading
 * manager's current type, and when a result for request code 1000 comes back unsuccessful it shuts
 * the trading manager down, returns RESULT_CANCELED and finishes.
 */
package com.valletro.trade.citi;

import android.content.Intent;
import android.os.Bundle;

import com.valletro.trade.common.BaseActivity;

import app.trading2.ThemeIds2;
import app.trading2.TradingManager;
import app.util3.Logger2;

public class BaseCitiActivity extends BaseActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000, the same code LoginActivity passes to MFAActivity.start, is
        // handled here; any other code is ignored.
        switch (requestCode) {
            case 1000: {
                if (resultCode == RESULT_OK) {
                    Logger2.verbose(getClass().getSimpleName(), "[onActivityResult] 2FA success");
                } else {
                    Logger2.verbose(getClass().getSimpleName(), "[onActivityResult] 2FA fail");
                    TradingManager.getInstance().shutdown();
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The subclasses in this package call setContentView after this returns, so their layouts
        // are inflated with the theme chosen below.
        super.onCreate(savedInstanceState);
        // Theme depends on the active trading type.
        switch (TradingManager.getInstance().getType()) {
            case 1:
                setTheme(ThemeIds2.typeOneTheme);
                break;
            case 2:
                setTheme(ThemeIds2.typeTwoTheme);
                break;
            case 3:
                setTheme(ThemeIds2.typeThreeTheme);
                break;
            default:
                setTheme(ThemeIds2.defaultTheme);
                break;
        }
    }
}
