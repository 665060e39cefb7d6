/*
 * Aggregates progress over several concurrent requests, each identified by an arbitrary tag object
 * and tracked by an inner Progress record in a shared map. A request is registered by onInit, or
 * implicitly by its first progress update. Later updates overwrite its read and total counts, and
 * terminal callbacks add state flags. The overall percentage is cached, and it is recomputed only
 * on progress updates and successful completions. The sums and the completion check are computed
 * live from the map.
 */
package com.valletro.data.framework;

import com.valletro.util.BitUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SerivceProgressHandler implements IServiceRequest.ProgressHandler {

	/**
	 * Keyed by request tag with one Progress per tag; calling onInit again for the same tag
	 * replaces its record with a fresh one.
	 */
	private Map<Object, Progress> m_hRequestTag;

	private double m_dProgress;
	private long m_lLastUpdate;

	public SerivceProgressHandler() {
		super();
		m_hRequestTag = new HashMap<Object, Progress>();
		m_lLastUpdate = System.currentTimeMillis();
	}

	@Override
	public void reset() {
		m_hRequestTag.clear();
		m_dProgress = 0;
		m_lLastUpdate = System.currentTimeMillis();
	}

	@Override
	public void onInit(Object requestTag) {
		m_hRequestTag.put(requestTag, new Progress());
	}

	@Override
	public void onRequested(Object requestTag) {

	}

	@Override
	public void onProgressUpdate(Object requestTag, long lValue, long lMaximum) {
		if (requestTag != null) {
			Progress oPgr = m_hRequestTag.get(requestTag);
			if (oPgr == null) {
				onInit(requestTag);
			} else {
				oPgr.update(lValue, lMaximum);
			}
		}

		m_dProgress = recalculateProgress();
		m_lLastUpdate = System.currentTimeMillis();
	}

	@Override
	public void onCompleted(Object requestTag) {
		// Only a known tag triggers recalculation; the timeout, exception and fail paths leave the
		// cached percentage unchanged.
		if (updateProgressState(requestTag, 2)) {
			m_dProgress = recalculateProgress();
		}
	}

	@Override
	public void onTimeout(Object requestTag, Exception ex) {
		updateProgressState(requestTag, 4);
	}

	@Override
	public void onException(Object requestTag, Exception ex) {
		updateProgressState(requestTag, 8);
	}

	@Override
	public void onFail(Object requestTag, Exception ex) {
		updateProgressState(requestTag, 16);
	}

	/**
	 * Returns false for tags never registered. On completion, read is first set equal to total so
	 * the request counts as a full fraction.
	 */
	private boolean updateProgressState(Object requestTag, int iState) {
		Progress oPgr = m_hRequestTag.get(requestTag);
		boolean updated;
		if (oPgr != null) {
			// state 2 marks the request as completed
			if (iState == 2) {
				oPgr.complete();
			}
			oPgr.updateState(iState);
			updated = true;
		} else {
			updated = false;
		}
		return updated;
	}

	/**
	 * Returns true for an empty map.
	 */
	public boolean isAllCompleted() {
		Collection<Progress> progresses = m_hRequestTag.values();
		boolean bCompleted = true;
		for (Progress oPgr : progresses) {
			bCompleted &= oPgr.completed();
		}
		return bCompleted;
	}

	@Override
	public int getTagCount() {
		return m_hRequestTag.size();
	}

	@Override
	public long getValue() {
		Collection<Progress> progresses = m_hRequestTag.values();
		long lRead = 0;
		for (Progress oPgr : progresses) {
			lRead += oPgr.read();
		}
		return lRead;
	}

	@Override
	public long getTotal() {
		Collection<Progress> progresses = m_hRequestTag.values();
		long lTotal = 0;
		for (Progress oPgr : progresses) {
			lTotal += oPgr.total();
		}
		return lTotal;
	}

	@Override
	public double getProgress() {
		return m_dProgress;
	}

	@Override
	public long getLastUpdate() {
		return m_lLastUpdate;
	}

	/**
	 * Averages the fraction of each request, weighting all requests equally whatever their size:
	 * tags at 50/100 and 0/200 give 0.5*100/2 + 0 = 25. Only entries carrying flag 1 contribute,
	 * and no requests at all yields 100.
	 */
	protected double recalculateProgress() {
		Collection<Progress> progresses = m_hRequestTag.values();

		double dCompletedPct;

		int iLen = progresses.size();

		if (iLen == 0) {
			dCompletedPct = 100;
		} else {
			dCompletedPct = 0;
			for (Progress oPgr : progresses) {
				if (oPgr.hasState(1)) {
					dCompletedPct += oPgr.completedPct() * 100 / iLen;
				}
			}
		}

		return dCompletedPct;
	}

	/**
	 * clone() copies fields shallowly, so the copy would share this map. A new map is assigned
	 * before reset so that clearing it leaves the original untouched.
	 */
	@Override
	public IServiceRequest.ProgressHandler newInstance() {
		IServiceRequest.ProgressHandler oPgrCloned;
		try {
			oPgrCloned = (IServiceRequest.ProgressHandler) clone();
		} catch (CloneNotSupportedException e) {
			// should never happen
			throw new Error();
		}
		((SerivceProgressHandler) oPgrCloned).m_hRequestTag = new HashMap<Object, Progress>();
		oPgrCloned.reset();
		return oPgrCloned;
	}

	/**
	 * The maximum of 100 and state 1 apply until the first update.
	 */
	private class Progress {

		long m_lVal;
		long m_lMax;
		boolean m_bCompleted;
		int m_iState;

		Progress() {
			m_lVal = 0;
			m_lMax = 100;
			m_bCompleted = false;
			m_iState = 1;
		}

		void updateState(int iState) {
			m_iState = BitUtilities.markBit(m_iState, iState);
		}

		boolean hasState(int iFlag) {
			return BitUtilities.isBitSet(m_iState, iFlag);
		}

		void update(long lRead, long lTotal) {
			m_lVal = lRead;
			m_lMax = lTotal;
		}

		long total() {
			return m_lMax;
		}

		long read() {
			return m_lVal;
		}

		void complete() {
			m_lVal = m_lMax;
			m_bCompleted = true;
		}

		boolean completed() {
			return m_bCompleted;
		}

		double completedPct() {
			// avoid DIV/0
			return (m_lMax == 0) ? 0 : ((double) m_lVal) / m_lMax;
		}
	}

}
