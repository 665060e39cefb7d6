package com.valletro.model;

import java.util.EventObject;

/**
 * The Class CustPropertyChangeEvent.
 */
public class CustPropertyChangeEvent extends EventObject {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -3815391490222286518L;
    /**
     * Type int.
     */
    public static final short TYPE_INTEGER = 3;
    /**
     * Type short.
     */
    public static final short TYPE_SHORT = 2;
    /**
     * Type boolean.
     */
    public static final short TYPE_BOOLEAN = 1;
    /**
     * Type object.
     */
    public static final short TYPE_OBJECT = 0;
    /**
     * Type long.
     */
    public static final short TYPE_LONG = 5;
    /**
     * Type float.
     */
    public static final short TYPE_FLOAT = 4;
    /**
     * Type double.
     */
    public static final short TYPE_DOUBLE = 6;
    /**
     * Type string.
     */
    public static final short TYPE_STRING = 7;
    /**
     * The property name.
     */
    private String m_sPropertyName;
    /**
     * The propagation id.
     */
    private Object m_oPropagationId;
    /**
     * The new & old value.
     */
    private Object m_oNewValue, m_oOldValue;
    /**
     * The bool new & old value.
     */
    private boolean m_bNewValue, m_bOldValue;
    /**
     * The short new & old value.
     */
    private short m_shortNewValue, m_shortOldValue;
    /**
     * The int new & old value.
     */
    private int m_iNewValue, m_iOldValue;
    /**
     * The long new & old value.
     */
    private long m_lNewValue, m_lOldValue;
    /**
     * The float new & old value.
     */
    private float m_fNewValue, m_fOldValue;
    /**
     * The double new & old value.
     */
    private double m_dNewValue, m_dOldValue;
    /** <p>
     * if CustPropertyChangeEvent event distribute on Incremental.
     * <p>
     */
    private int iUsedCount = 0;
    /**
     * the type currently hold under this own data structure.
     */
    private short m_iPrimitiveType = TYPE_OBJECT;
    /**
     * The channel id.
     */
    private int m_iChannelID;

    /**
     * Instantiates a new cust property change event.
     *
     * @param src the src
     */
    public CustPropertyChangeEvent(Object src) {
        // EventObject rejects a null source here, although setSource later accepts one.
        super(src);
        // -1 means no channel has been set.
        m_iChannelID = -1;
    }

    /**
     * Increase incremental count(not thread-safe).
     *
     */
    public void increaseIncrementalCount() {
        // Each increase should be paired with a decrease. IsInUsed reports use while the count is
        // above zero.
        ++iUsedCount;
    }

    /**
     * Decrease increase count.
     */
    public void decreaseIncrementalCount() {
        --iUsedCount;
    }

    /**
     * Check if CustPropertyChangeEvent in use.
     *
     * @return true, is ref >0
     */
    public boolean IsInUsed() {
        // A negative count, left by an unmatched decrease, also reads as not in use.
        return iUsedCount > 0;
    }

    /**
     * Sets the source.
     *
     * @param src the source object
     */
    protected void setSource(Object src) {
        // Writes the source field inherited from EventObject directly, so one event can be reused
        // for many sources. A null source also clears the name and both boxed values, but the
        // primitive fields keep their last values.
        source = src;
        if (src == null) {
            m_sPropertyName = null;
            m_oNewValue = null;
            m_oOldValue = null;
        }
    }

    /**
     * Sets the object event.
     *
     * @param source the source
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    public void setObjectEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        // Only the object values and the type change here. The primitive fields still hold
        // whatever an earlier typed event left, so the typed getters mean something only for the
        // type getEventType reports.
        setSource(source);
        m_sPropertyName = propertyName;
        m_oNewValue = newValue;
        m_oOldValue = oldValue;
        m_iPrimitiveType = TYPE_OBJECT;
    }

    /**
     * Sets the boolean event.
     *
     * @param source the source
     * @param propertyName the property name
     * @param bOldValue the old value
     * @param bNewValue the new value
     */
    public void setBooleanEvent(Object source, String propertyName, boolean bOldValue, boolean bNewValue) {
        setSource(source);
        m_sPropertyName = propertyName;
        m_bNewValue = bNewValue;
        m_bOldValue = bOldValue;
        // The boxed copies keep getNewValue and getOldValue usable for every primitive type.
        m_oNewValue = new Boolean(bNewValue);
        m_oOldValue = new Boolean(bOldValue);
        m_iPrimitiveType = TYPE_BOOLEAN;
    }

    /**
     * Sets the short event.
     *
     * @param source the source
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    public void setShortEvent(Object source, String propertyName, short oldValue, short newValue) {
        setSource(source);
        m_sPropertyName = propertyName;
        m_shortNewValue = newValue;
        m_shortOldValue = oldValue;
        m_oNewValue = new Short(newValue);
        m_oOldValue = new Short(oldValue);
        m_iPrimitiveType = TYPE_SHORT;
    }

    /**
     * Sets the int event.
     *
     * @param source the source
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    public void setIntEvent(Object source, String propertyName, int oldValue, int newValue) {
        setSource(source);
        m_sPropertyName = propertyName;
        m_iNewValue = newValue;
        m_iOldValue = oldValue;
        m_oNewValue = new Integer(newValue);
        m_oOldValue = new Integer(oldValue);
        m_iPrimitiveType = TYPE_INTEGER;
    }

    /**
     * Sets the long event.
     *
     * @param source the source
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    public void setLongEvent(Object source, String propertyName, long oldValue, long newValue) {
        setSource(source);
        m_sPropertyName = propertyName;
        m_lNewValue = newValue;
        m_lOldValue = oldValue;
        m_oNewValue = new Long(newValue);
        m_oOldValue  = new Long(oldValue);
        m_iPrimitiveType = TYPE_LONG;
    }

    /**
     * Sets the float event.
     *
     * @param source the source
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    public void setFloatEvent(Object source, String propertyName, float oldValue, float newValue) {
        setSource(source);
        m_sPropertyName = propertyName;
        m_fNewValue = newValue;
        m_fOldValue = oldValue;
        m_oNewValue = new Float(newValue);
        m_oOldValue = new Float(oldValue);
        m_iPrimitiveType = TYPE_FLOAT;
    }

    /**
     * Sets the double event.
     *
     * @param source the source
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    public void setDoubleEvent(Object source, String propertyName, double oldValue, double newValue) {
        setSource(source);
        m_sPropertyName = propertyName;
        m_dNewValue = newValue;
        m_dOldValue = oldValue;
        m_oNewValue = new Double(newValue);
        m_oOldValue = new Double(oldValue);
        m_iPrimitiveType = TYPE_DOUBLE;
    }

    /**
     * Gets the property name.
     * 
     * @return The propertyName of this PropertyChangeEvent
     */
    public String getPropertyName() {
        return m_sPropertyName;
    }

    /**
     * Gets the new value.
     * 
     * @return The new value (if primitive, will be boxed to {@link Object})
     */
    public Object getNewValue() {
        return m_oNewValue;
    }

    /**
     * Gets the old value.
     * 
     * @return The old value (if primitive value, will be boxed to {@link Object})
     */
    public Object getOldValue() {
        return m_oOldValue;
    }

    /**
     * Sets the propagation id.
     * 
     * @param oPropagationId
     */
    public void setPropagationId(Object oPropagationId) {
        m_oPropagationId = oPropagationId;
    }

    /**
     * Gets the propagation id.
     * 
     * @return The object property propagationId.
     */
    public Object getPropagationId() {
        return m_oPropagationId;
    }

    /**
	 * Gets the channel id.
	 * 
	 * @return The object property iChannelID.
	 */
    public int getChannelID() {
        return m_iChannelID;
    }

    /**
	 * Sets the channel id.
	 * 
	 * @param iChannelID
	 */
    public void setChannelID(int iChannelID) {
        m_iChannelID = iChannelID;
    }

    /**
     * get basic boolean value(old value). The same rule also apply to the rest;
     *
     * @return the old value
     */
    public boolean getBooleanOldValue() {
        return m_bOldValue;
    }

    /**
     * get basic boolean value(new value)The same rule also apply to the rest;
     *
     * @return the new value
     */
    public boolean getBooleanNewValue() {
        return m_bNewValue;
    }

    /**
     * get basic short value(old value).The same rule also apply to the rest;
     *
     * @return the <code>short</code> value
     */
    public short getShortOldValue() {
        return m_shortOldValue;
    }

    /**
     * get basic short value(new value) The same rule also apply to the rest;
     *
     * @return the <code>short</code> value
     */
    public short getShortNewValue() {
        return m_shortNewValue;
    }

    /**
     * get basic int value(old value) The same rule also apply to the rest;
     *
     * @return the <code>int</code> value
     */
    public int getIntOldValue() {
        return m_iOldValue;
    }

    /**
     * get basic int value(new value) The same rule also apply to the rest;
     *
     * @return the <code>int</code> value
     */
    public int getIntNewValue() {
        return m_iNewValue;
    }

    /**
     * get basic long value(old value) The same rule also apply to the rest;
     *
     * @return the <code>long</code> value
     */
    public long getLongOldValue() {
        return m_lOldValue;
    }

    /**
     * get basic long value(new value) The same rule also apply to the rest;
     *
     * @return the <code>long</code> value
     */
    public long getLongNewValue() {
        return m_lNewValue;
    }

    /**
     * get basic float value(old value) The same rule also apply to the rest;
     *
     * @return the float value
     */
    public float getFloatOldValue() {
        return m_fOldValue;
    }

    /**
     * get basic float value(new value) The same rule also apply to the rest;
     *
     * @return the float value
     */
    public float getFloatNewValue() {
        return m_fNewValue;
    }

    /**
     * get basic double value(old value) The same rule also apply to the rest;
     *
     * @return the <code>double</code> value
     */
    public double getDoubleOldValue() {
        return m_dOldValue;
    }

    /**
     * get basic double value(new value).The same rule also apply to the rest;
     *
     * @return the <code>double</code> value
     */
    public double getDoubleNewValue() {
        return m_dNewValue;
    }

    /**
     * Check if oldValue is same with newValue.
     *
     * @return true, old new value are not same
     */
    public boolean hasValueChanged() {
        boolean bChangeResult;
        // Compares the pair of fields that belongs to the last setter called.
        switch (m_iPrimitiveType) {
        case TYPE_SHORT:
            bChangeResult = !(m_shortNewValue == m_shortOldValue);
             break;
        case TYPE_INTEGER:
            bChangeResult = !(m_iNewValue == m_iOldValue);
             break;
        case TYPE_LONG:
            bChangeResult = !(m_lNewValue == m_lOldValue);
            break;
        // Float and double use ==, so NaN to NaN reports a change, while 0.0 to -0.0 reports none.
        case TYPE_FLOAT:
            bChangeResult = !(m_fNewValue == m_fOldValue);
            break;
        case TYPE_DOUBLE:
            bChangeResult = !(m_dNewValue == m_dOldValue);
            break;
        case TYPE_BOOLEAN:
            bChangeResult = !(m_bNewValue == m_bOldValue);
            break;
        case TYPE_OBJECT:
            // Compares references, not equals. Two equal but distinct objects count as changed,
            // and the same object passed as both old and new does not.
            bChangeResult = !(m_oNewValue == m_oOldValue);
            break;
        // Types with no case here, such as TYPE_STRING, read as unchanged.
        default:
            bChangeResult = false;
            break;
        }
        
        return bChangeResult;
    }

    /** Get primitive Type.
     *
     * @return the type for object,boolean,short,int,long,float,double
     */
    public int getEventType() {
        // One of the TYPE_ constants, widened to int. It stays TYPE_OBJECT until a typed setter
        // runs.
        return m_iPrimitiveType;
    }

    /**
     * The Method.
     *
     * @return the string
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // Produces the superclass text followed by, for example, " [price,oldVal:1,newVal:2]".
        sb.append(' ').append('[').append(m_sPropertyName).append(',').append("oldVal:" + m_oOldValue).append(',').append("newVal:" + m_oNewValue).append(']');
        return sb.toString();
    }
    
	
}
