/*
 * Sends a user's account activation request over HTTPS and classifies the server's short reply.
 * validateParams checks four extras. buildUrls encodes the user id, password, email and language
 * code into the query for the activation endpoint on LogonConfig.hostName. parseResponse turns the
 * first reply into a status and keeps the raw text as the body.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.RequestHandler;
import app.common.LogonConfig;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

public class AccountActivationDownloadTask extends DataDownloadTask {

    /**
     * This string is built once, when the class initialises, so a later change to
     * LogonConfig.hostName is not reflected here.
     */
    private static final String activationUrl = "https://" + LogonConfig.hostName + "/product/qwmobile/login/requestactivation.ashx";
    /**
     * This task indexes this table by the language extra, not LogonConfig.languageCodes: 0 gives
     * lang=eng, 1 gives chn and 2 gives chi. Any other index throws ArrayIndexOutOfBoundsException
     * in buildUrls.
     */
    public static final String[] languageCodes = new String[] {
        "eng", "chn", "chi"
    };

    public AccountActivationDownloadTask(Context context, Request request,
            RequestHandler callback, RequestHandler error) {
        super(context, request, callback, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Every check runs, so each missing extra is logged before false is returned, rather than
        // stopping at the first one.
        boolean valid = true;
        if (!request.hasExtra("user_id")) {
            Util.logDebug("AccountActivationDownloadTask", "MISSING PARAMETER: user_id");
            valid = false;
        }
        if (!request.hasExtra("password")) {
            Util.logDebug("AccountActivationDownloadTask", "MISSING PARAMETER: password");
            valid = false;
        }
        if (!request.hasExtra("email")) {
            Util.logDebug("AccountActivationDownloadTask", "MISSING PARAMETER: email");
            valid = false;
        }
        
        if (!request.hasExtra("language")) {
            Util.logDebug("AccountActivationDownloadTask", "MISSING PARAMETER: language");
            valid = false;
        }

        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        String url = activationUrl;
        StringBuilder s = new StringBuilder();
        // Uri.encode escapes reserved characters, so a password such as a&b=c stays one value and
        // cannot split into extra query parameters.
        s.append("?username=" + Uri.encode(request.getStringExtra("user_id")));
        s.append("&password=" + Uri.encode(request.getStringExtra("password")));
        s.append("&email=" + Uri.encode(request.getStringExtra("email")));
        s.append("&lang=" + languageCodes[request.getIntExtra("language", 0)]);
        return new String[] {
                url + s.toString()
        };
    }

    @Override
    protected Response parseResponse(Request request, String... result) {
        Response response = new Response();

        // The reply "-2" gives status 4, while "-1" and "0" both give status 3. Anything else is
        // status 0. The raw reply is the body in every case.
        if (result[0].equals("-2")) {
            response.putExtra("status", 4);
            response.putExtra("body", result[0]);
            return response;
        }
        
        if (result[0].equals("-1") || result[0].equals("0")) {
            response.putExtra("status", 3);
            response.putExtra("body", result[0]);
            return response;
        }

        response.putExtra("status", 0);
        response.putExtra("body", result[0]);
        
        return response;
    }

}
