/*
 * Posts a list of stock codes to a statistics servlet and tags the request with a region and a
 * time-based signature. buildUrls maps the location extra to a region number and calls
 * appendAuthParams, which signs the member id with the current server time. parseResponse ignores
 * the reply and always reports status 0.
 */
package com.valletro.android.dm.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StockStatDownloadTask extends DataDownloadTask {

	public StockStatDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler requestHandler) {
        super(context, request, handler, requestHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean isValid = true;
        if (!request.hasExtra("language")) {
            Util.logDebug(tag, "MISSING PARAMETER: language");
            isValid = false;
        }
        
        if(!request.hasExtra("code_list")) {
        	Util.logDebug(tag, "MISSING PARAMETER: code_list");
            isValid = false;
        }
        
        return isValid;
    }

    @Override
    protected String[] buildUrls(Request request) {
    	// Region mapping: no location gives 1, "HK" in any case gives 1, "CN" gives 2, and any
    	// other value gives 0.
    	int region = 1;
    	String location = request.getStringExtra("location");
    	if (location != null) {
			if ("HK".equalsIgnoreCase(location)) { // Hong Kong
		    	region = 1;
			} else if ("CN".equalsIgnoreCase(location)) { // China
				region = 2;
			} else {
				region = 0;
			}
    	}
    	
    	Uri.Builder builder = Uri.parse("posthttp://stat.example/servlet/StatServlet/StockServlet/getStock").buildUpon();
    	// Uri.Builder percent-encodes each query value, so reserved characters in code_list do not
    	// break the URL.
    	builder.appendQueryParameter("symbol", request.getStringExtra("code_list"));
    	builder.appendQueryParameter("source", "1");
    	builder.appendQueryParameter("region", String.valueOf(region));
    	appendAuthParams(builder, request.getStringExtra("member_id"));
    	return new String[] { builder.build().toString() };
    }

	@Override
	protected Response parseResponse(Request request, String ... responses) {
        Response response = new Response();
        response.putExtra("status", 0);
		return response;
	}

	@SuppressLint("SimpleDateFormat")
	protected Uri.Builder appendAuthParams(Uri.Builder builder, String uid) {
		// The time comes from AppUtils.getServerTime(), not the device clock, and is formatted in
		// GMT+8. For example, a server time of noon UTC gives a t value ending in 200000.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
		format.setTimeZone(timeZone);
		Date now = new Date(AppUtils.getServerTime());
		String serverTime = format.format(now);
		String password = "SECRET_PLACEHOLDER";
		// The signature d is the first eight characters of Util.sha1 over the member id, a fixed
		// password and the time string, upper-cased. A null uid is concatenated as the text
		// "null".
		String key = uid + password + serverTime;
		String dstr = Util.sha1(key);
		dstr = dstr.substring(0, 8);
		dstr = dstr.toUpperCase();
		builder.appendQueryParameter("u", uid);
		builder.appendQueryParameter("t", serverTime);
		builder.appendQueryParameter("d", dstr);
		return builder;
	}

}
