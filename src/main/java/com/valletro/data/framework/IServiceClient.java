package com.valletro.data.framework;

import com.valletro.data.monitor.IServiceClientMonitor;
import com.valletro.data.socket.IClientConnConfig;
import com.valletro.util.IObservable;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Client link to a data server; observers get connect, disconnect, retry-limit and idle-timeout
 * events, and requests of type R go out through requestMessage.
 */
public interface IServiceClient<O, R> extends IObservable<O> {
	public interface Observer<C> {
		public void connect(C oClient);

		public void disconnect(C oClient);

		/**
		 * Event callback function when maximum connection retries have been
		 * reached
		 * 
		 * @param oClient
		 *            client to observe
		 */
		public void maximumConnectionRetriesReached(C oClient, int iConnectionRetries);
		
		/**
		 * Event triggered when socket idle time exceeds the specified limit
		 * 
		 * @param oClient
		 */
		public void timeout(C oClient);
	}

	/**
	 * Starts the service client
	 */
	public void start();

	/**
	 * Stops the service client
	 */
	public void stop();

	/**
	 * Shutdown completely
	 */
	public void shutdown();

	/**
	 * Check if the client is connected to the server
	 * 
	 * @return true if connected, false otherwise
	 */
	public boolean isConnected();

	/**
	 * Name of the service client
	 */
	public void setName(String sName);

	/**
	 * Name of the service client
	 */
	public String getName();

	public void setSourceID(int iSourceID);

	public int getSourceID();

	/**
	 * interval required to reconnect to server
	 */
	public void setReconnectInterval(int iInterval);

	/**
	 * interval required to reconnect to server
	 */
	public int getReconnectInterval();

	/**
	 * Retry counts; reaching the maximum fires Observer.maximumConnectionRetriesReached with the
	 * count reached.
	 */
	public void setSignalReconnectionRetry(int iRetry);

	public int getSignalReconnectionRetry();

	public void setMaximumReconnectionRetry(int iRetry);

	public int getMaximumReconnectionRetry();

	/**
	 * Idle limit after which Observer.timeout fires, per the docs above.
	 */
	public void setTimeoutInterval(long lInterval);

	public long getTimeoutInterval();

	public IClientConnConfig getClientConnConfig();

	public void setClientConnConfig(IClientConnConfig oConfig);

	public void removeAllWorkingSets();

	public void setDispatchingThreadPool(ThreadPoolExecutor oPool);

	public ThreadPoolExecutor getDispatchingThreadPool();

	public void setDispatchScheduledThreadPool(ScheduledThreadPoolExecutor oPool);

	public ScheduledThreadPoolExecutor getDispatchingScheduledThreadPool();

	public IServiceClientMonitor getMonitor();

	public void setMonitor(IServiceClientMonitor oMonitor);

	/**
	 * The message ID is the same short used by IServiceHandler and IServiceHandlerResolver.
	 */
	public int[] requestMessage(short nMsgID, R oRequest);

	/**
	 * Cancels take a plain IServiceRequest rather than R, matching
	 * IServiceHandler.getCancelRequestSizeInBytes.
	 */
	public int[] requestCancelMessage(short nMsgID, IServiceRequest oRequest);
}
