/*
 * Runs one TCP client for the market-data feed. Requests are framed by allocateFrame, filled by a
 * handler found in the ProcessorRegistry and written out. run() on the executor reads replies
 * through readMessages, which splits the byte stream into frames and hands them, with the shared
 * CacheEngine, to the registered handlers. connectWithRetry opens the link and is called again by
 * the reader after errors, EOF or bad frames, while a ping timer closes the channels once no
 * transfer is seen for a whole period. In auto-connect mode the first requestBlock connects and
 * starts the reader; otherwise start() does this, and stop() cancels both under stateLock.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.ServiceClientBase;
import net.melroro.Connection;
import net.melroro.ConnectionFactory;
import app.feed.FeedListener;
import app.io.Codec;
import app.params.Criteria;
import app.params.Processor;
import app.params.ProcessorRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MDFClient extends ServiceClientBase<IMDFClient.ClientCallback, Criteria> implements IMDFClient {
  
    /**
     * Set by connectWithRetry from the protocol handler and nulled by closeChannels; run() passes
     * readChannel afresh on each pass, so a reconnect is picked up.
     */
    WritableByteChannel writeChannel;
    ReadableByteChannel readChannel;
    private SocketChannel socketChannel;
    
    private Future<?> runFuture;
    private Future<?> pingFuture;
    
    private Socket socket;
    
    /**
     * Reused for every read; frames longer than these 32 KiB pass through it in pieces in state 3
     * of readMessages.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocateDirect(1024 * 32);
    // Reset to this marker by the timeout check; any read or write overwrites it
    private volatile long lastTransferCount = -345368765L;
    
    /**
     * Dropping connected ends run()'s loop; reconnectPending makes run() connect before reading
     * and is cleared after each connect attempt.
     */
    private volatile boolean connected = false;
    private volatile boolean reconnectPending = true;
    
    /**
     * With autoConnect on, requestBlock opens the connection and start() does nothing.
     */
    private volatile boolean autoConnect = true;
    
    /**
     * Held by start() and stop() while they read and change runFuture.
     */
    private Object stateLock = new Object();
    private ConnectionFactory socketFactory = ConnectionFactory.getInstance();
    
    private InetSocketAddress remoteAddress;
    private final CacheEngine cacheEngine;
    private final ProcessorRegistry handlerRegistry;
    private String remoteHost;
    private int remotePort;
    private ByteBufferPool bufferPool;

    /**
     * remoteAddress is null when the public constructor is used; host and port then stay unset
     * until connectWithRetry reads them from the protocol handler. The callback becomes an
     * observer, and each client gets its own buffer pool.
     */
    private MDFClient(final SocketAddress remoteAddress,
                      final ProcessorRegistry handlerRegistry,
                      final CacheEngine cacheEngine,
                      final ThreadPoolExecutor threadPool,
                      final ScheduledThreadPoolExecutor scheduler,
                      final ClientCallback callback) throws IOException {
        super();

        if (remoteAddress != null) {
            this.remoteAddress = (InetSocketAddress) remoteAddress;

            if (remoteAddress instanceof InetSocketAddress) {
                InetSocketAddress inetSocketRemoteAddress = this.remoteAddress;
                this.remoteHost = (inetSocketRemoteAddress).getAddress().toString();
                remotePort = inetSocketRemoteAddress.getPort();
            } else {
                this.remoteHost = "UNDEFINED";
                remotePort = -1;
            }
        }
        
        setExecutor(threadPool);
        setScheduler(scheduler);
        
        this.cacheEngine = cacheEngine;
        this.handlerRegistry = handlerRegistry;
        
        addObserver(callback);
        
        bufferPool = new BufferPool();
    }

    /**
     * Each channel and the socket are closed only if present and then nulled, so a second call
     * finds nothing to close; clearing connected ends run()'s loop and makes checkTimeout idle.
     */
    private void closeChannels() {
        if (readChannel != null) {
            Codec.closeSilently(readChannel);
            readChannel = null;
        }

        if (writeChannel != null) {
            Codec.closeSilently(writeChannel);
            writeChannel = null;
        }
        
        if (socket != null) {
            Codec.closeSilently(socket);
            socket = null;
        }
        
        if (socketChannel != null) {
            Codec.closeSilently(socketChannel);
            socketChannel = null;
        }
        
        connected = false;
    }


    /**
     * Schedules checkTimeout every getTimeoutMillis ms, first after one period; nothing is
     * scheduled when the timeout is zero or less or a timer already exists, and stopPingTimer
     * clears it so a later start schedules anew.
     */
    private void startPingTimer() {
        long timeout = this.getTimeoutMillis();
        if (timeout > 0 && pingFuture == null) {
            pingFuture = getScheduler().scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    checkTimeout();
                }
            }, timeout, timeout, TimeUnit.MILLISECONDS);
        }
    }
    
    private void stopPingTimer() {
        if (pingFuture != null) {
            pingFuture.cancel(true);
            pingFuture = null;
        }
    }

    private void setLastTransferCount(int count) {
        lastTransferCount = count;
    }

    /**
     * Caps a body buffer at 50 MiB (52,428,800 bytes); the body of a longer frame is grown later
     * by expandBuffer as its bytes arrive. hasReadBack carries the handler's isRequired answer to
     * the pool.
     */
    private final ByteBuffer allocateBuffer(int size, boolean hasReadBack) {
        if (size > 50 * 1024 * 1024) {
            size = 50 * 1024 * 1024;
        }
        
        return bufferPool.acquire(size, hasReadBack);
    }

    /**
     * Returns oldBuffer while it still has requestSize bytes free; otherwise copies its written
     * bytes into a new heap buffer with exactly requestSize spare. Example: 10 bytes written into
     * capacity 16, request 8: the flip leaves 10 readable, the new capacity is 18, position 10,
     * with 8 free.
     */
    static ByteBuffer expandBuffer(ByteBuffer oldBuffer, int requestSize) {
        if (oldBuffer.remaining() < requestSize) {
            oldBuffer.flip();
            ByteBuffer buff = ByteBuffer.allocate(oldBuffer.remaining() + requestSize);
            buff.put(oldBuffer);
            return buff;
        }
        return oldBuffer;
    }
    
    /**
     * Each fire method hands this client and stopOnError to one MarketCodes notifier for a
     * connection or message event.
     */
    void fireDisconnected() {
        MarketCodes.notifyStop(this, this, stopOnError);
    }

    void fireConnectFailed(int retries) {
        MarketCodes.notifyCount(this, this, this.stopOnError, retries);
    }

    void fireMessageSent(short messageType, Criteria criteria) {
        MarketCodes.notifyUpdate(this, this, stopOnError, messageType, criteria);
    }
    
    void fireConnected() {
        MarketCodes.notifyStart(this, this, stopOnError);
    }
    
    void fireMessageQueued(short messageType, Criteria criteria) {
        MarketCodes.notifyRecord(this, this, stopOnError, messageType, criteria);
    }

    void fireTimedOut() {
        MarketCodes.notifyReset(this, this, stopOnError);
    }
    
    // Frame layout: start marker, total length, message type, body, end marker
    protected ByteBuffer allocateFrame(short msgType, int size){
        // The 10 extra bytes are the two 2-byte markers, the 4-byte length and the 2-byte type,
        // and the length field holds the whole frame size. Example: size 20 gives a 30-byte buffer
        // with length 30, body at 8..27 and end marker at 28; position is left at 8 for the
        // handler to write the body.
        ByteBuffer txCache = ByteBuffer.allocate(10 + size);
        txCache.putShort((short)0xF9FA);
        txCache.putInt(10 + size);
        txCache.putShort(msgType);
        txCache.position(txCache.capacity()-2);
        txCache.putShort((short)0xFBFD);
        txCache.position(8);
        
        return txCache;
    }
    
    /**
     * Reads from channel into readBuffer and runs a state machine over it. The state checks are
     * separate ifs, so one pass can go from marker to length to header to body without another
     * read. readMore false means bytes left after a finished frame are parsed before reading
     * again. It leaves after one disconnect, EOF or bad frame, having called connectWithRetry, and
     * returns the last body buffer.
     */
    final ByteBuffer readMessages(final ReadableByteChannel channel) {
        ByteBuffer input = readBuffer;
        input.clear();
        
        MessageHandler processor = null;
        
        short mType = 0;
        long mCursor = 0;
        long mLen = 0;
        
        boolean readMore = true;
        boolean loop = true;
        
        // 0: scan for start marker, 1: read length and type, 2: read header, 3: read body,
        // 4: message complete, 5: terminator not found
        int state = 0;
        ByteBuffer data = null;
        ByteBuffer header = null;
        int headerSize = 0;
        int readCount = 0;
        while (loop) {
            if (readMore) {
                try {
                    // Any read result, zero included, replaces the timeout marker.
                    readCount = channel.read(input);
                    lastTransferCount = readCount;
                } catch (ClosedByInterruptException cbie) {
                    logWithTag("DISCONNECT", "DUE to external client request");
                    cbie.printStackTrace();
                    
                    this.fireDisconnected();
                    connected = false;
                    break;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    logWithTag("DISCONNECT", describeEndpoint());
                    logWithTag("DISCONNECT", ioe.getMessage());
                    this.fireDisconnected();
                    connectWithRetry(true);
                    break;
                }
            }

            // flip turns the freshly read bytes into the readable range; every path that needs
            // more input compacts back into write mode first.
            input.flip();
            // -1 means the peer closed the stream.
            if (readCount == -1) {
                logWithTag("DISCONNECT", "due to EOF");
                this.fireDisconnected();
                connectWithRetry(true);
                input.clear();
                break;
            }

            if (state == 0) {
                // endCursor is the last index where a 2-byte marker still fits; fewer than two
                // readable bytes leaves nothing to scan.
                int endCursor = input.limit() - 2;
                if (endCursor < input.position()) {
                    input.compact();
                    readMore = true;
                    continue;
                }
                for (int i = input.position(); i <= endCursor; i++) {
                    if (input.getShort(i) == (short) 0xf9fa) {
                        input.position(i + 2);
                        state = 1;
                        break;
                    }
                }
                
                if (state == 0) {
                    // Keep the last two bytes, they may hold the start of a marker
                    input.limit(endCursor + 2);
                    input.position(endCursor);
                    input.compact();
                    readMore = true;
                }
            }
            
            if (state == 1) {
                // Needs the 4-byte length and 2-byte type after the start marker. mCursor counts
                // the bytes still to consume in this frame: header, body and end marker. Example:
                // mLen 30 with a 4-byte handler header gives mCursor 22 and dataSize 16.
                if (input.remaining() >= 6) {
                    mLen = input.getInt();
                    mType = input.getShort();
                    mCursor = mLen - 8;
                    
                    processor = findHandler(mType, null);
                    // The same isRequired answer later decides whether the pooled dispatch gives
                    // the body buffer back to the pool.
                    boolean needDelegate = processor != null && processor.isRequired(mType);
                    
                    headerSize = (processor != null) ? processor.getIndex(mType) : 0;
                    header = null;
                    // With a header, read it before the body
                    state = (headerSize != 0)?2:3;
                    
                    int dataSize = (int) (mLen - 10 - headerSize);
                    
                    // Only type 0x03e7 may declare a length shorter than the overhead plus header;
                    // for it state is forced back to 1 below, so the bytes after its type are read
                    // as the next length and type.
                    if (dataSize < 0 && mType != (short) 0x03e7) {
                        state = 5;// length too small for the frame
                    } else {
                        try{
                            data = allocateBuffer(dataSize, needDelegate);
                            data.clear();
                        }catch(Exception ex){
                        	ex.printStackTrace();
                        }
                        
                        if (processor != null) {
                            // The handler sees the frame start before any body bytes; each partial
                            // chunk in state 3 repeats this call with growing progress.
                            processor.decodeFull(this, cacheEngine, mType, header, data, null, 0, (int) mCursor);
                        }
                    }
                    
                } else {
                    input.compact();
                    readMore = true;
                }
                if (mType == (short) 0x03e7) {
                    state = 1;
                }
            }

            if (state == 2) {
                // The header is copied into its own array so it survives later compacts of
                // readBuffer; mCursor then counts only the body and the end marker.
                if (input.remaining() >= headerSize) {
                    byte headerBytes[] = new byte[headerSize];
                    input.get(headerBytes);
                    header = ByteBuffer.wrap(headerBytes);
                    mCursor -= headerSize;
                    state = 3;
                } else {
                    input.compact();
                    readMore = true;
                }
            }

            if (state == 3) {
                // terminatorPos is the end marker's offset from position when the rest of the
                // frame is already buffered, and -1 otherwise. Example: mCursor 18 with 40
                // readable bytes gives offset 16.
                int terminatorPos = (mCursor > input.remaining()) ? -1 : (int) mCursor - 2;
                int terminatorProbe;
                int originalLimit = input.limit();
                int endCursor = input.limit() - 2;
                
                if (endCursor < input.position()) {
                    input.compact();
                    readMore = true;
                    continue;
                }

                if (terminatorPos != -1) {
                    // When the declared length does not land on the end marker, the bytes from
                    // position on are scanned for the first marker; finding none marks the frame
                    // bad.
                    if (input.getShort(input.position() + terminatorPos) != (short) 0xfbfd) {
                        // Scan for the terminator; without one the data ends before the last two bytes
                        terminatorPos = (int) (input.position() + mCursor);
                        terminatorProbe = endCursor;
                        for (int i = input.position(); i <= terminatorPos; i++) {
                            try {
                                if (input.getShort(i) == (short) 0xfbfd) {
                                    state = 4;
                                    terminatorProbe = i;
                                    break;
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        if (state == 3) {
                            state = 5;// message unrecognized
                        }
                    } else {
                        state = 4;
                        terminatorProbe = input.position() + terminatorPos;
                    }
                } else {
                    // The frame runs past the buffer: all but the last two bytes join the body and
                    // mCursor drops by that much, since those two bytes may be the first half of
                    // the end marker.
                    mCursor -= (input.remaining() - 2);
                    terminatorProbe = endCursor;
                }

                // Limiting at the marker makes data.put copy body bytes only.
                input.limit(terminatorProbe);

                if (input.remaining() >= 0) {
                    try{
                        data = expandBuffer(data, input.remaining());
                        data.put(input);
                    }catch(Exception ex){
                    	ex.printStackTrace();
                    }
                }

                // Partial body: the last two bytes are kept, the handler is told progress mLen -
                // mCursor of mLen, and the next pass reads again.
                if (state == 3) {
                    input.limit(originalLimit);
                    input.position(endCursor);
                    input.compact();

                    if (processor != null) {
                        processor.decodeFull(this, cacheEngine, mType, header, data, null, mLen - mCursor, mLen);
                    }
                    readMore = true;
                } else if (state == 4) {
                    if (processor != null) {
                        final MessageHandler currentHandler = processor;
                        final boolean isSpecial = processor.isRequired(mType);
                        

                        ((Buffer) data).flip();
                        FeedListener listener = this.getSession();
                        if (listener.accepts(FeedListener.FEED_RAW)) {
                        
                            listener.onSnapshot(mType, null,
                                header, data);
                        }

                        // Several handlers registered for this message: dispatch them on the pool
                        final List altHandler = handlerRegistry.lookupAll(mType, null);
                        // With one handler, its encode gets the buffer pool and runs on this
                        // reader thread. With several, the processor found for the frame decodes
                        // first on the executor, then the handlers in the list follow; for
                        // isRequired types the body buffer goes back to the pool in finally,
                        // whatever the handlers threw.
                        if (altHandler.size() > 1) {
                            final short messageType = mType;
                            final ByteBuffer messageHeader = header;
                            final ByteBuffer messageData = data;
                            final long messageLength = mLen;
                            getExecutor().execute(new Runnable() {
                                
                                @Override
                                public void run() {
                                    try{
                                        currentHandler.decodeFull(MDFClient.this, cacheEngine, 
                                                messageType,
                                                messageHeader,
                                                messageData,
                                                null ,
                                                messageLength,
                                                messageLength);
                                        
                                        if (altHandler != null) {
                                            if(messageHeader != null){
                                                ((Buffer)messageHeader).mark();
                                            }
                                            ((Buffer)messageData).mark();
                                            
                                            // Each handler reads the same buffers from the marked positions
                                            for (Iterator iterator = altHandler.iterator(); iterator.hasNext();) {
                                                IMDFClient.MessageHandler handler = (IMDFClient.MessageHandler) iterator.next();
                                                handler.encodeRecord(MDFClient.this, cacheEngine,
                                                        messageType,
                                                        messageHeader,
                                                        messageData,
                                                        null);
                                                if(messageHeader != null){
                                                    ((Buffer)messageHeader).reset();
                                                }
                                                ((Buffer)messageData).reset();

                                            }
                                        }
                                    }catch(Exception ex){
                                    	ex.printStackTrace();
                                    }finally{
                                        if(isSpecial){
                                            bufferPool.release(messageData);
                                        }
                                    }
                                }
                            });
                        } else {
                            ((IMDFClient.MessageHandler) altHandler.get(0)).encode(MDFClient.this, cacheEngine, 
                                    mType,
                                    header,
                                    data,
                                    null,
                                    bufferPool);
                        }
                    }

                    // The limit is restored and position set past the end marker, so compact keeps
                    // only the bytes of following frames, which the next pass parses without a
                    // read.
                    input.clear();
                    input.limit(originalLimit);
                    input.position(terminatorProbe + 2);
                    
                    input.compact();
                    readMore = false;
                    state = 0;
                }
            }

            // A bad frame drops all buffered bytes, reconnects and leaves the method; run() then
            // calls it again on the new channel.
            if (state == 5) {
                logWithTag("ERROR", "message with MSG_ID:" + mType + " MSG_LEN:" + mLen);
                this.fireDisconnected();
                connectWithRetry(true);
                input.clear();
                readMore = true;
                
                state = 0;
                loop = false;
            }
        }
        return data;
    }

    final void connect() {
        connectWithRetry(false);
    }
    /**
     * Closes any old channels, then makes up to getThreadCount() attempts. With retry set every
     * attempt waits getTimeoutMs ms first, and after one failure all later ones wait too. The loop
     * also ends once stop() has set running. Example: getThreadCount 5 and getRetries2 3: failures
     * 1 to 4 fire disconnected, the third also fires connect-failed with 3, and the fifth fires
     * connect-failed again and gives up.
     */
    final void connectWithRetry(final boolean retry) {
        connected = false;
        int tries = 0;
        boolean wasRetry = retry;
        closeChannels();
        
        while (!connected && !this.running && tries < this.getThreadCount()) {
            final int retries = this.getThreadCount();
            final int timeout = this.getTimeoutMs();

            try {
                if (wasRetry) {
                    try {
                        Thread.sleep(timeout);
                    } catch (InterruptedException ie) {
                        logWithTag("FAILCONN", "CLIENT FORCE CLOSED DURING RETRY");
                        tries = retries;
                        continue;
                    }
                }
                
                // The protocol handler is created once, from remoteAddress, and reused by later
                // attempts and reconnects.
                if (this.protocolHandler == null) {
                    this.protocolHandler = socketFactory.createDirectConnection(this.remoteAddress.getAddress().getHostAddress(), this.remoteAddress.getPort(), -1);
                }
                this.protocolHandler.connect();
                
                this.socketChannel = this.protocolHandler.getSocketChannel();
                
                this.writeChannel = this.protocolHandler.getWriter();
                this.readChannel = this.protocolHandler.getReader();
                
                this.socket = protocolHandler.getSocket();
                
                // The handler's target host replaces remoteAddress, so describeEndpoint reports
                // the address actually used.
                this.remoteAddress = protocolHandler.getTargetHost();
                if (this.remoteAddress != null) {
                    this.remoteHost = this.remoteAddress.toString();
                    this.remotePort = this.remoteAddress.getPort();
                }

                // Missing channels count as a failed attempt and go through the retry path.
                if (this.writeChannel == null || this.readChannel == null) {
                    throw new Exception("The write/read channels are not correctly initialized. Reconnecting...");
                }
                
                if (this.socket != null) {
                    configureSocket(this.socket);
                }
                
                if (isThreadPoolMissing()) {
                    getExecutor();
                }

                if (isSchedulerMissing()) {
                    getScheduler();
                }
                
                // No bytes from the previous connection are parsed after a reconnect.
                this.readBuffer.clear();
                
                connected = true;
                this.fireConnected();
            } catch (ClosedByInterruptException e) {
                logWithTag("FAILCONN", "STOP CONNECTING RETRY");
                tries = retries;
            } catch (Exception e) {
                e.printStackTrace();
                wasRetry = true;

                tries++;
                int signalRetries = this.getRetries2();
                if (tries == signalRetries) {
                    logWithTag("FAILSIGNAL", "Reconnect exceed Signal Retry:" + signalRetries);
                    this.fireConnectFailed(signalRetries);
                }

                if (tries < retries) {
                    logWithTag("RECONNECT", "Reconnect after " + (timeout / 1000.0) + " seconds. Retried: " + tries + " Max Retried Count:" + retries);
                    this.fireDisconnected();
                } else {
                    logWithTag("FAILCONN", "Reconnect exceed Signal Retry:" + retries);
                    this.fireConnectFailed(signalRetries);
                }
                closeChannels();
            }
            // Cleared after each attempt, so run() does not connect again once requestBlock or the
            // reader already has.
            this.reconnectPending = false;
        }
    }

    /**
     * Sends one request frame per criteria code, or a single frame when the handler's isSupported
     * says it takes the whole criteria. In auto-connect mode with no live reader, it first
     * connects on the calling thread, submits run() and starts the ping timer. It returns null in
     * every case, and nothing is sent while disconnected or when no handler matches.
     */
    @Override
    public int[] requestBlock(short messageType, Criteria criteria) {

        if (this.autoConnect && !this.connected && (runFuture == null || runFuture.isDone())) {
            this.running = false;
            reconnectPending = true;
            connect();
            runFuture = getExecutor().submit(this);
            startPingTimer();
        }

        if (!connected) {
            return null;
        }
        Processor handler = findHandler(messageType, criteria);
        if (handler != null) {
            int  messageSize = handler.sizeOf(messageType,criteria);
            
            boolean ignoreCode = handler.isSupported(messageType);
            String[] codeList = criteria != null ? criteria.names() : new String[0];
            
            // One request per code unless the handler takes all codes at once
            boolean breakdown = !ignoreCode && codeList != null;
            // Example: names A, B and C with a handler that does not take them all give three
            // frames, each with a view for one code built on the previous view. A null criteria
            // gives an empty list and so no frame, though fireMessageSent still runs.
            final int repeatCount = breakdown ? codeList.length : 1;
            
            Criteria view = null;
            Criteria indexedCriteria = criteria;
            for (int i = 0; i < repeatCount; i++) {
                
                if (repeatCount != 1 && criteria != null && codeList != null && i < codeList.length) {
                    view = criteria.with(codeList[i], i, view);
                    indexedCriteria = view;
                }
            
                // The wire type comes from handlerRegistry.getType and the body size from
                // handler.sizeOf; decodeBody writes the body and returns a category byte, and
                // frames in a special category are not sent.
                ByteBuffer txCache = allocateFrame(handlerRegistry.getType(messageType), messageSize);
                byte specialCondition = handler.decodeBody(this, cacheEngine, messageType, txCache, indexedCriteria);
                if (!MarketCodes.isSpecialCategory(specialCondition)) {
                    logSend(messageType, txCache);
                    
                    // clear() rewinds to 0 with the full capacity as limit, so the markers and
                    // header written by allocateFrame go out with the body.
                    txCache.clear();
                        int written = 0;
                        try {
                            // A channel may take only part of the frame per call, so writes repeat
                            // until nothing is left.
                            do {
                                // Writes request code to channel
                                written += writeChannel.write(txCache);
                            } while (txCache.remaining() != 0);
                            
                            // Among writes, only this path records a transfer for the timeout
                            // check.
                            handler.decodeFull(this, cacheEngine, messageType, null, null, criteria, 0, 1);
                            this.setLastTransferCount(written);
                        } catch (IOException e) {
                            // A write failure closes the channels and returns without
                            // fireMessageSent.
                            e.printStackTrace();
                            closeChannels();
                            return null;
                        }
                }
            }

            this.fireMessageSent(messageType, criteria);
        }
        return null;
    }

    /**
     * Resets every processor in the registry; shutdown calls it after closing the channels.
     */
    @Override
    public void open() {
        Processor[] processors =  this.handlerRegistry.all();
        for (Processor p : processors) {
            p.reset();
        }
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Runs on the ping timer. A tick that finds traffic since the last tick re-arms the marker,
     * and the next tick that still finds it closes the channels. Example: with a 30 s timeout, a
     * silent link is closed 30 to 60 s after its last transfer.
     */
    protected void checkTimeout() {
        if (this.connected) {
            if (this.lastTransferCount == -345368765L) {
                this.logWithTag("TIMEOUT", "Detected: " + this.describeEndpoint());
                this.fireTimedOut();
                this.closeChannels();
            } else {
                this.lastTransferCount = -345368765L;
            }
        }
    }

    @Override
    protected IMDFClient.ClientCallback[] newArray(int size) {
        return new ClientCallback[size];
    }
    
    /**
     * TCP_NODELAY sends small request frames without Nagle batching; SO_LINGER with 0 makes close
     * reset the connection at once instead of waiting to flush unsent data.
     */
    protected void configureSocket(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        socket.setSoLinger(true, 0);
    }
    
    /**
     * Either value stops a connected client; with auto-connect on, the next requestBlock
     * reconnects.
     */
    public synchronized void setAutoConnect(boolean value) {
        this.autoConnect = value;
        if (isConnected()) {
            stop();
        }
    }

    /**
     * Works like requestBlock but never connects. It takes the size from indexOf, the wire type
     * from getLength and the body from decodeHeader, logs through logQuietSend and ends with
     * fireMessageQueued. Any error while finding the handler returns null without sending.
     */
    @Override
    public int[] fetchPage(short messageType, Criteria criteria) {

        if (!connected) {
            return null;
        }
        
        Processor handler;
        try {
            handler = findHandler(messageType, criteria);
            if (handler == null) {
                return null;
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }catch(Throwable t) {
            return null;
        }

        int messageSize = handler.indexOf(messageType, criteria);
        
        boolean ignoreCode = handler.isSupported(messageType);
        String[] codeList = criteria.names();

        // A null names array gives one frame with the whole criteria, while an empty one gives
        // none when codes are split.
        int repeatCount = ignoreCode || (codeList == null) ? 1 : codeList.length;

        
        Criteria view = null;
        Criteria indexedCriteria = criteria;

        short mType = handler.getLength(messageType);
        for (int index = 0; index < repeatCount; index++) {
            if (repeatCount != 1 && codeList != null && index < codeList.length) {
                view = criteria.with(codeList[index], index, view);
                indexedCriteria = view;
            }else{
                indexedCriteria = criteria;
            }
            
            ByteBuffer txCache = allocateFrame(mType, messageSize);
            byte specialCondition = handler.decodeHeader(this, cacheEngine, messageType, txCache, indexedCriteria);
            if (!MarketCodes.isSpecialCategory(specialCondition)) {
                logQuietSend(messageType, txCache);
                
                txCache.clear();
                
                try {
                    do {
                        writeChannel.write(txCache);
                    } while (txCache.remaining() != 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    closeChannels();
                    return null;
                }
            }
        }
            
        
        this.fireMessageQueued(messageType, criteria);
        
        return null;
    }

    /**
     * Connects first when a connect is pending, then reads frames while connected. readMessages
     * reconnects on its own after errors, so each pass reads from the current readChannel, and
     * exceptions are logged while the loop goes on.
     */
    @Override
    public void run() {
        if (reconnectPending) {
            this.connect();
        }

        while (this.connected) {
            try {
                readMessages(readChannel);
            } catch (Exception ioe) {
                logWithTag("READFAIL", describeEndpoint());
                ioe.printStackTrace();
            }
        }

    }

    @Override
    public void shutdown() {
        this.stop();
        this.closeChannels();
        this.open();
    }

    /**
     * Manual mode only: submits run() and starts the ping timer while no reader exists, and
     * reconnectPending makes run() do the first connect on the executor thread.
     */
    @Override
    public void start() {
        if (this.autoConnect) {
            return;
        }
        
        synchronized (stateLock) {
            if (runFuture == null) {
                this.running = false;
                reconnectPending = true;
                runFuture = getExecutor().submit(this);
                startPingTimer();
            }
        }
    }
    
    /**
     * Setting running ends any connect retry loop, and cancel(true) interrupts the reader so a
     * blocked read ends with ClosedByInterruptException and no reconnect.
     */
    @Override
    public void stop() {
        synchronized (stateLock) {
            reconnectPending = true;
            connected = false;
            if (runFuture != null) {
                this.running = true;
                runFuture.cancel(true);
                runFuture = null;
            }
            
            reconnectPending = true;
            stopPingTimer();
        }
    }

    /**
     * Gives the client name followed by host and port in brackets, as used in disconnect,
     * read-failure and timeout logs.
     */
    String describeEndpoint() {
        return new StringBuilder(this.getName()).append(" - [").append(this.remoteHost).append(":").append(this.remotePort).append("]").toString();
    }

    final MessageHandler findHandler(short messageType, Criteria criteria) {
        return (MessageHandler) this.handlerRegistry.lookup(messageType, criteria);
    }
    
    /**
     * Raw listeners get fetchPage frames through onDataChunk and requestBlock frames through
     * onPacket, in both cases only when the session accepts FEED_RAW.
     */
    protected void logQuietSend(final short messageType, ByteBuffer buffer) {
        FeedListener listener = this.getSession();
        if (listener.accepts(FeedListener.FEED_RAW)) {
            listener.onDataChunk(messageType, buffer);
        }
    }

    protected void logSend(final short messageType, ByteBuffer buffer) {
        FeedListener listener = this.getSession();
        if (listener.accepts(FeedListener.FEED_RAW)) {
            listener.onPacket(messageType, buffer);
        }
    }

    /**
     * Builds an unaddressed client and subscribes it to the connection settings; host and port are
     * filled in from the protocol handler on the first connect.
     */
    MDFClient(final Connection connectionConfig,
              final ProcessorRegistry handlerRegistry,
              final CacheEngine cacheEngine,
              final ThreadPoolExecutor threadPool,
              final ScheduledThreadPoolExecutor scheduler,
              final ClientCallback callback) throws IOException {
        this((SocketAddress) null, handlerRegistry, cacheEngine, threadPool, scheduler, callback);
        subscribe(connectionConfig);
    }
}
