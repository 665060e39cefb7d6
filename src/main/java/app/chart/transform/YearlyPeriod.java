/*
 * Starts a new group whenever the decoded year changes.
 */
package app.chart.transform;

public class YearlyPeriod extends AbstractDatumIndexer {

    @Override
    public int periodOf(int year, int month, int day) {
        return year;
    }
}
