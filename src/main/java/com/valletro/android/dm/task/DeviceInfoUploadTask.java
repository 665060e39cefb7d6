/*
 * Sends the device's manufacturer, model and Google Play Services availability to a server, keyed
 * by the upper-cased "user_id" and signed with an MD5 checksum. It overrides DataDownloadTask's
 * validateParams, buildUrls and parseResponse: requests without "user_id" are rejected, a single
 * GET URL is built, and the reply body is ignored.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;

import app.common.RequestHandler;
import app.common.Util;

/**
 * Uploads device information (brand, model, Play Services support) to the server.
 */
public class DeviceInfoUploadTask extends DataDownloadTask {

    /**
     * Construct a request task
     *
     * @param context Context
     * @param param   Request parameters
     * @param handler Handler for messaging
     */
    public DeviceInfoUploadTask(Context context, Request param, RequestHandler handler,
            RequestHandler pendingTask) {
        super(context, param, handler, pendingTask);
    }

    @Override
    protected boolean validateParams(Request params) {
        if (!params.hasExtra("user_id")) {
            Util.logDebug(tag, "USER_ID not found");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request params) {
        // The id is upper-cased once so the "uuid" parameter and the value hashed into "cs" are
        // identical; a checksum computed from the raw id would not match the sent id.
        String userId = params.getStringExtra("user_id").toUpperCase();
        // "gpsupport" is "1" only when isGooglePlayServicesAvailable returns 0
        // (ConnectionResult.SUCCESS), otherwise "0"; "cs" is the MD5 of AppConstants.P, the
        // upper-cased id and a fixed suffix, in that order.
        return new String[] { Uri.parse("http://wdata.stockquotes.example/apps/setdeviceinfo.ashx")
                .buildUpon()
                .appendQueryParameter("uuid", userId)
                .appendQueryParameter("brand", Build.MANUFACTURER)
                .appendQueryParameter("model", Build.MODEL)
                .appendQueryParameter("gpsupport",
                        com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == 0
                                ? "1"
                                : "0")
                .appendQueryParameter("cs", Util.md5(AppConstants.P + userId + "VENDOR_AAID"))
                .build()
                .toString() };
    }

    @Override
    protected Response parseResponse(Request parameters, String... contents) {
        // The downloaded contents are never read, so any reply that reaches parsing is reported as
        // status 0.
        Response response = new Response();
        response.putExtra("status", 0);
        return response;
    }

}
