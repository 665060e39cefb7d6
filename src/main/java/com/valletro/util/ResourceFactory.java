package com.valletro.util;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ResourceFactory {

	private static final boolean DEBUG = false;

	static ResourceFactory g_uniqueInstance = new ResourceFactory();
	private ThreadPoolExecutor m_tpExecutor;
	private ScheduledThreadPoolExecutor m_tpScheduledExecutor;
	private Map<Long, ScheduledFuture<?>> m_hTaskIDDelayOperation = new ConcurrentHashMap<Long, ScheduledFuture<?>>();
	private AtomicLong m_lFutureTaskIDCounter = new AtomicLong();
	private volatile boolean m_bScheduledCleanUpTaskIDDelayOperationMap = false;

	public static ResourceFactory getInstance() {
		return g_uniqueInstance;
	}

	/**
	 * call this function to initial the default thread pool provided by ResourceFactory
	 * 
	 */
	public void initDefault() {
		if (m_tpExecutor == null) {
			m_tpExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		}
		if (m_tpScheduledExecutor == null) {
			// The default scheduled pool keeps five core threads. revalidate recreates it with
			// one.
			m_tpScheduledExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);
		}
	}

	/**
	 * call this function to inject an outside created ThreadPoolExecutor to override the default thread pool.
	 * 
	 * @param tpExecutor
	 *            The ThreadPoolExecutor which be used when method executeAsyncOperation(x) is called. A null,
	 *            shut down or terminated ThreadPoolExecutor is ignored.
	 */
	public void injectThreadPoolExecutor(ThreadPoolExecutor tpExecutor) {
		// Only a running executor is accepted; otherwise the current pool stays in place.
		if (tpExecutor == null || tpExecutor.isShutdown() || tpExecutor.isTerminated() || tpExecutor.isTerminating()) {
			return;
		}
		m_tpExecutor = tpExecutor;
	}

	public void injectScheduledThreadPoolExecutor(ScheduledThreadPoolExecutor tpExecutor) {
		if (tpExecutor == null || tpExecutor.isShutdown() || tpExecutor.isTerminated() || tpExecutor.isTerminating()) {
			return;
		}
		m_tpScheduledExecutor = tpExecutor;
	}

	public ThreadPoolExecutor getThreadPool() {
		if (m_tpExecutor == null) {
			initDefault();
		}
		return m_tpExecutor;
	}

	public void executeAsyncOperation(Runnable oRunnable) {
		if (m_tpExecutor == null) {
			initDefault();
		}
		m_tpExecutor.execute(oRunnable);
	}

	public void executeDelayOperation(Runnable oRunnable, long lDelayInMs) {
		if (m_tpScheduledExecutor == null) {
			initDefault();
		}
		m_tpScheduledExecutor.schedule(oRunnable, lDelayInMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * execute the delay operation
	 * 
	 * @param oRunnable
	 * @param lDelayInMs
	 * @param bCanBeCancel
	 *            if this flag is true, a valid taskID with positive number will be generated otherwise return id is -1
	 * @return
	 *         the taskID for the future of the delay operation, if it cannot be cancelled, return -1
	 */
	public long executeDelayOperation(Runnable oRunnable, long lDelayInMs, boolean bCanBeCancel) {
		if (m_tpScheduledExecutor == null) {
			initDefault();
		}
		long lFutureID;
		if (bCanBeCancel) {
			ScheduledFuture<?> oScheduledFuture = ((ScheduledFuture<?>) m_tpScheduledExecutor.schedule(oRunnable,
					lDelayInMs, TimeUnit.MILLISECONDS));
			// IDs start at 1 and only increase, so a cancellable task never gets the -1 used for
			// non-cancellable ones.
			lFutureID = m_lFutureTaskIDCounter.addAndGet(1);
			m_hTaskIDDelayOperation.put(lFutureID, oScheduledFuture);
			// The volatile flag is checked twice so that at most one cleanup sweep is pending at a
			// time.
			if (!m_bScheduledCleanUpTaskIDDelayOperationMap) {
				synchronized (this) {
					if (!m_bScheduledCleanUpTaskIDDelayOperationMap) {
						final ResourceFactory factory = this;
						m_tpScheduledExecutor.schedule(new Runnable() {

							@Override
							public void run() {
								// remove finished or cancelled tasks from the map
								Set<Long> oTaskIDSet = m_hTaskIDDelayOperation.keySet();
								int i = 0;
								// Each pass removes at most iPerferedRemove + 1 finished entries.
								// For example, 8000 entries give max(2000, 1000) = 2000 per pass.
								int iPerferedRemove = Math.max(factory.m_hTaskIDDelayOperation.size() / 4, 1000);
								// ConcurrentHashMap iterators tolerate removal during the loop, so
								// entries can be dropped while walking the key set.
								for (Long l: oTaskIDSet) {
									ScheduledFuture<?> oTask = m_hTaskIDDelayOperation.get(l);
									if (oTask == null || oTask.isCancelled() || oTask.isDone()) {
										m_hTaskIDDelayOperation.remove(l);
										i++;
										if (i > iPerferedRemove) {
											break;
										}
									}
								}
								// While the map stays larger than one pass's quota, the sweep
								// reschedules itself every 5 seconds. Otherwise it clears the flag
								// so the next cancellable schedule starts a new sweep.
								if (factory.m_hTaskIDDelayOperation.size() > iPerferedRemove) {
									factory.m_tpScheduledExecutor.schedule(this, 5, TimeUnit.SECONDS);
								} else {
									factory.m_bScheduledCleanUpTaskIDDelayOperationMap = false;
								}
							}

						}, 5, TimeUnit.SECONDS);
						m_bScheduledCleanUpTaskIDDelayOperationMap = true;
					}
				}
			}
		} else {
			m_tpScheduledExecutor.schedule(oRunnable, lDelayInMs, TimeUnit.MILLISECONDS);
			lFutureID = -1;
		}
		return lFutureID;
	}

	public boolean cancelDelayOperation(long lID) {
		// Unknown IDs, -1, already swept IDs and finished tasks all report true. cancel(false)
		// does not interrupt a task that is already running.
		ScheduledFuture<?> oScheduledFuture = m_hTaskIDDelayOperation.get(lID);
		if (oScheduledFuture == null || oScheduledFuture.isDone()) {
			return true;
		}
		return oScheduledFuture.cancel(false);
	}

	public void revalidate() {
		// Only missing or shut-down pools are replaced. Live pools are kept as they are.
		if (m_tpExecutor == null || m_tpExecutor.isShutdown()) {
			m_tpExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		}
		if (m_tpScheduledExecutor == null || m_tpScheduledExecutor.isShutdown()) {
			m_tpScheduledExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
		}
	}
}
