/*
 * Runs HTTP requests for feed handlers through one static queue that all instances share.
 * requestBlock and fetchPage enqueue tasks. A single dispatcher loop, started and stopped through
 * a per-client reference count, takes each task and runs it on its owning client's executor.
 * executeHttpRequest asks the registered HttpProcessor for the body, URL and method, then sends
 * the request with retries. It reports per-byte progress through decodeFull and hands the
 * response, or an error payload, to deliver. open resets the processors and empties the shared
 * queue, which drops pending tasks of every client.
 */
package com.valletro.data.http;

import app.io.Codec;
import app.io.StreamCopier;

import com.valletro.data.framework.ServiceClientBase;
import com.valletro.dataManager.CacheEngine;
import com.valletro.util.TaggedLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;

import processors.HttpProcessor;

public class HttpServiceClient  extends ServiceClientBase<FeedConnection.FeedHandler<IHttpServiceClient>, Criteria> implements IHttpServiceClient {

    /**
     * A one-byte buffer shared by all instances and passed as the header argument to decodeFull
     * and deliver once a response is being read.
     */
    private static ByteBuffer placeholderBuffer = ByteBuffer.allocate(1);

    /** Central queue manager responsible for dispatching asynchronous HTTP operations across all client instances. */
    private static RequestQueue requestQueue = new RequestQueue();

    private ProcessorRegistry requestRegistry;

    private CacheEngine dataContext;

    /**
     * Guards the connected flag, so each client adds to or removes from the dispatcher's usage
     * count at most once per start/stop cycle.
     */
    private final Object lock2 = new Object();

    /** Builds an error payload of the form __ERROR.STATUS=code.CONTENT=body. */
    static ByteBuffer buildErrorBuffer(int code, InputStream err) {
        StringBuilder message = new StringBuilder(100);
        String errorBody = "";
        if (err != null) {
            try {
                // If reading fails, the body stays empty. For example, code 404 with body "x"
                // gives "__ERROR.STATUS=404.CONTENT=x".
                errorBody = new String(StreamCopier.readAll(err), "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        message.append("__ERROR").append('.')
                .append("STATUS").append('=').append(code).append('.')
                .append("CONTENT").append('=').append(errorBody);

        try {
            return ByteBuffer.wrap(message.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the UTF-8 encoding is rejected.
        return null;
    }

    private HttpURLConnection followRedirects(HttpURLConnection https) throws IOException {
        if ((https.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) || (https.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM)) {
            // Follows only 301 and 302 responses. The new connection copies both timeouts, and the
            // method recurses until a response is neither of those codes.
            HttpURLConnection next = (HttpURLConnection) new URL(https.getHeaderField("location")).openConnection();
            next.setConnectTimeout(https.getConnectTimeout());
            next.setReadTimeout(https.getReadTimeout());
            return followRedirects(next);
        }
        return https;
    }

    private HttpProcessor findRequestHandler(short request, Criteria rollTraderEntity) {
        final Processor processor;
        // instanceof is false for null, so a missing processor or one that is not an HttpProcessor
        // both yield null.
        if ((processor = requestRegistry.lookup(request, rollTraderEntity)) instanceof HttpProcessor)
            return (HttpProcessor) processor;
        return null;
    }

    @Override
    public void open() {

        for (final Processor p: requestRegistry.all())
            p.reset();

        requestQueue.clearQueue();
    }

    /**
     * Shared dispatcher. Clients offer tasks to queue, and run() takes them one at a time on a
     * single executor thread and passes the real work to each owner's executor.
     */
    private static class RequestQueue implements Runnable {
        private TaggedLogger logger = TaggedLogger.create("SharedHTTPQueue");
        LinkedBlockingQueue<RequestTask> queue = new LinkedBlockingQueue<RequestTask>();
        private volatile boolean running = false;
        private Future<?> future = null;
        private AtomicInteger usageCount = new AtomicInteger();

        public void clearQueue() {
            queue.clear();
        }

        public synchronized void startDispatch(ThreadPoolExecutor executor) {
            // Submits a new run when this is the first user or the previous run has finished or
            // been cancelled. For example, the first client's start gives count 1 and submits; a
            // second start gives count 2 and submits nothing while the loop is alive.
            if (usageCount.incrementAndGet() == 1 || (future == null || future.isDone())) {
                running = true;
                future = executor.submit(this);
            }
        }

        public synchronized void stopDispatch() {
            // Stops only when the last user leaves. running is cleared before cancel(true)
            // interrupts the thread, so the interrupted poll's continue sees running false and the
            // loop ends.
            if (usageCount.decrementAndGet() <= 0) {
                running = false;
                if (future != null) {
                    future.cancel(true);
                    future = null;
                }
            }
        }

        @Override
        public void run() {
            while (running) {
                try {
                    final RequestTask task;
                    try {
                        // The timeout lets the loop recheck running at least every 30 seconds when
                        // the queue is idle.
                        task = queue.poll(30, TimeUnit.SECONDS);
                        if (task == null) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        logger.errorTagged("EXCEPTION", e.getMessage());
                        continue;
                    }
                    logger.debugFormat("DEQUEUE", task.isCancel() ? "CANCEL" : "REQUEST - %s", task.getParams());
                    final HttpServiceClient client = task.getOwner();
                    // Handing the work to the owner's executor keeps the single dispatcher thread
                    // free of HTTP I/O, so a slow request does not hold up the queue.
                    client.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                logger.debugFormat("WORKING", "%s", task.getParams().getQuery());
                                if (task.isCancel())
                                    client.cancelRequest(task.getMessageId(), task.getParams());
                                else
                                    client.executeHttpRequest(task.getMessageId(), task.getParams());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.errorTagged("ERROR", "Dispatching queue: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Immutable queue entry: the message id, the criteria, whether it is a cancel, and the client
     * whose executor and processors handle it.
     */
    private class RequestTask {
        private final short messageId;
        private final Criteria params;
        private final boolean cancel;
        private final HttpServiceClient owner;

        RequestTask(HttpServiceClient owner, short messageId, Criteria instance, boolean cancel) {
            super();
            this.messageId = messageId;
            this.params = instance;
            this.cancel = cancel;
            this.owner = owner;
        }

        short getMessageId() {
            return messageId;
        }

        boolean isCancel() {
            return cancel;
        }

        Criteria getParams() {
            return params;
        }

        HttpServiceClient getOwner() {
            return owner;
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    private volatile boolean connected;

    @Override
    protected FeedConnection.FeedHandler<IHttpServiceClient>[] newArray(int size) {
        // Java cannot create a generic array directly, so a raw array is created and returned as
        // the generic type.
        return new FeedConnection.FeedHandler[size];
    }

    /**
     * Finds the processor and sizes a header buffer from indexOf; a negative size leaves it null.
     * It then passes control to decodeHeader. Any exception is printed and not propagated.
     */
    protected void cancelRequest(short request, Criteria criteria) {
        try {
            final Processor block;
            final int size;
            ByteBuffer headers = null;
            block = findRequestHandler(request, criteria);
            if (block == null) {
                logger.debugFormat("IGNORE", "CANCEL REQUEST %d Request %s:", request, criteria);
                return;
            }
            if ((size = block.indexOf(request, criteria)) >= 0)
                headers = ByteBuffer.allocate(size);
            block.decodeHeader(this, dataContext, request, headers, criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void executeHttpRequest(short request, Criteria criteria) {
        final HttpProcessor block;
        final int size;
        ByteBuffer headers = null;
        block = findRequestHandler(request, criteria);
        // A negative size leaves headers null. Only a positive size leads to a request body being
        // written below.
        if ((size = block.sizeOf(request, criteria)) >= 0) {
            headers = ByteBuffer.allocate(size);
        }
        // The processor fills headers and must return 1 for the request to continue; any other
        // result drops the request after a debug log.
        if (block.decodeBody(this, dataContext, request, headers, criteria) != 1) {
            logger.debugFormat("IGNORE", "MSGID: %d Request %s", request, criteria);
            return;
        }
        String baseUrl = block.getBaseUrl(this, dataContext, request, criteria);
        String queryString = block.getQueryString(this, dataContext, request, criteria);

        final URL url;
        try {
            if (!baseUrl.startsWith("http:") && !baseUrl.startsWith("https:"))
                url = new URL("http:" + baseUrl + "?" + queryString);
            else
                url = new URL(baseUrl + "?" + queryString);
        } catch (Exception e) {
            // An unparsable URL is reported through deliver with both buffers null, and no request
            // is sent.
            block.deliver(this, dataContext, request, null, null, criteria);
            return;
        }

        {
            // Initial progress report of 0 out of 1 bytes, made before any network traffic.
            block.decodeFull(this, dataContext, request, null, null, criteria, 0L, 1L);
        }

        logger.debugFormat("REQUEST", "URL: %s", url.toExternalForm());

        // RETRY defaults to 0, giving max+1 attempts. For example, RETRY=2 allows up to 3
        // attempts, and the loop stops after the first success.
        int max = criteria.find("RETRY", 0);

        boolean success = false;
        ByteBuffer error = null;
        for (int i = 0; (i < max + 1) && !success; ++i) {
            HttpURLConnection https = null;
            WritableByteChannel channel = null;
            Future<?> future;
            int nextByte;
            byte[] bytes;
            InputStream in = null;

            try {
                https = (HttpURLConnection) url.openConnection();
                https.setDoInput(true);
                // Both timeouts come from timeoutMillis (35000 ms by default), narrowed to int.
                https.setConnectTimeout((int) getTimeoutMillis());
                https.setReadTimeout((int) getTimeoutMillis());
                https.setRequestProperty("Accept-Encoding", "gzip, deflate");

                String method = (String) criteria.join("METHOD", "GET");
                if (method == null) {
                    method = "GET"; // default
                }
                // POST turns on output and declares a form-encoded body; other methods are passed
                // through unchanged.
                if (method.equalsIgnoreCase("POST")) {
                    https.setDoOutput(true);
                    https.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                https.setRequestMethod(method);

                if (size > 0) {
                    ((Buffer) headers).flip();
                    channel = Channels.newChannel(https.getOutputStream());

                    final WritableByteChannel _channel = channel;

                    // closes the channel if writing the body takes longer than the timeout
                    future = getScheduler().schedule(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                _channel.close();
                            } catch (IOException e) {
                            }
                        }
                    }, getTimeoutMillis(), TimeUnit.MILLISECONDS);

                    while (headers.hasRemaining())
                        channel.write(headers);

                    future.cancel(true);
                }

                // Reading the response code here makes the connection send the request and receive
                // its status.
                https = followRedirects(https);

                if (https.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status records an error payload but leaves success false, so the
                    // next attempt still runs. Only the last error is kept.
                    error = buildErrorBuffer(https.getResponseCode(), https.getErrorStream());
                } else {
                    in = https.getInputStream();

                    int contentLength = https.getContentLength();

                    if (contentLength < 0) {
                        // An unknown length (-1) is treated as 8192, and the initial array never
                        // exceeds 8192 bytes.
                        contentLength = 8192;
                    }

                    bytes = new byte[Math.min(contentLength, 8192)];

                    String contentEncoding = https.getHeaderField("Content-Encoding");

                    if (contentEncoding != null) {
                        if (contentEncoding.equals("gzip")) {
                            in = new GZIPInputStream(in, 16384);
                        }

                    }

                    ByteBuffer buffer;

                    int bytesRead = 0;
                    while ((nextByte = in.read()) != -1) {
                        if (bytesRead >= bytes.length) {
                            // The array grows by half. It is capped at a known length: with
                            // contentLength 10000 and a full 8192-byte array, 12288 is cut to
                            // 10000. With gzip the header length is the compressed size, so
                            // decompressed data can exceed it; growth then continues at 1.5x.
                            int newSize = (int) ((double) bytes.length * 1.5);
                            if (bytesRead < contentLength && newSize > contentLength) {
                                newSize = contentLength;
                            }
                            byte[] newbuf = new byte[newSize];
                            System.arraycopy(bytes, 0, newbuf, 0, bytesRead);
                            bytes = newbuf;
                        }
                        bytes[bytesRead++] = (byte) nextByte;
                        // Progress is reported after every byte, with the running count and the
                        // expected length.
                        block.decodeFull(this, getDataContext(), request, placeholderBuffer, null,
                                criteria, bytesRead, contentLength);

                    }
                    // Trims the array to the bytes actually read before delivery.
                    buffer = ByteBuffer.wrap(Arrays.copyOf(bytes, bytesRead));
                    block.deliver(this, getDataContext(), request, placeholderBuffer, buffer, criteria);
                    success = true;
                }

                logger.debugFormat("DONE", "URL: %s RETIRED %d", url.toExternalForm(), i);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each attempt releases its channel, stream and connection, whether it succeeded
                // or not.
                Codec.closeSilently(channel);
                Codec.closeSilently(in);
                if (https != null)
                    https.disconnect();
            }

        }
        if (!success) {
            // After all attempts fail, the last HTTP error is delivered, or a status -1 payload
            // with empty content if no response arrived.
            ByteBuffer buffer = error != null ? error : buildErrorBuffer(-1, null);
            block.deliver(this, dataContext, request, placeholderBuffer, buffer, criteria);
        }
    }

    protected CacheEngine getDataContext() {
        return dataContext;
    }

    @Override
    public int[] fetchPage(short request, Criteria criteria) {
        // Queues a cancel task and returns null; the result arrives later through the processor.
        requestQueue.queue.offer(new RequestTask(this, request, criteria, true));
        return null;
    }

    @Override
    public int[] requestBlock(short request, Criteria criteria) {
        logger.debugFormat("OFFER", "Queued request %s", criteria);
        // Requests are only queued here and return null; nothing runs until start has launched the
        // shared dispatcher.
        requestQueue.queue.offer(new RequestTask(this, request, criteria, false));
        return null;
    }

    @Override
    public void shutdown() {
        stop();
    }

    @Override
    public void start() {
        synchronized (lock2) {
            // The connected check makes repeated start calls join the shared dispatcher only once.
            if (!connected) {
                requestQueue.startDispatch(getExecutor());
                connected = true;
            }
        }

    }

    @Override
    public void stop() {
        synchronized (lock2) {
            // Decrements the shared count once per started client. The dispatcher keeps running
            // while any other started client remains.
            if (connected) {
                connected = false;
                requestQueue.stopDispatch();
            }
        }

    }

}
