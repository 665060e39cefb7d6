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
        try {
            // Events are ordered by their parsed event_date.
            calendarObj1.setTime(CalendarEvent.DATE_FORMATTER.parse(obj1.getStringExtra("event_date")));
            calendarObj2.setTime(CalendarEvent.DATE_FORMATTER.parse(obj2.getStringExtra("event_date")));
        }
        catch (Exception e) {
            // A date that is missing or cannot be parsed is logged, and the two events count as
            // equal.
            Util.e(e);
            return 0;
        }
        return calendarObj1.compareTo(calendarObj2);
    }

}
