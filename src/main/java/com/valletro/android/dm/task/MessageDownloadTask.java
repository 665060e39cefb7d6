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
        url += new Random().nextInt();

        return new String[]{url};
    }

    @Override
    protected Response parseResponse(Request request, String... resultList) {
        Response response = new Response();

        try {
            GsonBuilder gson = new GsonBuilder();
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


    public static class PlatformConfig {

        @ki.a_2
        @ki.c_2("Platform")
        public String platform;

        @ki.a_2
        @ki.c_2("ExpTime")
        public int expTime;

        @ki.a_2
        @ki.c_2("LifeTime")
        public int lifeTime;

        @ki.a_2
        @ki.c_2("Threshold")
        public int threshold;
    }

    public static class MessageData implements Serializable {

        @ki.a_2
        @ki.c_2("Config")
        public List<PlatformConfig> config;

        @ki.a_2
        @ki.c_2("Case")
        public List<MessageCase> cases;

        @ki.a_2
        @ki.c_2("ServerTime")
        public String serverTime;

        public Map<String, CaseOpenClose> statusMap;

        public void groupCases() {
            statusMap = com.google.common.collect.Maps.newHashMap();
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

    public static class CaseOpenClose implements Serializable {

        public MessageCase open, close;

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

        @ki.a_2
        @ki.c_2("ID")
        public String id;

        @ki.a_2
        @ki.c_2("Type")
        public String type;

        @ki.a_2
        @ki.c_2("IsIphone")
        public boolean iphone;

        @ki.a_2
        @ki.c_2("IsAndroid")
        public boolean android;

        @ki.a_2
        @ki.c_2("IsWebsite")
        public boolean website;

        @ki.a_2
        @ki.c_2("Time")
        public String time;

        @ki.a_2
        @ki.c_2("Message")
        private Map<String, String> messages;

        public long timestamp;

        public String localizedMessage(int language) {
            switch (language) {
                case 0: return messages.get("EN");
                case 1: return messages.get("SC");
                case 2: return messages.get("TC");
                default: return "";
            }
        }

        public boolean isSameAs(MessageCase other) {
            return id.equals(other.id) && type.equals(other.type);
        }

        @Override
        public String toString() {
            return String.format("%s: %s message > %s", id, type, localizedMessage(2));
        }
    }
}
