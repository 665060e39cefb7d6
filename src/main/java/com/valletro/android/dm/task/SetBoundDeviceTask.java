/*
 * Sends a device ID together with member, language, checksum and optional app version to a
 * setbounddevice endpoint, and maps the reply to a status. The reply is either a bare "1" or "2",
 * or a JSON object whose Code, Error and Result.ValidBound become response extras.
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

public class SetBoundDeviceTask extends DataDownloadTask {

    public SetBoundDeviceTask(final Context context, final Request request, final RequestHandler successHandler,
            final RequestHandler failureHandler) {
        super(context, request, successHandler, failureHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Only device_id is checked; member_id is sent as whatever the request holds, and language
        // falls back to index 0.
        if (!request.hasExtra("device_id")) {
            Util.logDebug("SetBoundDeviceDownloadTask", "MISSING PARAMETER: device_id");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder builder = new StringBuilder();

        builder.append("http://www.marketdata.example/apps/data/iphone/aapricealert/setbounddevice.ashx");
        builder.append("?Language=" + LogonConfig.langCodes[request.getIntExtra("language", 0)]);
        builder.append("&Memberid=" + request.getStringExtra("member_id"));
        builder.append("&deviceid=" + request.getStringExtra("device_id"));
        // cs is Util.md5 of device_id with a fixed string appended, sent next to the plain device
        // ID.
        builder.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "CHECKSUM_SALT_PLACEHOLDER"));
        // app_version is optional and only added when the request carries it.
        if (request.hasExtra("app_version")) {
            builder.append("&appversion=" + request.getStringExtra("app_version"));
        }

        return new String[] { builder.toString() };
    }

    @Override
    protected Response parseResponse(Request request, String... output) {
        final Response response = new Response();
        // The bare replies are checked before any JSON parsing: "2" gives status 3 and "1" gives
        // status 6, both keeping the raw reply as body.
        if (output[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", output[0]);
            return response;
        }
        if (output[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", output[0]);
            return response;
        }
        // Status 0 is set before parsing; a JSON error replaces it with 3.
        response.putExtra("status", 0);
        try {
            JSONObject jo = new JSONObject(output[0]);
            // The opt getters never throw: a missing Code reads as 0, a missing Error as "", and a
            // missing ValidBound as 0.
            int code = jo.optInt("Code");
            JSONObject jResult = jo.optJSONObject("Result");
            response.putExtra("response_code", code);
            String message = jo.optString("Error");
            response.putExtra("message", message);
            // body is set only when a Result object is present, so a reply without one returns
            // status 0 and no body.
            if (jResult != null) {
                response.putExtra("body", jResult.optInt("ValidBound"));
            }
        } catch (JSONException e) {
            response.putExtra("status", 3);
            Util.logError("SetBoundDeviceDownloadTask", e);
        }

        return response;
    }

}
