package com.valletro.mwinner.comparator;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.mwinner.Util;

import java.util.Calendar;
import java.util.Comparator;

public class CalendarEventComparator implements Comparator<CalendarEvent> {

    @Override
    public int compare(CalendarEvent obj1, CalendarEvent obj2) {
        Calendar calendarObj1 = Calendar.getInstance();
        Calendar calendarObj2 = Calendar.getInstance();
        boolean valid1 = true;
        boolean valid2 = true;
        try {
            // Events are ordered by their parsed event_date.
            calendarObj1.setTime(CalendarEvent.DATE_FORMATTER.parse(obj1.getStringExtra("event_date")));
        }
        catch (Exception e) {
            // A date that is missing or cannot be parsed is logged, and such events sort after
            // events with valid dates, equal to each other.
            Util.e(e);
            valid1 = false;
        }
        try {
            calendarObj2.setTime(CalendarEvent.DATE_FORMATTER.parse(obj2.getStringExtra("event_date")));
        }
        catch (Exception e) {
            Util.e(e);
            valid2 = false;
        }
        if (!valid1 || !valid2) {
            return Boolean.compare(valid2, valid1);
        }
        return calendarObj1.compareTo(calendarObj2);
    }

}
