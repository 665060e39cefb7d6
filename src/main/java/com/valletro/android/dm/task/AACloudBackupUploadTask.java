/*
 * Checks that a request carries a device id, a type and a code list. It then builds one URL that
 * carries those values, the member id and a checksum in its query string. The reply's JSON Code
 * field is then mapped to a status on a Response. The address is picked once, when the class is
 * initialised, from AppConstants.environment, so later changes to the environment do not change
 * the stored value.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;

import app.common.RequestHandler;
import app.common.Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class AACloudBackupUploadTask extends DataDownloadTask {

    /**
     * Production, UAT, or the dev address for any other environment value; the literal "post" is
     * prepended to whichever address is chosen, so the stored value does not begin with the
     * scheme.
     */
    private static final String uploadUrl = "post" + (AppConstants.environment == AppConstants.Environment2.PRODUCTION ? "http://data.example/apps/setaacloud.ashx" :
            (AppConstants.environment == AppConstants.Environment2.UAT ? "http://data-uat.example/apps/setaacloud.ashx" : "http://data-dev.example/apps/setaacloud.ashx"));

    public AACloudBackupUploadTask(Context context, Request request, RequestHandler successHandler, RequestHandler errorHandler) {
        super(context, request, successHandler, errorHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        if (!request.hasExtra("device_id")) {
            Util.logDebug("AACloudBackupDownloadTask", "MISSING PARAMETER: device_id");
            return false;
        }

        if (!request.hasExtra("type_id")) {
            Util.logDebug("AACloudBackupDownloadTask", "MISSING PARAMETER: type_id");
            return false;
        }

        if (!request.hasExtra("code_list")) {
            Util.logDebug("AACloudBackupDownloadTask", "MISSING PARAMETER: code_list");
            return false;
        }

        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder b = new StringBuilder();

        b.append(uploadUrl);
        b.append("?deviceid=" + request.getStringExtra("device_id"));
        b.append("&appversion=6.58.1");
        // The cs value is Util.md5 of the device id joined to a fixed key string, so it changes
        // whenever the device id does.
        b.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "YOUR_ACCESS_KEY"));
        b.append("&memberid=" + request.getStringExtra("member_id"));
        b.append("&type=" + request.getStringExtra("type_id"));
        // Only type "N" sends paging fields, and a missing total or index is sent as 0, giving
        // total=0&index=0.
        if ("N".equals(request.getStringExtra("type_id")))
        {
            b.append("&total=" + request.getIntExtra("total", 0));
            b.append("&index=" + request.getIntExtra("index", 0));
        }

        String content = "";
        // If encoding fails, the error is logged and the URL is returned with no content parameter
        // at all.
        try {
            content = Util.urlEncode(request.getStringExtra("code_list"), "UTF-8");
            b.append("&content=" + content);
        } catch (UnsupportedEncodingException e) {
            Util.logError("AACloudBackupDownloadTask", e);
        }


        return new String[] {b.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... params) {
        Response response = new Response();

        try {
            // Any parse failure, including a reply that is not a JSON object, gives status 3 and
            // no response_code.
            JSONObject json = new JSONObject(params[0]);
            int code = json.optInt("Code");

            response.putExtra("response_code", code);

            // Code 100 is the only value mapped to status 0; a missing Code reads as 0 through
            // optInt and takes the status 5 branch, with the Error text, empty if absent, as body.
            if(code == 100)
            {
                response.putExtra("status", 0);
            } else {
                response.putExtra("status", 5);
                response.putExtra("body", json.optString("Error"));
            }
        } catch (Exception e) {
            response.putExtra("status", 3);
            Util.logError("AACloudBackupDownloadTask", e);
        }

        return response;
    }
}
