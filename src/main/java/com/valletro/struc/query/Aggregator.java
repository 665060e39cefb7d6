/*
 * Aggregator groups an observable data set by one column and, for each group, writes the group
 * value followed by one aggregated value per configured column into a result set. The execute
 * method has the group clause group a single-column view of the source. It then walks the groups
 * and points a cursor at each group's range so that each aggregate clause reads only that slice.
 * As an observer of one source, the change callbacks re-run aggregation over the affected groups
 * and store a sync state and an affected group range in fields. The later fire...FromObserved
 * callbacks read that state, raise the matching event on the aggregating set and clear it, so each
 * change callback has to come before its fire callback.
 */
package com.valletro.struc.query;

import com.valletro.lang.IDuplicable;
import com.valletro.lang.ResourceConsuming;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.CursorDataSet;
import com.valletro.struc.SetSynchronizingObserver;

public class Aggregator implements Cloneable, IDuplicable<Aggregator>, ResourceConsuming, SetSynchronizingObserver {

	private static final boolean DEBUG = false;

	/**
	 * While the state holds this value, dispatchFromObservedByState does nothing; it sets the
	 * state back to this value after firing.
	 */
	private static final byte SYNC_STATE_NONE = -1;

	private static final byte SYNC_STATE_DATA_ADDED = 0;

	private static final byte SYNC_STATE_DATA_INSERTED = 1;

	private static final byte SYNC_STATE_DATA_UPDATED = 2;

	private static final byte SYNC_STATE_LIMIT_CHANGED = 3;

	private static final byte SYNC_STATE_OFFSET_CHANGED = 4;

	/**
	 * Pending event kind, set by the change callbacks and consumed by dispatchFromObservedByState;
	 * together with the two affected-group fields it carries data from one callback to the next.
	 */
	private byte m_bSyncState = SYNC_STATE_NONE;

	/**
	 * Column position within a record whose values define the groups; execute rejects it unless it
	 * is below the source's padding group size, and never aggregates this column.
	 */
	private int m_iGroupIdx;

	private GroupClause m_cluGroup;

	/**
	 * Indexed by column position within a record; a null slot, or a position past the array's end,
	 * gets no aggregate.
	 */
	private AggregateClause[] m_cluAggregate;

	/**
	 * Every change callback compares its argument to this set by identity and ignores any other
	 * set.
	 */
	private ObservableDataSet<?> m_dsObservingSet;

	private ObservableDataSet<?> m_dsAggregatingSet;

	/**
	 * Half-open range of result groups touched by the last change, turned into datum offsets on
	 * dispatch; -1 in both fields after a dispatch means nothing is pending.
	 */
	private int m_iAffectedStartGroupIdx;

	private int m_iAffectedEndGroupIdx;

	@Override
	public void setSynchronizingSet(ObservableDataSet<?> ds) {
		// A null argument is ignored, so an earlier binding stays in place.
		if (ds != null) {
			m_dsAggregatingSet = ds;
		}
	}

	@Override
	public void setSynchronizingSource(ObservableDataSet<?> ds) {
		if (ds != null) {
			m_dsObservingSet = ds;
		}
	}

	/**
	 * @return the group
	 */
	public GroupClause getGroupClause() {
		return m_cluGroup;
	}

	/**
	 * @return the groupIdx
	 */
	public int getGroupIndex() {
		return m_iGroupIdx;
	}

	/**
	 * @param iIndex
	 * @param cluGroup
	 *            the group to set
	 */
	public void setGroupClause(int iIndex, GroupClause cluGroup) {
		if (cluGroup == null) {
			throw new NullPointerException("Missing 'group clause' in the argument.");
		}
		if (iIndex < 0) {
			throw new IllegalArgumentException("Invalid 'index' less than zero.");
		}
		m_iGroupIdx = iIndex;
		m_cluGroup = cluGroup;
	}

	public AggregateClause getAggregateClause(int iIndex) {
		return m_cluAggregate[iIndex];
	}

	public void setAggregateClause(int iIndex, AggregateClause cluAggregate) {
		if (iIndex < 0) {
			throw new IllegalArgumentException("Invalid 'iIndex' less than zero");
		}
		if (cluAggregate == null) {
			throw new NullPointerException("Missing 'cluAggregate' in the arguments.");
		}
		// Grows the array to at least iIndex + 1 slots, e.g. setting index 3 on a 2-slot array
		// gives 4 slots with slot 2 left null.
		ensureCapacity(iIndex + 1);
		m_cluAggregate[iIndex] = cluAggregate;
	}

	/**
	 * Reallocates only when the array is missing or too small, copying the old entries; it never
	 * shrinks, and a new array has exactly iSize slots.
	 */
	private void ensureCapacity(int iSize) {
		if (m_cluAggregate == null || m_cluAggregate.length < iSize) {
			AggregateClause[] newClauseAggregates = new AggregateClause[iSize];
			if (m_cluAggregate != null) {
				System.arraycopy(m_cluAggregate, 0, newClauseAggregates, 0, m_cluAggregate.length);
			}
			m_cluAggregate = newClauseAggregates;
		}
	}

	public ObservableDataSet<?> execute(ObservableDataSet<?> ds) {
		return execute(ds, null);
	}

	public ObservableDataSet<?> execute(ObservableDataSet<?> ds, ObservableDataSet<?> dsResult) {
		// BEFORE_GROUP makes the group clause reset its iteration before grouping, so all groups
		// are rebuilt.
		return execute(ds, dsResult, GroupClause.BEFORE_GROUP);
	}

	/**
	 * Requires a group clause to be set and returns null for a null source. Any iInitialOffset
	 * other than BEFORE_GROUP is passed to the group clause without a reset, so grouping resumes
	 * from that record.
	 */
	public synchronized ObservableDataSet<?> execute(ObservableDataSet<?> ds, ObservableDataSet<?> dsResult, int iInitialOffset) {
		ObservableDataSet<?> oResult;

		if (ds == null) {
			oResult = null;

		} else {
			// Validation
			int iNumDatumInPadding = ds.getPaddingGroupSize();
			// With 3 datums per padding group the valid indexes are 0 to 2; index 3 throws.
			if (m_iGroupIdx >= iNumDatumInPadding) {
				throwGroupIdxGreaterThanPaddingException(m_iGroupIdx, iNumDatumInPadding);
			}

			// Operation
			byte bGroupIdxDataType = ds.getPaddingGroupDataType(m_iGroupIdx);
			// A one-column view of the group column, so the group clause sees one value per
			// record.
			ObservableDataSet<?> dsGroupColumn = ds.deriveView(m_iGroupIdx, ds.getOffset(), ds.getPadding(), 1, ds.getLimit(),
					bGroupIdxDataType, 0d, 0d);
			dsGroupColumn.setKey(ds.getKey() + "Column-View");
			if (m_dsObservingSet != null) {
			}
			// The cursor spans every column of the source; inside the loop it is re-aimed at one
			// column and one group's range for each aggregate.
			CursorDataSet<?> dsCursor = ds.deriveCursor(0, 0, ds.getPadding(), ds.getPaddingGroupSize(), ds.getLimit(),
					0d, 0d);
			if (ds.getKey().toString().contains("Indicator")) {
				System.out.println("die");
			}
			// With BEFORE_GROUP this resets the iterator first; any other value resumes grouping.
			m_cluGroup.groupPartially(dsGroupColumn, iInitialOffset);

			// Each group writes at most padding values (its group value plus one aggregate per
			// other column), e.g. 4 groups of a padding-3 source need 12 slots.
			int iNewCapacity = m_cluGroup.getGroupCount() * ds.getPadding();
			if (dsResult == null) {
				// With no caller-supplied result set a new one is derived from the source at this
				// capacity; a supplied one is only grown.
				dsResult = ds.derive(0, 0, iNewCapacity);

			} else {
				dsResult.ensureCapacity(iNewCapacity);
			}
			// The loop reads m_cluAggregate[i] for every i below padding that the array holds;
			// columns past its end have no clause.
			int iLen = ds.getPadding();
			try {
				// Iteration runs on the group clause's active group; hasNext stays true while that
				// index is below the group count.
				while (m_cluGroup.hasNext()) {
					ObservableDataSet<?> dsTemp = m_cluGroup.next();
					if (dsTemp != null) {
						// The last datum of the group's view is written first as the group's key
						// value.
						float fGroupVal = dsTemp.getDatum2F(dsTemp.getLength() - 1);
						dsResult.addDatum(fGroupVal, false);

						// Run aggregate functions
						if (m_cluAggregate != null) {
							for (int i = 0; i < iLen && i < m_cluAggregate.length; i++) {
								if (m_cluAggregate[i] != null) {
									// The group column is skipped because its value was already
									// written as the key.
									if (i != m_iGroupIdx) {
										// Collection, unknown and view columns write nothing, so a
										// result record can be shorter than padding.
										if (isNonPrimitiveDataType(ds, i) == false) {
											byte bDataType = ds.getPaddingGroupDataType(i);
											// Re-aims the cursor at column i and limits it to this
											// group's offset and limit, so the clause sees only
											// this group's values in that column.
											dsCursor.setRange(i, ds.getPadding(), 1, bDataType);
											dsCursor.setOffset(dsTemp.getOffset());
											dsCursor.setLimit(dsTemp.getLimit());
											// The result is cast to Double, so a clause that
											// returns another type raises ClassCastException,
											// which the catch below prints.
											double dVal = (Double) m_cluAggregate[i].aggregate(dsCursor);
											dsResult.addDatum(dVal, bDataType, false);
										}
									}
								}
							}
						}
					}
				}

			} catch (Throwable ex) {
				// Errors are printed, not rethrown, so the result set is still returned with
				// whatever groups were written before the failure.
				ex.printStackTrace();

			} finally {
				// The view and cursor are released even after an error; the view is also removed
				// from the source's observers.
				if (dsGroupColumn != null) {
					ds.deleteObserver(dsGroupColumn);
					dsGroupColumn.clearResource();
				}

				if (dsCursor != null) {
					dsCursor.clearResource();
				}
			}

			oResult = dsResult;
		}

		return oResult;
	}

	/**
	 * Re-aggregates groups from iStartGroupIdx up to iEndGroupIdx. It narrows a copy of the source
	 * to those groups and writes into dsResult from the start group's slot; dsResult must not be
	 * null.
	 */
	public synchronized ObservableDataSet<?> executePartially(ObservableDataSet<?> dsSource, ObservableDataSet<?> dsResult, int iStartGroupIdx,
			int iEndGroupIdx) {
		if (dsSource != null) {
			GroupClause gp = getGroupClause();

			// When start equals end, end becomes start + 1 capped at the group count, e.g. start =
			// end = 5 with 6 groups gives end 6.
			if (iStartGroupIdx == iEndGroupIdx) {
				// This methods aim to patch working group only.
				iEndGroupIdx = Math.min(iEndGroupIdx + 1, gp.getGroupCount());
			}

			// Kept so that the result's limit is never lower than this value after patching.
			int iOldLimit = dsResult.getLimit();

			// The offset and limit changes below go to a duplicate, so the caller's source keeps
			// its own range.
			ObservableDataSet<?> dsTempSource = dsSource.duplicate();
			ObservableDataSet<?> dsTempResult = dsResult;

			// Parameter adjustment
			gp.setActiveGroup(iStartGroupIdx);
			int iPadding = dsSource.getPadding();
			// The group's record offset times padding gives a datum offset, e.g. a group starting
			// at record 4 with padding 3 begins at 12; a negative group offset clamps to 0.
			int iSrcOffset = Math.max(0, gp.getOffset(iStartGroupIdx)) * iPadding;
			int iResOffset = iStartGroupIdx * dsResult.getPadding();

			int iSrcLimit;
			// The result limit starts equal to its offset, so the result is positioned at the
			// start group's slot.
			int iResLimit = iResOffset;

			// END_OF_GROUP, or an end at or past the last group, covers everything up to the
			// source's limit.
			if (iEndGroupIdx == GroupClause.END_OF_GROUP || iEndGroupIdx >= gp.getGroupCount()) {
				iSrcLimit = dsSource.getLimit();

			} else {
				// Otherwise the end group's limit times padding, clamped between 0 and the source
				// capacity.
				iSrcLimit = Math.max(0,
						Math.min(gp.getLimit(iEndGroupIdx) * dsSource.getPadding(), dsSource.getCapacity()));
			}

			// Perform aggregating functions
			dsTempSource.setOffsetAndLimit(iSrcOffset, iSrcLimit, false, false);
			dsTempResult.setOffsetAndLimit(iResOffset, iResLimit, false, false);

			// Passing the start record instead of BEFORE_GROUP keeps the group clause from
			// resetting, e.g. offset 12 with padding 3 resumes at record 4.
			execute(dsTempSource, dsTempResult, iSrcOffset / iPadding);

			// The result goes back to offset 0 and keeps the larger of its new and old limits.
			dsResult.setOffset(0);
			dsResult.setLimit(Math.max(dsResult.getLimit(), iOldLimit));

			if (dsResult != null && dsResult.getKey().toString().contains("Indicator")) {
				System.err.println(dsResult);
			}
		}

		return dsResult;
	}

	public void reset() {
		m_cluGroup.reset();
	}

	/**
	 * The key includes this instance's toString value, so it differs between instances that do not
	 * override toString.
	 */
	public Object getKey() {
		return "AGGREGATOR_" + this + "_";
	}

	@Override
	public ObservableDataSet<?> getObservingSet() {
		return m_dsObservingSet;
	}

	@Override
	public synchronized void offsetChanged(ObservableDataSet<?> ds, int iNewOffset) {
		// An offset or limit change rebuilds all groups and records the state, so the matching
		// fire callback forwards the event.
		regroup(ds, "OFFSET_CHG Src(OF" + iNewOffset + ")", SYNC_STATE_OFFSET_CHANGED);
	}

	@Override
	public synchronized void limitChanged(ObservableDataSet<?> ds, int iNewLimit) {
		regroup(ds, "LIMIT_CHG Src(LT" + iNewLimit + ")", SYNC_STATE_LIMIT_CHANGED);
	}

	@Override
	public synchronized void datumAdded(ObservableDataSet<?> dsSource, int iIndex, double dVal, int iCapacity) {
		handleDatumAddedOrUpdated(dsSource, iIndex);
	}

	@Override
	public synchronized void datumUpdated(ObservableDataSet<?> dsSource, int iIndex, double dVal) {
		handleDatumAddedOrUpdated(dsSource, iIndex);
	}

	private synchronized void handleDatumAddedOrUpdated(ObservableDataSet<?> dsSource, int iDirtyIndex) {
		if (dsSource == m_dsObservingSet) {
			GroupClause gp = getGroupClause();
			int iOldGroupCount = gp.getGroupCount();

			// Re-aggregate starting from the group that holds the changed datum.
			int iStartGroupIdx = gp.getGroupIndex(iDirtyIndex);
			int iEndGroupIdx;
			// When the datum is in the last group the range runs to END_OF_GROUP, so groups
			// created by appended data are aggregated too.
			if (iStartGroupIdx == iOldGroupCount - 1) {
				iEndGroupIdx = GroupClause.END_OF_GROUP;
			} else {
				iEndGroupIdx = iStartGroupIdx + 1;
			}

			executePartially(dsSource, m_dsAggregatingSet, iStartGroupIdx, iEndGroupIdx);
			int iNewGroupCount = gp.getGroupCount();

			// With an unchanged count only the last group is reported, e.g. 5 groups gives range 4
			// to 5; otherwise the new groups from the old count to the new count are reported as
			// added.
			if (iOldGroupCount == iNewGroupCount) {
				m_iAffectedStartGroupIdx = iOldGroupCount - 1;
				m_iAffectedEndGroupIdx = iOldGroupCount;
				m_bSyncState = SYNC_STATE_DATA_UPDATED;

			} else {

				m_iAffectedStartGroupIdx = iOldGroupCount;
				m_iAffectedEndGroupIdx = iNewGroupCount;
				m_bSyncState = SYNC_STATE_DATA_ADDED;
			}
		}
	}

	@Override
	public synchronized void dataAdded(ObservableDataSet<?> dsSource, int iOffset, int iLimit, int iCapacity) {
		if (dsSource == m_dsObservingSet) {
			GroupClause gp = getGroupClause();
			int iOldGroupCount = gp.getGroupCount();
			// The last existing group, or group 0 when there are none.
			int iAffectedStartGroupIdx = Math.max(0, iOldGroupCount - 1);
			int iLastGroupOffset = gp.getOffset(iAffectedStartGroupIdx);

			// Reuse reserved group if the new group just start from current
			// offset.
			if (iLastGroupOffset <= iOffset) {
				executePartially(dsSource, m_dsAggregatingSet, iAffectedStartGroupIdx, GroupClause.END_OF_GROUP);
			}
			int iNewGroupCount = gp.getGroupCount();
			if (iOldGroupCount == iNewGroupCount) {
				m_iAffectedStartGroupIdx = iOldGroupCount - 1;
				m_iAffectedEndGroupIdx = iOldGroupCount;
				m_bSyncState = SYNC_STATE_DATA_UPDATED;

			} else {
				m_iAffectedStartGroupIdx = iOldGroupCount;
				m_iAffectedEndGroupIdx = iNewGroupCount;
				m_bSyncState = SYNC_STATE_DATA_ADDED;
			}
		}
	}

	@Override
	public synchronized void dataInserted(ObservableDataSet<?> dsSource, int iOffset, int iLimit, int iCapacity) {
		if (dsSource == m_dsObservingSet) {
			// An insert anywhere but the front is handled as an update over the same range.
			if (iOffset != 0) {
				dataUpdated(dsSource, iOffset, iLimit, iCapacity);

			} else {
				ObservableDataSet<?> dsTarget = m_dsAggregatingSet;
				GroupClause gp = getGroupClause();
				int iBeforeAggGroupCount = gp.getGroupCount();

				// Perform aggregation
				m_dsAggregatingSet.setLimit(0);
				gp.reset();
				execute(dsSource, m_dsAggregatingSet, 0);

				int iAfterAggGroupCount = gp.getGroupCount();
				m_iAffectedStartGroupIdx = 0;
				// The reported range starts at 0 and spans the number of groups gained, e.g. 3 to
				// 5 groups reports 0 to 2; a shrink clamps to 0, which dispatch widens to one
				// group.
				m_iAffectedEndGroupIdx = Math.max(0, iAfterAggGroupCount - iBeforeAggGroupCount);
				m_bSyncState = SYNC_STATE_DATA_INSERTED;
			}
		}
	}

	@Override
	public synchronized void dataUpdated(ObservableDataSet<?> dsSource, int iOffset, int iLimit, int iCapacity) {
		if (dsSource == m_dsObservingSet) {
			if (iOffset == 0) {
				// An update at offset 0 triggers a full regroup.
				regroup(dsSource, "Test", SYNC_STATE_DATA_UPDATED);

			} else {
				ObservableDataSet<?> dsTarget = m_dsAggregatingSet;
				GroupClause gp = getGroupClause();
				int iBeforeAggGroupCount = gp.getGroupCount();

				// Perform aggregation
				int iPadding = dsSource.getPadding();
				// Datum offset and limit are divided by padding to get record indexes, e.g. offset
				// 9 and limit 15 with padding 3 give records 3 and 5, which are then mapped to
				// groups.
				int iStartSrcIndex = iOffset / iPadding;
				int iEndSrcIndex = iLimit / iPadding;
				int iStartGroupIdx = gp.getGroupIndex(iStartSrcIndex);
				int iEndGroupIdx = gp.getGroupIndex(iEndSrcIndex);

				executePartially(dsSource, dsTarget, iStartGroupIdx, iEndGroupIdx);

				int iAfterAggGroupCount = gp.getGroupCount();
				if (iBeforeAggGroupCount == iAfterAggGroupCount) {
					m_iAffectedStartGroupIdx = iBeforeAggGroupCount - 1;
					m_iAffectedEndGroupIdx = iBeforeAggGroupCount;
					m_bSyncState = SYNC_STATE_DATA_UPDATED;

				} else {

					m_iAffectedStartGroupIdx = iBeforeAggGroupCount;
					m_iAffectedEndGroupIdx = iAfterAggGroupCount;
					m_bSyncState = SYNC_STATE_DATA_ADDED;
				}
			}
		}
	}

	/**
	 * Re-aggregates the whole source and records the given state for the next dispatch.
	 * 
	 * @param dsSource
	 */
	public synchronized void regroup(ObservableDataSet<?> dsSource, String sMessage, byte bState) {
		if (dsSource == m_dsObservingSet) {
			ObservableDataSet<?> dsTarget = m_dsAggregatingSet;
			GroupClause gp = getGroupClause();
			int iBeforeAggGroupCount = gp.getGroupCount();

			// Perform aggregation
			m_dsAggregatingSet.setLimit(0);
			execute(dsSource, m_dsAggregatingSet);

			int iAfterAggGroupCount = gp.getGroupCount();
			int iDiff = iAfterAggGroupCount - iBeforeAggGroupCount;

			// The range is 0 up to the absolute change in group count, e.g. going from 7 to 4
			// groups reports 0 to 3.
			if (iDiff >= 0) {
				m_iAffectedStartGroupIdx = 0;
				m_iAffectedEndGroupIdx = iDiff;

			} else {
				m_iAffectedStartGroupIdx = 0;
				m_iAffectedEndGroupIdx = -iDiff;
			}

			m_bSyncState = bState;
		}
	}

	@Override
	public synchronized void fireOffsetChangedFromObserved(ObservableDataSet<?> ds, int iNewOffset) {
		// Each fire callback ignores its arguments and dispatches whatever state the preceding
		// change callback recorded.
		dispatchFromObservedByState();
	}

	@Override
	public synchronized void fireLimitChangedFromObserved(ObservableDataSet<?> ds, int iNewLimit) {
		dispatchFromObservedByState();
	}

	@Override
	public synchronized void fireDataAddedFromObserved(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		dispatchFromObservedByState();
	}

	@Override
	public synchronized void fireDataInsertedFromObserved(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		dispatchFromObservedByState();
	}

	@Override
	public synchronized void fireDataUpdatedFromObserved(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		dispatchFromObservedByState();
	}

	@Override
	public synchronized void fireDatumAddedFromObserved(ObservableDataSet<?> ds, int iIndex, double dVal, int iCapacity) {
		dispatchFromObservedByState();
	}

	@Override
	public synchronized void fireDatumUpdatedFromObserved(ObservableDataSet<?> ds, int iIndex, double dVal, int iCapacity) {
		dispatchFromObservedByState();
	}

	/**
	 * Turns the affected group range into datum positions, e.g. groups 4 to 5 with padding 3 and
	 * limit 14 give offset 12 and limit min(15, 14) = 14; the current limit is passed as the
	 * capacity.
	 */
	private void dispatchFromObservedByState() {
		if (m_bSyncState != SYNC_STATE_NONE && m_iAffectedStartGroupIdx != -1 && m_iAffectedEndGroupIdx != -1) {
			// Equal bounds are widened to one group, so the fired range is never empty.
			if (m_iAffectedStartGroupIdx == m_iAffectedEndGroupIdx) {
				m_iAffectedEndGroupIdx++;
			}

			GroupClause gp = getGroupClause();
			ObservableDataSet<?> dsTarget = m_dsAggregatingSet;
			int iNewCap = dsTarget.getLimit();
			int iAffectedStartOffset = Math.max(m_iAffectedStartGroupIdx * dsTarget.getPadding(), 0);
			int iAffectedEndLimit = Math.min(m_iAffectedEndGroupIdx * dsTarget.getPadding(), iNewCap);

			switch (m_bSyncState) {
			case SYNC_STATE_DATA_ADDED:
				dsTarget.fireDataAdded(dsTarget, iAffectedStartOffset, iAffectedEndLimit, iNewCap);
				break;

			case SYNC_STATE_DATA_INSERTED:
				dsTarget.fireDataInserted(dsTarget, iAffectedStartOffset, iAffectedEndLimit, iNewCap);
				break;

			case SYNC_STATE_DATA_UPDATED:
				dsTarget.fireDataUpdated(dsTarget, iAffectedStartOffset, iAffectedEndLimit, iNewCap);
				break;

			case SYNC_STATE_LIMIT_CHANGED:
				dsTarget.fireLimitChangedFromObserved(dsTarget, dsTarget.getLimit());

			case SYNC_STATE_OFFSET_CHANGED:
				dsTarget.fireOffsetChangedFromObserved(dsTarget, dsTarget.getOffset());
				break;

			default:
				break;
			}

			// Clearing the state here means each recorded change fires once; further fire
			// callbacks do nothing until a new change arrives.
			m_bSyncState = SYNC_STATE_NONE;
			m_iAffectedStartGroupIdx = -1;
			m_iAffectedEndGroupIdx = -1;
		}
	}

	@Override
	public Aggregator duplicate() {
		return (Aggregator) clone();
	}

	/**
	 * Copies the clause array into a new array, so setting clauses on the copy leaves the original
	 * alone; the clause objects, the group clause and both bound sets stay shared.
	 */
	@Override
	protected Object clone() {
		Aggregator aggregator;

		try {
			// Shallow copy
			aggregator = (Aggregator) super.clone();

			// Deep copy
			AggregateClause[] aAggClause = aggregator.m_cluAggregate;
			aggregator.m_cluAggregate = null;
			if (aAggClause != null) {
				aggregator.ensureCapacity(aAggClause.length);
				System.arraycopy(aAggClause, 0, aggregator.m_cluAggregate, 0, aAggClause.length);
			}

		} catch (CloneNotSupportedException e) {
			aggregator = null;
		}

		return aggregator;
	}

	@Override
	public void clearResource() {
		if (m_cluGroup != null) {
			m_cluGroup.clearResource();
			m_cluGroup = null;
		}

		if (m_dsObservingSet != null) {
			m_dsObservingSet.deleteObserver(this);
			m_dsObservingSet = null;
		}

		if (m_dsAggregatingSet != null) {
			m_dsAggregatingSet.clearResource();
			m_dsAggregatingSet = null;
		}

		m_cluAggregate = null;
	}

	/**
	 * Always throws; execute calls it when the group index is out of range.
	 */
	private static void throwGroupIdxGreaterThanPaddingException(int iGroupIdx, int iPadding) {
		throw new IllegalArgumentException("Invalid 'groupIdx': " + iGroupIdx
				+ " It is greater than number of datum for a padding:" + iPadding);
	}

	private void log(String sMessage) {
		System.err.printf("[Aggregator {%s->%s}] %s]\n", m_dsObservingSet.getKey(), m_dsAggregatingSet.getKey(),
				sMessage);
	}

	/**
	 * Collection, unknown and view columns are skipped by aggregation.
	 */
	private static boolean isNonPrimitiveDataType(ObservableDataSet<?> ds, int iPaddingGroupIdx) {
		byte bDataType = ds.getPaddingGroupDataType(iPaddingGroupIdx);
		return bDataType == IDataSet.DATA_TYPE_COLLECTION || bDataType == IDataSet.DATA_TYPE_UNKNOWN || bDataType == IDataSet.DATA_TYPE_VIEW;
	}
}
