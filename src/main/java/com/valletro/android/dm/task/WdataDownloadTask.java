/*
 * Base for tasks whose URLs must point at the data host; it wraps each fetch in a token login
 * step. decodeAll checks each URL's host with isDataHost. When Util holds no token it calls login,
 * then fetches the URL. On an auth-error code it renews the token once and fetches again. The
 * token is held through Util rather than in the task. Subclasses may override getHost and the URL
 * builders to target another server.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valletro.android.dm.model.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import app.common.RequestHandler;
import app.common.Util;
import app.dto.ApiResponse;

public abstract class WdataDownloadTask extends DataDownloadTask {

    /**
     * HTML escaping is off, so characters such as < and = stay literal in any JSON this Gson
     * writes.
     */
    protected Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public WdataDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler error) {
        super(context, request, handler, error);
    }

    protected String getHost() {
        return "wdata.valletro.com";
    }

    protected String getBaseUrl() {
        return "http://" + getHost();
    }

    protected String getLoginUrl() {
        return getBaseUrl() + "/apps/loginapi.ashx";
    }

    /**
     * A host passes only if both tests hold, ignoring case. First, it must equal getHost() or end
     * with "." plus getHost() minus its first label. Second, it must contain "wdata" or "adata".
     * With getHost() "wdata.example.com", "adata.example.com" passes, "news.example.com" fails the
     * second test and "wdata.other.net" fails the first.
     */
    private boolean isDataHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String base = getHost().toLowerCase(Locale.ROOT);
        int dot = base.indexOf('.');
        String domain = dot >= 0 ? base.substring(dot + 1) : base;
        if (!(h.equals(base) || h.endsWith("." + domain))) {
            return false;
        }
        return h.contains("wdata") || h.contains("adata");
    }

    /**
     * A reply that is not JSON in the ApiResponse shape, or that yields no object, gives 999, so
     * it never matches the 901 retry check.
     */
    private int parseErrorCode(String json) {
        try {
            return gson.fromJson(json, ApiResponse.class).code;
        } catch (Exception e) {
            return 999;
        }
    }

    /**
     * Requests a fresh token with fixed platform, version, user and product parameters. Only code
     * 100 stores res.data as the token and returns true; any other code leaves the stored token
     * untouched. Fetch and parse errors propagate to the caller.
     */
    private boolean login() throws Exception {
        Uri url = Uri.parse(getLoginUrl()).buildUpon().appendQueryParameter("platform", "android")
                .appendQueryParameter("appversion", "6.58.1")
                .appendQueryParameter("userid", "mwinner").appendQueryParameter("product", "mwinner").build();

        Util.logTrace(tag, "wdata login url: " + url.toString());
        String body = Util.fetchUrl(getContext(), url.toString(), request.getBooleanExtra("non-utf8", false));
        Util.logTrace(tag, "wdata login response received");

        ApiResponse res = gson.fromJson(body, ApiResponse.class);
        if (res.code == 100) {
            Util.setApiToken(res.data);
            return true;
        }
        return false;
    }

    @Override
    protected String[] decodeAll(String... urls) throws Exception {
        String[] results = new String[urls.length];

        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];

            /* a leading 'post' marker is stripped before the host check */
            url = url.startsWith("post") ? url.replaceFirst("post", "") : url;

            // The stripped form is used only for this host check; the fetches below pass the
            // unmodified urls[i].
            Uri uri = Uri.parse(url);

            if (!isDataHost(uri.getHost())) {
                // A URL for any other host aborts the whole batch, and results already fetched are
                // discarded.
                throw new IllegalArgumentException("Not Wdata Url: " + urls[i]);
            }

            if (TextUtils.isEmpty(Util.getApiToken())) {
                Util.logVerbose(tag, "WDATA Token not found... Calling login API");
                login();
            }

            String result = "-999"; // returned when no token is available; 901 is an auth error

            // If login failed, the token is still empty and the URL is not fetched.
            if (!TextUtils.isEmpty(Util.getApiToken())) {

                result = Util.fetchUrl(getContext(), urls[i], request.getBooleanExtra("non-utf8", false)).trim();

                // Only one renewal and retry are made. If login fails, the first 901 reply is
                // kept. If the retried reply is 901 again, it is returned as is.
                if (901 == parseErrorCode(result)) {
                    Util.logInfo(tag, "Auth Error, refresh token...");
                    if (login()) {
                        result = Util.fetchUrl(getContext(), urls[i], request.getBooleanExtra("non-utf8", false)).trim();
                    }
                }
            }

            results[i] = result;
        }

        return results;
    }
}
