/*
 * Groups consecutive data by calendar week number, computed with one reused Calendar.
 */
package app.chart.transform;

import java.util.Calendar;

public class WeekOfYear extends AbstractDatumIndexer {

    protected Calendar c = Calendar.getInstance();

    @Override
    public int periodOf(int year, int month, int day) {
        // Calendar months start at 0, so month is lowered by one. Week numbering follows the
        // default locale.
        c.set(year, month - 1, day);
        return c.get(Calendar.WEEK_OF_YEAR);
    }
}
