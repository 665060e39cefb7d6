/*
 * Wraps another ITimeObject and passes its date, time, delay, derive and observer calls straight
 * through to it. The wrapped object is fixed at construction and may not be null.
 */
package com.valletro.util;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeObjectWrapper extends ObservableContainer<ITimeObject.Observer> implements ITimeObject {

    private final ITimeObject m_oTObj;

    public TimeObjectWrapper(ITimeObject oTimeObj) {
        if (oTimeObj == null) {
            ExceptionUtilities.throwNPE("Missing 'timeObj' in the arguments");
        }
        m_oTObj = oTimeObj;
    }

    @Override
    public Calendar getDateTime() {
        return m_oTObj.getDateTime();
    }

    @Override
    public int getTime() {
        return m_oTObj.getTime();
    }

    @Override
    public int getDate() {
        return m_oTObj.getDate();
    }

    @Override
    public int getMonth() {
        return m_oTObj.getMonth();
    }

    @Override
    public int getDay() {
        return m_oTObj.getDay();
    }

    @Override
    public int getYear() {
        return m_oTObj.getYear();
    }

    @Override
    public void setDateTime(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond) {
        m_oTObj.setDateTime(iYear, iMonth, iDay, iHour, iMin, iSecond);
    }

    @Override
    public long getDelayInterval() {
        return m_oTObj.getDelayInterval();
    }

    @Override
    public ITimeObject derive(TimeZone oTimeZone) {
        // The derived object comes directly from the wrapped one and is returned without a wrapper
        // around it.
        return m_oTObj.derive(oTimeZone);
    }

    @Override
    public void addObserver(Observer oObserver) {
        // Observers are registered on the wrapped object rather than in this container, and
        // deleteObserver likewise removes them from the wrapped object.
        m_oTObj.addObserver(oObserver);
    }

    @Override
    public boolean deleteObserver(Observer oObserver) {
        return m_oTObj.deleteObserver(oObserver);
    }

    @Override
    protected Observer[] createSnapshotsArray(int iSize) {
        return new Observer[iSize];
    }
}
