package com.valletro.mwinner;

/**
 * Ad units of the app-open ad, indexed by the language setting (0 English, 1 simplified Chinese,
 * 2 Hong Kong Chinese), as MWinnerApplication.AppOpenAdManager reads them.
 */
public final class AdConfig {

    public static final String[] APP_OPEN_AD_UNIT_IDS = {
            "mwinner/app_open/en",
            "mwinner/app_open/sc",
            "mwinner/app_open/tc"
    };

    private AdConfig() {
    }
}
