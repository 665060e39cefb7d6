/*
 * Contract for a network feed that observers can subscribe to. It is configured through host,
 * port, timeout, retry and limit setters plus a worker executor and a scheduler, and it has open,
 * start, stop and shutdown controls. Versioned Criteria responses reach FeedHandler callbacks.
 */
package app.params;

import app.feed.FeedListener;
import com.valletro.util.ObserverSubject;
import net.melroro.Connection;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public interface FeedConnection <O, R> extends ObserverSubject<O> {

	/**
	 * C is the feed type handed back to each callback; onData and onUpdate both carry a short
	 * version alongside the Criteria response.
	 */
	public static interface FeedHandler <C> {
		
		void onOpen(C feed);
		
		void onRetry(C feed, int retry);
		
		void onClose(C feed);
		
		void onData(C feed, short version, Criteria response);
		
		void onError(C feed);

		void onUpdate(C feed, short version, Criteria response);
	}

	int[] requestBlock(short sessionId, R request);

	void setLimit(int limit);

	void setHost(String host);

	void setTimeout(long timeOut);

	ThreadPoolExecutor getExecutor();

	void open();

	void setRetries(int retries);

	int getRetries();

	void setExecutor(ThreadPoolExecutor executor);

	String getName();

	void setScheduler(ScheduledThreadPoolExecutor scheduler);

	boolean isConnected();

	FeedListener getSession();

	void setPort(int port);

	void subscribe(Connection connection);

	int[] fetchPage(short request, Criteria response);

	void shutdown();

	void start();

	void stop();

	ScheduledThreadPoolExecutor getScheduler();
}
