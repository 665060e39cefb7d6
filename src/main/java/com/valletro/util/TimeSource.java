/*
 * Contract for a settable clock that can give views in other time zones, hand out a Calendar, and
 * notify listeners of each time change.
 */
package com.valletro.util;

import java.util.Calendar;
import java.util.TimeZone;

public interface TimeSource {

    interface TimeListener {
        void onTimeChanged(int year, int month, int day, int hour, int min, int sec);
    }

    TimeSource withTimeZone(TimeZone timeZone);

    void setTime(int year, int month, int day, int hour, int min, int sec);

    Calendar getCalendar();
}
