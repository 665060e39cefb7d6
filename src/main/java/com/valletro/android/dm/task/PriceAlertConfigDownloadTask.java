/*
 * Downloads the price alert configuration for a device, optionally narrowed by symbol and member,
 * and returns one PriceAlert per symbol. buildUrls adds the device id with an MD5 checksum and
 * includes the optional parameters only when their extras are present. parseResponse first maps
 * the bodies "2" and "1" to statuses 3 and 6. It then reads the JSON header fields and flattens
 * each symbol's Content array into parallel per-field arrays. A JSONException turns the status
 * into 3.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.PriceAlert;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlertConfigDownloadTask extends DataDownloadTask {

    private static final String TAG = "PriceAlertConfigDownloadTask";

    public PriceAlertConfigDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler errorHandler) {
        super(context, request, handler, errorHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Only device_id is required here. Language is not checked and falls back to index 0 in
        // buildUrls.
        if (!request.hasExtra("device_id")) {
            Util.logDebug(TAG, "MISSING PARAMETER: device_id");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        String url = "http://www.market.example/apps/data/iphone/aapricealert/getpricealertconfig.ashx";

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("Language", LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        if (request.getStringExtra("device_id") != null) {
            builder.appendQueryParameter("deviceid", request.getStringExtra("device_id"));
            // The checksum is the MD5 of the device id followed by a fixed string. It must be
            // computed from the same value sent as deviceid.
            builder.appendQueryParameter("cs", Util.md5(request.getStringExtra("device_id") + "YOUR_CHECKSUM_SALT"));
        }

        // Both null and empty codes leave symbol out of the query.
        if (!TextUtils.isEmpty(request.getStringExtra("code"))) {
            builder.appendQueryParameter("symbol", request.getStringExtra("code"));
        }

        if (request.hasExtra("member_id")) {
            builder.appendQueryParameter("Memberid", request.getStringExtra("member_id"));
        }

        // Only the presence of this extra matters. Its value is never read, and Bound is always
        // sent as "0".
        if (request.hasExtra("not_to_bound_device")) {
            builder.appendQueryParameter("Bound", "0");
        }

        if (request.hasExtra("app_version")) {
            builder.appendQueryParameter("appversion", request.getStringExtra("app_version"));
        }

        return new String[]{builder.build().toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... resultList) {
        Response response = new Response();

        if (resultList[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", resultList[0]);
            return response;

        } else if (resultList[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", resultList[0]);
            return response;
        }

        // Status starts at 0 and is overwritten with 3 only if the JSON fails to parse.
        response.putExtra("status", 0);

        try {

            JSONObject outerJsonObject = new JSONObject(resultList[0]);
            response.putExtra("response_code", outerJsonObject.optInt("Code"));
            response.putExtra("message", outerJsonObject.optString("Error"));
            response.putExtra("header", outerJsonObject.optInt("OverallStatus"));

            ArrayList<Intent> rows = new ArrayList<Intent>();
            // A missing Result array still yields an empty body list rather than no body.
            JSONArray innerJsonArray = outerJsonObject.optJSONArray("Result");
            if (innerJsonArray != null) {
                for (int i = 0; i < innerJsonArray.length(); ++i) {
                    Intent row = new PriceAlert();
                    JSONObject columnJsonObject = innerJsonArray.optJSONObject(i);
                    row.putExtra("symbol", columnJsonObject.optString("Symbol"));
                    row.putExtra("name", columnJsonObject.optString("Name"));
                    row.putExtra("last_update", columnJsonObject.optString("LastUpdate"));
                    row.putExtra("editable", columnJsonObject.optInt("Editable"));

                    JSONArray contentJsonArray = columnJsonObject.optJSONArray("Content");
                    // A symbol without Content gets total 0 and zero-length arrays, so readers can
                    // always index the arrays safely.
                    if (contentJsonArray == null) {
                        contentJsonArray = new JSONArray();
                    }
                    row.putExtra("total", contentJsonArray.length());
                    // The six arrays are parallel, with index j describing the same alert item in
                    // each. For example, id[1] and value[1] belong to the second Content entry.
                    int[] contentIds = new int[contentJsonArray.length()];
                    int[] repeats = new int[contentJsonArray.length()];
                    int[] statuses = new int[contentJsonArray.length()];
                    int[] price_matcheds = new int[contentJsonArray.length()];
                    String[] alert_type = new String[contentJsonArray.length()];
                    float[] values = new float[contentJsonArray.length()];


                    for (int j = 0; j < contentJsonArray.length(); ++j) {
                        JSONObject item = contentJsonArray.optJSONObject(j);
                        // org.json's optInt gives 0 for a missing key, and optDouble gives NaN, so
                        // an absent Value becomes NaN after the float cast.
                        contentIds[j] = item.optInt("ID");
                        repeats[j] = item.optInt("Repeat");
                        statuses[j] = item.optInt("Status");
                        price_matcheds[j] = item.optInt("PriceMatched");
                        alert_type[j] = item.optString("AlertType");
                        values[j] = (float) item.optDouble("Value");
                    }
                    row.putExtra("id", contentIds);
                    row.putExtra("repeat", repeats);
                    row.putExtra("status", statuses);
                    row.putExtra("price_matched", price_matcheds);
                    row.putExtra("alert_type", alert_type);
                    row.putExtra("value", values);

                    rows.add(row);
                }
            }
            response.putExtra("body", rows);

        } catch (JSONException e) {
            response.putExtra("status", 3);
            Util.logError(TAG, e);
        }
        return response;
    }
}
