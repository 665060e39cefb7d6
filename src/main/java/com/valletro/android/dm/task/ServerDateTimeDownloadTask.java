/*
 * Fetches the server's current date-time as text and returns it under "body" with three zeros
 * appended, always with status 0.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.util.Random;

import app.common.RequestHandler;

public class ServerDateTimeDownloadTask extends DataDownloadTask {
    public ServerDateTimeDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler error) {
        super(context, request, handler, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder rand = new StringBuilder();
        // A random ARAND value, seeded from the clock, makes each request URL differ from the one
        // before.
        Random r = new Random(System.currentTimeMillis());
        rand.append("?ARAND=").append(r.nextInt());

        return new String[]{"http://www.valletro.com/apps/data/iphone/getserverdatetime.ashx" + rand.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... data) {
        Response response = new Response();
        response.putExtra("status", 0);
        //add extra "000"
        response.putExtra("body", data[0] + "000");
        return response;
    }
}
