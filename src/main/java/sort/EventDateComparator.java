package sort;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.mwinner.AppUtils;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Orders events by the "event_date" extra. A date that fails to parse is logged, and such events
 * sort after every valid date, equal to each other.
 */
public class EventDateComparator implements Comparator<CalendarEvent> {

    @Override
    public int compare(CalendarEvent s1, CalendarEvent s2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        boolean valid1 = true;
        boolean valid2 = true;
        try {
            c1.setTime(CalendarEvent.DATE_FORMAT.parse(s1.getStringExtra("event_date")));
        } catch (Exception e) {
            AppUtils.logException(e);
            valid1 = false;
        }
        try {
            c2.setTime(CalendarEvent.DATE_FORMAT.parse(s2.getStringExtra("event_date")));
        } catch (Exception e) {
            AppUtils.logException(e);
            valid2 = false;
        }
        if (!valid1 || !valid2) {
            return Boolean.compare(valid2, valid1);
        }

        return c1.compareTo(c2);
    }

}
