/*
 * Loads a page of news headlines, or a following page when the request holds both "time" and
 * "news_id". Whether both are present decides the endpoint and the extra query parameters in
 * buildUrls, and also the meaning of a "1" reply in parseResponse. The reply is a JSON array whose
 * short keys are copied into News items under longer names.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.util.Strings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDownloadTask2 extends DataDownloadTask {
    public static final String TAG = "x1";

    public NewsDownloadTask2(final Context context, final Request request,
            final RequestHandler callback, final RequestHandler listener) {
        super(context, request, callback, listener);
    }

    @Override
    protected String[] buildUrls(final Request request) {
        StringBuilder builder = new StringBuilder();
        // Both extras must be present for a next-page request; either one alone still loads the
        // first page.
        boolean showMore = request.hasExtra("time") && request.hasExtra("news_id");

        if (showMore) {
            builder.append("http://wdata.valletro.com/datafeed/getmorenews.ashx?platform=android");
        } else {
            builder.append("http://wdata.valletro.com/apps/getnewsheadline.ashx?platform=android");
        }

        // cat1 and cat2 are added only when present, so a request with a single category sends
        // just cat.
        builder.append("&cat=").append(request.getStringExtra("category_id"));
        if (request.hasExtra("category_id_1")) {
            builder.append("&cat1=").append(request.getStringExtra("category_id_1"));
        }
        if (request.hasExtra("category_id_2")) {
            builder.append("&cat2=").append(request.getStringExtra("category_id_2"));
        }
        // validateParams requires period and language, so these values are set whenever the task
        // runs.
        builder.append("&period=").append(request.getStringExtra("period"))
                .append("&lang=").append(LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        if (showMore) {
            // Only next-page requests send newsid and newstime.
            builder.append("&newsid=").append(request.getStringExtra("news_id"))
                    .append("&newstime=").append(request.getStringExtra("time"));
        }

        builder.append("&productcode=").append("aamwinner")
                .append("&appversion=").append("6.58.1");

        return new String[]{builder.toString()};
    }

    @Override
    protected boolean validateParams(final Request request) {
        // Every check runs, so all missing extras are logged, not just the first.
        boolean result = true;
        if (!request.hasExtra("language")) {
            Util.logDebug(TAG, "MISSING PARAMETER: language");
            result = false;
        }
        if (!request.hasExtra("category_id")) {
            Util.logDebug(TAG, "MISSING PARAMETER: category_id");
            result = false;
        }
        if (!request.hasExtra("period")) {
            Util.logDebug(TAG, "MISSING PARAMETER: period");
            result = false;
        }

        return result;
    }

    @Override
    protected Response parseResponse(final Request request, final String... rawData) {
        boolean isLoadMore = request.hasExtra("time") && request.hasExtra("news_id");
        Response res = new Response();
        // A "1" reply, compared ignoring surrounding spaces and case, gives status 6 with no body
        // on a first-page request.
        if (rawData[0] != null && rawData[0].trim().equalsIgnoreCase("1") && !isLoadMore) {
            res.putExtra("status", 6);
            return res;
        }
        // The same "1" on a next-page request gives status 0 with an empty list.
        if (isLoadMore && (rawData[0] != null && rawData[0].trim().equalsIgnoreCase("1"))) {
            res.putExtra("status", 0);
            res.putParcelableArrayListExtra("body", new ArrayList<>());
            return res;
        }
        try {
            // A reply that is not a JSON array throws JSONException and ends in the status 6
            // branch.
            JSONArray jArr = new JSONArray(rawData[0]);
            JSONObject jObj;
            res.putExtra("status", 0);
            ArrayList<News> list = new ArrayList<>(jArr.length());
            News news;

            for (int i = 0; i < jArr.length(); i++) {
                jObj = jArr.optJSONObject(i);
                news = new News();
                final String type = jObj.optString("t");

                // optString returns an empty string for a missing key. news_id, type and dtd are
                // therefore always set, possibly to "", while the fields passed to putIfNotEmpty
                // are left out when absent.
                news.putExtra("news_id", jObj.optString("id"));
                news.putExtra("type", type);
                news.putExtra("dtd", jObj.optString("dtd"));
                putIfNotEmpty(news, "source_id", jObj.optString("s"));
                putIfNotEmpty(news, "thumbnail", jObj.optString("i"));
                putIfNotEmpty(news, "headline", jObj.optString("h"));
                // The "u" value goes to video_url when type equals "video" in any letter case, and
                // to doc_url otherwise.
                if (type != null && type.equalsIgnoreCase("video")) {
                    putIfNotEmpty(news, "video_url", jObj.optString("u"));
                } else {
                    putIfNotEmpty(news, "doc_url", jObj.optString("u"));
                }
                try {
                    // "dt" is read through DateTimeUtils.parseHongKong with pattern yyyy/MM/dd
                    // HH:mm and stored as epoch milliseconds. A bad value is logged and date_time
                    // stays unset, but the item is kept.
                    news.putExtra("date_time",
                            DateTimeUtils.parseHongKong(jObj.optString("dt"), "yyyy/MM/dd HH:mm").getMillis());
                } catch (Exception e) {
                    Util.logError(TAG, e);
                }
                // The counts are stored as the strings from the reply, not as numbers.
                news.putExtra("bullish_count", jObj.optString("bucnt"));
                news.putExtra("bearish_count", jObj.optString("becnt"));
                news.putExtra("recommend_count", jObj.optString("rcnt"));
                // is_top_50 is true only for the exact string "1".
                news.putExtra("is_top_50", "1".equals(jObj.optString("t50")));

                list.add(news);
            }
            res.putParcelableArrayListExtra("body", list);

            return res;
        } catch (JSONException e) {
            Util.logError(TAG, e);
            res.putExtra("status", 6);
            return res;
        }
    }

    /**
     * Skips null or empty values, so the key is not set at all rather than set to "".
     */
    private void putIfNotEmpty(Intent intent, String key, String value) {
        if (Strings.isNullOrEmpty(value)) {
            return;
        }
        intent.putExtra(key, value);
    }
}
