/*
 * Fetches personalized news for a device, sending the member id, a server-time stamp and a short
 * SHA-1 digest as authentication. The JSON reply holds a "news" array plus side tables ("vote",
 * "meta.news" and "badges"). Each side table is matched to an article by id to add sentiment
 * counts, a thumbnail URL and a top-50 flag. Any exception, including an empty news array, returns
 * status 3 with no body. Otherwise the status is 0, and the header holds a count of thumbnail
 * entries whose "q" is not "s".
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.text.TextUtils;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.mwinner.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.base.BaseDateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Download Personalized News</p>
 */
public class PersonalizedNewsDownloadTask extends DataDownloadTask {
    public PersonalizedNewsDownloadTask(Context context, Request request, RequestHandler onSuccess, RequestHandler onError) {
        super(context, request, onSuccess, onError);
    }

    /**
     * Linear scan that returns the first element whose "id" equals the given id, ignoring case. It
     * returns null for a null array or when nothing matches. The scan runs three times per
     * article, so the cost grows with the news count times the size of each table.
     */
    private JSONObject findObjectById(JSONArray jsonArray, String id){
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null && object.optString("id", "").equalsIgnoreCase(id)) {
                return object;
            }
        }
        return null;
    }

    private String buildAuthQuery(String uid){
        // The time stamp is the server time from AppUtils.getServerTime formatted as
        // yyyyMMddHHmmss in GMT+8, not the device clock or time zone.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String t = format.format(new Date(AppUtils.getServerTime()));
        // The digest is SHA-1 over the uid, a fixed string and the time stamp, cut to its first 8
        // characters and uppercased. A null uid is concatenated as "null".
        String d = Util.sha1(uid + "YOUR_AUTH_SALT" + t);
        d = d.substring(0, 8).toUpperCase();

        String u = "&u=" + uid;
        String tKey = "&t=" + t;
        String dKey = "&d=" + d;
        return u + tKey + dKey;
    }

    @Override
    protected boolean validateParams(Request request) {
        // Both checks run and each missing extra is reported through trackEvent. member_id is not
        // checked, although buildUrls uses it.
        boolean valid = true;
        if (!request.hasExtra("device_id")) {
            valid = false;
            AppUtils.trackEvent(tag, "Missing device_id");
        }
        if (!request.hasExtra("language")) {
            valid = false;
            AppUtils.trackEvent(tag, "Missing language");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        String deviceId = request.getStringExtra("device_id");
        // Letters are removed from the device id, so "a1b2c3" is sent as "123". A null id is
        // appended as "null".
        if(!TextUtils.isEmpty(deviceId)){
            deviceId = deviceId.replaceAll("[a-zA-Z]","");
        }

        // The language index defaults to 2 and must fall inside LogonConfig.languageCodes.
        int languageId = request.getIntExtra("language", 2);

        String locale = "?device_id=" + deviceId + "&lang=" + LogonConfig.languageCodes[languageId]
                + buildAuthQuery(request.getStringExtra("member_id"));
        String urlAI = locale + "&ai=1";
        return new String[]{"http://pcdata.quotes.example/PersonalizedNewsServlet/getNews" + urlAI};
    }

    @Override
    protected Response parseResponse(Request request, String... body) {
        Response response = new Response();
        try {
            JSONObject json = new JSONObject(body[0]);
            JSONArray newsArray = json.optJSONArray("news");
            // An empty or missing news array is raised as an exception so that it takes the same
            // status-3 path as malformed JSON.
            if(newsArray == null || newsArray.length() == 0){
                throw new Exception("No Data Found");
            }
            JSONArray vote = json.optJSONArray("vote");
            JSONObject meta = json.optJSONObject("meta");
            // A reply without "meta" throws a NullPointerException here, which also ends in status
            // 3.
            JSONArray thumbs = meta.optJSONArray("news");
            JSONArray badges = json.optJSONArray("badges");

            ArrayList<News> list = new ArrayList<>();
            int unknownSentimentCount = 0;

            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject newsJson = newsArray.optJSONObject(i);
                if (newsJson == null) {
                    continue;
                }
                News news = new News();

                try {
                    // "dt" is parsed as Hong Kong local time into epoch milliseconds. A parse
                    // failure skips only this field, not the article.
                    BaseDateTime dateTime = DateTimeUtils.parseHongKong(newsJson.optString("dt"), "yyyy-MM-dd HH:mm:ss");
                    news.putExtra("date_time", dateTime.getMillis());
                } catch (Exception e) {
                    // date_time stays unset when the date cannot be parsed
                }

                news.putExtra("news_id", newsJson.optString("id"));
                news.putExtra("headline", newsJson.optString("h"));
                news.putExtra("source_id", "AAFN");
                // is_ai_translated is true only when "ai" is the string "1".
                news.putExtra("is_ai_translated", "1".equals(newsJson.optString("ai")));

                JSONObject sentimentJson = findObjectById(vote, newsJson.optString("id"));
                if(sentimentJson != null) {
                    news.putExtra("bearish_count", sentimentJson.optString("becnt"));
                    news.putExtra("recommend_count", sentimentJson.optString("rcnt"));
                    news.putExtra("bullish_count", sentimentJson.optString("bucnt"));
                }

                JSONObject thumbJson = findObjectById(thumbs, newsJson.optString("id"));
                if(thumbJson != null){
                    // The thumbnail URL is meta.url, then the photo id before its dot, "_", meta.q
                    // (default "s"), "." and the extension. For example, base "B/", i "abc.jpg"
                    // and q "m" give "B/abc_m.jpg". A photo id without a dot throws, and the whole
                    // reply fails with status 3.
                    String staticBase = meta.optString("url");
                    String photoId = newsJson.optString("i");
                    String[] ids = photoId.split("\\.");
                    String thumbUrl = staticBase + ids[0] + "_" + meta.optString("q","s") + "." + ids[1];
                    news.putExtra("thumbnail", thumbUrl);

                    // This counts articles whose matched thumbnail entry has a "q" other than "s"
                    // (compared ignoring case), with a missing "q" treated as "s".
                    if (!thumbJson.optString("q", "s").equalsIgnoreCase("s")) {
                        unknownSentimentCount++;
                    }
                }
                JSONObject badgesJson = findObjectById(badges, newsJson.optString("id"));
                if(badgesJson != null){
                    // is_top_50 is set only for articles with a badges entry, and is true only
                    // when "t50" is "1".
                    news.putExtra("is_top_50", "1".equals(badgesJson.optString("t50")));
                }
                list.add(news);
            }

            // The header is an int count here, unlike other tasks that put a Header object under
            // the same key.
            response.putExtra("header", unknownSentimentCount);
            response.putExtra("status", 0);
            response.putParcelableArrayListExtra("body", list);
        } catch (Exception ex) {
            AppUtils.logThrowable(tag, ex);
            response.putExtra("status", 3);
        }
        return response;
    }
}
