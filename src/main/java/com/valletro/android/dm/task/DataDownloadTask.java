/*
 * Base for tasks that build URLs, fetch them in the background and hand either the bodies or an
 * error marker back through a callback. start2 checks the request with validateParams, cancels any
 * earlier job, and then runs a loop of buildUrls, decodeAll and processResults through TaskRunner.
 * The returned strings go through deliverResult to notifyListener, which passes them with the
 * request to fetch and then to callback.onResponse2. cancel clears both handlers so that a late
 * result is dropped. Subclasses supply validateParams, buildUrls and parseResponse.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import kotlinx.coroutines.Job;

import app.common.HttpStatusException;
import app.common.Util;
import app.common.RequestHandler;

import kotlin.Unit;

import com.valletro.android.dm.model.Request;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.TaskRunner;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

public abstract class DataDownloadTask extends AbstractRequestTask {
    protected Request request;
    /**
     * Number of attempts the loop makes; 0 and 1 both mean a single attempt.
     */
    protected int retryCount;
    private RequestHandler listener;
    /**
     * Job of the running fetch; only one is kept, so starting again cancels the previous one.
     */
    private Job pendingTask = null;

    public DataDownloadTask(final Context context, final Request request,
            final RequestHandler callback, final RequestHandler listener) {
        this(context, request, 0, callback, listener);
    }

    public DataDownloadTask(final Context context, final Request request, final int retryCount,
                            final RequestHandler callback, final RequestHandler listener) {
        super(context, callback);
        this.request = request;
        this.retryCount = retryCount;
        this.listener = listener;
    }

    @Override
    public final RequestHandler createCallback(final Request request) {
        // The base class receives listener, not callback, as the handler for this request.
        return listener;
    }

    @Override
    public final void start2() {
        if (!validateParams(request)) {
            throw new IllegalArgumentException("Request parameter incomplete!");
        }
        // Cancel the previous task before starting a new one
        if (pendingTask != null) {
            pendingTask.cancel(new CancellationException("Cancel before new task"));
        }

        // The block returns either the processed bodies or a single error marker, and
        // this::deliverResult receives whichever the last attempt produced.
        pendingTask = TaskRunner.asyncTaskAlt(() -> {
            String[] urls;
            int counter = 0;
            do {
                // URLs are rebuilt on every attempt, so values derived from the request or from
                // server time are fresh on each retry.
                urls = buildUrls(request);
                try {
                    urls = processResults(decodeAll(urls));
                    break;
                } catch (UnknownHostException e) {
                    Util.logError(tag, "URL UnknownHostException:" + urls[0], e);
                    urls = new String[]{"unknown_host_error"};
                } catch (SocketTimeoutException e) {
                    Util.logError(tag, "URL SocketTimeoutException:" + urls[0], e);
                    urls = new String[]{"timeout_error"};
                } catch (SocketException | HttpStatusException e) {
                    Util.logError(tag, "URL Connection Error:" + urls[0], e);
                    urls = new String[]{"network_error"};
                } catch (Exception e) {
                    Util.logError(tag, this.getClass().getSimpleName(), e);
                    // A failure whose message is exactly "B" passes that message on as the marker;
                    // every other failure becomes "unknown_error".
                    if (e.getMessage() != null && e.getMessage().equals("B")) {
                        urls = new String[]{e.getMessage()};
                    } else {
                        urls = new String[]{"unknown_error"};
                    }
                }
            } while (++counter < retryCount);
            return urls;
        }, this::deliverResult);
        // onStart runs right after the job is scheduled, not after the fetch finishes.
        onStart();
    }

    @Override
    public final void cancel() {
        // Clearing callback makes notifyListener skip delivery if the job still completes.
        callback = null;
        listener = null;
        if (pendingTask != null) {
            pendingTask.cancel(new CancellationException("Stop"));
        }
        onStop();
    }

    protected void onStart() {}

    protected void onStop() {}

    protected String[] decodeAll(String... urls) throws Exception {
        String[] result = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // Bodies are fetched one after another in URL order and trimmed; one failing URL
            // aborts the whole batch, so partial results never reach processResults. The
            // "non-utf8" extra is passed to Util.fetchUrl.
            result[i] = Util.fetchUrl(getContext(), urls[i],
                    request.getBooleanExtra("non-utf8", false)).trim();
        }
        return result;
    }

    /**
     * Post-fetch hook: gets the fetched bodies before parseResponse sees them, and may rework
     * them; it throws like a failed fetch. By default the bodies pass unchanged.
     */
    protected String[] processResults(String... results) throws Exception {
        return results;
    }

    protected void notifyListener(String[] urls) {
        // Delivery also requires the callback to accept this request through handles.
        if (callback != null && callback.handles(request)) {
            callback.onResponse2(fetch(request, urls));
        }
    }

    private Unit deliverResult(String[] urls) {
        notifyListener(urls);
        // Returns Unit so the method fits the Kotlin function type that TaskRunner expects.
        return Unit.INSTANCE;
    }

    protected Uri.Builder appendSignedParams(Uri.Builder builder, String username, String password) {
        // The timestamp is the server time written as yyyyMMddHHmmss in GMT+8. The d parameter is
        // the first 8 characters of Util.sha1(username + password + timestamp), upper-cased; only
        // u, t and d are appended, never the password itself.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String dateTime = formatter.format(new Date(AppUtils.getServerTime()));
        String hash = Util.sha1(username + password + dateTime);
        String saltKey = hash.substring(0, 8).toUpperCase();
        return builder.appendQueryParameter("u", username).appendQueryParameter("t", dateTime)
                .appendQueryParameter("d", saltKey);
    }
}
