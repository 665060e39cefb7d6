/*
 * Downloads a JSON configuration for a live video stream and copies its fields into one LiveVideo
 * as the response body. The URL gets a random ARAND query value on each call. An empty reply, or a
 * reply of "1", returns status 4 with the raw body. JSON that fails to parse, or a promotion block
 * missing a required key, returns status 3. Otherwise the status is 0.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.text.TextUtils;

import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.LiveVideo;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveVideoDownloadTask extends DataDownloadTask {

    public LiveVideoDownloadTask(Context context, Request request, RequestHandler onSuccess, RequestHandler onError) {
        super(context, request, onSuccess, onError);
    }

    @Override
    protected boolean validateParams(Request request) {
        // No extras are needed, because the URL depends on nothing in the request.
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The generator is seeded with the current time in milliseconds, so calls made in
        // different milliseconds append different ARAND values.
        Random secureRandom = new Random(System.currentTimeMillis());
        long secureInt = secureRandom.nextLong();
        String rand = "?ARAND=" + secureInt;
        return new String[] { "http://wdata.quotes.example/apps/liveconfig.json" + rand };
    }

    @Override
    protected Response parseResponse(Request request, String... body) {
        Response response = new Response();
        // TextUtils.isEmpty covers both null and "". The string "1" is handled like an empty
        // reply.
        if (!TextUtils.isEmpty(body[0]) && !"1".equals(body[0])) {
            try {
                JSONObject jObject = new JSONObject(body[0]);

                LiveVideo liveVideo = new LiveVideo();
                // The opt* getters return defaults (false or "") for absent keys, so missing
                // top-level fields never throw.
                liveVideo.putExtra("enable", jObject.optBoolean("enable"));
                liveVideo.putExtra("live_id", jObject.optString("liveID"));
                liveVideo.putExtra("live_time", jObject.optString("liveTime"));
                liveVideo.putExtra("notific_end", jObject.optString("notific_end"));
                liveVideo.putExtra("video_img", jObject.optString("videoImg"));
                // Title handle both section
                ArrayList<String> titles = new ArrayList<String>();
                // The list stays empty when there is no title object. Otherwise it always holds
                // two entries, tc first and sc second, each possibly "".
                JSONObject titleObj = jObject.optJSONObject("title");
                if (titleObj != null) {
                    titles.add(titleObj.optString("tc"));
                    titles.add(titleObj.optString("sc"));
                }
                liveVideo.putStringArrayListExtra("title", titles);
                liveVideo.putExtra("redir", jObject.optString("redir2"));
                liveVideo.putExtra("video_url", jObject.optString("videoUrl"));
                liveVideo.putExtra("last_update", jObject.optString("lastUpdate"));
                // isNull is true for an absent key as well as a JSON null, so "promotion" takes
                // precedence and "defaultPromotion" is consulted only when "promotion" is absent
                // or null. Inside either branch, getJSONObject and getString throw JSONException
                // for any missing key, which turns the whole response into status 3.
                if (!jObject.isNull("promotion")) {
                    JSONObject promotionObj = jObject.optJSONObject("promotion");
                    liveVideo.putExtra("has_promotion", true);
                    liveVideo.putExtra("promotion_title_tc", promotionObj.getJSONObject("title").getString("tc"));
                    liveVideo.putExtra("promotion_title_sc", promotionObj.getJSONObject("title").getString("sc"));
                    // Both background keys are read from the same img.v750 value.
                    liveVideo.putExtra("promotion_background_tc", promotionObj.getJSONObject("img").getString("v750"));
                    liveVideo.putExtra("promotion_background_sc", promotionObj.getJSONObject("img").getString("v750"));
                } else if (!jObject.isNull("defaultPromotion")) {
                    // A default promotion has no titles, so both are set to "", and its
                    // backgrounds come from img.tc and img.sc. When neither block is present,
                    // has_promotion and the promotion fields are never set.
                    JSONObject promotionObj = jObject.optJSONObject("defaultPromotion");
                    liveVideo.putExtra("has_promotion", true);
                    liveVideo.putExtra("promotion_title_tc", "");
                    liveVideo.putExtra("promotion_title_sc", "");
                    liveVideo.putExtra("promotion_background_tc", promotionObj.getJSONObject("img").getString("tc"));
                    liveVideo.putExtra("promotion_background_sc", promotionObj.getJSONObject("img").getString("sc"));
                }
                liveVideo.putExtra("video_category_id", jObject.optString("videoCatgID"));

                // Status 0 and the body are set only after every field has been read, so a
                // JSONException leaves neither of them behind.
                response.putExtra("status", 0);
                response.putExtra("body", liveVideo);
            } catch (JSONException e) {
                Util.logError(getClass().getSimpleName(), e);
                response.putExtra("status", 3);
                response.putExtra("body", body[0]);
            }
        } else {
            response.putExtra("status", 4);
            response.putExtra("body", body[0]);
        }

        return response;
    }

}
