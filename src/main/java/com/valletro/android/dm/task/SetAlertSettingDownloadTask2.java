/*
 * Registers a device's push alert preferences with a server by sending them as query parameters,
 * then classifies the server's short text reply. The host is fixed from AppConstants.environment,
 * choosing among production, UAT and a third host for any other setting. validateParams requires
 * twelve extras. buildUrls turns those and a few unchecked extras into one URL. parseResponse maps
 * three negative codes to status 3 and anything else to status 0, always passing the raw reply as
 * "body".
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Build;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;

import java.net.URLEncoder;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

public class SetAlertSettingDownloadTask2 extends DataDownloadTask {

    /**
     * This is a static final value chosen once when the class initializes, so a later change to
     * AppConstants.environment does not change it.
     */
    private final static String SET_ALERT_URL = "http://" + (AppConstants.environment == AppConstants.EnviromentType.PRODUCTION ? "www.valletro.com" : AppConstants.environment == AppConstants.EnviromentType.UAT ? "uat2.valletro.com" : "www-dev.valletro.com") + "/apps/data/iphone/setdevicealert.ashx";

    public SetAlertSettingDownloadTask2(Context context, Request request, RequestHandler handler, RequestHandler error) {
        super(context, request, handler, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Every extra is checked even after one fails, so one call logs each missing key.
        // device_id, Alertchannel and china_concept_stock_alert are not among the checked keys.
        boolean valid = true;
        if (!request.hasExtra("device_token")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: device_token");
        }
        if (!request.hasExtra("app_version")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: app_version");
        }
        if (!request.hasExtra("ipo_listing_alert")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: ipo_listing_alert");
        }
        if (!request.hasExtra("ipo_announce_alert")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: ipo_announce_alert");
        }
        if (!request.hasExtra("ipo_start_alert")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: ipo_start_alert");
        }
        if (!request.hasExtra("hkex_event")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: hkex_event");
        }
        if (!request.hasExtra("breaking_news")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: breaking_news");
        }
        if (!request.hasExtra("dividend_alert")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: dividend_alert");
        }
        if (!request.hasExtra("live_video_alert")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: live_video_alert");
        }
        if (!request.hasExtra("video_news_alert")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: video_news_alert");
        }
        if (!request.hasExtra("grey_market_alert")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: grey_market_alert");
        }
        if (!request.hasExtra("language")) {
            valid = false;
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: language");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder params = new StringBuilder();
        params.append(SET_ALERT_URL);
        // The extra key here is "Alertchannel". Without it, the channel is 3.
        params.append("?" + "alertChannel=" + request.getIntExtra("Alertchannel", 3));
        try {
            // URLEncoder.encode with a named charset declares UnsupportedEncodingException. The
            // fallback uses the one-argument form, which encodes with the platform default
            // charset. Only the device token is encoded, and the other values are appended as
            // given.
            params.append("&" + "devicetoken=" + URLEncoder.encode(request.getStringExtra("device_token"), "UTF-8"));
        } catch (Exception e) {
            params.append("&" + "devicetoken=" + URLEncoder.encode(request.getStringExtra("device_token")));
        }
        params.append("&" + "datatype=3");
        params.append("&" + "deviceID=" + request.getStringExtra("device_id"));
        // cs is Util.md5 of the device id followed by a fixed suffix, so its value changes with
        // the id.
        params.append("&" + "cs=" + Util.md5(request.getStringExtra("device_id") + "VALLETRO_AAID"));
        params.append("&" + "AppVersion=" + request.getStringExtra("app_version"));
        // Build.VERSION.RELEASE is the Android release string of the running device, such as "13".
        params.append("&" + "DeviceVersion=" + Build.VERSION.RELEASE);
        params.append("&" + "IPOAnnounceAlert=" + request.getStringExtra("ipo_announce_alert"));
        params.append("&" + "IPOAppStartAlert=" + request.getStringExtra("ipo_start_alert"));
        params.append("&" + "IPOListingAlert=" + request.getStringExtra("ipo_listing_alert"));
        params.append("&" + "hkexevent=" + request.getStringExtra("hkex_event"));
        params.append("&" + "breakingnewsalert=" + request.getStringExtra("breaking_news"));
        params.append("&" + "dividendAlert=" + request.getStringExtra("dividend_alert"));
        params.append("&" + "videoNewsAlert=" + request.getStringExtra("video_news_alert"));
        params.append("&" + "liveVideoAlert=" + request.getStringExtra("live_video_alert"));
        params.append("&" + "ccaalert=" + request.getStringExtra("china_concept_stock_alert"));
        params.append("&" + "gmalert=" + request.getStringExtra("grey_market_alert"));
        // The language index defaults to 0 and selects the code from LogonConfig.languageCodes.
        params.append("&" + "language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        return new String[]{params.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... data) {
        Response response = new Response();
        // The replies "-1", "-998" and "-999" each map to status 3, with the raw text as body. The
        // comparisons are exact, so a reply with surrounding whitespace falls through to status 0.
        if (data[0].equals("-1")) {
            response.putExtra("status", 3);
            response.putExtra("body", data[0]);
            return response;
        }
        if (data[0].equals("-998")) {
            response.putExtra("status", 3);
            response.putExtra("body", data[0]);
            return response;
        }
        if (data[0].equals("-999")) {
            response.putExtra("status", 3);
            response.putExtra("body", data[0]);
            return response;
        }
        // Any other reply, including an empty one, gets status 0 and is passed through unchanged.
        response.putExtra("status", 0);
        response.putExtra("body", data[0]);
        return response;
    }
}
