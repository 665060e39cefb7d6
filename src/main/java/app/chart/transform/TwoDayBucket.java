/*
 * Sorts the last date part into two-wide buckets, keyed together with year and carried period.
 */
package app.chart.transform;

public class TwoDayBucket extends AbstractPeriodIndexer {

    public TwoDayBucket() {
        super(1);
    }

    @Override
    public int computeKey(int year, int period, int month, int day, boolean forceRefresh, boolean keep) {
        int chopDay;
        if (day == 0) {
            chopDay = 29;
        } else {
            // Here 1 and 2 give 0 and 3 and 4 give 1. Zero takes 29, the same as 59 and 60.
            chopDay = (day - 1) / 2;
        }
        return year * 1000000 + super.carryPeriod(year, period, month, day) * 10000 + chopDay;
    }
}
