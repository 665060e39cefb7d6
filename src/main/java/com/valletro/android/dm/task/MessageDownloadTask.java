/*
 * Fetches a JSON message feed and groups its message cases by ID into open/close pairs. buildUrls
 * appends a random integer to the query so each request URL differs. parseResponse lets Gson fill
 * MessageData and then calls groupCases, which builds statusMap. Callers read statusMap through
 * CaseOpenClose.current. Any failure in parsing or grouping is logged and reported as status 5.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MessageDownloadTask extends DataDownloadTask {

    public MessageDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler errorHandler) {
        super(context, request, handler, errorHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {

        String url = "http://wdata.market.example/apps/aamessage.json?";
        // Random.nextInt can be negative, so the query may look like "?-1234".
        url += new Random().nextInt();

        return new String[]{url};
    }

    @Override
    protected Response parseResponse(Request request, String... resultList) {
        Response response = new Response();

        try {
            GsonBuilder gson = new GsonBuilder();
            // groupCases must run after fromJson, since statusMap has no JSON mapping and stays
            // null until groupCases sets it.
            MessageData messageData = gson.create().fromJson(resultList[0], MessageData.class);
            messageData.groupCases();
            response.putExtra("body", messageData);
            response.putExtra("status", 0);

        } catch (Exception e) {
            AppUtils.logThrowable(tag, e);
            response.putExtra("status", 5);
        }

        return response;
    }


    /**
     * Gson binds each field through the JSON key given in SerializedName.
     */
    public static class PlatformConfig {

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Platform")
        public String platform;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("ExpTime")
        public int expTime;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("LifeTime")
        public int lifeTime;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Threshold")
        public int threshold;
    }

    public static class MessageData implements Serializable {

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Config")
        public List<PlatformConfig> config;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Case")
        public List<MessageCase> cases;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("ServerTime")
        public String serverTime;

        /**
         * Maps a case ID to its open and close entries. groupCases rebuilds it from scratch on
         * each call.
         */
        public Map<String, CaseOpenClose> statusMap;

        public void groupCases() {
            statusMap = com.google.common.collect.Maps.newHashMap();
            // Cases sharing an ID share one CaseOpenClose. When an ID has two entries of the same
            // type, the later one replaces the earlier. A type other than open or close still
            // creates an entry, but with both slots null.
            for (MessageCase c : cases) {
                CaseOpenClose status = statusMap.get(c.id);
                if (status == null) {
                    status = new CaseOpenClose();
                    statusMap.put(c.id, status);
                }

                if ("open".equalsIgnoreCase(c.type)) {
                    status.open = c;
                } else if ("close".equalsIgnoreCase(c.type)) {
                    status.close = c;
                }
            }
        }
    }

    /**
     * Holds at most one open and one close case for a single ID.
     */
    public static class CaseOpenClose implements Serializable {

        public MessageCase open, close;

        /**
         * A close case takes precedence over an open one. Null means neither was recorded.
         */
        public MessageCase current() {
            if (close != null) {
                return close;
            }
            else if (open != null) {
                return open;
            }
            return null;
        }

        public boolean hasAny() {
            return open != null || close != null;
        }
    }

    public static class MessageCase implements Serializable {

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("ID")
        public String id;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Type")
        public String type;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("IsIphone")
        public boolean iphone;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("IsAndroid")
        public boolean android;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("IsWebsite")
        public boolean website;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Time")
        public String time;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("Message")
        private Map<String, String> messages;

        public long timestamp;

        /**
         * Language 0, 1 and 2 read the "EN", "SC" and "TC" keys. Any other value returns an empty
         * string, and a missing key returns null.
         */
        public String localizedMessage(int language) {
            switch (language) {
                case 0: return messages.get("EN");
                case 1: return messages.get("SC");
                case 2: return messages.get("TC");
                default: return "";
            }
        }

        public boolean isSameAs(MessageCase other) {
            // Two cases match only when both the ID and the type are equal, so an open and a close
            // for the same ID differ.
            return id.equals(other.id) && type.equals(other.type);
        }

        @Override
        public String toString() {
            // Always formats with the "TC" message (language 2).
            return String.format("%s: %s message > %s", id, type, localizedMessage(2));
        }
    }
}
