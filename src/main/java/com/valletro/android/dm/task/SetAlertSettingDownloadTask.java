/*
 * Registers a device's alert settings with the server. The endpoint host is fixed at class load
 * from AppConstants.environment. buildUrls appends the device token, device id, a checksum, the
 * member id, the app and OS versions, a fixed data type and the language. parseResponse maps three
 * negative reply codes to status 3, and anything else to status 0 with the raw reply as the body.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Build;

import app.common.RequestHandler;
import app.common.LogonConfig;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetAlertSettingDownloadTask extends DataDownloadTask {

    private static final String setAlertUrl = "http://" +
            (AppConstants.environment == AppConstants.Environment2.PRODUCTION ? "www.stockdata.example" : AppConstants.environment == AppConstants.Environment2.UAT ? "uat2.stockdata.example" : "www-dev.stockdata.example")
            + "/apps/data/iphone/setdevicealert.ashx";

    public SetAlertSettingDownloadTask(Context context, Request request, RequestHandler callback,
            RequestHandler error) {
        super(context, request, callback, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        // All four checks run, so each missing extra is logged.
        boolean valid = true;
        if (!request.hasExtra("device_token")) {
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: device_token");
            valid = false;
        }
        if (!request.hasExtra("member_id")) {
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: member_id");
            valid = false;
        }
        if (!request.hasExtra("app_version")) {
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: app_version");
            valid = false;
        }
        if (!request.hasExtra("language")) {
            Util.logDebug("SetAlertSettingDownloadTask", "MISSING PARAMETER: language");
            valid = false;
        }

        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder url = new StringBuilder();

        url.append(setAlertUrl);
        // The extra is read under the exact key "Alertchannel". When it is absent, the channel
        // sent is 3.
        url.append("?alertChannel=" + request.getIntExtra("Alertchannel", 3));
        try {
            // The token is percent-encoded as UTF-8. If that throws, the catch falls back to the
            // one-argument URLEncoder.encode, which uses the platform default charset.
            url.append("&devicetoken=" + URLEncoder.encode(request.getStringExtra("device_token"), "UTF-8"));
        } catch (Exception e) {
            url.append("&devicetoken=" + URLEncoder.encode(request.getStringExtra("device_token")));
        }
        url.append("&deviceID=" + request.getStringExtra("device_id"));
        // cs is the MD5 of the device id followed by a fixed suffix, so the same device id always
        // yields the same cs value.
        url.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "CHECKSUM_SALT_PLACEHOLDER"));
        url.append("&memberid=" + request.getStringExtra("member_id"));
        url.append("&AppVersion=" + request.getStringExtra("app_version"));
        try {
            // If UTF-8 were rejected, the exception arises before append runs. The error is then
            // logged and the DeviceVersion parameter is left out entirely.
            url.append("&DeviceVersion=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Util.logError("SetAlertSettingDownloadTask", e);
        }
        url.append("&DataType=4");
        url.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        return new String[] { url.toString() };
    }

    @Override
    protected Response parseResponse(Request request, String... result) {
        Response response = new Response();
        
        // The replies "-1", "-998" and "-999" each give status 3. The comparison is on exact text,
        // so "-1 " with a trailing space falls through to status 0.
        if (result[0].equals("-1")) {
            response.putExtra("status", 3);
            response.putExtra("body", result[0]);
            return response;
        }
        if (result[0].equals("-998")) {
            response.putExtra("status", 3);
            response.putExtra("body", result[0]);
            return response;
        }
        if (result[0].equals("-999")) {
            response.putExtra("status", 3);
            response.putExtra("body", result[0]);
            return response;
        }
        
        response.putExtra("status", 0);
        response.putExtra("body", result[0]);
        return response;
    }
}
