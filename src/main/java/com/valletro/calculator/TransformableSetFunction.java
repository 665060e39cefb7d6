package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.SetSynchronizingObserver;

/**
 * The abstract class for handling set function.
 */
public abstract class TransformableSetFunction<Fx extends TransformableSetFunction.Context> extends SetFunction<Fx> {

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	TransformableSetFunction() {
	}
	
	/**
	 * Diagnostic trace written to standard error, not through a logger.
	 */
	protected void log(ObservableDataSet<?> ds, String op, String tag, 
			int offset, int limit, int fxOffset, int fxLimit) {
		System.err.printf("[SSFx] Op:[%15s] [%5s] Key %s, SrcOff %d, SrcLimit %d, FxOffset %d, FxLimit %d\n", 
				op, tag, ds.getKey(), offset, limit, fxOffset, fxLimit);
	}

	/**
	 * Creates calculation context for current function.
	 *
	 * @return calculation context
	 */
	@Override
	public Fx createContext() {
		// Unchecked cast. It holds only when Fx is Context itself, so a subclass with its own
		// context type must override this, as ULT does.
		return (Fx) new Context(this, super.getDefinition().numberOfMemoryValue());
	}

	/**
	 * Context of a calculation for calculating function with multiple ISetFunction2s.
	 */
	public static class Context extends FuncContext implements SetSynchronizingObserver {

		/**
		 * Values reported by getEventType. EVENT_TYPE_NORMAL is the resting state between
		 * callbacks.
		 */
		public static final byte EVENT_TYPE_DATUM_ADDED = 1;
		public static final byte EVENT_TYPE_DATUM_UPDATED = 2;
		public static final byte EVENT_TYPE_DATA_ADDED = 3;
		public static final byte EVENT_TYPE_DATA_INSERTED = 4;
		public static final byte EVENT_TYPE_DATA_UPDATED = 5;
		public static final byte EVENT_TYPE_OFFSET_CHANGED = 6;
		public static final byte EVENT_TYPE_LIMIT_CHANGED = 7;
		public static final byte EVENT_TYPE_NORMAL = 8;
		/**
		 * Only the fire*FromObserved methods lock on this. The direct callbacks such as datumAdded
		 * do not lock.
		 */
		private final Object m_oEventLock = new Object();
		private final Function.ISetFunction2 m_fxContextOwner;
		private ObservableDataSet[] m_dsSyncSource = null;
		private ObservableDataSet m_dsSyncSet = null;
		private int m_iEventType = EVENT_TYPE_NORMAL;
		private ObservableDataSet<?> m_dsEventSource = null;
		/**
		 * Unlike the event type and source, this is never reset after a callback. It changes only
		 * through setEventOffset.
		 */
		private int m_iEventOffset = 0;

		public Context(Function.ISetFunction2 contextOwner) {
			this(contextOwner, 0);
		}

		public Context(Function.ISetFunction2 contextOwner, int iNumberOfMemoryValue) {
			initMemoryValue(iNumberOfMemoryValue);
			m_fxContextOwner = contextOwner;
		}

		private void log (ObservableDataSet<?> eventSource, String op, int index, double data, int capacity) {
			System.err.printf("[SSFx] Op:[%15s] Symbol:[%5s] DS-Key %s, idx %d, val %4f, Cap %d\n", op, m_fxContextOwner.getSymbol(), 
					(eventSource != null ? eventSource.getKey() : ""), index, data, capacity);
		}

		/**
		 * Same trace as above, for range events carrying an offset and a limit instead of a single
		 * value.
		 */
		private void log (ObservableDataSet<?> eventSource, String op,	int offset, int limit, int capacity) {
			System.err.printf("[SSFx] Op:[%15s] Symbol:[%5s] DS-Key %s, Of %d, Lt %d, Cap %d\n", op, m_fxContextOwner.getSymbol(), 
					(eventSource != null ? eventSource.getKey() : ""), offset, limit, capacity);					
		}
		
		/**
		 * Updates calculation result on datum changed event.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @param iIndex           index of change
		 * @param dData            new data
		 * @param iCapacity        new capacity of the data set
		 */
		@Override
		public final void datumAdded(ObservableDataSet<?> dsChangedDataSet, int iIndex, double dData, int iCapacity) {
			// Making sure the datum added is from the configured data set.
			try {
				// Events from data sets that are not sync sources are ignored, but the finally
				// block still resets the event state.
				if (isSyncSource(dsChangedDataSet)) {
					m_dsEventSource = dsChangedDataSet;
					m_iEventType = EVENT_TYPE_DATUM_ADDED;
					m_fxContextOwner.append(this, iIndex, dData);
				}
			} finally {
				m_iEventType = EVENT_TYPE_NORMAL;
				m_dsEventSource = null;
			}
		}

		/**
		 * Updates calculation result on datum updated event.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @param iIndex           index of change
		 * @param dData            new data
		 */
		@Override
		public final void datumUpdated(ObservableDataSet<?> dsChangedDataSet, int iIndex, double dData) {
			try {
				// Making sure the datum added is from the configured data set.
				if (isSyncSource(dsChangedDataSet)) {
					m_dsEventSource = dsChangedDataSet;
					m_iEventType = EVENT_TYPE_DATUM_UPDATED;
					m_fxContextOwner.update(this, iIndex, dData);
				}
			} finally {
				m_iEventType = EVENT_TYPE_NORMAL;
				m_dsEventSource = null;
			}
		}

		/**
		 * Updates calculation result on data added event.
		 *
		 * @param dsChangedDataSet  data set being changed
		 * @param iIndex            index of change
		 * @param iStartingPosition starting position of the data array
		 * @param iDataCount        number of data to be added
		 */
		@Override
		public final void dataAdded(ObservableDataSet<?> dsChangedDataSet, int iIndex, int iStartingPosition,
									int iDataCount) {
			// Making sure the datum added is from the configured data set.
			if (isSyncSource(dsChangedDataSet)) {
				// When the starting position differs from the count, the event goes to dataUpdated
				// and reaches the owner as EVENT_TYPE_DATA_UPDATED. Only equal values take the add
				// path.
				if (iStartingPosition != iDataCount) {
					dataUpdated(dsChangedDataSet, iIndex, iStartingPosition, iDataCount);
				} else {
					try {
						if (isSyncSource(dsChangedDataSet)) {
							m_dsEventSource = dsChangedDataSet;
							m_iEventType = EVENT_TYPE_DATA_ADDED;
							m_fxContextOwner.addData(this, iIndex, iStartingPosition, iDataCount);
						}
					} finally {
						m_iEventType = EVENT_TYPE_NORMAL;
						m_dsEventSource = null;
					}
				}
			} 
		}

		/**
		 * Updates calculation result on data inserted event.
		 *
		 * @param dsChangedDataSet  data set being changed
		 * @param iIndex            index of change
		 * @param iStartingPosition starting position of the data array
		 * @param iDataCount        number of data to be inserted
		 */
		@Override
		public final void dataInserted(ObservableDataSet<?> dsChangedDataSet, int iIndex, int iStartingPosition,
			int iDataCount) {
			// Making sure the datum added is from the configured data set.
			try {
				if (isSyncSource(dsChangedDataSet)) {
					m_dsEventSource = dsChangedDataSet;
					m_iEventType = EVENT_TYPE_DATA_INSERTED;
					m_fxContextOwner.insertData(this, iIndex, iStartingPosition, iDataCount);
				}
			} finally {
				m_iEventType = EVENT_TYPE_NORMAL;
				m_dsEventSource = null;
			}
		}

		/**
		 * Updates calculation result on data updated event.
		 *
		 * @param dsChangedDataSet  data set being changed
		 * @param iIndex            index of change
		 * @param iStartingPosition starting position of the data array
		 * @param iDataCount        number of data to be added
		 */
		@Override
		public final void dataUpdated(ObservableDataSet<?> dsChangedDataSet, int iIndex, int iStartingPosition, 
				int iDataCount) {
			// Making sure the datum added is from the configured data set.
			try {
				if (isSyncSource(dsChangedDataSet)) {
					m_dsEventSource = dsChangedDataSet;
					m_iEventType = EVENT_TYPE_DATA_UPDATED;
					m_fxContextOwner.updateData(this, iIndex, iStartingPosition, iDataCount);
				}
			} finally {
				m_iEventType = EVENT_TYPE_NORMAL;
				m_dsEventSource = null;
			}
		}

		/**
		 * Returns offset when the event is triggered.
		 *
		 * @return offset when the event is triggered
		 */
		public int getEventOffset() {
			// Returns whatever setEventOffset last stored. No callback here sets it.
			return m_iEventOffset;
		}

		/**
		 * Returns the event source when the event is triggered.
		 *
		 * @return data set being changed
		 */
		public final ObservableDataSet<?> getEventSource() {
			return m_dsEventSource;
		}

		/**
		 * Returns the event type when the event is triggered.
		 *
		 * @return event type
		 */
		public final int getEventType() {
			return m_iEventType;
		}

		/**
		 * Returns key of the context.
		 *
		 * @return key of the context
		 */
		public final Object getKey() {
			// The key is the toString() text. Without an override it is unique to each instance.
			return toString();
		}

		/**
		 * Returns synchronizing set.
		 *
		 * @return synchronizing set.
		 */
		@Override
		public final ObservableDataSet<?> getObservingSet() {
			// The observed set is the primary data set, not the set passed to setSynchronizingSet.
			return super.getPrimaryDataSet();
		}

		/**
		 * Checks if current set is synchronizing data set of the configuration.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @return {@code true} if current set is synchronizing set of the configuration,
		 * {@code false} otherwise
		 */
		protected boolean isSyncSource(ObservableDataSet<?> dsChangedDataSet) {
			// A null or empty source array counts as zero sources.
			int iSyncSourceCount = (m_dsSyncSource == null ? 0 : m_dsSyncSource.length);
			// With no sources configured, a null data set is accepted as a sync source. Once
			// sources are set, null matches only if the array holds a null element.
			if (dsChangedDataSet == null && iSyncSourceCount == 0) {
				return true;
			}
			for (int iCount = 0; iCount < iSyncSourceCount; iCount++) {
				// Matching is by reference identity, not by equals().
				if (m_dsSyncSource[iCount] == dsChangedDataSet) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Updates calculation result on offset changed event.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @param iOffset          new offset of the data set
		 */
		@Override
		public void offsetChanged(ObservableDataSet<?> dsChangedDataSet, int iOffset) {
			// No isSyncSource check here or in limitChanged. Offset and limit changes from any
			// data set are forwarded.
			try {
				m_dsEventSource = dsChangedDataSet;
				m_iEventType = EVENT_TYPE_OFFSET_CHANGED;
				m_fxContextOwner.offsetChange(this, iOffset);
			} finally {
				m_iEventType = EVENT_TYPE_NORMAL;
				m_dsEventSource = null;
			}
		}

		/**
		 * Updates calculation result on limit changed event.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @param iLimit           new limit of the data set
		 */
		@Override
		public void limitChanged(ObservableDataSet<?> dsChangedDataSet, int iLimit) {
			try {
				m_dsEventSource = dsChangedDataSet;
				m_iEventType = EVENT_TYPE_LIMIT_CHANGED;
				m_fxContextOwner.limitChange(this, iLimit);
			} finally {
				m_iEventType = EVENT_TYPE_NORMAL;
				m_dsEventSource = null;
			}
		}

		/**
		 * Updates calculation result on observable data set datum added event.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @param iIndex           index of change
		 * @param dData            new data
		 * @param iCapacity        capacity of the data set
		 */
		@Override
		public final void fireDatumAddedFromObserved(ObservableDataSet<?> dsChangedDataSet, int iIndex, double dData, 
				int iCapacity) {
			// Making sure the datum added is from the configured data set.
			if (isSyncSource(dsChangedDataSet)) {
				// Calls to the owner are serialised on the event lock. Any Throwable, including
				// Errors, is printed and swallowed, so the notifying data set carries on. The
				// event type and source are not set on this path.
				synchronized (m_oEventLock) {
					try {
						m_fxContextOwner.fireAppend(this, iIndex, dData);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

		/**
		 * Updates calculation result on observable data set datum updated event.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @param iIndex           index of change
		 * @param dData            new data
		 */
		@Override
		public final void fireDatumUpdatedFromObserved(ObservableDataSet<?> dsChangedDataSet, int iIndex, double dData, int iCapacity) {
			// Making sure the datum added is from the configured data set.
			if (isSyncSource(dsChangedDataSet)) {
				// Same locking and error handling as fireDatumAddedFromObserved. iCapacity is not
				// passed on.
				synchronized (m_oEventLock) {
					try {
						m_fxContextOwner.fireUpdate(this, iIndex, dData);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

		/**
		 * Updates calculation result on observable data set data added event.
		 *
		 * @param dsChangedDataSet  data set being changed
		 * @param iIndex            index of change
		 * @param iStartingPosition starting position of the data array
		 * @param iDataCount        number of data to be added
		 */
		@Override
		public final void fireDataAddedFromObserved(ObservableDataSet<?> dsChangedDataSet, int iIndex, 
			int iStartingPosition, int iDataCount) {
			// Making sure the datum added is from the configured data set.
			if (isSyncSource(dsChangedDataSet)) {
				synchronized (m_oEventLock) {
					try {
						m_fxContextOwner.fireAddData(this, iIndex, iStartingPosition, iDataCount);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

		/**
		 * Updates calculation result on observable data set data inserted event.
		 *
		 * @param dsChangedDataSet  data set being changed
		 * @param iIndex            index of change
		 * @param iStartingPosition starting position of the data array
		 * @param iDataCount        number of data to be inserted
		 */
		@Override
		public final void fireDataInsertedFromObserved(ObservableDataSet<?> dsChangedDataSet, int iIndex, 
			int iStartingPosition, int iDataCount) {
			// Making sure the datum added is from the configured data set.
			if (isSyncSource(dsChangedDataSet)) {
				synchronized (m_oEventLock) {
					try {
						m_fxContextOwner.fireInsertData(this, iIndex, iStartingPosition, iDataCount);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

		/**
		 * Updates calculation result on observable data set data updated event.
		 *
		 * @param dsChangedDataSet  data set being changed
		 * @param iIndex            index of change
		 * @param iStartingPosition starting position of the data array
		 * @param iDataCount        number of data to be updated
		 */
		@Override
		public final void fireDataUpdatedFromObserved(ObservableDataSet<?> dsChangedDataSet, int iIndex, 
			int iStartingPosition, int iDataCount) {
			// Making sure the datum added is from the configured data set.
			if (isSyncSource(dsChangedDataSet)) {
				synchronized (m_oEventLock) {
					try {
						m_fxContextOwner.fireUpdateData(this, iIndex, iStartingPosition, iDataCount);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

		/**
		 * Updates calculation result on observable data set offset changed event.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @param iOffset          new offset
		 */
		@Override
		public void fireOffsetChangedFromObserved(ObservableDataSet<?> dsChangedDataSet, int iOffset) {
			// Making sure the datum added is from the configured data set.
			if (isSyncSource(dsChangedDataSet)) {
				// Unlike offsetChanged, this path is filtered by isSyncSource.
				synchronized (m_oEventLock) {
					try {
						m_fxContextOwner.fireOffsetChange(this, iOffset);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

		/**
		 * Updates calculation result on observable data set limit changed event.
		 *
		 * @param dsChangedDataSet data set being changed
		 * @param iLimit           new limit
		 */
		@Override
		public void fireLimitChangedFromObserved(ObservableDataSet<?> dsChangedDataSet, int iLimit) {
			// Making sure the datum added is from the configured data set.
			if (isSyncSource(dsChangedDataSet)) {
				synchronized (m_oEventLock) {
					try {
						m_fxContextOwner.fireLimitChange(this, iLimit);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

		/**
		 * Sets the offset when the event is triggered.
		 *
		 * @param iOffset offset when the event is triggered
		 */
		protected final void setEventOffset(int iOffset) {
			m_iEventOffset = iOffset;
		}

		/**
		 * Sets the event type when the event is triggered.
		 *
		 * @param iType event type
		 */
		protected final void setEventType(int iType) {
			// Not reset automatically. A value set outside a callback stays until the next
			// callback's finally block.
			m_iEventType = iType;
		}

		/**
		 * Sets the synchronizing set to current context.
		 *
		 * @param dsSyncSet synchronizing set.
		 */
		@Override
		public void setSynchronizingSet(ObservableDataSet<?> dsSyncSet) {
			m_dsSyncSet = dsSyncSet;
		}

		/**
		 * Sets the synchronizing data set to current context.
		 *
		 * @param dsSyncSource synchronizing data set
		 */
		@Override
		public void setSynchronizingSource(ObservableDataSet<?> dsSyncSource) {
			// A single null argument becomes a one-element array holding null. isSyncSource then
			// matches a null data set through the loop.
			setSynchronizingSources(dsSyncSource);
		}

		/**
		 * Sets the synchronizing data sets to current context.
		 *
		 * @param dsSyncSources synchronizing data sets
		 */
		public void setSynchronizingSources(ObservableDataSet<?>... dsSyncSources) {
			// The varargs array is stored as given. Later changes to a caller's array alter which
			// sources match.
			m_dsSyncSource = dsSyncSources;
		}

		/**
		 * Resync context's result to the data set.
		 */
		protected void syncToResult() {
			// Runs a full calculation through the owner rather than an incremental update.
			m_fxContextOwner.calculate(this);
		}

	}

}
