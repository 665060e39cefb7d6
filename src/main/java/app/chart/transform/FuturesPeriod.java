package app.chart.transform;

import java.util.ArrayList;
import java.util.List;

import app.trading.TradingProfile;

/**
 * Hourly buckets of a futures chart: a bucket starts at each session's opening time and then at every
 * whole hour until the session closes, so the day and night sessions of the profile each start a bucket.
 * Until a profile is set the standard day session table applies.
 */
public class FuturesPeriod extends TableLookupPeriod implements ObserverSubject {

    public FuturesPeriod() {
        super(new int[] { 9, 10, 11, 12, 13, 14, 15, 16 }, new int[] { 15, 0, 0, 0, 0, 0, 0, 0 });
    }

    @Override
    public void setProfile(TradingProfile profile) {
        if (profile == null || profile.getSessionCount() <= 0) {
            return;
        }
        List<int[]> marks = new ArrayList<>();
        for (int i = 0; i < profile.getSessionCount(); i++) {
            int[] start = profile.getStartHourMinute(i);
            int[] end = profile.getEndHourMinute(i);
            marks.add(new int[] { start[0], start[1] });
            int endMinutes = end[0] * 60 + end[1];
            if (endMinutes <= start[0] * 60 + start[1]) {
                endMinutes += 24 * 60;
            }
            for (int minutes = (start[0] + 1) * 60; minutes < endMinutes; minutes += 60) {
                marks.add(new int[] { (minutes / 60) % 24, 0 });
            }
        }
        // The lookup reads entry index + 1, so a single mark is doubled.
        if (marks.size() == 1) {
            marks.add(marks.get(0));
        }
        int[] hours = new int[marks.size()];
        int[] minutes = new int[marks.size()];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = marks.get(i)[0];
            minutes[i] = marks.get(i)[1];
        }
        firstTable = hours;
        secondTable = minutes;
    }
}
