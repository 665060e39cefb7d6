/*
 * Sends one price-alert change for a device to the server and reads the JSON reply. buildUrls
 * always sends the language, device id, a checksum and the action, and adds fields that depend on
 * the action. "A" and "E" carry one or two alert conditions. "D" names a symbol. "ER" and "DR"
 * name a symbol and a record id. "EM" and "DM" add nothing further. parseResponse treats the
 * whole-body replies "2" and "1" as codes, and otherwise reads Code, Error and DeviceID from the
 * JSON.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPriceAlertDownloadTask extends DataDownloadTask {

    public SetPriceAlertDownloadTask(Context context, Request request, RequestHandler callback, RequestHandler errorCallback) {
        super(context, request, callback, errorCallback);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        if (!request.hasExtra("language")) {
            Util.logDebug("SetPriceAlertDownloadTask", "MISSING PARAMETER: language");
            // A missing language returns at once, so device_id is not checked or logged in that
            // case.
            return false;
        }
        if (!request.hasExtra("device_id")) {
            valid = false;
            Util.logDebug("SetPriceAlertDownloadTask", "MISSING PARAMETER: device_id");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        Uri.Builder uri = Uri.parse("http://www.marketapp.example/apps/data/iphone/aapricealert/setpricealert.ashx").buildUpon();
        uri.appendQueryParameter("Language", LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        uri.appendQueryParameter("deviceid", request.getStringExtra("device_id"));
        // cs is the MD5 of the device id joined with a fixed salt string.
        uri.appendQueryParameter("cs", Util.md5(request.getStringExtra("device_id") + "YOUR_DEVICE_CHECKSUM_SALT"));
        if (request.hasExtra("member_id")) {
            uri.appendQueryParameter("memberid", request.getStringExtra("member_id"));
        }
        // The action is always sent. Uri.Builder encodes each value, so codes and values need no
        // manual escaping.
        uri.appendQueryParameter("action", request.getStringExtra("action"));
        if (request.hasExtra("app_version")) {
            uri.appendQueryParameter("appversion", request.getStringExtra("app_version"));
        }
        // For example, action "A" with no alert_type_2 sends symbol, AT1, V1, R1 and S1 only. R1
        // and S1 default to 0 when absent.
        if ("A".equals(request.getStringExtra("action")) || "E".equals(request.getStringExtra("action"))) {
            uri.appendQueryParameter("symbol", request.getStringExtra("code"));
            uri.appendQueryParameter("AT1", request.getStringExtra("alert_type_1"));
            uri.appendQueryParameter("V1", request.getStringExtra("monitor_value_1"));
            uri.appendQueryParameter("R1", request.getIntExtra("repeat_1", 0) + "");
            uri.appendQueryParameter("S1", request.getIntExtra("status_1", 0) + "");
            // The second condition is sent only when alert_type_2 is non-null, and its four fields
            // go together.
            if (request.getStringExtra("alert_type_2") != null) {
                uri.appendQueryParameter("AT2", request.getStringExtra("alert_type_2"));
                uri.appendQueryParameter("V2", request.getStringExtra("monitor_value_2"));
                uri.appendQueryParameter("R2", request.getIntExtra("repeat_2", 0) + "");
                uri.appendQueryParameter("S2", request.getIntExtra("status_2", 0) + "");
            }
        } else if ("D".equals(request.getStringExtra("action"))) {
            uri.appendQueryParameter("symbol", request.getStringExtra("code"));
        } else if ("EM".equals(request.getStringExtra("action")) || "DM".equals(request.getStringExtra("action"))) {
            //nothing
        } else if ("ER".equals(request.getStringExtra("action"))) {
            uri.appendQueryParameter("symbol", request.getStringExtra("code"));
            // record_id defaults to 0 when absent.
            uri.appendQueryParameter("sid", request.getIntExtra("record_id", 0) + "");
        } else if ("DR".equals(request.getStringExtra("action"))) {
            uri.appendQueryParameter("symbol", request.getStringExtra("code"));
            uri.appendQueryParameter("sid", request.getIntExtra("record_id", 0) + "");
        }
        // market is added for any action whenever market_id is present.
        if (request.hasExtra("market_id")) {
            uri.appendQueryParameter("market", request.getStringExtra("market_id"));
        }
        return new String[] {uri.build().toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... rawData) {
        Response ret = new Response();

        // Exact whole-body matches: "2" gives status 3 and "1" gives status 6, and the raw text
        // becomes the body.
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

        try {
            // The opt getters return 0, "" and 0 for absent keys. A body that is not a JSON object
            // throws JSONException, which replaces status 0 with 3.
            JSONObject ob = new JSONObject(rawData[0]);
            ret.putExtra("response_code", ob.optInt("Code"));
            ret.putExtra("message", ob.optString("Error"));
            ret.putExtra("body", ob.optLong("DeviceID"));
        } catch (JSONException e) {
            ret.putExtra("status", 3);
            Util.logError("SetPriceAlertDownloadTask", e);
        }
        return ret;
    }

}
