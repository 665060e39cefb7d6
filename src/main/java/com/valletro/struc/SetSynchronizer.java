/*
 * Mirrors one set onto another: when the source reports a change, the target's capacity, offset
 * and limit are copied across, depending on the bits in syncFlags, and the source's notifications
 * are re-fired on the target. Each callback first checks by identity that the notifying set is the
 * source and ignores events from any other set. Both source and target have to be assigned before
 * the source fires events, because target is dereferenced without a null check.
 */
package com.valletro.struc;

import com.valletro.util.BitUtils;

/**
 * A synchronizer which synchronizes the offset and limit between two data sets.
 */
public class SetSynchronizer implements SetSynchronizingObserver {
	
	protected ObservableDataSet<?> source = null,
			target = null;
	
	/**
	 * Flags selecting what is synchronized: 1 offset, 2 limit, 4 capacity.
	 */
	protected byte syncFlags;

	public SetSynchronizer(final byte syncFlags) {
		this.syncFlags = syncFlags;
	}

	/**
	 * Reference identity, not equals, decides the match.
	 */
	private boolean isFromSource(final ObservableDataSet<?> set) {
		return set == source;
	}
	
	void syncCapacity(final ObservableDataSet<?> set,
			final ObservableDataSet<?> synchronizingSet, final int capacity) {
		// Capacity is copied only when bit 4 is set and the target is an AbstractDataSet, because
		// it writes the m_iCapacity field directly.
		if (!BitUtils.hasFlags(syncFlags,
				4)
				|| !(synchronizingSet instanceof AbstractDataSet<?>)) {
			return;
		}
		
		AbstractDataSet<?> set0 = (AbstractDataSet<?>) synchronizingSet;
		
		set0.m_iCapacity = capacity;
		// Called after assigning the field so that the target's bounds are corrected against the
		// new capacity.
		set0.correctOffsetAndLimit(capacity);
	}

	void syncOffsetAndLimit(final ObservableDataSet<?> set,
			final ObservableDataSet<?> synchronizingSet) {
		// Bits 1 and 2 act independently. The offset is copied before the limit, and both setters
		// receive false as their second argument.
		if (BitUtils
				.hasFlags(syncFlags,
						1)) {
			synchronizingSet.setOffset(set.getOffset(), false);
		}

		if (BitUtils
				.hasFlags(syncFlags,
						2)) {
			synchronizingSet.setLimit(set.getLimit(), false);
		}
	}

	@Override
	public void dataAdded(final ObservableDataSet<?> set, final int offset, final int limit,
			final int capacity) {
		if (!isFromSource(set))
			return;
		
		// Capacity is applied first, so the offset and limit are copied onto an already corrected
		// target. dataInserted and datumAdded follow the same order.
		syncCapacity(set, target, capacity);
		syncOffsetAndLimit(set, target);
	}

	@Override
	public void dataInserted(final ObservableDataSet<?> set, final int offset, final int limit,
			final int capacity) {
		if (!isFromSource(set))
			return;

		syncCapacity(set, target, capacity);
		syncOffsetAndLimit(set, target);
	}

	/**
	 * Updated data triggers no synchronization, unlike added or inserted data.
	 */
	@Override
	public void dataUpdated(final ObservableDataSet<?> set, final int offset, final int limit,
			final int capacity) {
	}

	@Override
	public void datumAdded(ObservableDataSet<?> set, int offset, double datum,
			int capacity) {
		if (!isFromSource(set))
			return;

		syncCapacity(set, target, capacity);
		syncOffsetAndLimit(set, target);
	}

	@Override
	public void datumUpdated(final ObservableDataSet<?> set, final int offset, final double datum) { }

	@Override
	public void fireDataAddedFromObserved(ObservableDataSet<?> set, int offset,
			int limit, int capacity) {
		if (!isFromSource(set))
			return;

		// Re-fired with the target as origin and the source's indices and capacity unchanged; the
		// other fire*FromObserved methods do the same.
		target.fireDataAdded(target, offset, limit, capacity);
	}

	@Override
	public void fireDataInsertedFromObserved(ObservableDataSet<?> set, int offset,
			int limit, int capacity) {
		if (!isFromSource(set))
			return;

		target.fireDataInserted(target, offset, limit, capacity);
	}

	@Override
	public void fireDataUpdatedFromObserved(ObservableDataSet<?> set, int offset,
			int limit, int capacity) {
		if (!isFromSource(set))
			return;

		target.fireDataUpdated(target, offset, limit, capacity);
	}

	@Override
	public void fireDatumAddedFromObserved(final ObservableDataSet<?> set, final int offset, final double datum,
			final int capacity) {
		if (!isFromSource(set))
			return;
		
		final ObservableDataSet<?> dropped = target;
		
		dropped.fireDatumAdded(dropped, offset, datum, capacity);
	}

	@Override
	public void fireDatumUpdatedFromObserved(ObservableDataSet<?> set,
			int offset, double datum, int capacity) {
		if (!isFromSource(set))
			return;

		target.fireDatumUpdated(target, offset, datum, capacity);
	}

	@Override
	public void fireLimitChangedFromObserved(ObservableDataSet<?> set,
			int offset) {
		if (!isFromSource(set))
			return;

		// The single value received is passed as both arguments.
		target.fireLimitChanged(offset, offset);
	}

	@Override
	public void fireOffsetChangedFromObserved(ObservableDataSet<?> set,
			int offset) {
		if (!isFromSource(set))
			return;

		target.fireOffsetChanged(offset);
	}

	@Override
	public void limitChanged(ObservableDataSet<?> set, int offset) {
		if (!isFromSource(set))
			return;

		// A change of either limit or offset copies both, as far as syncFlags allow.
		syncOffsetAndLimit(set, target);
	}

	@Override
	public void offsetChanged(ObservableDataSet<?> set, int offset) {
		if (!isFromSource(set))
			return;

		syncOffsetAndLimit(set, target);
	}

	@Override
	public void setSynchronizingSet(ObservableDataSet<?> set) {
		// A null argument is ignored, so once assigned, target can be replaced but never cleared;
		// setSynchronizingSource works the same way.
		if (set != null) {
			target = set;
		}
	}

	@Override
	public void setSynchronizingSource(ObservableDataSet<?> observedSet) {
		if (observedSet != null) {
			source = observedSet;
		}
	}

	@Override
	public ObservableDataSet<?> getObservingSet() {
		return source;
	}
}
