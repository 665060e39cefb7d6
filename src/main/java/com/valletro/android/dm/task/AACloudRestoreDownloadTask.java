/*
 * Restores cloud backup data of one type for a device. validateParams requires device_id and
 * type_id, buildUrls turns them into one query URL on a host chosen by environment, and
 * parseResponse turns the JSON reply into a Response. Watchlist ("ALL-LS") and portfolio ("ALL-P",
 * or the separate P, ASP and USQ sections) types produce a list of AACloudMessage entries, each
 * with a code list and a last-update time. Type "C" hands its content to ContentStore, and type
 * "N" writes a news article into the default Realm. Status is 0 on success, 5 when the server Code
 * is not 100, 6 when no expected section is present, and 3 on any exception.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valletro.android.dm.model.AACloudMessage;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.Util;
import app.common.RequestHandler;
import io.realm.Realm;
import app.bubble.NewsArticle;
import app.bubble.NewsAttachment;
import storage.ContentStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AACloudRestoreDownloadTask extends DataDownloadTask {

    /**
     * The host is picked once, when the class loads, from AppConstants.environment. Production and
     * UAT have their own hosts, and every other environment falls back to the dev host.
     */
    private static final String baseUrl = "https://" + (
            AppConstants.environment == AppConstants.Environment2.PRODUCTION ? "wdata.example" :
            AppConstants.environment == AppConstants.Environment2.UAT ? "wdata-uat.example" :
            "wdata-dev.example") + "/apps/getaacloudbackupbytype.ashx";

    public AACloudRestoreDownloadTask(Context context, Request request,
                                      RequestHandler callback, RequestHandler errorCallback) {
        super(context, request, callback, errorCallback);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Both device_id and type_id are required because buildUrls puts them into the query and
        // the checksum. member_id and index are not checked here.
        if (!request.hasExtra("device_id")) {
            Util.logDebug("AACloudRestoreDownloadTask",
                "MISSING PARAMETER: device_id");
            return false;
        }

        if (!request.hasExtra("type_id")) {
            Util.logDebug("AACloudRestoreDownloadTask",
                "MISSING PARAMETER: type_id");
            return false;
        }

        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // Builds a single URL, so the returned array always has one element and parseResponse
        // reads only values[0].
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(baseUrl);

        urlBuilder.append("?deviceid=" + request.getStringExtra("device_id"));

        urlBuilder.append("&appversion=6.58.1");

        // The cs checksum is the MD5 of the device id with a fixed suffix appended, so it changes
        // whenever device_id does.
        urlBuilder.append("&cs=" + Util.md5(request.getStringExtra("device_id") + "CHECKSUM_SALT"));

        urlBuilder.append("&memberid=" + request.getStringExtra("member_id"));

        urlBuilder.append("&type=" + request.getStringExtra("type_id"));

        // Only type N sends an index, which defaults to 0 when the request has none.
        if ("N".equals(request.getStringExtra("type_id"))) {
            urlBuilder.append("&index=" + request.getIntExtra("index", 0));
        }

        return new String[] { urlBuilder.toString() };
    }

    @Override
    protected Response parseResponse(Request request, String... values) {
        Response response = new Response();
        try {
            JSONObject jsonObject = new JSONObject(values[0]);

            response.putExtra("response_code", jsonObject.optInt("Code"));

            // Every Code other than 100 stops parsing and returns status 5 with the server's Error
            // text as body. optInt yields 0 for a missing Code, so a reply without one is treated
            // as an error too.
            if (response.getIntExtra("response_code", 0) != 100) {
                response.putExtra("status", 5);
                response.putExtra("body", jsonObject.optString("Error"));
                return response;
            }

            String actionId = request.getStringExtra("type_id");

            // LU timestamps are parsed with seconds and re-formatted to minutes, so the seconds
            // are dropped. A missing LU reads as an empty string, which fails to parse and leaves
            // the time empty.
            SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            SimpleDateFormat sdfUtil = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            ArrayList<AACloudMessage> body = new ArrayList<AACloudMessage>();

            // In the watchlist branch, isSuccess starts false and is set only when a known section
            // is found. It decides between status 6 and status 0 at the end.
            boolean isLs = "ALL-LS".equals(actionId);

            boolean isSuccess = false;

            if (isLs) {
                String remoteDataTime = "";

                // A combined ALL-LS section takes precedence over the separate ones. Its codes are
                // split on | with empty pieces dropped, but unlike the LS, ASLS and USLS codes
                // they are not passed through StockCodes.toFullCode.
                if (jsonObject.has(actionId)) {
                    isSuccess = true;
                    JSONObject jo = jsonObject.optJSONObject(actionId);
                    String content = jo.optString("Content");
                    try {
                        remoteDataTime = sdfUtil.format(sdfFull.parse(jo.optString("LU")));
                    } catch (ParseException e) {
                        remoteDataTime = "";
                    }
                    AACloudMessage msg = new AACloudMessage();
                    msg.putExtra("remote_last_update_time", remoteDataTime);
                    msg.putStringArrayListExtra("code_list", com.google.common.collect.Lists.newArrayList(com.google.common.base.Splitter.on("|").omitEmptyStrings().splitToList(content)));
                    body.add(msg);
                } else {
                    // The LS, ASLS and USLS codes are appended into one list in that order, with
                    // no duplicate check. Each present section overwrites remoteDataTime, so the
                    // message carries the LU of the last section found, for example USLS when all
                    // three exist.
                    ArrayList<String> uniqueCodeList = new ArrayList<String>();
                    if (jsonObject.has("LS")) {
                        JSONObject jo = jsonObject.optJSONObject("LS");
                        String content = jo.optString("Content");
                        TokenReader reader = TokenizerFactory.createAuto(content, "|");
                        while (reader.hasNext()) {
                            uniqueCodeList.add(StockCodes.toFullCode(reader.nextToken()));
                        }

                        try {
                            remoteDataTime = sdfUtil.format(sdfFull.parse(jo.optString("LU")));
                        } catch (ParseException e) {
                            remoteDataTime = "";
                        }

                        isSuccess = true;
                    }

                    if (jsonObject.has("ASLS")) {
                        JSONObject jo = jsonObject.optJSONObject("ASLS");
                        String content = jo.optString("Content");
                        TokenReader reader = TokenizerFactory.createAuto(content, "|");
                        while (reader.hasNext()) {
                            uniqueCodeList.add(StockCodes.toFullCode(reader.nextToken()));
                        }

                        try {
                            remoteDataTime = sdfUtil.format(sdfFull.parse(jo.optString("LU")));
                        } catch (ParseException e) {
                            remoteDataTime = "";
                        }

                        isSuccess = true;
                    }

                    if (jsonObject.has("USLS")) {
                        JSONObject jo = jsonObject.optJSONObject("USLS");
                        String content = jo.optString("Content");
                        TokenReader reader = TokenizerFactory.createAuto(content, "|");
                        while (reader.hasNext()) {
                            uniqueCodeList.add(StockCodes.toFullCode(reader.nextToken()));
                        }

                        try {
                            remoteDataTime = sdfUtil.format(sdfFull.parse(jo.optString("LU")));
                        } catch (ParseException e) {
                            remoteDataTime = "";
                        }

                        isSuccess = true;
                    }

                    // One message is added only if at least one section was present. Otherwise
                    // body stays empty and status 6 is returned.
                    if (isSuccess) {
                        AACloudMessage msg = new AACloudMessage();
                        msg.putExtra("remote_last_update_time", remoteDataTime);
                        msg.putStringArrayListExtra("code_list", uniqueCodeList);
                        body.add(msg);
                    }
                }
            } else {
                // Non-watchlist types start as successful. The separate-portfolio path and the
                // single-section path reset this to false when their sections are absent.
                isSuccess = true;

                String remoteDataTime = "";

                // ALL-P holds up to twelve portfolios under keys P1 to P12. Each present key
                // becomes one message, in key order, with its Name URL-decoded and its codes split
                // on | without conversion. A present ALL-P with no P keys still succeeds, with an
                // empty body.
                if ("ALL-P".equals(actionId)) {
                    if (jsonObject.has(actionId)) {
                        JSONObject jo = jsonObject.optJSONObject(actionId);

                        for (int i = 1; i <= 12; i++) {
                            if (jo.has("P" + i)) {
                                JSONObject jo_ = jo.optJSONObject("P" + i);
                                String name = jo_.optString("Name", "");
                                String content = jo_.optString("Content");
                                try {
                                    remoteDataTime = sdfUtil.format(sdfFull.parse(jo_.optString("LU")));
                                } catch (ParseException e) {
                                    remoteDataTime = "";
                                }
                                AACloudMessage msg = new AACloudMessage();
                                msg.putExtra("name", Uri.decode(name));
                                msg.putExtra("remote_last_update_time", remoteDataTime);
                                msg.putStringArrayListExtra("code_list", com.google.common.collect.Lists.newArrayList(com.google.common.base.Splitter.on("|").omitEmptyStrings().splitToList(content)));
                                body.add(msg);
                            }

                        }
                    } else {
                        // Separate portfolio entries; succeeds only if any of them is present
                        isSuccess = false;

                        // The P and ASP sections each hold at most three portfolios, P1 to P3.
                        // Names are used as sent, without URL decoding, and every code goes
                        // through StockCodes.toFullCode. Messages end up ordered as P entries,
                        // then ASP, then USQ.
                        if (jsonObject.has("P")) {
                            JSONObject jo = jsonObject.optJSONObject("P");
                            for (int i = 1; i <= 3; i++) {
                                if (jo.has("P" + i)) {
                                    JSONObject jo_ = jo.optJSONObject("P" + i);
                                    String name = jo_.optString("Name");
                                    String content = jo_.optString("Content");
                                    try {
                                        remoteDataTime = sdfUtil.format(sdfFull.parse(jo_.optString("LU")));
                                    } catch (ParseException e) {
                                        remoteDataTime = "";
                                    }
                                    AACloudMessage msg = new AACloudMessage();
                                    msg.putExtra("name", name);
                                    msg.putExtra("remote_last_update_time", remoteDataTime);
                                    ArrayList<String> codeList = new ArrayList<String>();
                                    TokenReader reader = TokenizerFactory.createAuto(content, "|");
                                    while (reader.hasNext()) {
                                        codeList.add(StockCodes.toFullCode(reader.nextToken()));
                                    }
                                    msg.putStringArrayListExtra("code_list", codeList);
                                    body.add(msg);
                                }
                            }
                            isSuccess = true;
                        }

                        if (jsonObject.has("ASP")) {
                            JSONObject jo = jsonObject.optJSONObject("ASP");
                            for (int i = 1; i <= 3; i++) {
                                if (jo.has("P" + i)) {
                                    JSONObject jo_ = jo.optJSONObject("P" + i);
                                    String name = jo_.optString("Name");
                                    String content = jo_.optString("Content");
                                    try {
                                        remoteDataTime = sdfUtil.format(sdfFull.parse(jo_.optString("LU")));
                                    } catch (ParseException e) {
                                        remoteDataTime = "";
                                    }
                                    AACloudMessage msg = new AACloudMessage();
                                    msg.putExtra("name", name);
                                    msg.putExtra("remote_last_update_time", remoteDataTime);
                                    ArrayList<String> codeList = new ArrayList<String>();
                                    TokenReader reader = TokenizerFactory.createAuto(content, "|");
                                    while (reader.hasNext()) {
                                        codeList.add(StockCodes.toFullCode(reader.nextToken()));
                                    }
                                    msg.putStringArrayListExtra("code_list", codeList);
                                    body.add(msg);
                                }
                            }
                            isSuccess = true;
                        }

                        // USQ is a single portfolio with no Name of its own, so its title comes
                        // from the app's string resource.
                        if (jsonObject.has("USQ")) {
                            JSONObject jo = jsonObject.optJSONObject("USQ");
                            String content = jo.optString("Content");
                            try {
                                remoteDataTime = sdfUtil.format(sdfFull.parse(jo.optString("LU")));
                            } catch (ParseException e) {
                                remoteDataTime = "";
                            }
                            AACloudMessage msg = new AACloudMessage();
                            msg.putExtra("name", getContext().getString(R.string.page_title_my_us_portfolio));
                            msg.putExtra("remote_last_update_time", remoteDataTime);
                            ArrayList<String> codeList = new ArrayList<String>();
                            TokenReader reader = TokenizerFactory.createAuto(content, "|");
                            while (reader.hasNext()) {
                                codeList.add(StockCodes.toFullCode(reader.nextToken()));
                            }
                            msg.putStringArrayListExtra("code_list", codeList);
                            body.add(msg);
                            isSuccess = true;
                        }
                    }
                } else {
                    // For every other type, the reply is narrowed to the section named by type_id.
                    // A missing or non-object section gives status 6, and types other than C and N
                    // succeed with an empty body.
                    jsonObject = jsonObject.optJSONObject(actionId);

                    if (jsonObject == null)
                        isSuccess = false;
                    else if ("C".equals(actionId)) {
                        // Type C serialises the Content object back to a string for
                        // ContentStore.restore and adds nothing to body.
                        ContentStore store = new ContentStore(getContext());
                        store.restore(getContext(), jsonObject.optJSONObject("Content").toString());
                    } else if ("N".equals(actionId)) {
                        // Type N stores one news article from the Content string, which is itself
                        // JSON. The whole article is written inside a single Realm transaction, so
                        // a failure part-way leaves nothing stored.
                        String content = jsonObject.optString("Content");
                        Realm realm = Realm.getDefaultInstance();

                        try {
                            realm.beginTransaction();
                            JSONObject rootJson = new JSONObject(content);
                            // Each article and attachment gets a random UUID as its primary key,
                            // so restoring the same backup twice stores two separate articles.
                            NewsArticle article = realm.createObject(NewsArticle.class, UUID.randomUUID().toString());
                            article.setSource(rootJson.optString("raw"));
                            article.setTitle(rootJson.optString("title"));
                            article.setContent(rootJson.optString("content"));
                            article.setAuthor(rootJson.optString("thumbnail"));
                            article.setRank(rootJson.optInt("imageCount"));
                            article.setUpdateDate(new Date(rootJson.optLong("lastUpdate")));

                            // Entries of both tags and relatedSymbols become NewsAttachment rows
                            // whose value is the entry's tag field, all appended to the same
                            // attachment list.
                            if (rootJson.has("tags")) {
                                JSONArray jsonArray = rootJson.optJSONArray("tags");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    NewsAttachment att = realm.createObject(NewsAttachment.class, UUID.randomUUID().toString());
                                    att.setValue(json.optString("tag"));
                                    article.getAttachments().add(att);
                                }
                            }

                            if (rootJson.has("relatedSymbols")) {
                                JSONArray jsonArray = rootJson.optJSONArray("relatedSymbols");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    NewsAttachment att = realm.createObject(NewsAttachment.class, UUID.randomUUID().toString());
                                    att.setValue(json.optString("tag"));
                                    article.getAttachments().add(att);
                                }
                            }

                            // alertDate and alertEnable use throwing getters. A missing or
                            // mistyped value raises JSONException, which discards the whole
                            // article.
                            if (rootJson.has("alertDate")) {
                                // The alert time is in epoch milliseconds. Only a future alert
                                // with alertEnable true marks the article as read and takes a new
                                // alarm id.
                                article.setPublishDate(new Date(rootJson.getLong("alertDate")));

                                if (article.getPublishDate().after(Calendar.getInstance().getTime())
                                        && rootJson.getBoolean("alertEnable")) {
                                    article.setRead(rootJson.getBoolean("alertEnable"));
                                    SharedPreferences prefs = getContext().getSharedPreferences("MWinner", Context.MODE_PRIVATE);
                                    // The alarm id is a counter kept in the MWinner preferences: a
                                    // stored 4 is written back as 5, and the article's status
                                    // becomes 5. commit writes synchronously, so the next restore
                                    // reads the new value.
                                    int id = prefs.getInt("alarm_id", 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("alarm_id", id + 1);
                                    editor.commit();
                                    article.setStatus(id + 1);
                                }
                            }

                            // Only articles flagged above get an alert scheduled. This runs while
                            // the transaction is still open, before commitTransaction.
                            if (article.isRead()) {
                                com.valletro.mwinner.AppUtils.scheduleNoteAlert(getContext(), article);
                            }

                            realm.commitTransaction();
                        } catch (Exception e) {
                            // On any failure the open transaction is rolled back and the exception
                            // is rethrown, so the outer catch reports status 3. The finally block
                            // closes the Realm instance on both paths.
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            throw e;
                        } finally {
                            realm.close();
                        }
                    }

                }
            }

            // On success, header carries the requested type_id and body carries the message list,
            // which stays empty for types C and N.
            if (!isSuccess) {
                response.putExtra("status", 6);
            } else {
                response.putExtra("status", 0);
                response.putExtra("header", actionId);
                response.putExtra("body", body);
            }
        } catch (Exception e) {
            // This also covers sections that read as null and anything rethrown from the news
            // restore. In those cases the response holds only the status.
            Util.logError("AACloudRestoreDownloadTask", e);
            response.putExtra("status", 3);
        }

        return response;
    }
}
