/*
 * Sends a price alert sync action for a device and reports the server's JSON result code and error
 * message. validateParams requires only device_id. buildUrls passes the action, member id, device
 * id, a checksum and an optional app version. parseResponse maps the bare replies "2" and "1" to
 * status 3 and 6. Otherwise it sets status 0 and stores Code and Error, switching to status 3 if
 * the JSON does not parse.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlertSyncTask extends DataDownloadTask {

    public PriceAlertSyncTask(final Context context, final Request request,
            final RequestHandler dataRequestHandler, final RequestHandler errorRequestHandler) {
        super(context, request, dataRequestHandler, errorRequestHandler);
    }

    @Override
    protected boolean validateParams(final Request request) {
        if (!request.hasExtra("device_id")) {
            Util.logDebug("PriceAlertSyncDownloadTask", "MISSING PARAMETER: device_id");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(final Request request) {
        final StringBuilder builder = new StringBuilder();
        builder.append("http://www.marketdata.example/apps/data/iphone/aapricealert/syncpricealert.ashx");
        builder.append("?Language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // action and member_id are appended as they are, so an absent extra is sent as the text
        // "null".
        builder.append("&action=" + request.getStringExtra("action"));
        builder.append("&Memberid=" + request.getStringExtra("member_id"));
        builder.append("&deviceid=" + request.getStringExtra("device_id"));
        // The checksum is Util.md5 of device_id joined with a fixed suffix.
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
        response.putExtra("status", 0);
        try {
            final JSONObject jsonObject = new JSONObject(params[0]);
            // Missing Code or Error keys give 0 and an empty string through optInt and optString.
            response.putExtra("response_code", jsonObject.optInt("Code"));
            response.putExtra("message", jsonObject.optString("Error"));
        } catch (JSONException e) {
            // A parse failure keeps the already set status 0 only until this line; no body is
            // attached in this case.
            response.putExtra("status", 3);
            Util.logError("PriceAlertSyncDownloadTask", e);
        }
        return response;
    }

}
