package com.valletro.util;

/**
 * An observer list under the names the time objects and data managers use: their snapshot array
 * is ListenerSet's array of all observers, and m_bNotificationFailFast tells them to stop
 * notifying at the first observer that fails.
 */
public abstract class ObservableContainer<O> extends ListenerSet<O> implements IObservable<O> {

	protected boolean m_bNotificationFailFast = false;

	protected abstract O[] createSnapshotsArray(int iSize);

	@Override
	protected O[] newArray(int iSize) {
		return createSnapshotsArray(iSize);
	}

	protected O[] getSnapshots() {
		return getAllArray();
	}
}
