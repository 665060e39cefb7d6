/*
 * Starts a new group whenever the decoded month changes between data.
 */
package app.chart.transform;

public class MonthlyPeriod extends AbstractDatumIndexer {

    @Override
    public int periodOf(int year, int month, int day) {
        return month;
    }

}
