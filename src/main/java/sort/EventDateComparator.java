package sort;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.mwinner.AppUtils;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Orders events by the "event_date" extra. If either date fails to parse, the pair counts as equal
 * and the exception is logged.
 */
public class EventDateComparator implements Comparator<CalendarEvent> {

    @Override
    public int compare(CalendarEvent s1, CalendarEvent s2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        try {
            c1.setTime(CalendarEvent.DATE_FORMAT.parse(s1.getStringExtra("event_date")));
            c2.setTime(CalendarEvent.DATE_FORMAT.parse(s2.getStringExtra("event_date")));
        } catch (Exception e) {
            AppUtils.logException(e);
            return 0;
        }

        return c1.compareTo(c2);
    }

}
