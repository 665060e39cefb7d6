/*
 * Declares the contract for a keyed, column-indexed parameter set: lookups by key, column and
 * value, flags, a limit, copying and an unmodifiable view. Nested enums name the update, source,
 * delay and range modes it reports. The nested Tracker is a callback contract for the outcome of
 * each request. The only concrete code is the empty-criteria sentinel.
 */
package app.params;

import java.util.Set;

public interface Criteria {
	/**
	 * Set once, when the interface is initialized. emptyCriteria() returns a string literal, so
	 * every call yields the same interned instance, and an identity check against this field also
	 * matches values obtained from that method.
	 */
	public static final Object EMPTY_CRITERIA = emptyCriteria();

	public static enum UpdateMode {
		POLL, PUSH, AUTO
	}

	public static enum DataSource {
		CACHE, SNAPSHOT, LIVEUPDATE
	}

	public static enum DelayMode {
		DELAY, REALTIME
	}

	public static enum SourceRange {
		LIVE, HISTORICAL, ALL,
	}

	/**
	 * Extends Cloneable so implementations can build copy() on Object.clone, as LatencyTracker
	 * does.
	 */
	public interface Tracker extends Cloneable {
		public void onFailure(Object request, Exception e);

		public int count();

		public void begin(Object request);

		public void onSuccess(Object request);

		public void onTimeout(Object request, Exception e);

		public void reset();

		public Tracker copy();

		public void onReject(Object request, Exception e);
	}

	/**
	 * Returns a fixed String constant rather than a Criteria instance, so callers must compare it
	 * as an Object.
	 */
	public static Object emptyCriteria() {
		return "EMPTYCRITERIA";
	}

	@Deprecated
	public boolean isLegacy();

	@Deprecated
	public String getLegacyName();

	public Criteria unmodifiable();

	public Object lookup(CharSequence key, int beginIndex, CharSequence value);

	public Criteria with(CharSequence keys, int columnIndex, Criteria criteria);

	public void put2(CharSequence key, Object parsed);

	public void setFlags(int flags);

	public String getQuery();

	public Set<CharSequence> keys();

	public boolean isEmpty();

	public Object get(CharSequence key);

	public Object getValue();

	public Object getAt(CharSequence key, int columnIndex);

	public int indexOf(CharSequence key, int columnIndex, CharSequence value, int fromIndex);

	public DelayMode getDelayMode();

	public String[] names();

	public String[] fields();

	public int size3();

	public UpdateMode getUpdateMode();

	public CharSequence join(CharSequence delim, CharSequence value);

	public Criteria copy();

	public int find(CharSequence value, int fromIndex);

	public DataSource getSource();

	public Object getItem(int index);

	public SourceRange getSourceType();

	public int getFlags();

	public void setLimit(int limit);
}
