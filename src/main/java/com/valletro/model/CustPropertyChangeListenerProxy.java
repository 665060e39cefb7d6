package com.valletro.model;

import java.util.EventListenerProxy;

/**
 * A class which extends the {@link EventListenerProxy} specifically for adding a {@link CustPropertyChangeListener} with a "bound" property. This class
 * can be used instead of the non-specific {@link EventListenerProxy} class.
 *
 * @see java.util.EventListenerProxy
 */
public class CustPropertyChangeListenerProxy extends EventListenerProxy implements CustPropertyChangeListener {

    /** The property to which this listener is bound. */
    private String m_sPropertyName;

    /**
     * Creates a new <code>CustPropertyChangeListenerProxy</code> object.
     * 
     * @param propertyName The name of the property that the listener is bound to
     * @param listener The listener instance
     */
    public CustPropertyChangeListenerProxy(String propertyName, CustPropertyChangeListener listener) {
        // The property name is stored as given, null included. propertyChange forwards every event
        // to the wrapped listener without checking this name.
        super(listener);
        m_sPropertyName = propertyName;
    }

    /**
     * Forwards property change events on to the delegate.
     * <p>
     * All <code>propertyChange()</code> events are forwarded to the delegate. It is the delegate's responsibility to check the property name to see if
     * it's an event the delegate is interested in receiving notification of.
     * </p>
     * 
     * @param evt The CustPropertyChangeEvent object describing the event source and the property that has changed.
     * @see EventListenerProxy#getListener
     * @see CustPropertyChangeListener#propertyChange
     */
    @Override
    public void propertyChange(CustPropertyChangeEvent evt) {
        ((CustPropertyChangeListener) getListener()).propertyChange(evt);
    }

    /**
     * Gets the name of the property the <code>EventListener</code> is bound to.
     * 
     * @return the name of the bound property
     */
    public String getPropertyName() {
        // Fixed at construction, since nothing in this class changes it afterwards.
        return m_sPropertyName;
    }
}
