/*
 * Fetches the app configuration for the Android platform and one app version, then turns the JSON
 * reply into an AppConfig. The request must carry app_version, which becomes a query value of a
 * single config URL. Only the first output string is parsed.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.RequestHandler;
import app.dto.AppConfig;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;
import com.google.gson.GsonBuilder;

/**
 * Downloads app config data.
 * 
 */
public class AppConfigTask extends DataDownloadTask {

    /**
     * Constructs a new AppConfigTask.
     * 
     * @param context The context of the task.
     * @param request Contains request info.
     * @param successHandler The handler for successful operation.
     * @param failureHandler The handler for fail operation.
     */
    public AppConfigTask(final Context context, final Request request, final RequestHandler successHandler,
            final RequestHandler failureHandler) {
        super(context, request, successHandler, failureHandler);
    }

    @Override
    protected boolean validateParams(final Request request) {
        // app_version is the only required extra, as it is the only request value the URL uses.
        return request.hasExtra("app_version");
    }

    @Override
    protected String[] buildUrls(final Request request) {
        // appendQueryParameter encodes its values, so an app_version containing spaces or '&' is
        // escaped rather than splitting the query.
        Uri.Builder uriBuilder = Uri.parse("http://wdata.marketdata.example/apps/getconfig.ashx").buildUpon();
        uriBuilder.appendQueryParameter("platform", "android");
        uriBuilder.appendQueryParameter("appversion", request.getStringExtra("app_version"));
        // Exactly one URL is built, which is why parseResponse reads only output[0].
        return new String[] { uriBuilder.build().toString() };
    }

    @Override
    protected Response parseResponse(final Request request, final String... output) {
        final Response response = new Response();
        try {
            // Any exception thrown while parsing is caught below, so the caller gets status 0 with
            // the parsed config as body, or status 5 with no body.
            AppConfig config = new GsonBuilder().create().fromJson(output[0], AppConfig.class);
            response.putExtra("status", 0);
            response.putExtra("body", config);
        } catch (Exception e) {
            AppUtils.logThrowable(tag, e);
            response.putExtra("status", 5);
            return response;
        }
        return response;
    }
}
