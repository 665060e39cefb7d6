/*
 * Reads the alert settings stored for one device and returns them as a single Alert. The host is
 * chosen once from the build environment, and the device id is the only query parameter. The reply
 * is checked for the whole-body codes "2" and "1". Otherwise an optional "#" header with a quality
 * value is removed, and the remaining ";" fields are copied into the Alert in fixed order. Later
 * fields that may be absent get default values.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.model.Alert;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.Util;
import app.common.RequestHandler;

public class GetAlertSettingDownloadTask extends DataDownloadTask {

    /**
     * PRODUCTION and UAT each pick their own host, and any other environment picks the dev host.
     * The field is static final, so it is fixed when the class is first loaded.
     */
    private static final String alertUrl = "http://" + (AppConstants.environment == AppConstants.Environment2.PRODUCTION ? "www.marketapp.example" : (AppConstants.environment == AppConstants.Environment2.UAT ? "uat2.marketapp.example" : "www-dev.marketapp.example")) + "/apps/data/iphone/getdevicealert.ashx";

    public GetAlertSettingDownloadTask(Context context, Request request, RequestHandler callback, RequestHandler errorCallback) {
        super(context, request, callback, errorCallback);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        if (!request.hasExtra("device_id")) {
            valid = false;
            Util.logDebug("GetAlertSettingDownloadTask", "MISSING PARAMETER: device_id");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The device id is concatenated as it is, with no URL encoding.
        String url = alertUrl + "?" + "deviceid=" + request.getStringExtra("device_id");
        return new String[] {url};
    }

    @Override
    protected Response parseResponse(Request request, String... rawData) {
        Response ret = new Response();

        // Exact whole-body matches: "2" gives status 3 and "1" gives status 6, and the raw text is
        // kept as the body.
        if (rawData[0].equals("2")) {
            ret.putExtra("status", 3);
            ret.putExtra("body", rawData[0]);
            return ret;
        } else if (rawData[0].equals("1")) {
            ret.putExtra("status", 6);
            ret.putExtra("body", rawData[0]);
            return ret;
        }
        ret.putExtra("status", 0);

        Header header = new Header();
        // Only quality is taken from the header. The second "#" token becomes the data, and
        // anything after another "#" is dropped.
        if (rawData[0].contains("#")) {
            TokenReader preProcessedTokens = TokenizerFactory.createAuto(rawData[0], "#");
            header.putExtra("quality", preProcessedTokens.nextToken());
            rawData[0] = preProcessedTokens.nextToken();
        }
        ret.putExtra("header", header);

        TokenReader tokens = TokenizerFactory.createAuto(rawData[0], ";");

        Alert alert = new Alert();
        // The first seven fields are read by position with no presence check, so their order must
        // match the server's reply.
        alert.putExtra("device_id", tokens.nextToken());
        alert.putExtra("dividend_alert", tokens.nextToken());
        alert.putExtra("ipo_start_alert", tokens.nextToken());
        alert.putExtra("ipo_announce_alert", tokens.nextToken());
        alert.putExtra("ipo_listing_alert", tokens.nextToken());
        alert.putExtra("hkex_event", tokens.nextToken());
        alert.putExtra("breaking_news_alert", tokens.nextToken());
        // Optional trailing settings fall back to defaults when absent
        if (tokens.hasNext()) {
            alert.putExtra("video_news_alert", tokens.nextToken());
            alert.putExtra("live_video_alert", tokens.nextToken());
        } else {
            alert.putExtra("video_news_alert", "1");
            alert.putExtra("live_video_alert", "1");
        }
        if (tokens.hasNext()) {
            alert.putExtra("china_concept_stock_alert", tokens.nextToken());
        } else {
            alert.putExtra("china_concept_stock_alert", "1");
        }
        if (tokens.hasNext()) {
            alert.putExtra("gm_alert", tokens.nextToken());
        } else {
            alert.putExtra("gm_alert", "0");
        }
        ret.putExtra("body", alert);
        return ret;
    }

}
