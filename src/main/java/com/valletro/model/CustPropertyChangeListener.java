package com.valletro.model;

import java.util.EventListener;

/**
 * The listener interface for receiving CustPropertyChange events. The class that is interested in processing a CustPropertyChange event implements this
 * interface, and the object created with that class is registered with a component using the component's
 * <code>addCustPropertyChangeListener</code> method. When
 * the CustPropertyChange event occurs, that object's appropriate method is invoked.
 *
 * @see CustPropertyChangeEvent
 */
public interface CustPropertyChangeListener extends EventListener {
    
    /**
     * This method gets called when a bound property is changed.
     * 
     * @param evt A PropertyChangeEvent object describing the event source and the property that has changed
     */
    void propertyChange(CustPropertyChangeEvent evt);
}
