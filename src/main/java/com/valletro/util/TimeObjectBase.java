/*
 * Master clock that keeps a Calendar in one time zone, Asia/Hong_Kong when none is given, and
 * pushes every change to its observers. setDateTime updates the calendar, notifies this object's
 * observers with a 1-based month, then re-syncs each derived view. derive hands out one cached,
 * read-only view per TimeZone. Each view copies the master's instant into its own zone's calendar
 * and notifies its own observers. Derived views are created and visited under m_oLock.
 */
package com.valletro.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TimeObjectBase extends ObservableContainer<ITimeObject.Observer> implements ITimeObject {
	Calendar m_oCal = null;
	TimeZone m_tz = null;
	private long m_lLastUpdateTime = System.currentTimeMillis();
	/**
	 * Created on the first derive call and keyed by TimeZone, so each zone maps to a single cached
	 * view.
	 */
	private Map<TimeZone, TZTimeObject> m_hDerivedTZObj = null;
	private Object m_oLock = new Object();

	TimeObjectBase(final TimeZone tz) {
		// Without a zone, the calendar is built for Asia/Hong_Kong.
		m_tz = (tz == null) ? TimeZone.getTimeZone("Asia/Hong_Kong") : tz;
		m_oCal = Calendar.getInstance(m_tz);
	}

	public long getLastUpdateTime() {
		return m_lLastUpdateTime;
	}

	public TimeObjectBase() {
		this(null);
	}

	public final Calendar getDateTime() {
		return getDateTime(true);
	}

	/**
	 * With bCopy false the live calendar is returned; the field getters use this to avoid a clone,
	 * while the public getDateTime always hands out a clone.
	 */
	Calendar getDateTime(final boolean bCopy) {
		return (bCopy) ? (Calendar) m_oCal.clone() : m_oCal;
	}

	public final int getTime() {
		return DatetimeUtilities.convertDateTohhmmss(getDateTime(false));
	}

	public final int getDate() {
		return DatetimeUtilities.convertDateToYYYYMMDD(getDateTime(false));
	}

	public final int getDay() {
		return DatetimeUtilities.convertDateToDD(getDateTime(false));
	}

	public final int getMonth() {
		return DatetimeUtilities.convertDateToMM(getDateTime(false));
	}

	public final int getYear() {
		return DatetimeUtilities.convertDateToYY(getDateTime(false));
	}

	public final TimeZone getTimeZone() {
		return m_tz;
	}

	public void setDateTime(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond) {
		// Calendar months are zero-based, so a 1-based iMonth of 3 is stored as 2; observers still
		// receive the 1-based value.
		m_oCal.set(iYear, iMonth - 1, iDay, iHour, iMin, iSecond);
		notifyToObserver(iYear, iMonth, iDay, iHour, iMin, iSecond);
		// Views re-sync only after the master's own observers have run, and each view then
		// notifies its own observers.
		synchronized (m_oLock) {
			if (m_hDerivedTZObj != null) {
				for (TZTimeObject timeDeriveObject: m_hDerivedTZObj.values()) {
					timeDeriveObject.sync();
				}
			}
		}
	}

	/**
	 * Milliseconds since m_lLastUpdateTime; a stamp of 1000 read at 4500 gives 3500.
	 */
	public long getDelayInterval() {
		return System.currentTimeMillis() - m_lLastUpdateTime;
	}

	/**
	 * Derive the TimeObject regarding to the given TimeZone, if the given TimeObject has same timezone as
	 * this one, the method will return the itself.
	 * @param tz
	 * @return
	 */
	public ITimeObject derive(TimeZone tz) {
		ITimeObject oTO = this;
		// Zones are compared by reference, so a different TimeZone object for the same zone still
		// goes through the cache lookup.
		if (tz != null && tz != m_tz) {
			synchronized (m_oLock) {
				if (m_hDerivedTZObj == null) {
					m_hDerivedTZObj = new HashMap<TimeZone, TZTimeObject>();
				}
				TZTimeObject oTObj = m_hDerivedTZObj.get(tz);
				if (oTObj == null) {
					oTObj = new TZTimeObject(this, tz);
					m_hDerivedTZObj.put(tz, oTObj);
					oTO = oTObj;
				} else {
					oTO = oTObj;
				}
			}
		}
		return oTO;
	}

	/**
	 * Read-only view that shows the master's instant in another zone; it has no time of its own.
	 */
	private class TZTimeObject extends TimeObjectBase {
		private final TimeObjectBase m_oTObj;

		private TZTimeObject(final TimeObjectBase oTObj, final TimeZone tz) {
			super(tz);
			m_oTObj = oTObj;
			sync();
		}

		Calendar getDateTime(boolean bCopy) {
			// Resyncs on every read so the view follows the master. Observers are notified only by
			// the master's setDateTime, not by reads.
			m_oCal.setTimeInMillis(m_oTObj.m_oCal.getTimeInMillis());
			return super.getDateTime(bCopy);
		}

		/**
		 * Copies the master's instant, reads the fields in this view's zone and notifies this
		 * view's observers, adding 1 to the zero-based month, so a MONTH field of 0 is reported as
		 * 1.
		 */
		private void sync() {
			m_oCal.setTimeInMillis(m_oTObj.m_oCal.getTimeInMillis());
			int iYear = m_oCal.get(Calendar.YEAR);
			int iMonth = m_oCal.get(Calendar.MONTH);
			int iDay = m_oCal.get(Calendar.DAY_OF_MONTH);
			int iHour = m_oCal.get(Calendar.HOUR_OF_DAY);
			int iMin = m_oCal.get(Calendar.MINUTE);
			int iSecond = m_oCal.get(Calendar.SECOND);

			notifyToObserver(iYear, iMonth + 1, iDay, iHour, iMin, iSecond);
		}

		@Override
		public long getLastUpdateTime() {
			// A view has no update time of its own and reports the master's.
			return m_oTObj.getLastUpdateTime();
		}

		@Override
		public void setDateTime(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond) {
			ExceptionUtilities.throwUnsupportedOp("Does not support update time in derived view");
		}

		@Override
		public ITimeObject derive(TimeZone tz) {
			// Derivation always goes back to the master, so views never chain; asking for the
			// master's own zone object returns the master itself.
			return m_oTObj.derive(tz);
		}

	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + m_oCal.getTime() + "  TimeZone: " + m_tz + "]";
	}

	@Override
	protected Observer[] createSnapshotsArray(int iSize) {
		return new Observer[iSize];
	}
	
	protected void notifyToObserver(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond) {
		// The fail-fast flag is read once before the loop. A throwing observer is printed and
		// skipped; with the flag set, the observers after it are not called.
		Observer[] aoObservers = getSnapshots();
		if (aoObservers != null) {
			final int iLen = aoObservers.length;
			boolean bFF = m_bNotificationFailFast;
			for (int i = 0; i < iLen; i++) {
				try {
					aoObservers[i].dateTimeChanged(iYear, iMonth, iDay, iHour, iMin, iSecond);
				} catch (Exception ex) {
					ex.printStackTrace();
					if (bFF) {
						break;
					}
				}
			}
		}
	}
	
	public void addObserver(Observer oObserver) {
		super.addObserver(oObserver);
	}
	
	public boolean deleteObserver(Observer oObserver) {
		return super.deleteObserver(oObserver);
	}
}
