package com.valletro.model;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Class AbstractModel.
 */
abstract public class AbstractModel implements Cloneable {

	/**
	 * The Constant ALL_PROPERTY.
	 */
	public static final String ALL_PROPERTY = "-1";

	/**
	 * The Constant FREE_CHANNEL.
	 */
	public static final byte FREE_CHANNEL = -1;

	/**
	 * The Constant MAX_CHANNEL_BUFFER_SIZE.
	 */
	public static final int MAX_CHANNEL_BUFFER_SIZE = 8;

	/** The Constant UNDEFINED_DATA_SOURCE_ID. */
	public static final int UNDEFINED_DATA_SOURCE_ID = -1;

	/**
	 * The m_b channel buffer.
	 */
	public byte[] m_bChannelBuffer;

	/**
	 * The m_b channel buffer snapshot.
	 */
	private byte[] m_bChannelBufferSnapshot;

	/**
	 * The m_b channel dirty.
	 */
	private volatile boolean m_bChannelDirty;

	/**
	 * The m_cs error code.
	 */
	private CharSequence m_csErrorCode;

	/**
	 * The m_cust property change support.
	 */
	protected CustPropertyChangeSupport m_custPropertyChangeSupport;

	/**
	 * The m_i channel used.
	 */
	private int m_iChannelUsed;

	/**
	 * The m_i ref count.
	 */
	private AtomicInteger m_iRefCount = new AtomicInteger(0);

	/**
	 * The m_i server source id.
	 */
	private int m_iServerSourceID;

	/**
	 * The m_i data source id.
	 */
	private int m_iDataSourceID;
	
	/** The m_i session id. */
	private int m_iSessionID;

	/** The m_o criteria. */
	private Object m_oCriteria = null;

	/** The m_dq. */
	private Object m_dq = null;

	/** The m_o update lock. */
	private Object m_oUpdateLock = null;

	/**
	 * Instantiates a new abstract model.
	 */
	public AbstractModel() {
		// A new model has no channels, server source 0, an undefined data source and no session
		// (-1, which isEmptySession tests for).
		m_iChannelUsed = 0;
		m_iServerSourceID = 0;
		m_iDataSourceID = UNDEFINED_DATA_SOURCE_ID;
		m_iSessionID = -1;
		init();
	}

	/**
	 * Inits the.
	 */
	void init() {
		// clone runs this too. Each copy gets its own listener support, eight channel slots all
		// reset to FREE_CHANNEL and a zero reference count, instead of sharing the original's.
		m_custPropertyChangeSupport = new CustPropertyChangeSupport(this);
		m_bChannelBuffer = new byte[MAX_CHANNEL_BUFFER_SIZE];
		m_bChannelBufferSnapshot = new byte[MAX_CHANNEL_BUFFER_SIZE];
		for (int i = 0; i < MAX_CHANNEL_BUFFER_SIZE; ++i) {
			m_bChannelBuffer[i] = FREE_CHANNEL;
			m_bChannelBufferSnapshot[i] = FREE_CHANNEL;
		}

		m_iRefCount = new AtomicInteger(0);
	}

	/**
	 * Gets the lock.
	 *
	 * @return the lock
	 */
	public Object getLock() {
		// Null until setUpdateLock is called. This class never synchronizes on the object itself.
		return m_oUpdateLock;
	}

	/**
	 * Sets the update lock.
	 *
	 * @param obj
	 *            the new update lock
	 */
	public void setUpdateLock(Object obj) {
		m_oUpdateLock = obj;
	}

	/**
	 * Sets the last error code.
	 *
	 * @param csErrorCode
	 *            the new last error code
	 */
	public void setLastErrorCode(CharSequence csErrorCode) {
		this.m_csErrorCode = csErrorCode;
	}

	/**
	 * Gets the last error code.
	 *
	 * @return the last error code
	 */
	public CharSequence getLastErrorCode() {
		return m_csErrorCode;
	}

	/**
	 * Sets the data source id.
	 *
	 * @param iDataSourceID
	 *            the new data source id
	 */
	public final void setDataSourceID(int iDataSourceID) {
		m_iDataSourceID = iDataSourceID;
	}

	/**
	 * Gets the data source id.
	 *
	 * @return the data source id
	 */
	public final int getDataSourceID() {
		return m_iDataSourceID;
	}

	/**
	 * Sets the server source id.
	 *
	 * @param iServerSourceID
	 *            the new server source id
	 */
	public final void setServerSourceID(int iServerSourceID) {
		m_iServerSourceID = iServerSourceID;
	}

	/**
	 * Gets the server source id.
	 *
	 * @return the server source id
	 */
	public final int getServerSourceID() {
		return m_iServerSourceID;
	}

	/**
	 * Sets the session id.
	 *
	 * @param iSessionID
	 *            the new session id
	 */
	public void setSessionID(int iSessionID) {
		m_iSessionID = iSessionID;
	}

	/**
	 * Gets the session id.
	 *
	 * @return the session id
	 */
	public int getSessionID() {
		return m_iSessionID;
	}

	/**
	 * Check empty session.
	 *
	 * @return true, if successful
	 */
	public final boolean isEmptySession() {
		return m_iSessionID == -1;
	}

	/**
	 * Sets the criteria.
	 *
	 * @param criteria
	 *            the new criteria
	 */
	public void setCriteria(Object criteria) {
		m_oCriteria = criteria;
	}

	/**
	 * Gets the data source criteria.
	 *
	 * @return the data source criteria
	 */
	public final Object getCriteria() {
		return m_oCriteria;
	}

	/**
	 * Check empty criteria.
	 *
	 * @return true, if successful
	 */
	public final boolean isEmptyCritera() {
		return m_oCriteria == null;
	}

	/**
	 * Checks for same criteria.
	 *
	 * @param oCriteria
	 *            the o criteria
	 * @return true, if successful
	 */
	public boolean hasSameCriteria(Object oCriteria) {
		// True when both are null. Otherwise equals is called on whichever side is non-null, so
		// under the equals contract a null and a non-null criteria never match.
		return (m_oCriteria == null && oCriteria == null) || (oCriteria != null ? oCriteria.equals(m_oCriteria) : m_oCriteria.equals(oCriteria));
	}


	/**
	 * Sets the data quality.
	 *
	 * @param dq
	 *            the new data quality
	 */
	public final void setDataQuality(Object dq) {
		m_dq = dq;
	}

	/**
	 * Gets the data quality.
	 *
	 * @return the data quality
	 */
	public final Object getDataQuality() {
		return m_dq;
	}

	/**
	 * Adds a channel.
	 *
	 * @param iChannelID
	 *            the i channel id
	 */
	public void addChannel(byte iChannelID) {
		// Takes the lowest free slot. The same id may be added twice and then fills two slots.
		// When all MAX_CHANNEL_BUFFER_SIZE (8) slots are taken, the call throws and nothing
		// changes.
		for (int i = 0; i < MAX_CHANNEL_BUFFER_SIZE; ++i) {
			if (m_bChannelBuffer[i] == FREE_CHANNEL) {
				m_bChannelBuffer[i] = iChannelID;
				++m_iChannelUsed;
				// Marks the snapshot stale, so the next getChannelSnapshot copies the buffer
				// again.
				m_bChannelDirty = true;
				return;
			}
		}
		throw new IllegalStateException("AbstractModel : NO FREE CHANNEL BUFFER:" + Arrays.toString(m_bChannelBuffer));
	}

	/**
	 * Removes the channel.
	 *
	 * @param iChannelID
	 *            the i channel id
	 */
	public void removeChannel(byte iChannelID) {
		// Frees only the first slot that holds the id. An id that is not present leaves the
		// buffer, the count and the dirty flag unchanged.
		for (int i = 0; i < MAX_CHANNEL_BUFFER_SIZE; ++i) {
			if (m_bChannelBuffer[i] == iChannelID) {
				m_bChannelBuffer[i] = FREE_CHANNEL;
				--m_iChannelUsed;
				m_bChannelDirty = true;
				return;
			}
		}
	}

	/**
	 * Gets the channel used count.
	 *
	 * @return the channel used count
	 */
	public int getChannelUsedCount() {
		return m_iChannelUsed;
	}

	/**
	 * Gets the channel snapshot.
	 *
	 * @return the channel snapshot
	 */
	public byte[] getChannelSnapshot() {
		// Copies only when a channel was added or removed since the last copy. The same snapshot
		// array is returned every time, so callers see it change in place. Writes to it reach
		// every other caller and are overwritten by the next copy.
		if (m_bChannelDirty) {
			m_bChannelDirty = false;
		    synchronized (m_bChannelBuffer) {
		            System.arraycopy(m_bChannelBuffer, 0, m_bChannelBufferSnapshot, 0, MAX_CHANNEL_BUFFER_SIZE);
            }
		}
		return m_bChannelBufferSnapshot;
	}

	/**
	 * Increment ref count.
	 *
	 * @return the int
	 */
	public final int incrementRefCount() {
		// Atomic, so concurrent callers each get a distinct result.
		return m_iRefCount.incrementAndGet();
	}

	/**
	 * Decrement ref count.
	 *
	 * @return the int
	 */
	public final int decrementRefCount() {
		return m_iRefCount.decrementAndGet();
	}

	/**
	 * Gets the ref count.
	 *
	 * @return the ref count
	 */
	public final int getRefCount() {
		return m_iRefCount.get();
	}

	/**
	 * Checks for empty ref.
	 *
	 * @return true, if successful
	 */
	public final boolean isEmptyRef() {
		// Zero and below both count as empty, so an extra decrement still reads as empty.
		return m_iRefCount.get() <= 0;
	}

	/**
	 * Adds the cust property change listener.
	 *
	 * @param listener
	 *            the listener
	 */
	public final void addCustPropertyChangeListener(CustPropertyChangeListener listener) {
		// Listeners are held by the support object made in init, so a clone gets a separate
		// support object.
		m_custPropertyChangeSupport.addCustPropertyChangeListener(listener);
	}

	/**
	 * Removes the cust property change listener.
	 *
	 * @param listener
	 *            the listener
	 */
	public final void removeCustPropertyChangeListener(CustPropertyChangeListener listener) {
		m_custPropertyChangeSupport.removeCustPropertyChangeListener(listener);
	}

	/**
	 * Fire property change.
	 *
	 * @param propertyName
	 *            the property name
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		m_custPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Fire property change.
	 *
	 * @param propertyName
	 *            the property name
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public final void firePropertyChange(String propertyName, final boolean oldValue, final boolean newValue) {
		m_custPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Fire property change.
	 *
	 * @param propertyName
	 *            the property name
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public final void firePropertyChange(String propertyName, final short oldValue, final short newValue) {
		m_custPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Fire property change.
	 *
	 * @param propertyName
	 *            the property name
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public final void firePropertyChange(String propertyName, final int oldValue, final int newValue) {
		m_custPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Fire property change.
	 *
	 * @param propertyName
	 *            the property name
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public final void firePropertyChange(String propertyName, final long oldValue, final long newValue) {
		m_custPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Fire property change.
	 *
	 * @param propertyName
	 *            the property name
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public final void firePropertyChange(String propertyName, final float oldValue, final float newValue) {
		m_custPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Fire property change.
	 *
	 * @param propertyName
	 *            the property name
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public final void firePropertyChange(String propertyName, final double oldValue, final double newValue) {
		// Unlike the other overloads, the values are boxed as Double before they are handed on.
		m_custPropertyChangeSupport.firePropertyChange(propertyName, Double.valueOf(oldValue), Double.valueOf(newValue));
	}
	
	
    /*
     * @see java.lang.Object#clone()
     */
    @Override
    protected Object clone() {
        try {
            // super.clone copies every field, so the ids, criteria, data quality, lock and error
            // code stay shared with the original. init then replaces the channel buffers, the
            // listener support and the reference count.
            final AbstractModel oCloned = (AbstractModel) super.clone();
            oCloned.init();
            oCloned.m_iChannelUsed = 0;
            return oCloned;
        }
        catch (CloneNotSupportedException e) {
            // not expected, the class implements Cloneable
        }
        throw new InternalError();
    }
}
