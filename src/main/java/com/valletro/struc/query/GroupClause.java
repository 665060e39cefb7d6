package com.valletro.struc.query;

import com.valletro.lang.IDuplicable;
import com.valletro.lang.ResourceConsuming;
import com.valletro.struc.ObservableDataSet;

import java.util.Iterator;

/**
 * Iterates the groups of a data set from the active group up to getGroupCount(). Subclasses do the
 * grouping in groupSpi and report group bounds in rows.
 */
public abstract class GroupClause implements Iterator<ObservableDataSet<?>>, Cloneable, IDuplicable<GroupClause>,
		ResourceConsuming {

	/**
	 * The constant indicates that group process stop before source is being regroup.
	 */
	public static final int PARTIAL_GROUP = -32145;

	/**
	 * The constant indicates that group process stop before first group is completed.
	 */
	public static final int BEFORE_GROUP = -32144;

	/**
	 * The constant indicates that group process stop before end of last reserved group.
	 */
	public static final int END_OF_GROUP = Integer.MAX_VALUE - 2;

	/**
	 * A filter condition instance allow user to filter unwanted data eliminate from group process.
	 * 
	 * Default filter condition does not eliminate any data.
	 */
	protected FilterClause m_oFilterClause;

	/**
	 * The data source bind to the caller.
	 */
	protected ObservableDataSet<?> m_dsData;

	/**
	 * The group complete currently.
	 */
	protected int m_iActiveGroup = 0;

	/**
	 * Return filter condition bind to the calling instance.
	 * 
	 * @return the filter condition.
	 */
	public FilterClause getFilterClause() {
		return m_oFilterClause;
	}

	/**
	 * Set a new filter clause to the calling instance.
	 * 
	 * @param oFilterClause
	 *            a new filter condition.
	 */
	public void setFilterClause(FilterClause oFilterClause) {
		m_oFilterClause = oFilterClause;
	}

	/**
	 * Set the current group of the iteration.
	 * 
	 * @param iActiveGroup
	 */
	protected void setActiveGroup(int iActiveGroup) {
		m_iActiveGroup = iActiveGroup;
	}

	/**
	 * Perform group operation based on the same data source.
	 * 
	 * <p>
	 * This method can avoid to store data object in many cases if the data source is being holding.
	 */
	public void regroup() {
		// Taken before reset, which may clear the bound data set.
		ObservableDataSet<?> dsData = m_dsData;
		reset();
		if (dsData != null) {
			group(dsData);
		}
	}

	/**
	 * Perform group operation on target data set.
	 * 
	 * @param dsData
	 *            the data source.
	 */
	public void group(ObservableDataSet<?> dsData) {
		reset();
		groupFully(dsData);
	}

	/**
	 * Perform group operation in order to all data.
	 * 
	 * @param dsData
	 *            the data source.
	 */
	protected void groupFully(ObservableDataSet<?> dsData) {
		groupPartially(dsData, dsData.getOffset(), dsData.getLimit(), GroupClause.BEFORE_GROUP);
	}

	/**
	 * Perform group operation in order to all data.
	 * 
	 * @param dsData
	 *            the data source.
	 */
	protected void groupPartially(ObservableDataSet<?> dsData, int iInitialOffset) {
		// BEFORE_GROUP restarts iteration. Any other value keeps m_iActiveGroup.
		if (iInitialOffset == BEFORE_GROUP) {
			reset();
		}
		groupPartially(dsData, dsData.getOffset(), dsData.getLimit(), iInitialOffset);
	}

	/**
	 * Perform group operation in order to all data.
	 * 
	 * @param dsData
	 *            the data source.
	 */
	protected void groupPartially(ObservableDataSet<?> dsData, int iSrcOffset, int iSrcLimit, int iInitialOffset) {
		if (dsData != null) {
			// Probably non thread safe
			ObservableDataSet<?> ds = dsData;

			if (m_oFilterClause != null) {
				ds = m_oFilterClause.filter(dsData);
			}

			// The filtered set, not the argument, is stored and grouped when a filter is present.
			int iLen = ds.getLength();

			// Update those properties.
			m_dsData = ds;

			// An empty set leaves the previous grouping in place.
			if (iLen != 0) {
				// A filtered set is duplicated before grouping. The unfiltered source is passed as
				// is.
				if (ds != dsData) {
					// Create a clone instance.
					ds = ds.duplicate();
				}

				groupSpi(ds, iInitialOffset);
			}
		}
	}

	/**
	 * Perform group operation on target data set.
	 * 
	 * @param dsData
	 *            the new data source.
	 */
	public void groupSpi(ObservableDataSet<?> dsData) {
		groupSpi(dsData, GroupClause.BEFORE_GROUP);
	}

	/**
	 * Perform group operation on target data set.
	 * 
	 * @param dsData
	 *            the new data source.
	 */
	public abstract void groupSpi(ObservableDataSet<?> dsData, int iInitialOffset);

	/**
	 * Return the number of group. The result varies with dependent on grouping operation entirely.
	 * 
	 * @return the number of group.
	 */
	public abstract int getGroupCount();

	/**
	 * Returns the index of the group that stored an element at the specified position of the data source.
	 * 
	 * @param iIndex
	 *            the element index
	 * @return the index of the group that stored an element at the specified position of the data source.
	 */
	public abstract int getGroupIndex(int iIndex);

	/**
	 * Return the offset in specified group.
	 * <p>
	 * List structure would be as following:
	 * 
	 * <pre>
	 *      |--------| 
	 * [a,a,b,b,b,c,d]
	 * 
	 * The group offset of group 0 is 0. The group limit of group 0 is 1.
	 * </pre>
	 * 
	 * @param iGroupIdx
	 *            the group that offset to be retrieved.
	 * @return the offset in specified group.
	 */
	public abstract int getOffset(int iGroupIdx);

	/**
	 * Return the limit in specified group.
	 * <p>
	 * List structure would be as following:
	 * 
	 * <pre>
	 *      |--------| 
	 * [a,a,b,b,b,c,d]
	 * 
	 * The group limit of group 0 is 1. The group start of group 1 is 2.
	 * </pre>
	 * 
	 * @param iGroupIdx
	 *            the group that limit to be retrieved.
	 * @return the limit in specified group.
	 */
	public abstract int getLimit(int iGroupIdx);

	// ///////////////////////////////////////////////////////////////////
	// Override java.util.Iterator
	// ///////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNext() {
		// True while the active group is below the count. reset or setActiveGroup rewinds it.
		return m_iActiveGroup < getGroupCount();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove() {
		// Removal is not supported.
		throw new UnsupportedOperationException("Does not support removal");
	}

	/**
	 * Reset the iterator to the beginning of the group iterations.
	 */
	public void reset() {
		m_iActiveGroup = 0;
	}

	// ///////////////////////////////////////////////////////////////////
	// Override java.lang.Cloneable
	// ///////////////////////////////////////////////////////////////////

	/**
	 * Return a duplicate object.
	 * 
	 * @return a duplicated group clause.
	 */
	@Override
	public GroupClause duplicate() {
		return (GroupClause) clone();
	}

	/**
	 * Instantiate a new group clause from this instance. The new object will has same configuration.
	 * 
	 * @return instantiate a new group clause from this instance.
	 */
	public GroupClause deriveNew() {
		// A shallow copy with iteration restarted, sharing the filter and the bound data set.
		GroupClause gp = duplicate();
		gp.reset();
		return gp;
	}

	/**
	 * Return a clone of the calling instance.
	 * 
	 * @return a clone.
	 */
	@Override
	protected Object clone() {
		// Returns null only if super.clone refuses, which it does not for a Cloneable class.
		Object o = null;

		try {
			// Shallow copy
			o = super.clone();

		} catch (CloneNotSupportedException e) {
		}
		return o;
	}

	// ///////////////////////////////////////////////////////////////////
	// Override com.valletro.lang.ResourceConsuming
	// ///////////////////////////////////////////////////////////////////
	@Override
	public void clearResource() {
		// Releases the bound set, which may be the caller's source when no filter is set. The
		// field keeps its reference.
		if (m_dsData != null) {
			m_dsData.clearResource();
		}
	}
}
