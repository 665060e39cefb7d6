/*
 * Keeps one TCP connection to a target open, reads it on an executor thread, and dispatches each
 * framed message to handlers looked up by message id in handlerRegistry. start submits run to the
 * executor and schedules a periodic checkTimeout, and stop cancels both. run fills the shared
 * readBuffer while connected and lets the subclass's extractMessage move a ParseState through the
 * header, body and dispatch stages. Complete messages go through processAsync to processMessage on
 * the executor. Read errors, EOF and timeouts release the channels, and connectWithRetry rebuilds
 * them while notifying listeners of each outcome.
 */
package com.valletro.data.socket;

import app.feed.FeedListener;
import app.io.Codec;
import app.params.Criteria;
import app.params.Processor;
import app.params.ProcessorRegistry;

import com.valletro.data.framework.ServiceClientBase;
import com.valletro.dataManager.CacheEngine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.melroro.ConnectionFactory;

/**
 * Abstract TCP socket service base providing socket connection lifecycle,
 * reconnect scheduling, and message dispatching.
 */
public abstract class AbstractSocketService extends
		ServiceClientBase<ISocketService.SocketListener, Criteria> implements ISocketService,
		Runnable {

	/**
	 * Passed to every handler call, both when encoding outgoing requests and when handling
	 * incoming records.
	 */
	private CacheEngine dataContext;
	private ProcessorRegistry handlerRegistry;

	/**
	 * The channels, socket and socketChannel are copied from protocolHandler after each successful
	 * connect and nulled by releaseResources.
	 */
	protected WritableByteChannel writeChannel;
	protected ReadableByteChannel readChannel;
	private java.nio.channels.SocketChannel socketChannel;
	/**
	 * The read loop in run continues only while this is true, and it is set only at the end of a
	 * fully successful connect attempt.
	 */
	private volatile boolean connected;
	/**
	 * Set by stop, so the next run reconnects before reading, and cleared after every pass of the
	 * retry loop.
	 */
	private volatile boolean reconnectPending;
	/**
	 * Checked before every connect attempt, so a stop ends retrying at the next attempt.
	 */
	private volatile boolean stopRequested;
	/**
	 * Guards connectTask so that start and stop cannot interleave.
	 */
	private Object lock3 = new Object();
	private Future<?> connectTask;
	/**
	 * Holds the byte count of the latest read, or the marker value that checkTimeout writes; it is
	 * shared with the scheduler thread.
	 */
	private volatile long lastReadResult;

	/** Scheduled heartbeat/timeout check task. */
	private Future<?> heartbeatTask;

	private InetSocketAddress targetAddress;
	private String targetHostName;
	private int targetPort;
	private ConnectionFactory connectionFactory;
	/**
	 * One buffer reused for every read; connectWithRetry clears it so no bytes from a previous
	 * connection are parsed.
	 */
	private ByteBuffer readBuffer;
	private java.net.Socket socket;

	/**
	 * Closes socket resources owned by this service and resets connection-state
	 * references that are reconstructed on the next successful reconnect.
	 */
	private void releaseResources() {
		// Each reference is nulled after closing, so a repeated call skips resources that are
		// already released.
		logWithTag("RELEASE", "Releasing socket resource");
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

		// Mark as disconnected
		connected = false;
	}

	/**
	 * Starts a periodic heartbeat check that invokes {@link #checkTimeout()}
	 * at a fixed interval.  The interval is derived from the configured
	 * timeout value.  If the timeout is zero or negative, the feature is
	 * disabled.
	 */
	private void startHeartbeat() {
		// Using the timeout as the interval means a silent connection is detected after one to two
		// intervals.
		long intervalMs = getTimeoutMillis();
		if (intervalMs <= 0) {
			return;
		}
		// A second start while the task exists does not schedule a duplicate check.
		if (heartbeatTask != null) {
			return;
		}
		heartbeatTask = getScheduler().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				checkTimeout();
			}
		}, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stops the periodic heartbeat check started by {@link #startHeartbeat()}.
	 */
	private void stopHeartbeat() {
		if (heartbeatTask != null) {
			heartbeatTask.cancel(true);
			heartbeatTask = null;
		}
	}

	/**
	 * Notifies registered listeners of an upstream timeout condition.
	 */
	protected void notifyTimeout() {
		// Iterates a listener array fetched once; if stopOnError is set, a throwing listener keeps
		// the remaining ones from being called.
		SocketListener[] listenerArray = super.getAllArray();
		if (listenerArray != null) {
			int listenerCount = listenerArray.length;
			boolean abortOnError = stopOnError;
			for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
				try {
					listenerArray[listenerIndex].onError(this);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					if (abortOnError) {
						break;
					}
				}
			}
		}
	}

	final void reconnect() {
		// Passing false makes the first attempt run immediately, without the timeoutMs wait.
		connectWithRetry(false);
	}

	final void connectWithRetry(boolean reconnect) {
		connected = false;
		int retryAttempt = 0;
		// Closes leftovers from the previous connection before any new attempt.
		releaseResources();
		while (!connected) {
			// Stop if client has been requested to stop or the retries are used up
			if (stopRequested || retryAttempt >= threadCount) {
				break;
			}
			try {
				logWithTag("RECONNECT", protocolHandler != null ? protocolHandler.getTargetHost().toString()
						: String.valueOf(this.targetAddress));
				// The first attempt of a fresh connect is made at once. Every attempt after a
				// failure waits timeoutMs.
				if (reconnect) {
					try {
						Thread.sleep(timeoutMs);
					} catch (InterruptedException e) {
						// Do not throw out exception if interrupted, as it is a client request
						logWithTag("FAILCONN", "CLIENT FORCE CLOSED DURING RETRY");
						// The continue returns to the loop check, which breaks because
						// retryAttempt now equals threadCount.
						retryAttempt = threadCount;
						continue;
					}
				}
				// Create the connection on first use
				if (protocolHandler == null) {
					// The handler is built once from targetAddress and reused, so later attempts
					// only call connect on it again.
					protocolHandler = this.connectionFactory.createDirectConnection(this.targetAddress.getAddress().getHostAddress(),
							this.targetAddress.getPort(), -1);
				}
				protocolHandler.connect();
				this.socket = protocolHandler.getSocket();
				this.readChannel = protocolHandler.getReader();
				this.writeChannel = protocolHandler.getWriter();
				this.socketChannel = protocolHandler.getSocketChannel();
				// targetAddress, targetHostName and targetPort are refreshed from the handler so
				// getConnectionInfo logs the host actually connected to.
				this.targetAddress = protocolHandler.getTargetHost();
				if (this.targetAddress != null) {
					this.targetHostName = this.targetAddress.toString();
					this.targetPort = this.targetAddress.getPort();
				}
				if (writeChannel == null || readChannel == null) {
					// Thrown so that a half-initialised connection counts as a failed attempt in
					// the generic catch below.
					throw new Exception("The write/read channels are not correctly initialized. Reconnecting...");
				}
				if (this.socket != null) {
					configureSocket(this.socket);
				}
				// Makes sure the executor and scheduler exist before listeners are told the
				// connection is open.
				if (isThreadPoolMissing()) {
					getExecutor();
				}
				if (isSchedulerMissing()) {
					getScheduler();
				}
				this.readBuffer.clear();
				notifyConnected();

				connected = true;
			} catch (ClosedByInterruptException ce) {
				logWithTag("FAILCONN", "STOP CONNECTING RETRY");
				ce.printStackTrace();
				retryAttempt = threadCount;
			} catch (Exception e) {
				// Handle unknown exceptions by retrying
				e.printStackTrace();
				retryAttempt++;
				// Failure is signalled when the count reaches retries and again when it reaches
				// threadCount. With retries 3 and threadCount 5, attempt 3 signals and also
				// reports a disconnect, and attempt 5 signals again and ends the loop.
				if (retryAttempt == retries) {
					logWithTag("FAILSIGNAL", "Reconnect exceed Signal Retry:" + retries);
					notifySignalFailed(retries);
				}
				if (retryAttempt < threadCount) {
					// With timeoutMs of 2500 this logs "2.5 seconds".
					logWithTag("RECONNECT", "Reconnect after " + (timeoutMs / 1000.0) + " seconds. Retried: " + retryAttempt
							+ " Max Retried Count:" + threadCount);
					notifyDisconnected();
				} else {
					logWithTag("FAILCONN", "Reconnect exceed Signal Retry:" + threadCount);
					notifySignalFailed(retries);
				}
				releaseResources();
				// Every attempt after a failure waits timeoutMs first.
				reconnect = true;
			}
			reconnectPending = false;
		}
	}

	@Override
	public int[] requestBlock(short requestId, Criteria criteria) {
		// Requests made while disconnected are logged and dropped; every path returns null.
		if (!connected) {
			logMessage("DROP: " + requestId + "Message: " + criteria);
			return null;
		}
		try {
			Processor<AbstractSocketService, Criteria> sender = getMessageHandler(requestId,
					criteria);
			// The handler decides the buffer size, and decodeBody fills it; a decodeBody result of
			// 5 stops the send.
			int bufferSize = sender.sizeOf(requestId, criteria);

			ByteBuffer buffer = null;
			if (bufferSize >= 0) {
				buffer = ByteBuffer.allocate(bufferSize);
			}
			if (sender.decodeBody(this, dataContext, requestId, buffer, criteria) == 5) {
				return null;
			}
			traceOutgoing(requestId, buffer);
			// Clear session buffer every time for writing
			// assure capacity equals remaining
			buffer.clear();
			// A channel write can be partial, so writing repeats until nothing remains, logging
			// once per write call.
			while (buffer.remaining() != 0) {
				writeChannel.write(buffer);
				logWithTag("REQUEST", "MSGID:" + requestId + " MsgLen:" + buffer.capacity());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	protected void checkTimeout() {
		// The tick writes a marker that any read overwrites. With a 5000 ms interval and no data
		// after the tick at 5 s, the tick at 10 s still finds the marker, notifies listeners and
		// releases the channels.
		if (connected) {
			if (lastReadResult == -345368765) {
				logWithTag("TIMEOUT", "Detected: " + getConnectionInfo());
				notifyTimeout();
				// This also sets connected to false, so run's outer loop does not start another
				// pass.
				releaseResources();
			} else {
				lastReadResult = -345368765;
			}
		}
	}

	@Override
	protected SocketListener[] newArray(int size) {
		return new SocketListener[size];
	}

	protected void configureSocket(Socket newSocket) throws IOException {
		// No-delay sends small requests at once, linger 0 makes close drop unsent data, and the
		// read timeout equals timeoutMs.
		newSocket.setTcpNoDelay(true);
		newSocket.setSoLinger(true, 0);
		newSocket.setSoTimeout((int) timeoutMs);
	}

	/**
	 * Progress marker shared between run and extractMessage: it starts at -1, run sets 0, and run
	 * acts on values 1, 3, 4 and 5.
	 */
	public static class ParseState {
		private int state = -1;

		public int getState() {
			return state;
		}

		public void reset() {
			this.state = 0;
		}

		public void setState(int newState) {
			this.state = newState;
		}

	}

	protected void processAsync(final ByteBuffer inBuffer, final ByteBuffer productHeader,
			final ByteBuffer productBody) {
		// Exceptions from message processing are printed on the executor thread and do not reach
		// the read loop.
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					processMessage(inBuffer, productHeader, productBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void processMessage(ByteBuffer inBuffer, ByteBuffer productHeader,
			ByteBuffer productBody) {
		short messageType = readMessageId(inBuffer, productHeader, productBody);

		// One message id can map to several types; with more than one, the buffers are marked and
		// reset so each handler reads from the same start position.
		short[] legacyTypes = handlerRegistry.getLegacyTypes(messageType);
		boolean revertBuffers = legacyTypes.length > 1;
		traceIncoming(messageType, inBuffer, productHeader, productBody);
		if (revertBuffers) {
			if (productHeader != null) {
				productHeader.mark();
			}
			productBody.mark();
		}
		for (short legacyType : legacyTypes) {
			// Incoming messages are looked up with null criteria.
			Processor<AbstractSocketService, Criteria> handler = getMessageHandler(legacyType, null);
			handler.encodeRecord(this, dataContext, legacyType, productHeader, productBody, null);
			if (revertBuffers) {
				if (productHeader != null) {
					productHeader.reset();
				}
				productBody.reset();
			}
		}
	}

	/**
	 * Builds a diagnostic string combining the connector name with the target
	 * host details for structured log messages.
	 */
	String getConnectionInfo() {
		// Produces text of the form "name - [host:port]".
		return new StringBuilder(getName()).append(" - [").append(targetHostName).append(":")
				.append(targetPort).append("]").toString();
	}

	@Override
	public void run() {
		// After a stop, run reconnects before entering the read loop.
		if (reconnectPending) {
			reconnect();
		}

		while (connected) {
			try {
				ByteBuffer inBuffer = this.readBuffer;
				// Each pass of the outer loop starts a fresh parse with no captured header or
				// body.
				ParseState parseState = new ParseState();
				parseState.setState(0);
				inBuffer.clear();

				ByteBuffer productHeader = null;
				ByteBuffer productBody = null;

				int bytesRead = 0;
				boolean readInBuffer = true;

				// Keep processing packets in current session buffer
				boolean processingPacket = true;
				while (processingPacket) {
					try {
						// After a dispatch this is false, so the bytes already buffered are parsed
						// before any new read.
						if (readInBuffer) {
							try {
								bytesRead = readChannel.read(inBuffer);
								// Records the read so checkTimeout can see that the connection is
								// alive.
								lastReadResult = bytesRead;
							} catch (ClosedByInterruptException ce) {
								logWithTag("DISCONNECT", "DUE to external client request");
								notifyDisconnected();
								processingPacket = false;
								// Clearing connected also ends the outer loop, so the thread
								// exits.
								connected = false;
								break;
							} catch (IOException e) {
								logWithTag("DISCONNECT", getConnectionInfo());
								logWithTag("DISCONNECT", e.getMessage());
								notifyDisconnected();
								// Reconnects on this thread; the outer loop then starts over with
								// fresh state if the connection came back.
								connectWithRetry(true);
								processingPacket = false;
								break;
							}
						}
						// Flip for processor to read message
						inBuffer.flip();
						if (bytesRead == -1) {
							logWithTag("DISCONNECT", "due to EOF");
							notifyDisconnected();
							connectWithRetry(true);
							inBuffer.clear();
							break;
						}
						int currentState = parseState.getState();
						ByteBuffer requestBuffer = extractMessage(inBuffer, productHeader, productBody, null, parseState);
						// An unchanged state means extractMessage needs more bytes before any
						// stage can complete.
						if (currentState == parseState.getState()) {
							// No enough data to form a single message
							readInBuffer = true;
						} else {
							// Move data to matured buffer
							switch (parseState.getState()) {
								// Stage 1 yields the header, stage 3 the body, stage 4 a full
								// message to dispatch, and stage 5 forces a reconnect.
								case 1: {
									productHeader = requestBuffer;
									break;
								}
								case 3: {
									productBody = requestBuffer;
									break;
								}
								case 4: {
									// Dispatch
									productBody.flip();
									requestBuffer.flip();
									// After dispatch, the header and body are cleared so the next
									// message starts from an empty header and body.
									processAsync(productHeader, productBody, requestBuffer);
									parseState.reset();
									readInBuffer = false;
									productHeader = null;
									productBody = null;
									break;
								}
								case 5: {
									notifyDisconnected();
									connectWithRetry(true);
									parseState.reset();
									processingPacket = false;
									break;
								}
							}
						}
					} catch (Throwable e) {
						// Any other failure leaves the inner loop, and the outer loop restarts
						// parsing while still connected.
						e.printStackTrace();
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void shutdown() {
		stop();
	}

	@Override
	public void start() {
		synchronized (lock3) {
			// Repeated start calls do nothing until stop clears connectTask.
			if (connectTask == null) {
				logWithTag("START", "Life-cycle: starting client");
				stopRequested = false;
				connectTask = getExecutor().submit(this);
				startHeartbeat();
			}
		}
	}

	@Override
	public void stop() {
		synchronized (lock3) {
			logWithTag("STOP", "Stopping client");
			if (connectTask != null) {
				stopRequested = true;
				// cancel(true) interrupts the thread running run.
				connectTask.cancel(true);
				connectTask = null;
				releaseResources();
			}
			stopHeartbeat();
		}
		// Set outside the lock, so a later run reconnects first.
		reconnectPending = true;
		connected = false;
	}

	protected final Processor<AbstractSocketService, Criteria> getMessageHandler(short msgId,
			Criteria params) {
		// Unchecked cast; the registry's result is assumed to fit this service and Criteria.
		return (Processor<AbstractSocketService, Criteria>) handlerRegistry.lookup(msgId,
				params);
	}

	protected void traceOutgoing(short messageId, ByteBuffer rawRequest) {
		FeedListener listener = super.getSession();
		// Raw packets reach the session only when it accepts the raw feed.
		if (listener.accepts(FeedListener.FEED_RAW)) {
			listener.onPacket(messageId, rawRequest);
		}
	}

	protected void traceIncoming(short messageId, ByteBuffer inBuffer, ByteBuffer productHeader,
			ByteBuffer productBody) {
		FeedListener listener = super.getSession();
		if (listener.accepts(FeedListener.FEED_RAW)) {
			listener.onSnapshot(messageId, inBuffer, productHeader, productBody);
		}
	}

	protected void notifyConnected() {
		// Uses the same iteration and stopOnError rule as notifyTimeout, calling onOpen.
		SocketListener[] listenerArray = super.getAllArray();
		if (listenerArray != null) {
			int listenerCount = listenerArray.length;
			boolean abortOnError = stopOnError;
			for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
				try {
					listenerArray[listenerIndex].onOpen(this);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					if (abortOnError) {
						break;
					}
				}
			}
		}
	}

	protected void notifyDisconnected() {
		// Same pattern as the other notify methods, calling onClose; run and connectWithRetry both
		// call this.
		SocketListener[] listenerArray = super.getAllArray();
		if (listenerArray != null) {
			int listenerCount = listenerArray.length;
			boolean abortOnError = stopOnError;
			for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
				try {
					listenerArray[listenerIndex].onClose(this);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					if (abortOnError) {
						break;
					}
				}
			}
		}
	}

	protected void notifySignalFailed(int retryCount) {
		// Same pattern, passing retryCount to each listener's onRetry.
		SocketListener[] listenerArray = super.getAllArray();
		if (listenerArray != null) {
			int listenerCount = listenerArray.length;
			boolean abortOnError = stopOnError;
			for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
				try {
					listenerArray[listenerIndex].onRetry(this, retryCount);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					if (abortOnError) {
						break;
					}
				}
			}
		}
	}

	protected abstract short readMessageId(ByteBuffer productHeader, ByteBuffer productBody,
			ByteBuffer outBuffer);

	/**
	 * Must return the buffer for a completed stage and advance parseState, or leave the state
	 * unchanged when more input is needed.
	 */
	protected abstract ByteBuffer extractMessage(ByteBuffer inBuffer, ByteBuffer productHeader,
			ByteBuffer productBody, ByteBuffer outBuffer, ParseState parseState);
}
