/*
 * Keeps a shared, reference-counted working set of user objects keyed by message id, cache object
 * id, parameter hash and window id, and runs encode work on the connection's executor. Subclasses
 * add entries with addEntries, read them with getValues, findIds or hasEntry, and drop them with
 * releaseEntries or removeEntry, while reset empties everything. Below the root, each level is
 * guarded by the lock of its per-message map, fetched under a brief root lock; where both are
 * held, the message map is locked first. encode runs records directly while fewer than five are
 * unfinished and queues the rest for one draining task. startTimeout feeds a periodic monitor that
 * calls onTimeout for entries whose access time has gone stale.
 */
package app.params;

import com.valletro.dataManager.ByteBufferPool;
import com.valletro.dataManager.CacheEngine;
import com.valletro.dataManager.MarketCodes;
import com.valletro.util.Strings;
import com.valletro.util.TaggedLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;

@SuppressWarnings("unchecked")
public abstract class WorkingSetHandler<S> implements Processor<S, Criteria> {

	/**
	 * Gates the verbose per-entry logs in getValues, addEntriesInternal and releaseEntries; being
	 * static, it is shared by every handler instance.
	 */
	public static boolean debug = false;

    /**
     * Passed to toArray so getValues returns an Object[] and allocates nothing when no entry
     * matches.
     */
    private static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Created lazily by getScheduler with two threads; runs the TimeoutMonitor.
	 */
	protected ScheduledThreadPoolExecutor  scheduler;
    
    /**
     * Future of the current TimeoutMonitor; startTimeout submits a new one when the list was empty
     * or this one has finished.
     */
    private Future<?> task;
    /**
     * Future of the task draining queuedRequests; encode starts another when this is null or done,
     * or when running is false.
     */
    private Future<?> queueTask;
    
    /**
     * Pending timeout checks; emptiness is tested under timeoutLock, while adding and iterating
     * lock the list itself.
     */
    protected List<TimeoutRequest> timeoutRequests = new ArrayList<TimeoutRequest>();
    /**
     * Holds encode calls that arrived while five or more were unfinished; 1000 is only the initial
     * capacity, since this queue type grows without bound.
     */
    protected Queue<QueuedRequest> queuedRequests = new PriorityBlockingQueue<>(1000);

    private Object timeoutLock = new Object();
    private Object queueLock   = new Object();

    /**
     * True while a drain task is looping; set and cleared only under queueLock, so an offered
     * request is always either seen by the live drainer or causes a new one to start.
     */
    private volatile boolean running = false;
    
    /**
     * Counts records submitted or queued by encode but not yet finished; each task's finally block
     * decrements it.
     */
    private AtomicInteger activeCount = new AtomicInteger(0);

	/**
	 * One pending timeout check, built from the startTimeout arguments; only the first cache
	 * object id is kept.
	 */
	class TimeoutRequest {
		final S owner;
		final CacheEngine access; 
		final short msgId; 
		final byte winId;
		final int cacheObjUid;
		final Object param;
    	final long timeoutMillis;
    	
    	TimeoutRequest(final S owner, final CacheEngine connection, final short senderMessageId, 
    			final byte senderWinId, final int securityId, Object param, long timeoutMillis) {
    		this.owner = owner;
		    this.access = connection;
		    this.msgId = senderMessageId;
		    this.winId = senderWinId; 
		    this.cacheObjUid = securityId;
    		this.param = param;
    		this.timeoutMillis = timeoutMillis;
    	}
    	
    	@Override
		public boolean equals(final Object other){
    		// Equality uses message id, window id and cache object id by value and param by
    		// reference; owner, access and timeout play no part.
    		TimeoutRequest that = (TimeoutRequest)other;
    		return this.msgId == that.msgId 
    			&& this.winId == that.winId
    			&& this.cacheObjUid == that.cacheObjUid
    			&& this.param == that.param; 
    	}
    }
	
    /**
     * A deferred encode call; releasePool is set only when outBuffer must be returned to a pool
     * after encoding.
     */
    class QueuedRequest implements Comparable<QueuedRequest> {
    	final S owner;
    	final CacheEngine access; 
    	final short msgId; 
    	final ByteBuffer buffer;
    	final ByteBuffer outBuffer;
    	final Criteria callbacks;
    	final int priority;
    	ByteBufferPool releasePool;
    	
    	QueuedRequest(final S connection, final CacheEngine access, final short senderMessageId, 
    			final ByteBuffer buffer, final ByteBuffer outBuffer, final Criteria callbacks, 
    			int priority) {
    		this.owner = connection;
		    this.access = access;
		    this.msgId = senderMessageId;
		    this.buffer = buffer;
		    this.outBuffer = outBuffer;
		    this.callbacks = callbacks;
    		this.priority = priority;
    	}
    	
		/**
		 * Lower priority values are polled first; equal priorities compare as 1, never 0. Every
		 * request queued by encode has priority 0.
		 */
		@Override
		public int compareTo(final QueuedRequest that) {
			int result ;
			if (this.priority < that.priority) {
				result = -1;
			} else {
				result = 1;
			}
			return result;
		}
    }
    
    /**
     * Checks timeoutRequests every 1.5 seconds on the scheduler and exits once the list is empty.
     */
    private class TimeoutMonitor implements Runnable {

		@Override
		public void run() { 
			// This local flag, not the handler's running field, ends the loop.
			boolean running = true;
			long lastAccess;
		    long current;
			while (running) {
				// startTimeout tests emptiness and adds under this same lock, so a request added
				// after this check finds the list empty and starts a fresh monitor.
				synchronized (timeoutLock) {
				  if(timeoutRequests.isEmpty()) {
		            logTagged("TIMEMON", "Rest: No more timeout");
		            running = false;
		            break;
					}
				}
				synchronized (timeoutRequests) {
					final Iterator<TimeoutRequest> iter = timeoutRequests.iterator();
					while (iter.hasNext()) {
						final TimeoutRequest req = iter.next();
						
			    		final  S        owner = req.owner;
			    		final  CacheEngine access = req.access; 
			    		final  short    msgId = req.msgId;
			    		final  int      cacheObjId = req.cacheObjUid;
			    		final  Object   param = req.param;
			    		final  byte     winId = req.winId;
			    	  current     = System.currentTimeMillis();
			    	  // The base getAccessTime returns the current time, so the elapsed time stays
			    	  // near zero unless a subclass overrides it.
			    	  lastAccess  = getAccessTime(owner, access, msgId, cacheObjId, param, winId);
			    	  
						logWinEvent("TIMEMON", 
								"CHECK TIMEOUT: lAccess:"+lastAccess+", current: "+ current + " timeout:" + req.timeoutMillis 
								, msgId, winId, cacheObjId);

						// A request is dropped once the working set holds no user object for its
						// key, or after onTimeout has run; it is kept while the elapsed time is
						// within the limit.
						final Object userObj = getFirstValue(msgId, winId, param, cacheObjId);
						if(userObj!=null) {
							// Example: lastAccess 10000, current 14000 and timeoutMillis 3000 give
							// 4000 > 3000, so onTimeout runs and the request is removed.
							if ((current - lastAccess) > req.timeoutMillis) {
								onTimeout(owner, access, msgId, cacheObjId, param, winId, userObj);
							} else {
								continue;
							}
						}
						iter.remove();
					}
				}
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
	/**
	 * Root of the working set: message id, then cache object id, then param hash, then window id,
	 * then RefCountedEntry. The inner levels are raw maps cast at each use.
	 */
	private class RootMap extends TIntObjectHashMap<TIntObjectHashMap<TIntObjectHashMap<RefCountedEntry>>> {
	}	

    /**
     * Called on the monitor thread while it holds the timeoutRequests lock; the request is removed
     * afterwards, whatever byte is returned.
     */
    public abstract byte onTimeout(final S owner, final CacheEngine connection, 
    		final short senderMessageId, final int cacheObjUid, 
    		final Object param, final byte senderWinId, final Object usrObject); 
	
	/**
	 * Returns the child map stored under key, inserting an empty one first if absent; the caller
	 * must hold the lock that guards map.
	 */
	private final TIntObjectHashMap getOrCreate(final TIntObjectHashMap map, int key) {
		TIntObjectHashMap submap = (TIntObjectHashMap)map.get(key);
		if (submap == null) {
			submap = new TIntObjectHashMap();			
			map.put(key, submap);
		}
		return submap;
	}

    private final String handlerName;
	
	protected TaggedLogger logger;
    
    public WorkingSetHandler(final String name) {
    	// Tags every log line; null or empty names fall back to "Handler".
    	this.handlerName = Strings.isNullOrEmptyString(name) ? "Handler" : name;
    	this.logger = TaggedLogger.create(this.handlerName);
    }
    
	/**
	 * Callers hold the workingSet lock, since this may insert into the root.
	 */
	private final TIntObjectHashMap getOrCreateMsgMap(short msgId) {
		return getOrCreate(workingSet, msgId);
	}
	
	/**
	 * Creates a two-thread scheduled pool on first use and returns the same one afterwards.
	 */
	public ScheduledThreadPoolExecutor getScheduler(){
		if(scheduler==null){
			scheduler = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(2);
		}	
		return scheduler;
	}

	/**
	 * A null param maps to slot 0, and params with equal hashCode values share one slot, so
	 * lookups match on hash rather than on equals.
	 */
	private final int hashKey(Object param) {
		return param == null ? 0 : param.hashCode();
	}

/*** P U B L I C   A P I  ***/

	protected final Object getFirstValue(short msgId, byte winId, Object param, int cacheObjId) {
		// Returns null both when the message has no entries and when no entry matches.
		Object[] values = getValues(msgId, winId, param, cacheObjId);
		return values != null && values.length>0 ? values[0] : null;
	}
	
	/**
	 * Collects, in the order of cacheObjIds, the user object stored for each id under param and
	 * winId; ids with no entry are skipped, so the result may be shorter than the input. Returns
	 * null when the message has no map or an empty one, and an empty array when nothing matches.
	 */
	protected final Object[] getValues(final short msgId, final byte  winId, final Object param, final int... cacheObjIds) {
	  	TIntObjectHashMap securityMap;
	  	
		// The root lock is held only long enough to fetch the message map; all further reads
		// happen under that map's own lock.
		synchronized(workingSet) {
			if ((securityMap = workingSet.get(msgId)) == null || securityMap.isEmpty()) {
			  return null;
		  }
		}	
		synchronized(securityMap) {
			
			final int size = cacheObjIds.length;
			List<Object> result = new ArrayList<Object>(size / 2);
			
			for (int i = 0; i < size; i++) {	
				final int cacheObjId = cacheObjIds[i]; 
			  
			  	RefCountedEntry usrObj;
				final TIntObjectHashMap paramMap;
				final TIntObjectHashMap instMap = (TIntObjectHashMap)securityMap.get(cacheObjId);
			  	if (instMap != null && (paramMap = (TIntObjectHashMap)instMap.get(hashKey(param))) != null) {
					if ((usrObj = (RefCountedEntry)paramMap.get(winId)) != null) {
						if (debug) logWorkingSet("GETWSET", "", msgId, winId, cacheObjId, param, usrObj);
						result.add(usrObj.userObject);
					}
				}
			}

			return result.toArray(EMPTY_ARRAY);
		}
	}

	/**
	 * Returns each cache object id that has an entry for winId under any param slot, listed once
	 * per matching slot: id 7 holding winId 3 under two different params appears twice.
	 */
	protected final int[] findIds(final short msgId, final byte winId) {
	  	TIntObjectHashMap securityMap;
	  	
		synchronized(workingSet) {
			if ((securityMap = workingSet.get(msgId)) == null || securityMap.isEmpty()) {
			  return new int[0];
		  }
		}	
		synchronized(securityMap) {

			final int[] identifiers = securityMap.keys();
			List<Integer> result = new ArrayList<Integer>(identifiers.length);
			for (int i = 0; i < identifiers.length; i++) {
				final TIntObjectHashMap instMap = (TIntObjectHashMap)securityMap.get(identifiers[i]);
				if (instMap != null) {
					final int[] paramMaps = instMap.keys();
					TIntObjectHashMap paramMap;
					for (int j = 0; j < paramMaps.length; j++) {
						if ((paramMap = (TIntObjectHashMap)instMap.get(paramMaps[j])) != null) {
							final int[] winIds = paramMap.keys();
							for (int k = 0; k < winIds.length; k++) {
								if (winIds[k] == winId)					
									result.add(identifiers[i]);
							}
						}
					}
				}
			}

			// Unboxes the collected ids into a plain int array.
			return com.google.common.primitives.Ints.toArray(result);
		}
	}
	
	/**
	 * A null param means the lookup uses hash slot 0.
	 */
	protected final Object getFirstValueAt(short msgId, byte winId, int securityId) {
		Object[] values = getValues(msgId, winId, null, securityId);
		return values != null && values.length>0 ? values[0] : null;
	}
	
/*************************************************************************************
 * Log
 ***/
	protected final void log(String s) {
		logTagged(null, s);
	}

	protected final void logTagged(final String prefix, String s) {
		MarketCodes.logDebug(this.handlerName, prefix, s);
	}
	
	protected final void logWinEvent(final String prefix, String s, 
			final short msgId, final byte winId, final int securityId) {
		logWinEventParam(prefix, s, msgId, winId, securityId, null);
	}
	
	protected final void logWinEventParam(final String prefix, String s, 
			final short msgId, final byte winId, final int securityId, Object param) {
		logWorkingSet(prefix, s, msgId, winId, securityId, null, param);
	}
	
	/**
	 * Builds one log line from the message, window and cache object ids and the string forms of
	 * param and user object, printing "null" for missing ones.
	 */
	protected final void logWorkingSet(final String prefix, String s, final short msgId, final byte winId, 
    		final int securityId, final Object param, final Object usrObj) {
		logTagged(prefix, s + 
		" MSGID: " + msgId + 
		" WINID: " + winId + 
		" CacheObjUID: " + securityId + 
		" Param:"+(param==null?"null":param.toString())+
		" Cache/UsrObject:" + (usrObj==null?"null":usrObj.toString()));
	}
	
	protected final void logEvent(String s, final short msgId, final byte winId, final int securityId) {
		logWinEvent(null, s, msgId, winId, securityId);
	}

/*** P R O C E S S O R *** */
	@Override
	public byte decodeFull(S connection, CacheEngine access,
			short senderMessageId, ByteBuffer inBuffer, ByteBuffer outBuffer,
			Criteria callbacks, long timeoutMillis, long marketDate) {
		// Reports 1 without reading either buffer.
		return 1;
	}

	@Override
	public void encode(S connection, CacheEngine access, short senderMessageId,
			ByteBuffer inBuffer, ByteBuffer outBuffer, Criteria callbacks,
			ByteBufferPool pool) {
		// Decided before submission, so the task knows whether outBuffer goes back to pool after
		// encoding.
		final boolean release = isRequired(senderMessageId);
		
		// Counts this call together with running and queued ones; with four unfinished, n becomes
		// 5 and the call is queued.
		final int n = activeCount.incrementAndGet();
		
		// connection must be a FeedConnection; its executor runs both the direct tasks and the
		// drain task.
		AbstractExecutorService exec = ((FeedConnection)connection).getExecutor();
		if(n < 5) {
			exec.submit(new Runnable(){
				@Override public void   run() {
					try {
						encodeRecord(connection, access, senderMessageId, inBuffer, outBuffer, callbacks);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even when encodeRecord throws, keeping activeCount in step and the
						// buffer returned.
						activeCount.decrementAndGet();
						if (release && pool!=null)						
							pool.release(outBuffer);
					}
				}
			});
		} else {
			final QueuedRequest r = new QueuedRequest(connection, access, senderMessageId, inBuffer, outBuffer, callbacks, 0);
			r.releasePool = release ? pool : null;
			
			synchronized(queueLock) {
				queuedRequests.offer(r);
				// A drainer is started only when none is active; since the drainer clears running
				// under this same lock, the offered request is either polled by the live drainer
				// or picked up by the new one.
				if(queueTask==null || queueTask.isDone() || !running) {
					running = true;
					queueTask = exec.submit(new Runnable(){
						@Override
						public void run() {
							for(;;) {
								QueuedRequest next;
								synchronized(queueLock) {
									// Polling and clearing running happen together under
									// queueLock, which is what makes the check in encode reliable.
									next = queuedRequests.poll();
									if(next==null) {
										running = false;
										break;
									}
								}
								try {
									encodeRecord(next.owner, next.access, next.msgId, next.buffer, next.outBuffer, next.callbacks);
								} catch (Exception e) {
									// Logs the failing message id and priority, then moves on to
									// the next queued request.
									logger.debugFormat("ERROR", "R-QUEUE request: MSGID: %d, prior %d"
									, next.msgId, next.priority);
									e.printStackTrace();
								} finally {
									activeCount.decrementAndGet();
									if (next.releasePool != null)
										next.releasePool.release(next.outBuffer);
								}
							}
						}
					});
				}
			}
		}		
	}
	
	/**
	 * Its own monitor guards only the root level; each message map guards everything beneath it.
	 */
	private final RootMap   workingSet = new RootMap();    
	
	protected final boolean  releaseEntry(short msgId, byte winId, int securityId) {
		return releaseEntryWithParam(msgId, winId, securityId, null);
	}

	/**
	 * Empties the message's map but leaves it registered in the root; returns -1 on both paths.
	 */
	protected final int clearMsgMap(short msgId) {
	    TIntObjectHashMap secMap;		
		synchronized(workingSet) {
			if ((secMap = workingSet.get(msgId))==null || secMap.isEmpty()) {
		    	return -1;
			}
		}
		synchronized(secMap) {
			secMap.clear();
		}
		
		return -1;
	}

	/**
	 * Finds, under secCode and param, the first window slot whose user object equals userObj and
	 * removes it regardless of its reference count, pruning parent maps left empty. Returns that
	 * window id, or -1 when nothing matches.
	 */
	protected final int removeEntry(short msgId, int secCode, Object param, Object userObj) {
	    TIntObjectHashMap secMap;
	    
		synchronized(workingSet) {
			if ((secMap = (TIntObjectHashMap)workingSet.get(msgId)) == null || secMap.isEmpty()) {
		    	return -1;
			}
		}
		
		synchronized(secMap) {
			final TIntObjectHashMap instMap = (TIntObjectHashMap)secMap.get(secCode);
			if (instMap != null) {
				final int sub = hashKey(param);
				final TIntObjectHashMap paramMap = (TIntObjectHashMap)instMap.get(sub);
				
				if (paramMap != null) {
					final int[] winIds = paramMap.keys();
					final Object[] countObjs = paramMap.getValues();
					
					for(int i=0, l=winIds.length; i<l; ++i) {
						final RefCountedEntry c = (RefCountedEntry)countObjs[i];
						if(c.userObject.equals(userObj)) {
							logWinEvent("REMOVEWSET", "", msgId, (byte)winIds[i], secCode);
							paramMap.remove(winIds[i]);
							if(paramMap.isEmpty()) {
								instMap.remove(sub);
							}
							if(instMap.isEmpty()) {
								secMap.remove(secCode);
							}
							return winIds[i];
						}
					}
				} 
			} 
			return -1;			
		}
	}
	
	/**
	 * For each id, decrements the count of the entry under param and winId and removes it at zero,
	 * pruning empty parent maps. Returns the ids whose count reached zero. With peek, counts are
	 * only read: a count of 1 is reported but kept, a count of 2 is neither reported nor changed.
	 */
	protected int[] releaseEntries(short msgId, byte winId, 
			int[] securityIds, Object param, boolean peek) {
	    TIntObjectHashMap securityMap;
	    
		synchronized(workingSet) {
			if ((securityMap = workingSet.get(msgId)) == null || securityMap.isEmpty()) {
				return new int[0];
			}
		}

		synchronized(securityMap) {
			// Another thread may have emptied the map between the root check and this lock; then
			// nothing can match and the input array is returned unchanged.
			boolean isEmpty = securityMap.isEmpty();
			int[] releasedIds = !isEmpty ? new int[securityIds.length] : null;
			int n = 0;

			for (int i = 0; i < securityIds.length; i++) {
				final int securityId = securityIds[i];
				final TIntObjectHashMap paramMaps = (TIntObjectHashMap)securityMap.get(securityId);    
				
				if (paramMaps != null) {
					final int sub = hashKey(param);
					final TIntObjectHashMap winMap = (TIntObjectHashMap)paramMaps.get(sub);
					
					if (winMap != null) {
						RefCountedEntry countObj = (RefCountedEntry)winMap.get(winId);
						if (countObj != null) {
							final int refCount;
							if (!peek) {
								refCount = countObj.decrementRefCount();
								if (debug) logWorkingSet("DECREWSET", "RefCount:"+countObj.getRefCount(), msgId, winId, securityId, param, countObj);
							} else {
								// The value decrementRefCount would give, computed without
								// changing the count.
								refCount = countObj.getRefCountMinusOne();
							}
							
							if (refCount <= 0) {
								if (!peek) {
									winMap.remove(winId);
									if (debug) logWorkingSet("REMOVEWSET", "RefCount:"+countObj.getRefCount(), msgId, winId, securityId, param, countObj);

									if (winMap.isEmpty()) {
										paramMaps.remove(sub);						
									}
									if (paramMaps.isEmpty()) {
										securityMap.remove(securityId);
									}								
								}
								releasedIds[n++] = securityId;
							}
						}
					}
				} 
			}			
			// The root lock is taken inside the message-map lock, the same order as
			// addEntriesInternal; the identity check keeps a newer map registered after a reset
			// from being removed.
			synchronized(workingSet) {
				if (securityMap.isEmpty() && workingSet.get(msgId) == securityMap) {
					workingSet.remove(msgId);
				}
			}
			if (isEmpty) {
				return securityIds;
			}
			int[] result = new int[n];
			System.arraycopy(releasedIds, 0, result, 0, n);
			return result;
		}
	}

	/**
	 * True when the entry's count reached zero and it was removed.
	 */
	protected final boolean releaseEntryWithParam(final short msgId, final byte winId, 
			final int securityId, final Object param) {
		final int[] result = releaseEntries(msgId, winId, new int[] { securityId }, param, false);

		return result != null && result.length != 0;
	}

	/**
	 * Detaches every message map under the workingSet lock, then clears each one under its own
	 * lock, innermost maps first.
	 */
	@Override
	public void reset() {
		final TIntObjectHashMap msgMaps;
		synchronized (workingSet) {
			msgMaps = (TIntObjectHashMap) workingSet.clone();
			// Once cleared, new adds build fresh maps, and a thread already inside
			// addEntriesInternal finds its map detached and retries.
			workingSet.clear();
		}
		msgMaps.forEachEntry(new TIntObjectProcedure() {
			// MsgID
			@Override
			public boolean execute(final int msgId, final Object msgObj) {
				final TIntObjectHashMap msgMap = (TIntObjectHashMap) msgObj;
				synchronized (msgMap) {
					msgMap.forEachEntry(new TIntObjectProcedure() {
						// SEC IDs
						@Override
						public boolean execute(final int secId, final Object secMapObj) {
							final TIntObjectHashMap secIdMap = (TIntObjectHashMap) secMapObj;
							secIdMap.forEachEntry(new TIntObjectProcedure() {
								// SUBID
								@Override
								public boolean execute(int subId, Object paramObj) {
									final TIntObjectHashMap paramMap = (TIntObjectHashMap) paramObj;
									paramMap.clear();		
									return true;
								}
							});
							secIdMap.clear();		
							logTagged("WSETCLEAR", "Security ID Map:" + secId);
							return true;
						}
					});
					msgMap.clear();		
					logTagged("WSETCLEAR", "MsgMap: " + msgId);
				}
				return true;
			}
		});
			
		logTagged("WSETCLEAR", "WorkingSet");
	}

	/**
	 * Returns the id when its slot was newly created, or when the message had no entries.
	 */
	protected final int[] addEntry(final short msgId, final int cacheObjUid, Object param, final byte winId, Object userObj) {
		return addEntries(msgId, new int[]{ cacheObjUid }, param, winId, userObj);
	}
	
	protected final int[] addEntries(final short msgId, int[] cacheObjUids, Object param, final byte winId, Object usrObj) {
		return addEntriesInternal(msgId, cacheObjUids, param, winId, usrObj, -1L);
	}

	/**
	 * Adds usrObj under each cache object id for param and winId, creating missing maps. A new
	 * slot gets an entry with count 1, while an existing slot only has its count raised and keeps
	 * its user object. Returns the ids whose slot was new, or the input array itself if the
	 * message map was empty at the start. Example: with id 10 already present for this winId and
	 * param, input {10, 20} returns {20} and raises 10's count by one.
	 */
	protected final int[] addEntriesInternal(final short msgId, int[] cacheObjUids, 
			Object param, final byte winId, Object usrObj, long timeout) {

		TIntObjectHashMap instMap;
		
		synchronized(workingSet) {
			instMap = getOrCreateMsgMap(msgId);
		}		
		synchronized(instMap) {
			final boolean detached;
			synchronized(workingSet) {
				// A reset or release may have dropped this map from the root between the two
				// locks; entries added to it would be unreachable, so the call retries against the
				// current map.
				detached = workingSet.get(msgId) != instMap;
			}
			if (detached) {
				return addEntriesInternal(msgId, cacheObjUids, param, winId, usrObj, timeout);
			}
			boolean usedOriginal = instMap.isEmpty();
			int[]   processedKeys = !usedOriginal ? new int[cacheObjUids.length] : null;
			int l = cacheObjUids.length, n=0;
			
			for(int i=0; i<l; ++i) {
				final int cacheObjUid = cacheObjUids[i];
				TIntObjectHashMap cacheMap = getOrCreate(instMap, cacheObjUid);
				TIntObjectHashMap paramMap = getOrCreate(cacheMap, hashKey(param));
			
				final  RefCountedEntry  cacheObj = (RefCountedEntry)paramMap.get(winId);
				if (cacheObj == null) {
					if(!usedOriginal) {
						processedKeys[n++] = cacheObjUid;
					}
					// A RefCountedEntry passed as usrObj is stored as is, and its existing count
					// is raised.
					final RefCountedEntry entry =
						usrObj instanceof RefCountedEntry ?
						(RefCountedEntry)usrObj :
						new RefCountedEntry(usrObj);
					// a missing user object is represented by the entry itself
					if (usrObj == null)
			  		entry.setUserObject(entry);
					
					entry.incrementRefCount();
					if (debug) logWorkingSet("ADDWSET", "RefCount:"+entry.getRefCount(), msgId, winId, cacheObjUid, param, usrObj);
					paramMap.put(winId, entry); 
				}
				else {
					cacheObj.incrementRefCount();
					if (debug) logWorkingSet("ADD-DUP", "RefCount:"+cacheObj.getRefCount(), msgId, winId, cacheObjUid, param, usrObj);
				}
			}			
			if (usedOriginal) {
				return cacheObjUids;
			}
			int[] result = new int[n];
			System.arraycopy(processedKeys, 0, result, 0, n);
			return result;
		}
	}
    
    /**
     * Returns the current time, so the monitor sees almost no elapsed time; subclasses report the
     * real last access by overriding this.
     */
    public long getAccessTime(final S owner, final CacheEngine conn, 
    		final short msgId, final int cacheObjUid, Object param, final byte winId){
    	return System.currentTimeMillis();
    }
    
    /**
     * Registers one timeout check keyed on the first cache object id only, so cacheObjUids must be
     * non-empty. Starts a TimeoutMonitor when none is pending or the last one has finished.
     */
    protected final void startTimeout(final S owner, final CacheEngine access, 
			final short msgId, final int[] cacheObjUids, 
			Object param, final byte winId, final Object usrObj, final long timeoutMillis) {
		final TimeoutRequest req = new TimeoutRequest(owner, access, msgId, winId, cacheObjUids[0], param, timeoutMillis);

		synchronized (this.timeoutLock) {
			// task is dereferenced only when the list is non-empty, which means a monitor was
			// submitted earlier.
			if(timeoutRequests.isEmpty() || task.isDone()){
                logger.debugTagged("TIMEMON", "Starting monitor:" + cacheObjUids[0]);
            	task = getScheduler().submit(new TimeoutMonitor());				
			}
			synchronized (timeoutRequests) {
				timeoutRequests.add(req);
			}
		}
	}
    
    protected final byte getDefaultWinId() { return MarketCodes.nextSequenceId(); }
	
    protected final int lookupWinId(String name) {
    	return MarketCodes.parseCode(name);
    }
    
    /**
     * True when a slot exists for winId under cacheObjUid and param, whatever its count.
     */
    protected final boolean hasEntry(short msgId, byte winId, int cacheObjUid, Object param) {
    	TIntObjectHashMap secMap = null;
    	synchronized(workingSet) {
    	  if(workingSet!=null) {
		    	secMap = (TIntObjectHashMap)workingSet.get(msgId);
    	  }
    	  if(secMap==null) {
    		  return false;
    	  }
    	}
    	synchronized(secMap) {
    		TIntObjectHashMap instMap = (TIntObjectHashMap)secMap.get(cacheObjUid);
    		if(instMap!=null) {
    			TIntObjectHashMap paramMap = (TIntObjectHashMap)instMap.get(hashKey(param));
    			return paramMap!=null && paramMap.containsKey(winId);
    		}
    	}
    	
    	return false;
    }
    
    protected final boolean containsValue(
    		final short msgId, final int cacheObjUid, 
    		final Object param, final Object value) {
    	return containsValueBy(msgId, cacheObjUid, param, value, null);
    }

	/**
	 * Scans every window slot under cacheObjUid and param. With eqCmp, a match is compare(value,
	 * usrObj) == 0; without it, value.equals(usrObj), so value must then be non-null.
	 */
	protected final boolean containsValueBy(
			final short msgId, final int cacheObjUid, 
			final Object param, final Object value, 
			final Comparator eqCmp) {
		TIntObjectHashMap secMap = null;
    	synchronized(workingSet) {
    		if(workingSet!=null) {
		    	secMap = (TIntObjectHashMap)workingSet.get(msgId);
    		}
    		if(secMap==null) {
    			return false;
    		}
    	}
    	synchronized(secMap) {
    		TIntObjectHashMap instMap = (TIntObjectHashMap)secMap.get(cacheObjUid);
    		if(instMap!=null) {
    			TIntObjectHashMap paramMap = (TIntObjectHashMap)instMap.get(hashKey(param));
    			if(paramMap!=null) {
    				for(Object obj : paramMap.getValues()) {
    					Object usrObj = ((RefCountedEntry)obj).userObject;
    					if(eqCmp != null) {
    						if(eqCmp.compare(value, usrObj) == 0)
    						    return true;
    					} else {
    						if(value.equals(usrObj))
    							return true;
    					}
    				}
    			}
    		}
    	}		
    	return false;
	}
    
	protected void onProgress(final S owner, final CacheEngine access, 
			short msgId, Criteria context, Object usrObj) {
		// Calls begin on the "cb.progress" tracker from the context when one is present, and does
		// nothing otherwise.
		final Criteria.Tracker cb = (Criteria.Tracker)context.get("cb.progress");
		if(cb!=null) cb.begin(usrObj);
	}

	protected final byte readByte(final ByteBuffer buf) { return buf.get(); }
	
	protected void writeByte(final ByteBuffer buf, final byte value) { buf.put(value); }
	
	/**
	 * Not synchronized itself; the working set changes its count only while holding the lock of
	 * the owning message map.
	 */
	public static class RefCountedEntry {
		
		public RefCountedEntry(Object usrObj) {
			userObject = usrObj;
		}
		
		/**
		 * Stays null until the first addCallback, which creates a list with room for two.
		 */
		public  List<Criteria.Tracker>	callbacks;

		public final void addCallback(Criteria.Tracker c){
			if (callbacks == null)
				callbacks = new ArrayList(2);
			callbacks.add(c);
		}

		private Object userObject;
		/**
		 * Starts at 0; addEntriesInternal raises it to 1 when it stores a new entry.
		 */
		private int    refCount 	= 0;
		
		public final int decrementRefCount() {
			return --refCount;
		}

		public final int getRefCount() { return refCount; }
		
		public final int incrementRefCount() {
			return ++refCount;
		}

		final int getRefCountMinusOne() {
			return refCount - 1;
		}
		
		public final void setUserObject(Object usrObj) {
			userObject = usrObj;
		}

		/**
		 * Leaves out the user object when it is null or the entry itself, so the string never
		 * recurses into its own toString.
		 */
		@Override
		public String toString() {
			return "RCObj: [" + 
			"Ref:" + refCount + 
			(userObject==null||userObject==this?"":userObject.toString()) + 
			"]";
		}
	}
}
