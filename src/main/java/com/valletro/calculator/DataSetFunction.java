/*
 * Wraps a function's result set in an offset view that also keeps the function in step with its
 * input. Incoming data events go first to the function (addData, insertData, updateData, append,
 * update) so it recalculates, and then to the base view. The fire…FromObserved methods republish
 * events from this view before notifying the function's matching fire methods. Every handler locks
 * m_funcCtx, so recalculation and view updates for one context are serialised. Two flags gate the
 * function calls, and reference counts are mirrored onto the context's result set.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.MutatedPrefixView;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.ObserverSubject;

class DataSetFunction<E> extends MutatedPrefixView.ReferenceOffsetView {

	/**
	 * Cleared on clones, so a copy still updates its view but no longer drives recalculation on
	 * incoming events; the fire paths do not check it.
	 */
	private boolean m_bSynchronizeFunctionFlag = true;

	/**
	 * Set through setProcessContextEvent; when false, neither incoming events nor the fire paths
	 * reach the function.
	 */
	private boolean m_bProcessContextEvent = true;

	private static final String WRAP_KEY = "_Function";

	protected final Function.ISetFunction2 m_funcDS;

	protected final Function.ISetFunction2.ISetContext m_funcCtx;

	public DataSetFunction(Function.ISetFunction2.ISetContext ctx, Function.ISetFunction2 func) {
		super(ctx.getResult(), ctx.getDisplacement(),
				-2.147483648E09);
		m_funcDS = func;
		m_funcCtx = ctx;
		// A referenced key K becomes K_Function.
		this.setKey(m_dsReference.getKey() + WRAP_KEY);
		// Like after each event below, the view spans the displaced prefix and the whole result.
		this.setLimit(IDataSet.LAST_DATUM);
	}

	@Override
	protected void clearDataImpl() {
		// Detaches from the primary data set and releases the context's resources under its lock,
		// before the base clears the view.
		if (m_funcCtx != null) {
			synchronized (m_funcCtx) {
				ObserverSubject source = this.getObservingSet();
				if (source != null) {
					source.deleteObserver(this);
				}
				m_funcCtx.clearResource();
			}
		}
		super.clearDataImpl();
	}

	@Override
	protected Object clone() {
		DataSetFunction ds = (DataSetFunction) super.clone();
		ds.m_bSynchronizeFunctionFlag = false;
		return ds;
	}

	@Override
	public void dataAdded(ObservableDataSet ods, int index, int length,
			int capacity) {
		synchronized (m_funcCtx) {
			if (m_bSynchronizeFunctionFlag && m_bProcessContextEvent) {
				m_funcDS.addData(m_funcCtx, index, length, capacity);
			}
			super.dataAdded(ods, index, length, capacity);
			this.setLimit(IDataSet.LAST_DATUM);
		}
	}

	@Override
	public void dataInserted(ObservableDataSet ods, int index, int limit,
			int capacity) {
		synchronized (m_funcCtx) {
			if (m_bSynchronizeFunctionFlag && m_bProcessContextEvent) {
				m_funcDS.insertData(m_funcCtx, index, limit, capacity);
			}
			try {
				super.dataInserted(ods, index, limit, capacity);
			} catch (Throwable e) {
				throw e;
			}
			this.setLimit(IDataSet.LAST_DATUM);
			// For this function type the limit is then clamped: a view limit of 10 and an insert
			// from 4 to 7 give min(reference limit, 13).
			if (m_funcDS instanceof INDEXING_ConsecutiveGreaterThan) {
				this.setLimit(Math.min(m_dsReference.getLimit(), this.getLimit()
						+ limit - index));
			}
		}
	}

	@Override
	public void dataUpdated(ObservableDataSet ods, int from, int to,
			int capacity) {
		synchronized (m_funcCtx) {
			// A one-row range goes through datumUpdated with the datum read from ods, so
			// single-value changes reach the function's update rather than updateData.
			if (to - from == 1) {
				datumUpdated(null, from, ods.getDatum(from));
			} else {
				if (m_bSynchronizeFunctionFlag && m_bProcessContextEvent) {
					m_funcDS.updateData(m_funcCtx, from, to, capacity);
				}
				super.dataUpdated(ods, from, to, capacity);
			}
		}
	}

	@Override
	public void datumAdded(ObservableDataSet ods, int index, double value,
			int capacity) {
		synchronized (m_funcCtx) {
			if (m_bSynchronizeFunctionFlag && m_bProcessContextEvent)
				m_funcDS.append(m_funcCtx, index, value);
			super.datumAdded(ods, index, value, capacity);
			this.setLimit(IDataSet.LAST_DATUM);
		}
	}

	@Override
	public void datumUpdated(ObservableDataSet ods, int index, double value) {
		synchronized (m_funcCtx) {
			if (m_bSynchronizeFunctionFlag && m_bProcessContextEvent)
				m_funcDS.update(m_funcCtx, index, value);
			super.datumUpdated(ods, index, value);
		}
	}

	@Override
	public void decrementRefCount() {
		super.decrementRefCount();
		// The context's result count moves with the view's own count in both directions.
		ObservableDataSet ds = m_funcCtx.getResult();
		if (ds != null) {
			ds.decrementRefCount();
		}
	}

	@Override
	public void fireDataAddedFromObserved(ObservableDataSet ods, int index,
			int length, int capacity) {
		synchronized (m_funcCtx) {
			// The incoming capacity is replaced by this view's own capacity before it is passed
			// on.
			capacity = this.getCapacity();
			super.fireDataAdded(this, index, length, capacity);
			if (m_bProcessContextEvent)
				m_funcDS.fireAddData(m_funcCtx, index, length, capacity);
		}
	}

	@Override
	public void fireDataInsertedFromObserved(ObservableDataSet ods, int index,
			int limit, int capacity) {
		synchronized (m_funcCtx) {
			capacity = this.getCapacity();
			super.fireDataInserted(this, index, limit, capacity);
			if (m_bProcessContextEvent) {
				// In FULL insert mode the function re-fires from index through capacity, with
				// capacity passed as the limit; otherwise the original limit is used.
				if (m_funcDS.getDefinition().onDataInsert() == FunctionDefinition.SyncMode.FULL) {
					m_funcDS.fireInsertData(m_funcCtx, index, capacity,
							capacity);
				} else {
					m_funcDS.fireInsertData(m_funcCtx, index, limit, capacity);
				}
			}
		}
	}

	@Override
	public void fireDataUpdatedFromObserved(ObservableDataSet ods, int index,
			int limit, int capacity) {
		synchronized (m_funcCtx) {
			capacity = this.getCapacity();
			super.fireDataUpdated(this, index, limit, capacity);
			if (m_bProcessContextEvent)
				m_funcDS.fireUpdateData(m_funcCtx, index, limit, capacity);
		}
	}

	@Override
	public void fireDatumAddedFromObserved(ObservableDataSet ods, int index,
			double value, int capacity) {
		synchronized (m_funcCtx) {
			try {
				// Exceptions from listeners or the function are printed here and do not reach the
				// caller.
				super.fireDatumAdded(this, index, value, this.getCapacity());
				if (m_bProcessContextEvent)
					m_funcDS.fireAppend(m_funcCtx, index, value);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void fireDatumUpdatedFromObserved(ObservableDataSet ods, int index,
			double value, int capacity) {
		synchronized (m_funcCtx) {
			try {
				fireDatumUpdated(this, index, value, this.getCapacity());
				if (m_bProcessContextEvent) m_funcDS.fireUpdate(m_funcCtx,
						index, value);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	Function.ISetFunction2.ISetContext getFuncContext() {
		return m_funcCtx;
	}

	@Override
	public ObservableDataSet<?> getObservingSet() {
		// The observed set is the context's primary data set, not the wrapped result;
		// clearDataImpl detaches from it.
		return m_funcCtx.getPrimaryDataSet();
	}
	
	ObservableDataSet<?> getResult() {
		return m_dsReference;
	}
	
	@Override
	public void incrementRefCount() {
		super.incrementRefCount();
		ObservableDataSet ds = m_funcCtx.getResult();
		if (ds != null) {
			ds.incrementRefCount();
		}
	}

	@Override
	public void limitChanged(ObservableDataSet ods, int oLimit) {
		super.limitChanged(ods, oLimit);
	}

	@Override
	public void offsetChanged(ObservableDataSet ods, int oOffset) {
		super.offsetChanged(ods, oOffset);
	}

	@Override
	public int recalculateCapacity() {
		// Stores the recomputed capacity in m_iCapacity as well as returning it.
		return (m_iCapacity = super.recalculateCapacity());
	}

	public void setProcessContextEvent(boolean bProcessContextEvent) {
		m_bProcessContextEvent = bProcessContextEvent;
	}
}
