package com.valletro.util;

import java.util.Calendar;
import java.util.TimeZone;

public interface ITimeObject {

	public abstract long getDelayInterval();

	public abstract Calendar getDateTime();

	public abstract int getTime();

	public abstract int getDate();

	public abstract int getDay();

	public abstract int getMonth();

	public abstract int getYear();

	public abstract void addObserver(Observer oObserver);

	public abstract boolean deleteObserver(Observer oObserver);

	public abstract interface Observer {
		/**
		 * Receives the same one-based month that was passed to setDateTime. Derived time-zone
		 * views add one to Calendar's zero-based month before calling this.
		 */
		public abstract void dateTimeChanged(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond);
	}

	/**
	 * iMonth is one-based (1 to 12). TimeObjectBase subtracts one before handing it to Calendar.
	 */
	public abstract void setDateTime(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond);

	/**
	 * Derive the TimeObject regarding to the given TimeZone, if the given TimeObject has same timezone as this one,
	 * the method will return the itself.
	 * 
	 * @param tz
	 * @return TimeObject
	 */
	public abstract ITimeObject derive(TimeZone tz);

}
