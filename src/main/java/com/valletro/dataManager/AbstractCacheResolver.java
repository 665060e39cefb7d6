package com.valletro.dataManager;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;
import com.valletro.util.BitUtils;
import com.valletro.util.Strings;
import app.core.Clearable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import app.model2.CountedModel;
import app.params.Criteria;

/**
 * This class handles common caching behaviors. Templates. Mainly the fetchAll
 * method.
 */
abstract class AbstractCacheResolver<T, S extends Criteria> implements CacheManager.CacheLayer<T, S> {

	// The cache name, used for logging. Defaults to "CacheResolver".
	private final String cacheName;

	// Set by the clearId method and returned unchanged by getSessionId.
	private int sessionId = -99;

	// State of this cache.
	private byte state = -1;

	// Listeners.
	private List<CacheManager.CacheLayer<T, S>> listeners = new ArrayList<CacheManager.CacheLayer<T, S>>(0);

	// Lock objects handed out by read().
	private ConcurrentHashMap<Integer, Object> keyCache = new ConcurrentHashMap<Integer, Object>(1);

	// Items marked by markDirty, keyed by ID.
	private TIntObjectHashMap<Object> store = null;

	// Guards the store.
	private Object lock = new Object();

	/**
	 * Creates a resolver with the given name, or "CacheResolver" when the name is
	 * empty.
	 */
	public AbstractCacheResolver(String cacheName) {
		// If name is not-set, use a default!
		if (Strings.isNullOrEmptyString(cacheName)) {
			this.cacheName = "CacheResolver";
		} else {
			this.cacheName = cacheName;
		}
	}

	/**
	 * Use the MarketCodes to do logging
	 * 
	 * @param methodName
	 * @param msg
	 */
	protected final void log(String methodName, String msg) {
		MarketCodes.logDebug(cacheName, methodName, msg);
	}

	/**
	 * Convenience method for other implementations to flush the support store and
	 * fire a notification for the item being flushed.
	 */
	public final void removeAllEntries() {
		// Send out the notification code that the item is removed from the store.
		synchronized (lock) {
			if (store != null) {
				store.forEachEntry(new TIntObjectProcedure<Object>() {
					@Override
					public boolean execute(int key, Object item) {
						AbstractCacheResolver.this.remove(key, item);
						return true;
					}
				});

				// Every entry gets a remove call before the store is emptied.
				store.clear();
			}
		}
	}

	/**
	 * Any transformation of the original data should be done here. Such as string
	 * truncate. this methods will not perform any logging or error checking. The
	 * super implementation will not change the value.
	 * 
	 * @param id  The data ID.
	 * @param key The model key.
	 * @param val The criteria.
	 * @param sid The session ID.
	 * @param ret The value.
	 * 
	 * @return The value.
	 */
	protected T transform(int id, Object key, Object val, int sid, T ret) {
		return ret;
	}

	/**
	 * This is the last chance for the subclass to adjust the value returned to the
	 * consumer.
	 */
	protected T finish(int id, Object key, Object val, int sid, int df, T ret) {
		// Increment the reference count when flag 2 is set and the value is counted.
		if (BitUtils.hasFlags(df, 2) && ret instanceof CountedModel) {
			((CountedModel) ret).incRefCount();
		}

		return ret;
	}

	/**
	 * Before cache, give the opportunity of adding additional meta-datas to this
	 * value.
	 */
	protected T decorate(int id, Object key, Object val, int sid, T ret) {
		return ret;
	}

	/**
	 * Convenience for obtaining a key's name. The default implementation is to call
	 * the MarketCodes to translate a value.
	 * 
	 * @param id The data ID.
	 * 
	 * @return The name representation.
	 */
	protected final CharSequence getKeyName(int id) {
		return MarketCodes.formatCode(id);
	}

	/**
	 * Inverse operation of the getKeyName(id).
	 * 
	 * @param name The ID representation.
	 * 
	 * @return The integer ID.
	 */
	protected int indexOf(CharSequence name) {
		return MarketCodes.parseCode(name);
	}

	/**
	 * Commit any update
	 */
	protected final boolean commit(int id, Object key) {
		// To commit normally, the support must contain this item!
		synchronized (lock) {
			// Java monitors are reentrant, so contains and touch can lock again inside this block.
			if (contains(id, key) == false) {
				return false;
			}

			// Remove the item.
			remove(id, key);

			// Touch the item.
			touch(id, key);

			// remove runs first so the subclass sees the item before touch drops its dirty mark.
			return true;
		}
	}

	@Override
	public final int size() {
		return sessionId;
	}

	@Override
	public Future<Object> flush() {
		return null;
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isValid(int id, T value) {
		return true;
	}

	/**
	 * Returns the lock object for the given ID and key.
	 */
	@Override
	public final Object read(int id, Object key) {
		// Values that share a hash get the same lock object here, so their fetchAll bodies run one
		// at a time. Example: a null key counts as 1, so id 5 gives 1 ^ 5 = 4.
		int hash = (key == null ? 1 : key.hashCode()) ^ id;
		Object cached = keyCache.get(hash);
		if (cached == null) {
			Integer integer;
			// Small IDs without a key get a negative lock value, for example id 5 gives 5 - 256 =
			// -251.
			if (id < 256 && key == null) {
				integer = id - 256;
			} else {
				integer = new Integer(hash);
			}
			Object existing = keyCache.putIfAbsent(hash, integer);
			if (existing != null) {
				return existing;
			}
			return integer;
		}
		return cached;
	}

	@Override
	public void write(int id, Object key) {
		synchronized (lock) {
			if (store == null) {
				store = new TIntObjectHashMap<Object>();
			}
			// Only one key is kept per ID. Marking the same ID again replaces the earlier key.
			store.put(id, key);
		}
	}

	@Override
	public int weigh(int id, Object key, T value) {
		return 0;
	}

	@Override
	public String getName() {
		return cacheName;
	}

	@Override
	public void clear() {
	}

	@Override
	public void store(int id, T value) {
	}

	@Override
	public boolean isStale(int id, Object key, T value) {
		return false;
	}

	@Override
	public int compare(int id, Object key, T value) {
		return 0;
	}

	@Override
	public boolean accept2(int id, Object key, T value) {
		return true;
	}

	@Override
	public void remove(int id, Object key) {
	}

	/**
	 * Resolves each key of the criteria through the cache.
	 */
	@Override
	public T[] fetchAll(S param) {
		// the size.
		int size = param.names().length;

		// the array to hold return values.
		T[] values = getAllForId(size);

		// Whether to update the cached item first
		boolean rc = param.isLegacy();

		// The flags for finish.
		int df = param.getFlags();

		// ID
		int id = -1;

		// Key name in string.
		String key = null;

		// Housekeeping/
		String[] allKeys = null;

		// Object to return to consumer
		Object o = null;

		// Criteria of the request
		Object criteria = null;

		// Local objects
		Object param2 = null, toCache = null;

		// Cache lock & key
		Object lock = null;

		// For Data Quality
		Criteria.DelayMode dq;

		// Session ID
		int sid;

		// Scan all parameter items.
		for (int i = 0; i < size; i++) {
			// A nice scan on all keys.
			allKeys = param.names();
			// size was taken from the first getKeys call, so the keys array must not shrink during
			// the loop.
			key = allKeys[i];

			// whether the key (ID) is valid
			id = indexOf(key);
			// Unknown keys are skipped, so values[i] keeps whatever getAllForId put there.
			if (id == -1) {
				continue;
			}

			// Now, obtain the parameter. This is the extension point for this method.
			param2 = param.getAt(key, i);

			// The optional criteria of the request.
			criteria = param.getItem(i);
			// This is the criteria's session, not the sessionId field. Any value other than -1
			// forces a composite CacheKey even when there is no criteria.
			sid = param.size3();

			dq = (Criteria.DelayMode) param.lookup(key, i, "data.quality");

			// Use a composite key when there is a criteria or a session.
			toCache = (criteria != null && criteria != Criteria.EMPTY_CRITERIA || sid != -1)
					? (toCache = newKey(param2, criteria, sid))
					: param2;

			// get the lock.
			lock = read(id, toCache);

			// Aquire lock!
			synchronized (lock) {
				// Do the core logic.
				if (rc) {
					// Refresh runs before fetch, so the subclass can invalidate the entry before
					// it is read.
					update(id, toCache, rc);
				}
				// This runs while holding the per-key lock from read. Another request that got the
				// same lock object waits here, so fetch and load are not run twice for that key at
				// once.
				o = fetch(id, toCache);

				// null means not cached.
				// Obtain raw source from the subclass.
				if (o == null) {
					// get the data raw
					o = load(id, toCache);

				}

				// Now transform the object.
				o = transform(id, param2, criteria, sid, (T) o);

				// Allow subclass to decorate the content
				o = decorate(id, param2, criteria, sid, (T) o);

				// Process the content
				o = finish(id, param2, criteria, sid, df, (T) o);

				// The data-quality mode is attached after finish, so finish never sees it.
				if (dq != null && o instanceof CountedModel) {
					((CountedModel) o).setExtraValue(dq);
				}
			}

			// Set the return value.
			values[i] = (T) o;
		}

		// Return it!
		return (T[]) values;
	}

	/**
	 * Releases the resources of the value.
	 * 
	 * @param id    The ID.
	 * @param value The value
	 */
	@Override
	public void evict(int id, T value) {
		// Only Clearable values have resources to release. Anything else is left untouched.
		if (value instanceof Clearable) {
			Clearable c = (Clearable) value;
			c.clearResource();
		}
	}

	/**
	 * Default behavior is do nothing. The sub class should do the invalidating
	 * logic.
	 */
	@Override
	public void update(int id, Object key, boolean ref) {
	}

	@Override
	public boolean contains(int id, Object key) {
		synchronized (lock) {
			// Only the ID is checked and the key is ignored.
			return store != null && store.containsKey(id);
		}
	}

	/**
	 * Subclass may have specific logic for touching the objects.
	 */
	@Override
	public void touch(int id, Object key) {
		synchronized (lock) {
			if (store != null)
				store.remove(id);
		}
	}

	/**
	 * Sets the session ID.
	 */
	@Override
	public final void clearId(int sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public boolean replace(int id, Object key, T value) {
		return false;
	}

	@Override
	public T fetch(int id, Object key) {
		return null;
	}

	/**
	 * Creates the cache key of a parameter, criteria and session.
	 */
	protected CacheKey newKey(Object param, Object param2, int sid) {
		return new CacheKey(param, param2, sid);
	}

	/**
	 * Convenient method for logging with the session ID.
	 * 
	 * @param methodName
	 * @param sid        The session ID.
	 */
	protected final void logSid(String methodName, int sid) {
		logWithParam(methodName, sid, null);
	}

	/**
	 * logging with parameter
	 */
	protected final void logWithParam(String methodName, int sid, Object param) {
		StringBuilder b = new StringBuilder();
		// The output looks like "SID: 5 OBJECT/PARAM:..." and the param part appears only when the
		// param is non-null.
		b.append("SID: ").append(sid);
		if (param != null) {
			b.append(" OBJECT/PARAM:");
			b.append(param.toString());
		}
		MarketCodes.logDebug(cacheName, methodName, b.toString());
	}

	/**
	 * Cache key made of a parameter, a criteria and a session.
	 */
	protected static class CacheKey {

		final Object param;
		final Object criteria;
		final int session;

		CacheKey(Object param, Object param2, int sid) {
			this.param = param;
			this.criteria = param2;
			this.session = sid;
		}

		/**
		 * Each object has a unique set of key objects.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof CacheKey == false) {
				return false;
			}

			CacheKey other = (CacheKey) obj;

			// compare each element
			if ((param != null || other.param != null) && (param == null || param.equals(other.param) == false)
					&& (other.param == null || other.param.equals(param) == false))
				return false;
			if ((criteria != null || other.criteria != null)
					&& (criteria == null || criteria.equals(other.criteria) == false)
					&& (other.criteria == null || other.criteria.equals(criteria) == false))
				return false;
			return this.session == other.session;
		}

		/**
		 * Hash code is the combination of each parameter
		 */
		@Override
		public int hashCode() {
			// A null field counts as 1. Example: param hash 6, no criteria and session 0 give (6 ^
			// 1) ^ (0 ^ 0x13) = 7 ^ 19 = 20.
			int hashcode = param != null ? param.hashCode() : 1;
			hashcode ^= criteria != null ? criteria.hashCode() : 1;
			// XOR ignores order, so swapping param and criteria gives the same hash.
			hashcode ^= session ^ 0x13;
			return hashcode;
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("KeyEntry:").append('[');
			if (param != null) {
				b.append("Param:").append(param.toString());
			}
			if (criteria != null) {
				b.append(',').append("Criteria:").append(criteria.toString());
			}
			b.append(',').append("Session:").append(session);
			return b.toString();
		}
	}

	/**
	 * Supplies an object lazily.
	 */
	abstract static class Supplier {

		public abstract Object get();
	}
}
