/*
 * Loads news headlines for a category as JSON and turns them into News intents. A request with
 * both time and news_id extras is treated as a load-more, which both buildUrls and parseResponse
 * check for. buildUrls then uses the more-news endpoint instead of the headline one. parseResponse
 * puts the optional HT array into the header and the Title array into the body. A bare 1 reply
 * means failure for a first load, but an empty page for a load-more.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.util.Strings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NewsHeadlineDownloadTask4 instances class will be logic responsible for
 * headline retrieving.
 */
public class NewsHeadlineDownloadTask4 extends DataDownloadTask {

    /**
     * Tag used by every log call in this class.
     */
    public static final String TAG = "z1";

    /**
     * Creates a new instance.
     *
     * @param context The context to be used.
     * @param request The request to be processed.
     * @param onPre The callback that will run before this task is executed.
     * @param onPost The callback that will run after this task has completed.
     */
    public NewsHeadlineDownloadTask4(Context context, Request request, RequestHandler onPre, RequestHandler onPost) {
        super(context, request, onPre, onPost);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean isValid = true;

        if (!request.hasExtra("language")) {
            isValid = false;
            Util.logDebug(TAG, "MISSING PARAMETER: language");
        }

        if (!request.hasExtra("category_id")) {
            isValid = false;
            Util.logDebug(TAG, "MISSING PARAMETER: category_id");
        }

        return isValid;
    }


    @Override
    protected String[] buildUrls(Request request) {
        // Both extras must be present; either one alone still selects the headline endpoint.
        boolean isLoadMoreRequest = request.hasExtra("time") && request.hasExtra("news_id");

        // Build URL string
        StringBuilder url = new StringBuilder();
        if (isLoadMoreRequest) {
            url.append("http://feed.example/datafeed/getmorenews.ashx?");
            url.append("platform=android");
        } else {
            url.append("http://feed.example/apps/getnewsheadline.ashx?");
            url.append("platform=android");
        }

        String categoryId;
        categoryId = request.getStringExtra("category_id");
        // replaceAll treats its first argument as a regex. us: has no special characters, so every
        // literal us: is removed, turning us:123 into 123.
        categoryId = categoryId.replaceAll("us:", "");
        url.append("&cat=" + categoryId);

        if (request.hasExtra("category_id_1")) {
            url.append("&cat1=" + request.getStringExtra("category_id_1"));
        }

        if (request.hasExtra("category_id_2")) {
            url.append("&cat2=" + request.getStringExtra("category_id_2"));
        }

        int lang = request.getIntExtra("language", 0);
        // The language extra is an index into LogonConfig.languageCodes and defaults to 0.
        url.append("&lang=" + LogonConfig.languageCodes[lang]);

        url.append("&pageno=" + request.getIntExtra("page_no", 1));

        url.append("&productcode=aamwinner");
        url.append("&appversion=" + "6.58.1");

        return new String[]{url.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... result) {
        boolean isLoadMoreRequest = request.hasExtra("time") && request.hasExtra("news_id");
        Response response = new Response();

        // A trimmed body of 1 on a first load gives status 6 and no body.
        if (result[0] != null && result[0].trim().equalsIgnoreCase("1") && !isLoadMoreRequest) {
            response.putExtra("status", 6);
            return response;
        }

        // On a load-more, the same 1 reply means there are no more items. It gives status 0 with
        // an empty list, so the caller is not sent down the error path.
        if (isLoadMoreRequest && result[0] != null && result[0].trim().equalsIgnoreCase("1")) {
            response.putExtra("status", 0);
            response.putParcelableArrayListExtra("body", new ArrayList<News>());
            return response;
        }

        try {
            JSONObject jObj = new JSONObject(result[0]);
            response.putExtra("status", 0);
            // optJSONArray returns null when HT is absent, so the header extra is set only when
            // the array exists.
            JSONArray ht = jObj.optJSONArray("HT");
            if (ht != null) {
                ArrayList<Intent> arrNews = new ArrayList<Intent>();
                for (int i = 0; i < ht.length(); i++) {
                    JSONObject header = ht.optJSONObject(i);
                    News news = new News();
                    news.putExtra("headline", header.optString("t"));
                    news.putExtra("news_id", header.optString("id"));
                    arrNews.add(news);
                }

                response.putParcelableArrayListExtra("header", arrNews);
            }
            JSONArray title = jObj.optJSONArray("Title");
            News news;
            ArrayList<Intent> arrNews;
            JSONObject headlineObj;

            arrNews = new ArrayList<Intent>();

            String type;
            // A missing Title array still gives status 0, with an empty body list.
            for (int i = 0; title != null && i < title.length(); i++) {
                headlineObj = title.optJSONObject(i);

                news = new News();
                type = headlineObj.optString("t");
                news.putExtra("news_id", headlineObj.optString("id"));
                news.putExtra("type", type);
                news.putExtra("dtd", headlineObj.optString("dtd"));

                putIfNotEmpty(news, "source_id", headlineObj.optString("s"));
                putIfNotEmpty(news, "thumbnail", headlineObj.optString("i"));
                putIfNotEmpty(news, "headline", headlineObj.optString("h"));
                putIfNotEmpty(news, "content", headlineObj.optString("c"));
                // The same u field goes to video_url when t is video, ignoring case, and to
                // doc_url for every other type.
                if (type.equalsIgnoreCase("video")) {
                    putIfNotEmpty(news, "video_url", headlineObj.optString("u"));
                } else {
                    putIfNotEmpty(news, "doc_url", headlineObj.optString("u"));
                }

                try {
                    // dt is read as Hong Kong time in the form yyyy/MM/dd HH:mm. On a parse error,
                    // date_time is left out and the item is still added.
                    long ldt = DateTimeUtils.parseHongKong(headlineObj.optString("dt"), "yyyy/MM/dd HH:mm").getMillis();
                    news.putExtra("date_time", ldt);
                } catch (Exception e) {
                    Util.logError(TAG, e);
                }

                news.putExtra("bullish_count", headlineObj.optString("bucnt"));
                news.putExtra("bearish_count", headlineObj.optString("becnt"));
                news.putExtra("recommend_count", headlineObj.optString("rcnt"));

                // True only when t50 is exactly the string 1; a missing field gives an empty
                // string and so false.
                news.putExtra("is_top_50", "1".equals(headlineObj.optString("t50")));

                arrNews.add(news);
            }

            response.putParcelableArrayListExtra("body", arrNews);
        } catch (JSONException e) {
            Util.logError(TAG, e);
            response.putExtra("status", 6);
            return response;
        }

        return response;
    }

    /**
     * optString gives an empty string for a missing key, so this leaves such keys absent instead
     * of storing empty values.
     */
    private void putIfNotEmpty(Intent intent, String key, String value) {
        if (Strings.isNullOrEmptyString(value)) {
            return;
        }
        intent.putExtra(key, value);
    }

}
