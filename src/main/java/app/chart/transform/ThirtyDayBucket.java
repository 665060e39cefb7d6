/*
 * Splits the last date part into bucket 1 for 1 to 30 and bucket 2 for 31 to 60 or 0, with
 * anything else as 0. The key combines year, carried period and bucket.
 */
package app.chart.transform;

public class ThirtyDayBucket extends AbstractPeriodIndexer {

    public ThirtyDayBucket() {
        super(1);
    }

    @Override
    public int computeKey(int year, int period, int month, int day, boolean checkPeriod, boolean keep) {
        int bucket = 0;
        if (day > 0 && day <= 30) {
            bucket = 1;
        } else
        if ((day >= 31 && day <= 60) || day == 0) {
            bucket = 2;
        }
        return year * 1000000 + carryPeriod(year, period, month, day) * 10000 + bucket;
    }
}
