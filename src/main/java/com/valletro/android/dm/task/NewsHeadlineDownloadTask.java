/*
 * Requests news headlines for an HK, US or China stock and turns the JSON array reply into News
 * items. Having both time and news_id marks a load-more call in both buildUrls and parseResponse.
 * Those two keys must therefore be set or cleared together. The load-more and info flags each pick
 * a different endpoint, and the bare reply "1" is handled differently in the two modes.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.Strings;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHeadlineDownloadTask extends DataDownloadTask {
    public static final String logTag = "a0";

    public NewsHeadlineDownloadTask(Context context, Request request, RequestHandler successHandler, RequestHandler errorHandler) {
        super(context, request, successHandler, errorHandler);
    }

    /**
     * Skips null or empty values, so the News item lacks the key rather than holding an empty
     * string.
     */
    private void putIfNotEmpty(Intent intent, String key, String value) {
        if (Strings.isNullOrEmptyString(value)) {
            return;
        }

        intent.putExtra(key, value);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean ok = true;

        if (!request.hasExtra("language")) {
            ok = false;
            Util.logDebug(logTag, "MISSING PARAMETER: language");
        }

        if (!request.hasExtra("category_id")) {
            ok = false;
            Util.logDebug(logTag, "MISSING PARAMETER: category_id");
        }

        if (!request.hasExtra("category_id_2")) {
            ok = false;
            Util.logDebug(logTag, "MISSING PARAMETER: category_id_2");
        }

        // Any one of code, us_quote or cn_quote is enough; when several are present, buildUrls
        // prefers us_quote, then cn_quote, then code.
        if (!request.hasExtra("code") && !request.hasExtra("us_quote") && !request.hasExtra("cn_quote")) {
            ok = false;
            Util.logDebug(logTag, "MISSING PARAMETER: code or us_quote or cn_quote");
        }

        return ok;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // Load-more takes precedence over info when the endpoint is chosen.
        boolean loadMore = request.hasExtra("time") && request.hasExtra("news_id");
        boolean isInfo = request.getBooleanExtra("info", false);
        String urlStr = loadMore ? "http://data.example/datafeed/getmorenews.ashx?platform=android" :
                (isInfo ? "http://data.example/apps/getheadline.ashx?platform=android" : "http://data.example/apps/getnewsheadline.ashx?platform=android");

        Uri.Builder b = Uri.parse(urlStr).buildUpon();

        b.appendQueryParameter("cat", request.getStringExtra("category_id"));
        b.appendQueryParameter("lang", LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        // cat2 is sent only when category_id_2 is non-empty, even though validateParams requires
        // the key.
        if (!TextUtils.isEmpty(request.getStringExtra("category_id_2"))) {
            b.appendQueryParameter("cat2", request.getStringExtra("category_id_2"));
        }

        if (request.hasExtra("us_quote")) {
            // The US symbol is sent as ussymbol on load-more calls and as symbol otherwise.
            b.appendQueryParameter(loadMore ? "ussymbol" : "symbol", request.getStringExtra("us_quote"));
        } else if (request.hasExtra("cn_quote")) {
            b.appendQueryParameter("shsymbol", request.getStringExtra("cn_quote"));
        } else {
            // The absolute value of code goes to AppUtils.formatFixed with width 6 when
            // Util.isActiveStatus accepts the raw code and width 5 otherwise.
            int symbol = request.getIntExtra("code", 0);
            b.appendQueryParameter("symbol", AppUtils.formatFixed(Math.abs(symbol), Util.isActiveStatus(symbol) ? 6 : 5, false));
        }

        if (loadMore) {
            b.appendQueryParameter("newsid", request.getStringExtra("news_id"));
            b.appendQueryParameter("newstime", request.getStringExtra("time"));
        }

        // pagesize is added only when page_size is present in the request.
        if (request.hasExtra("page_size")) {
            b.appendQueryParameter("pagesize", "" + request.getIntExtra("page_size", 2));
        }

        b.appendQueryParameter("productcode", "YOUR_PRODUCT_CODE");
        b.appendQueryParameter("appversion", "6.58.1");

        return new String[]{b.build().toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... params) {
        boolean loadMore = request.hasExtra("time") && request.hasExtra("news_id");
        Response response = new Response();

        // A reply of "1", ignoring surrounding spaces and case, gives status 6 on a first page but
        // status 0 with an empty body on load-more.
        if (params[0] != null && params[0].trim().equalsIgnoreCase("1") && !loadMore) {
            response.putExtra("status", 6);
            return response;
        }

        if (loadMore && params[0] != null && params[0].trim().equalsIgnoreCase("1")) {
            response.putExtra("status", 0);
            response.putParcelableArrayListExtra("body", new ArrayList<Parcelable>());
            return response;
        }

        try {
            // Fields missing from an item read as empty strings through optString; date_time is
            // instead left unset when its parse fails.
            JSONArray jsonArray = new JSONArray(params[0]);
            response.putExtra("status", 0);

            ArrayList<Parcelable> newsList = new ArrayList<Parcelable>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);

                Intent news = new News();
                String type = json.optString("t");
                news.putExtra("news_id", json.optString("id"));
                news.putExtra("type", type);
                news.putExtra("dtd", json.optString("dtd"));

                putIfNotEmpty(news, "source_id", json.optString("s"));
                putIfNotEmpty(news, "thumbnail", json.optString("i"));
                putIfNotEmpty(news, "headline", json.optString("h"));

                // The u link is stored as video_url for items whose type is video, compared
                // case-insensitively, and as doc_url for every other type.
                if (type != null && type.equalsIgnoreCase("video")) {
                    putIfNotEmpty(news, "video_url", json.optString("u"));
                } else {
                    putIfNotEmpty(news, "doc_url", json.optString("u"));
                }

                try {
                    // dt is read as Hong Kong time in yyyy/MM/dd HH:mm form and stored as epoch
                    // milliseconds.
                    news.putExtra("date_time", DateTimeUtils.parseHongKong(json.optString("dt"), "yyyy/MM/dd HH:mm").getMillis());
                } catch (Exception e) {
                    Util.logError(logTag, e);
                }

                news.putExtra("bullish_count", json.optString("bucnt"));
                news.putExtra("bearish_count", json.optString("becnt"));
                news.putExtra("recommend_count", json.optString("rcnt"));
                // is_top_50 is true only when t50 is exactly "1".
                news.putExtra("is_top_50", "1".equals(json.optString("t50")));
                newsList.add(news);
            }

            response.putParcelableArrayListExtra("body", newsList);
        } catch (JSONException e) {
            Util.logError(logTag, e);
            response.putExtra("status", 6);
        }

        return response;
    }
}
