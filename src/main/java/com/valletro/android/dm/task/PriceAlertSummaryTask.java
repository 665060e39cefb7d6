/*
 * Requests a device's price alert summary and reads the JSON reply into a PriceAlertSummary.
 * validateParams requires only device_id. buildUrls adds the language, an optional member id, the
 * device id, a checksum and an optional app version. parseResponse maps the bare replies "2" and
 * "1" to status 3 and 6. Otherwise it stores the reply's Code and Error, and copies the four
 * counts and timestamps from Result into the body when Result is present.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.PriceAlertSummary;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlertSummaryTask extends DataDownloadTask {

    public PriceAlertSummaryTask(final Context context, final Request request,
            final RequestHandler dataRequestHandler, final RequestHandler errorRequestHandler) {
        super(context, request, dataRequestHandler, errorRequestHandler);
    }

    @Override
    protected boolean validateParams(final Request request) {
        if (!request.hasExtra("device_id")) {
            Util.logDebug("PriceAlertSummaryDownloadTask", "MISSING PARAMETER: device_id");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(final Request request) {
        final StringBuilder builder = new StringBuilder();
        builder.append("http://www.marketdata.example/apps/data/iphone/aapricealert/getpricealertsummary.ashx");
        // Language is not checked in validateParams, so an absent extra falls back to index 0 of
        // LogonConfig.languageCodes.
        builder.append("?Language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // An absent member_id is sent as an empty value rather than the text "null" that string
        // concatenation would give.
        builder.append("&memberid=" + (request.getStringExtra("member_id") != null ? request.getStringExtra("member_id") : ""));
        builder.append("&deviceid=" + request.getStringExtra("device_id"));
        // cs is Util.md5 of device_id joined with a fixed suffix, so it depends only on the device
        // id.
        builder.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "CS_SALT_PLACEHOLDER"));
        if (request.hasExtra("app_version")) {
            builder.append("&appversion=" + request.getStringExtra("app_version"));
        }
        return new String[]{builder.toString()};
    }

    @Override
    protected Response parseResponse(final Request request, final String... params) {
        Response response = new Response();
        if (params[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", params[0]);
            return response;
        }
        if (params[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", params[0]);
            return response;
        }
        // Status 0 is set before parsing and becomes 3 only if the text is not valid JSON.
        response.putExtra("status", 0);
        try {
            final JSONObject jsonObject = new JSONObject(params[0]);
            // optInt and optString yield 0 and an empty string when Code or Error is missing, so
            // both extras are always set once the JSON parses.
            response.putExtra("response_code", jsonObject.optInt("Code"));
            response.putExtra("message", jsonObject.optString("Error"));
            final JSONObject result = jsonObject.optJSONObject("Result");
            // Without a Result object no body is put, so callers see status 0 with only
            // response_code and message.
            if (result != null) {
                final PriceAlertSummary summary = new PriceAlertSummary();
                summary.putExtra("device_price_alert_count", result.optInt("DC"));
                summary.putExtra("aacloud_price_alert_count", result.optInt("AACC"));
                summary.putExtra("device_price_alert_last_update", result.optString("DLU"));
                summary.putExtra("aacloud_price_alert_last_update", result.optString("AACLU"));
                response.putExtra("body", summary);
            }
        } catch (JSONException e) {
            // Unlike the early exits, a JSON error keeps no raw text as the body.
            response.putExtra("status", 3);
            Util.logError("PriceAlertSummaryDownloadTask", e);
        }
        return response;
    }

}
