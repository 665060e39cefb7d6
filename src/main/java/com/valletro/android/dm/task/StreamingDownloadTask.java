/*
 * Runs several streaming jobs over one StreamingThread session kept alive by a HeartbeatThread.
 * Each job is a RequestTask stored under the main flags of the request that created it.
 * startStreaming finds or creates that job, validates and executes the request, starts the session
 * and queues the job's URLs. Incoming messages arrive through sendStreamingRequest, which types
 * them by their first character and parses them through that job. The result is then handed to the
 * job on the main thread. A heartbeat timeout stops the stream and broadcasts a reconnect action,
 * and release drops the jobs and the timer.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.HeartbeatThread;
import app.common.HeartbeatThread.HeartbeatListener;
import app.common.RequestDispatcher;
import app.common.RequestHandler;
import app.common.StreamingThread;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

public class StreamingDownloadTask extends AbstractRequestTask implements HeartbeatListener {

    /**
     * Indexed by the feed_message extra, so only values 0 to 7 are valid; indices 4 to 7 are NA
     * and the DEL_ feeds.
     */
    private static final String[] feedNames = {"INDEX", "LIVE", "BROKER", "TRANX", "NA", "DEL_LIVE", "DEL_BROKER", "DEL_TRANX"};

    /**
     * Keyed by main flags; only flag 16 ever gets a job, a StockStreamingTask.
     */
    private SparseArray<RequestTask> jobs;

    private HeartbeatThread keepAliveTimer;

    private StreamingThread session;

    private Handler handler;

    public StreamingDownloadTask(Context context, RequestHandler handler) {
        super(context, handler);

        jobs = new SparseArray<RequestTask>();
        // Bound to the main looper so that parsed responses reach handlers on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void onCleared() {

    }

    @Override
    public void onTimeout() {
        // Only the stream is stopped; the broadcast lets listeners for that action reconnect.
        cancel();
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_network_reconnected"));
    }

    @Override
    protected boolean validateParams(Request request) {
        // Validation is done by each job's own validateParams inside startStreaming, never here.
        throw new AbstractMethodError();
    }

    private RequestTask createJob(Request request) {
        switch (request.getMainFlags()) {
            case 16:
                return new StockStreamingTask(this);
            default:
                return null;
        }
    }

    @Override
    public RequestHandler createCallback(Request request) {
        // The job registered for these flags is also the handler for its responses. When no job is
        // registered this returns null, and the caller drops the response.
        return jobs.get(request.getMainFlags());
    }

    @Override
    protected String[] buildUrls(Request request) {
        RequestTask job = jobs.get(request.getMainFlags());
        if (job == null) {
            return null;
        }
        return job.buildUrls(request);
    }

    @Override
    protected Response parseResponse(Request request, String... responses) {
        RequestTask job = jobs.get(request.getMainFlags());

        if (job == null) {
            Response result = new Response();
            // Status 12 marks a message with no job; sendStreamingRequest drops it without a
            // callback.
            result.putExtra("status", 12);
            return result;
        }

        return job.parseResponse(request, responses);
    }

    @Override
    public final void start2() {
        startSession();
    }

    /**
     * Both threads are created lazily on the first call and reused after that; each call starts
     * them again.
     */
    public final void startSession() {
        if (session == null) {
            session = new StreamingThread(this);
        }
        session.startStreaming();

        if (keepAliveTimer == null) {
            keepAliveTimer = new HeartbeatThread(this);
        }
        keepAliveTimer.startHeartbeat();
    }

    @Override
    public final void cancel() {
        if (session != null) {
            session.stopStreaming();
        }
    }

    public void startStreaming(final Request request, RequestHandler handler) {
        // Only requests whose quality is 3 are streamed; all others are ignored.
        if (request.getIntExtra("quality", -1) != 3) {
            return;
        }

        int feedMessage = request.getIntExtra("feed_message", 4);
        Util.logVerbose("StreamingDownloadTask", "new streaming job..." + feedNames[feedMessage]);

        // Feeds 4 to 7 never open a session; without an existing one they do nothing. Other feeds
        // create the session and timer if needed.
        if (feedMessage == 4 || feedMessage == 5 || feedMessage == 6 || feedMessage == 7) {
            if (session == null) return;
        } else {
            if (session == null) {
                session = new StreamingThread(this);
            }

            if (keepAliveTimer == null) {
                keepAliveTimer = new HeartbeatThread(this);
            }
        }

        // Set before any URLs are queued, so ten_depth decides which host this request's URLs use.
        session.setUseBackupHost(request.getBooleanExtra("ten_depth", false));
        RequestTask job = jobs.get(request.getMainFlags());
        if (job == null) {
            job = createJob(request);
            if (job == null) {
                return;
            }
            jobs.put(request.getMainFlags(), job);
        }

        // A job that rejects the request makes this throw IllegalArgumentException instead of
        // returning. The job has already been stored, so later calls reuse it.
        if (!job.validateParams(request)) {
            throw new IllegalArgumentException("Request parameter incomplete!");
        }

        job.execute(request, handler);

        startSession();

        // buildUrls looks the job up again by the same flags, so the job must be stored before
        // this call.
        session.enqueue(buildUrls(request));
    }

    protected int getRequestType(String... requests) {

        // A message starting with Q, A, S or D is routed to flag 16; anything else gets 0, has no
        // job and ends with status 12. An empty string throws here.
        switch (requests[0].charAt(0)) {
            case 'Q':
            case 'A':
            case 'S':
            case 'D':
                return 16;
            default:
                return 0;
        }
    }

    public void release() {
        session = null;
        if (keepAliveTimer != null) {
            keepAliveTimer.stopHeartbeat();
        }
        keepAliveTimer = null;

        // init is called on each job before the map is cleared, so the next startStreaming creates
        // fresh jobs.
        for (int i = 0; i < jobs.size(); i++) {
            RequestTask job = jobs.valueAt(i);
            job.init();
        }
        jobs.clear();
    }

    public void sendStreamingRequest(String request) {
        // A KeepAlive message refreshes the heartbeat and is then parsed like any other message.
        if (request != null && request.contains("KeepAlive")) {
            if (keepAliveTimer != null) {
                keepAliveTimer.updateHeartbeat();
            }
        }

        final Request input = new Request();
        input.addMainFlags(getRequestType(request));
        input.putExtra("quality", 3);
        // The synthetic request has quality 3 and the routed flags, so createCallback can find the
        // job and handles can match it.
        input.putExtra("language", RequestDispatcher.LIMIT);

        final Response response = fetch(input, request);

        // A null response or status 12 means no job could parse the message.
        if (response == null || response.getIntExtra("status", -1) == 12) {
            // Fail, nothing to do...
            return;
        }

        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The handler is looked up when the Runnable runs on the main thread. If
                        // release has cleared the jobs by then, the response is dropped.
                        RequestHandler handler = createCallback(input);
                        if (handler == null || !handler.handles(input)) {
                            return;
                        }
                        handler.onResponse2(response);
                    }
                }
        );
    }
}
