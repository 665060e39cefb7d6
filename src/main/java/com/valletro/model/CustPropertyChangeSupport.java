/*
 * Keeps property change listeners for one source object and delivers change events to them. A
 * listener is either general, hearing every property, or named, held in a child instance kept per
 * property name in a table. The typed fire methods drop unchanged values, fill a per-thread
 * reusable event and pass it to the event-based fire method, which calls general listeners first
 * and then the child for the event's name. Methods that register or query listeners are
 * synchronized, while firing reads the copy-on-write list without the lock. Custom serialization
 * writes the serializable general listeners after the default fields and ends them with a null
 * marker.
 */
package com.valletro.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import java.util.concurrent.CopyOnWriteArrayList;

public class CustPropertyChangeSupport implements Serializable {

	static final long serialVersionUID = 6401253773779951803L;

	/**
	 * Transient and created on first add, so a null list means no general listener was ever added;
	 * readObject rebuilds it from the stream.
	 */
	private transient CopyOnWriteArrayList<EventListener> m_vListeners;
	private Object m_oSource;
	@SuppressWarnings("serial")
	private int propertyChangeSupportSerializedDataVersion = 2;
	/**
	 * Transient, so readObject has to create it again, because field initializers do not run
	 * during deserialization.
	 */
	private transient ThreadLocal<CustPropertyChangeEvent> m_oEventTheadLocal = new ThreadLocal<CustPropertyChangeEvent>();

	/**
	 * Keyed by property name, and each child keeps that name's listeners in its own general list;
	 * children are created on demand and never removed, even when emptied.
	 */
	private Hashtable<String, CustPropertyChangeSupport> m_hChildren;

	/**
	 * Rejects a null source with NullPointerException; every child created later gets this same
	 * source.
	 */
	public CustPropertyChangeSupport(Object sourceBean) {
		if (sourceBean == null) {
			throw new NullPointerException();
		}
		m_oSource = sourceBean;
	}

	/**
	 * A proxy is unwrapped and stored under its property name; the list allows duplicates, so
	 * adding one listener twice means it is called twice per event.
	 */
	public synchronized void addCustPropertyChangeListener(CustPropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		if (listener instanceof CustPropertyChangeListenerProxy) {
			CustPropertyChangeListenerProxy proxy = (CustPropertyChangeListenerProxy) listener;
			// Call two argument add method.
			addCustPropertyChangeListener(proxy.getPropertyName(), (CustPropertyChangeListener) proxy.getListener());
		} else {
			if (m_vListeners == null) {
				m_vListeners = new CopyOnWriteArrayList<EventListener>();
			}
			m_vListeners.add(listener);
		}
	}

	public synchronized void removeCustPropertyChangeListener(CustPropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		if (listener instanceof CustPropertyChangeListenerProxy) {
			CustPropertyChangeListenerProxy proxy = (CustPropertyChangeListenerProxy) listener;
			// Call two argument remove method.
			removeCustPropertyChangeListener(proxy.getPropertyName(),
					(CustPropertyChangeListener) proxy.getListener());
		} else {
			if (m_vListeners != null) {
				// Removes only the first matching entry, so a listener added twice stays
				// registered once.
				m_vListeners.remove(listener);
			}
		}
	}

	/**
	 * Returns general listeners first, then each named listener wrapped in a proxy carrying its
	 * name; a child's listeners are added in reverse, so a child "7" holding [a, b] gives proxy(7,
	 * b) then proxy(7, a), and the order across names follows the hashtable.
	 */
	public synchronized CustPropertyChangeListener[] getCustPropertyChangeListeners() {
		List<EventListener> returnList = new ArrayList<EventListener>();

		if (m_vListeners != null) {
			returnList.addAll(m_vListeners);
		}
		if (m_hChildren != null) {
			Iterator<String> iterator = m_hChildren.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				CustPropertyChangeSupport child = m_hChildren.get(key);
				CustPropertyChangeListener[] childListeners = child.getCustPropertyChangeListeners();
				for (int index = childListeners.length - 1; index >= 0; index--) {
					returnList.add(new CustPropertyChangeListenerProxy(key, childListeners[index]));
				}
			}
		}
		return (CustPropertyChangeListener[]) (CustPropertyChangeListener[]) returnList
				.toArray(new CustPropertyChangeListener[0]);
	}

	/**
	 * A null name or listener is ignored silently; the child is created on first use and the
	 * listener goes into its general list.
	 */
	public synchronized void addCustPropertyChangeListener(String propertyName, CustPropertyChangeListener listener) {
		if (listener == null || propertyName == null) {
			return;
		}
		if (m_hChildren == null) {
			m_hChildren = new Hashtable<String, CustPropertyChangeSupport>();
		}
		CustPropertyChangeSupport child = (CustPropertyChangeSupport) m_hChildren.get(propertyName);
		if (child == null) {
			child = new CustPropertyChangeSupport(m_oSource);
			m_hChildren.put(propertyName, child);
		}
		child.addCustPropertyChangeListener(listener);
	}

	public synchronized void removeCustPropertyChangeListener(String propertyName, CustPropertyChangeListener listener) {
		if (listener == null || propertyName == null) {
			return;
		}
		if (m_hChildren == null) {
			return;
		}
		CustPropertyChangeSupport child = m_hChildren.get(propertyName);
		if (child == null) {
			return;
		}
		child.removeCustPropertyChangeListener(listener);
	}

	/**
	 * Returns only the listeners registered under this exact name, without proxies and without the
	 * general listeners; an unknown or null name gives an empty array.
	 */
	public synchronized CustPropertyChangeListener[] getCustPropertyChangeListeners(String propertyName) {
		ArrayList<EventListener> returnList = new ArrayList<EventListener>();

		if (m_hChildren != null && propertyName != null) {
			CustPropertyChangeSupport support = m_hChildren.get(propertyName);
			if (support != null) {
				returnList.addAll(Arrays.asList(support.getCustPropertyChangeListeners()));
			}
		}
		return (CustPropertyChangeListener[]) (CustPropertyChangeListener[]) returnList
				.toArray(new CustPropertyChangeListener[0]);
	}

	/**
	 * Fires when either value is null or equals returns false, so a null to null change is still
	 * delivered. The early return when no listener exists skips taking an event from the
	 * thread-local slot.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (oldValue == null || newValue == null || !oldValue.equals(newValue)) {
			if (m_vListeners == null && m_hChildren == null) {
				return;
			}
			CustPropertyChangeEvent oEvent = createCustPropertyChangeEvent(m_oSource);
			oEvent.setObjectEvent(m_oSource, propertyName, oldValue, newValue);
			firePropertyChange(oEvent);
			// The delivered event goes back into this thread's slot so the next fire on the thread
			// reuses it instead of allocating; when IsInUsed returns false its source is cleared.
			m_oEventTheadLocal.set(oEvent);
			if (!oEvent.IsInUsed()) {
				oEvent.setSource(null);
			}
		}
	}

	public void firePropertyChange(String propertyName, int oldValue, int newValue) {
		if (oldValue != newValue) {
			if (m_vListeners == null && m_hChildren == null) {
				return;
			}
			CustPropertyChangeEvent oEvent = createCustPropertyChangeEvent(m_oSource);
			oEvent.setIntEvent(m_oSource, propertyName, oldValue, newValue);
			firePropertyChange(oEvent);
			m_oEventTheadLocal.set(oEvent);
			if (!oEvent.IsInUsed()) {
				oEvent.setSource(null);
			}
		}
	}

	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		if (oldValue != newValue) {
			if (m_vListeners == null && m_hChildren == null) {
				return;
			}
			CustPropertyChangeEvent oEvent = createCustPropertyChangeEvent(m_oSource);
			oEvent.setBooleanEvent(m_oSource, propertyName, oldValue, newValue);
			firePropertyChange(oEvent);
			m_oEventTheadLocal.set(oEvent);
			if (!oEvent.IsInUsed()) {
				oEvent.setSource(null);
			}
		}
	}

	/**
	 * Compares with !=, so NaN to NaN fires because NaN never equals itself, while 0.0f to -0.0f
	 * does not fire because the two compare equal.
	 */
	public void firePropertyChange(String propertyName, float oldValue, float newValue) {
		if (oldValue != newValue) {
			if (m_vListeners == null && m_hChildren == null) {
				return;
			}
			CustPropertyChangeEvent oEvent = createCustPropertyChangeEvent(m_oSource);
			oEvent.setFloatEvent(m_oSource, propertyName, oldValue, newValue);
			firePropertyChange(oEvent);
			m_oEventTheadLocal.set(oEvent);
			if (!oEvent.IsInUsed()) {
				oEvent.setSource(null);
			}
		}
	}

	public void firePropertyChange(String propertyName, long oldValue, long newValue) {
		if (oldValue != newValue) {
			if (m_vListeners == null && m_hChildren == null) {
				return;
			}
			CustPropertyChangeEvent oEvent = createCustPropertyChangeEvent(m_oSource);
			oEvent.setLongEvent(m_oSource, propertyName, oldValue, newValue);
			firePropertyChange(oEvent);
			m_oEventTheadLocal.set(oEvent);
			if (!oEvent.IsInUsed()) {
				oEvent.setSource(null);
			}
		}
	}

	public void firePropertyChange(String propertyName, short oldValue, short newValue) {
		if (oldValue != newValue) {
			if (m_vListeners == null && m_hChildren == null) {
				return;
			}
			CustPropertyChangeEvent oEvent = createCustPropertyChangeEvent(m_oSource);
			oEvent.setShortEvent(m_oSource, propertyName, oldValue, newValue);
			firePropertyChange(oEvent);
			m_oEventTheadLocal.set(oEvent);
			if (!oEvent.IsInUsed()) {
				oEvent.setSource(null);
			}
		}
	}

	/**
	 * Repeats the equality test on the event's own values, so an event passed in directly with
	 * equal non-null values reaches no one.
	 */
	public void firePropertyChange(CustPropertyChangeEvent oEvent) {
		Object oldValue = oEvent.getOldValue();
		Object newValue = oEvent.getNewValue();
		String sPropName = oEvent.getPropertyName();

		if (oldValue == null || newValue == null || !oldValue.equals(newValue)) {
			Object[] list;

			if (m_vListeners != null) {
				// Works on a snapshot array, so listeners added or removed during delivery do not
				// change this round.
				list = this.m_vListeners.toArray();
				for (int i = 0; i < list.length; i++) {
					CustPropertyChangeListener target = (CustPropertyChangeListener) list[i];
					target.propertyChange(oEvent);
				}
			}

			// A null property name reaches only the general listeners, since children are looked
			// up by name.
			if (m_hChildren != null && sPropName != null) {
				CustPropertyChangeSupport child = (CustPropertyChangeSupport) m_hChildren.get(sPropName);
				if (child != null) {
					child.firePropertyChange(oEvent);
				}
			}
		}
	}

	/**
	 * True if any general listener exists; otherwise only the named child's own list is checked,
	 * so a name with no child gives false.
	 */
	public synchronized boolean hasListeners(String propertyName) {
		boolean result = false;
		if (m_vListeners != null && !m_vListeners.isEmpty()) {
			result = true;
		} else if (m_hChildren != null && propertyName != null) {
			CustPropertyChangeSupport child = (CustPropertyChangeSupport) m_hChildren.get(propertyName);
			if (child != null && child.m_vListeners != null) {
				result = !child.m_vListeners.isEmpty();
			}
		}
		return result;
	}

	/**
	 * Named listeners are not written here: the children table is a plain field, so
	 * defaultWriteObject writes it and each child runs this method for its own list.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		if (m_vListeners != null) {
			Object[] list = m_vListeners.toArray();
			for (int i = 0; i < list.length; i++) {
				CustPropertyChangeListener l = (CustPropertyChangeListener) list[i];
				if (l instanceof Serializable) {
					s.writeObject(l);
				}
			}
		}
		// The null marker ends the listener sequence, and readObject's loop stops on it.
		s.writeObject(null);
	}

	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
		s.defaultReadObject();
		m_oEventTheadLocal = new ThreadLocal<CustPropertyChangeEvent>();

		Object listenerOrNull;
		while (null != (listenerOrNull = s.readObject())) {
			// Goes through the one-argument add, which creates the list lazily, so an empty
			// sequence leaves the list null as before.
			addCustPropertyChangeListener((CustPropertyChangeListener) listenerOrNull);
		}
	}

	/**
	 * Takes the cached event out of the slot while it is in use, so a fire nested inside a
	 * listener on the same thread finds the slot empty and builds a new event rather than
	 * overwriting this one.
	 */
	private CustPropertyChangeEvent createCustPropertyChangeEvent(Object source) {
		CustPropertyChangeEvent oEvent = m_oEventTheadLocal.get();
		if (oEvent == null) {
			oEvent = new CustPropertyChangeEvent(source);
		} else {
			m_oEventTheadLocal.remove();
			oEvent.setSource(source);
		}

		return oEvent;
	}
}
