/*
 * Sorts the last date part into three-wide buckets, keyed together with year and carried period.
 */
package app.chart.transform;

public class ThreeDayBucket extends AbstractPeriodIndexer {

    public ThreeDayBucket() {
        super(1);
    }

    @Override
    public int computeKey(int year, int period, int month, int day, boolean checkPeriod, boolean keep) {
        int bucket = 0;
        if (day == 0) {
            bucket = 19;
        } else {
            // Here 1 to 3 give 0 and 4 to 6 give 1. Zero takes 19, the same bucket as 58 to 60.
            bucket = (day - 1) / 3;
        }
        return year * 1000000 + super.carryPeriod(year, period, month, day) * 10000 + bucket;
    }

}
