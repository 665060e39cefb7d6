/*
 * Fetches the latest video news for a language and an optional market and turns the JSON reply
 * into a list of News items. buildUrls fixes the section, a maximum count of eight, the app
 * version and the product code. parseResponse reads the "Data" array and maps each item's id,
 * title, video URL, photo and time into a News.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.text.TextUtils;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.network.repo.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoNewsDownloadTask extends DataDownloadTask {

	public VideoNewsDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler requestHandler) {
        super(context, request, handler, requestHandler);
    }

	@Override
	protected boolean validateParams(Request request) {
		if (!request.hasExtra("language")) {
            Util.logDebug(tag, "MISSING PARAMETER: language");
            return false;
        }
		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://wdata.example/apps/getvideonews.ashx?section=3&max=8&lang=");
        builder.append(LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // market_id is optional and is appended as given, without URL encoding.
        if(request.hasExtra("market_id")){
        	builder.append("&market=");
        	builder.append(request.getStringExtra("market_id"));
        }
        builder.append("&appversion=" + "6.58.1");
        builder.append("&productcode=" + "PRODUCT_CODE");
        return new String[] {builder.toString()};
	}

	@Override
	protected Response parseResponse(Request request, String... responses) {
		Response response = new Response();
		// An empty reply or the bare "1" gives status 4 with the raw reply as the body.
		if(!TextUtils.isEmpty(responses[0]) && !"1".equals(responses[0])){
			try {
				// A missing Data array is not an error: the loop runs zero times, and status 0
				// comes with an empty list.
				JSONArray array = new JSONObject(responses[0]).optJSONArray("Data");
				ArrayList<com.valletro.android.dm.model.News> list = new ArrayList<com.valletro.android.dm.model.News>();
				for(int i = 0; array != null && i < array.length(); i++){
					JSONObject object = array.optJSONObject(i);
					com.valletro.android.dm.model.News news = new com.valletro.android.dm.model.News();
					// optString yields an empty string for absent keys, so such fields are stored
					// as "" rather than left unset.
					news.putExtra("news_id", object.optString("NewsID"));
					news.putExtra("headline", object.optString("Title"));
					news.putExtra("video_url", object.optString("VideoUrl"));
					news.putExtra("thumbnail", object.optString("Photo"));
					try {
						// NewsTime is parsed as Hong Kong time. If it fails to parse, the item is
						// still added, only without date_time.
						news.putExtra("date_time", DateTimeUtils
								.parseHongKong(object.optString("NewsTime"), "yyyy-MM-dd HH:mm:ss").getMillis());
					} catch (Exception e) {
						Util.logError(tag, e);
					}
					list.add(news);
				}
				
				response.putExtra("status", 0);
				response.putParcelableArrayListExtra("body", list);
			} catch (JSONException e) {
				// Malformed JSON in the reply gives status 3, with the raw reply kept as the body.
				Util.logError(this.getClass().getSimpleName(), e);
				response.putExtra("status", 3);
				response.putExtra("body", responses[0]);
			}
		} else {
			response.putExtra("status", 4);
			response.putExtra("body", responses[0]);
		}
		return response;
	}
}
