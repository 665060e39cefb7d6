/*
 * Fetches news headlines for one category and parses the JSON reply into News objects, grouped by
 * the reply's top-level keys. buildUrls builds a single URL from the category_id and language
 * extras plus a fixed app version and product code. parseResponse maps each key's array of items
 * to a list of News, flags ads using the attachment field, and returns the map as the body with
 * status 0.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.LogonConfig;
import app.common.RequestHandler;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.mwinner.AppUtils;
import news.api.ApiNewsAttachment;
import news.api.ApiNews;

public class NewsHeadlineTask extends DataDownloadTask {

    public NewsHeadlineTask(Context context, Request request, RequestHandler successCallback, RequestHandler errorCallback) {
        super(context, request, successCallback, errorCallback);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Only category_id is required; language falls back to index 0 in buildUrls.
        return request.hasExtra("category_id");
    }

    @Override
    protected String[] buildUrls(Request request) {
        Uri.Builder uri = Uri.parse("http://wdata.marketdata.example/apps/getnewsheadline.ashx?platform=android").buildUpon();

        uri.appendQueryParameter("cat", request.getStringExtra("category_id"));
        uri.appendQueryParameter("language", LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        uri.appendQueryParameter("appversion", "6.58.1");
        uri.appendQueryParameter("productcode", "PRODUCT_CODE");

        return new String[]{uri.build().toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... responses) {
        Response response = new Response();
        // Status is set to 0 up front and never changed, so a parse failure still reports success
        // with whatever categories were completed.
        response.putExtra("status", 0);

        HashMap<String, List<News>> newsList = new HashMap<String, List<News>>();

        News news;
        try {
            JSONObject root = new JSONObject(responses[0]);
            ApiNewsAttachment newsAttachment;
            Iterator<String> categories = root.keys();
            while (categories.hasNext()) {
                String cat = categories.next();
                List<News> list = new ArrayList<>();
                // A key whose value is not an array makes optJSONArray return null; the loop
                // treats that as empty and still maps the key to an empty list.
                JSONArray items = root.optJSONArray(cat);
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);

                    news = new News();
                    news.putExtra("news_id", item.optString("id"));
                    news.putExtra("headline", item.optString("h"));
                    news.putExtra("thumbnail", item.optString("i"));
                    news.putExtra("dtd", item.optString("dt"));
                    news.putExtra("category_id", item.optString("t"));
                    news.putExtra("source_id", item.optString("s"));
                    news.putExtra("recommend_count", item.optInt("rcnt"));
                    // Epoch milliseconds from the dt text, parsed with the yyyy/MM/dd HH:mm
                    // pattern.
                    news.putExtra("date_time", DateTimeUtils.parseHongKong(item.optString("dt"), "yyyy/MM/dd HH:mm").getMillis());
                    news.putExtra("is_top_50", 1 == item.optInt("t50", 0));
                    // News category
                    news.putExtra("aatv_category_type", item.optString("catg"));
                    news.putExtra("is_ai_translated", "1".equals(item.optString("ai")));

                    newsAttachment = ApiNews.parse(item.optString("attachment"));
                    // An item counts as an ad only when its source is AD in any letter case and
                    // the attachment parsed to a non-null object; a non-null attachment still
                    // copies sponsor data even when the source is not AD.
                    news.putExtra("is_ad", "AD".equalsIgnoreCase(item.optString("s")) && newsAttachment != null);
                    if (newsAttachment != null) {
                        // Ad
                        news.putExtra("sponsor", newsAttachment.getSponsor());
                        if (!newsAttachment.getShowImg()) {
                            // Clear image from ad
                            news.putExtra("thumbnail", "");
                        }
                        news.putExtra("sponsor_impression", newsAttachment.getImpression());
                    }

                    list.add(news);
                }
                // The list is added only after its whole array succeeds, so a category that throws
                // partway through is left out entirely.
                newsList.put(cat, list);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the categories parsed so far are still
            // returned.
            AppUtils.logThrowable(tag, e);
        }

        response.putExtra("body", newsList);

        return response;
    }
}
