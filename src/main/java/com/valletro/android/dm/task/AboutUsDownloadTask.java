/*
 * Fetches the about-us content for a chosen language. validateParams requires a language index,
 * and buildUrls turns it into a single query URL. parseResponse maps the first reply string to a
 * status code and always passes the raw text through as the body. processResults returns its input
 * unchanged.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.LogonConfig;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

public class AboutUsDownloadTask extends DataDownloadTask {

    public AboutUsDownloadTask(Context context, Request request, RequestHandler callback,
            RequestHandler error) {
        super(context, request, callback, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        
        // Only the presence of language is checked. An index outside LogonConfig.languageCodes
        // still passes here and then throws ArrayIndexOutOfBoundsException in buildUrls.
        if (!request.hasExtra("language")) {
            Util.logDebug("AboutUsDownloadTask", "MISSING PARAMETER: language");
            return false;
        }

        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder url = new StringBuilder();

        url.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        
        return new String[] {
             "http://www.stockdata.example/apps/data/iphone/aboutus.aspx" + url.toString()
        };
    }

    @Override
    protected Response parseResponse(Request request, String... result) {
        Response response = new Response();

        // Only result[0] is read. The exact replies "2" and "1" become statuses 3 and 6, and any
        // other text yields status 0; in every case the raw reply is the body.
        if (result[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", result[0]);
            return response;
        }

        if (result[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", result[0]);
            return response;
        }
        
        response.putExtra("status", 0);
        response.putExtra("body", result[0]);

        return response;
    }

    @Override
    protected String[] processResults(String... result) throws Exception {
        return result;
    }
}
