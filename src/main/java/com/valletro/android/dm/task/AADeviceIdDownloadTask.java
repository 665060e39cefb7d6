/*
 * Asks the server for a device identifier with one GET request and turns the reply into a Response
 * status and body. validateParams checks the request first, buildUrls then builds the query from
 * the request's extras, and parseResponse maps the single reply. The reply is either a bare code
 * ("1" or "2") or a JSON object holding the ID. getHost supplies a fixed host in UAT and DEV. In
 * any other environment it picks one of two hosts at random on each call.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AADeviceIdDownloadTask extends WdataDownloadTask {

    private final String deviceIdUrl;

    public AADeviceIdDownloadTask(Context context, Request request,
                                  RequestHandler callback,
                                  RequestHandler fallback) {

        super(context, request, callback, fallback);

        // Built once in the constructor, so later calls reuse whatever base URL the parent
        // returned at construction time.
        deviceIdUrl = getBaseUrl() + "/apps/getaadeviceid.ashx";
    }

    @Override
    protected boolean validateParams(Request request) {

        // Only language is required; every other parameter is optional and falls back to a default
        // or an empty or "null" value.
        if (!request.hasExtra("language")) {
            Util.logDebug("AADeviceIDDownloadTask", "MISSING PARAMETER: language");
            return false;
        }

        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {

        StringBuilder result = new StringBuilder();
        result.append(deviceIdUrl);
        int language = request.getIntExtra("language", 0);
        // The language value is used directly as an index into languageCodes, so a value outside
        // that array throws ArrayIndexOutOfBoundsException.
        result.append("?Language=" + LogonConfig.languageCodes[language]);
        // deviceid and its checksum are sent together or not at all; cs is the MD5 of the raw
        // device id followed by a fixed salt string.
        if (request.getStringExtra("device_id") != null) {
            result.append("&deviceid=" + request.getStringExtra("device_id"));
            result.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "YOUR_CHECKSUM_SALT"));
        }
        String deviceToken = request.getStringExtra("device_token");
        // A missing token is sent as an empty value, so devicetoken is always in the query.
        if (deviceToken == null) {
            deviceToken = "";
        }
        // If the UTF-8 call throws, the one-argument encode is used instead; it relies on the
        // platform's default encoding.
        try {
            result.append("&devicetoken=" + URLEncoder.encode(deviceToken, "UTF-8"));
        } catch (Exception e) {
            result.append("&devicetoken=" + URLEncoder.encode(deviceToken));
        }
        // Defaults to 3 when the request has no Alertchannel.
        result.append("&Alertchannel=" + request.getIntExtra("Alertchannel", 3));
        result.append("&Deviceversion=" + encodeParam(request.getStringExtra("device_version")));
        result.append("&Appversion=" + encodeParam(request.getStringExtra("app_version")));
        result.append("&info=" + encodeParam(request.getStringExtra("info")));
        // A missing flag counts as true and sends ma=1.
        result.append("&ma=" + (request.getBooleanExtra("flag_special", true) ? "1" : "0"));

        return new String[]{result.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... responses) {

        Response result = new Response();
        // A bare "2" maps to status 3 and a bare "1" to status 6; in both cases the raw text is
        // kept as the body and no JSON parse is tried.
        if (responses[0].equals("2")) {
            result.putExtra("status", 3);
            result.putExtra("body", responses[0]);
            return result;
        } else if (responses[0].equals("1")) {
            result.putExtra("status", 6);
            result.putExtra("body", responses[0]);
            return result;
        }

        // Status 0 is set before parsing so the catch block can overwrite it with 3. Missing JSON
        // keys do not fail: optInt gives 0 and optString gives "".
        result.putExtra("status", 0);
        try {
            JSONObject jo = new JSONObject(responses[0]);
            result.putExtra("response_code", jo.optInt("Code"));
            result.putExtra("message", jo.optString("Error"));
            result.putExtra("body", jo.optString("DeviceID"));
        } catch (JSONException e) {
            result.putExtra("status", 3);
            Util.logError("AADeviceIDDownloadTask", e);
        }

        return result;
    }

    @Override
    protected String getHost() {

        // Each call to the default branch makes a new Random and draws 0 or 1, so successive
        // requests can go to different hosts.
        switch (AppConstants.environment) {
            case UAT:
                return "wdata-uat.marketdata.example";
            case DEV:
                return "wdata-dev.marketdata.example";
            default:
                Random generator = new Random();
                int random = generator.nextInt(2);
                if (random == 0) {
                    return "wdata.marketdata.example";
                } else {
                    return "adata.marketdata.example";
                }
        }
    }

    private static String encodeParam(String value) {

        // String.valueOf turns a null argument into the text "null", so a missing extra is sent as
        // the literal word null rather than being left out.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return URLEncoder.encode(text);
        }
    }
}
