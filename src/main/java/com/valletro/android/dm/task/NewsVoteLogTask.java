/*
 * Sends a reader's vote on a news item to a logging endpoint as a single GET URL. The reply counts
 * as success only when it is 1. The URL carries the raw news id and news time, and a Base64 token
 * made from the id, the current device time and the news time.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.util.Base64;

import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The NewsVoteLogTask instances class will be logic responsible for news vote logging.
 */
public class NewsVoteLogTask extends DataDownloadTask {

	/**
	 * Creates a new instance.
	 * 
	 * @param context 
	 * 			The context to be used.
	 * @param request 
	 * 			The request to be processed.
	 * @param onPre 
	 * 			The callback that will run before this task is executed.
	 * @param onPost 
	 * 			The callback that will run after this task has completed.
	 */
	public NewsVoteLogTask(Context context, Request request, RequestHandler onPre, RequestHandler onPost) {
		super(context, request, onPre, onPost);
	}

	@Override
	protected boolean validateParams(Request request) {
		boolean isValid = true;
		
		// The ad placeholder ids native_ad, authorial_ad and cell_banner_ad are rejected like a
		// missing id, with the same log message.
		if (!request.hasExtra("news_id")
				|| "native_ad".equals(request.getStringExtra("news_id"))
				|| "authorial_ad".equals(request.getStringExtra("news_id"))
				|| "cell_banner_ad".equals(request.getStringExtra("news_id"))
				) {
			isValid = false;
			Util.logDebug(tag, "MISSING PARAMETER: news_id");
		}

		if (!request.hasExtra("news_date_time")) {
			isValid = false;
			Util.logDebug(tag, "MISSING PARAMETER: news_date_time");
		}

		if (!request.hasExtra("news_vote")) {
			isValid = false;
			Util.logDebug(tag, "MISSING PARAMETER: news_vote");
		}

		if (!request.hasExtra("source_id")) {
			isValid = false;
			Util.logDebug(tag, "MISSING PARAMETER: source_id");
		}

		return isValid;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// Build URL string
		StringBuilder url = new StringBuilder();
		url.append("http://feed.example/datafeed/lognewsvote.ashx");
		url.append("?sid=");
		url.append(2);

		String newsId = request.getStringExtra("news_id");
		String newsDatetime = request.getStringExtra("news_date_time");

		url.append("&nid=" + newsId);
		url.append("&nt=" + newsDatetime);
		
		// The token time is the device's current time in its default time zone, to the minute. If
		// formatting fails, an empty string goes into the token.
		String time = "";
		try{
        	SimpleDateFormat sdf_ccass = new SimpleDateFormat("yyyyMMddHHmm");
        	Date dateTmp2 = new Date(Calendar.getInstance().getTimeInMillis());
        	time = sdf_ccass.format(dateTmp2);
		}catch(Exception e){}
		
		// The token is Base64 of newsId,time,newsDatetime, using the platform default charset.
		// NO_WRAP keeps it on one line.
		byte[] token = Base64.encode((newsId+","+time+","+newsDatetime).getBytes(), Base64.NO_WRAP);
		
		try {
			// Base64 can contain +, / and =, so the token is URL-encoded. The vote value is
			// encoded too.
			url.append("&token=" + URLEncoder.encode(new String(token), "UTF-8"));
			url.append("&val=" + URLEncoder.encode(request.getStringExtra("news_vote"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		url.append("&src=" + request.getStringExtra("source_id"));
		url.append("&productcode=aamwinner");

        return new String[]{url.toString()};
	}

	@Override
	protected Response parseResponse(Request request, String... responses) {
		Response response = new Response();

		Util.logInfo(tag, responses[0]);
		// Only a reply of 1, in any case, gives status 0; anything else gives status 5. No body is
		// set either way.
		if (responses[0].equalsIgnoreCase("1")) {
            response.putExtra("status", 0);
			return response;
		} else {
            response.putExtra("status", 5);
			return response;
		}
	}

}
