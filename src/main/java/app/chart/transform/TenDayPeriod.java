/*
 * Sorts the last date part into ten-wide buckets numbered 1 to 6 and builds a key from year,
 * carried period and bucket.
 */
package app.chart.transform;

public class TenDayPeriod extends AbstractPeriodIndexer {

    public TenDayPeriod() {
        super(1);
    }

    @Override
    public int computeKey(int year, int period, int month, int day, boolean checkPeriod, boolean keep) {
        int bucket = 0;
        if (day > 0 && day <= 10) {
            bucket = 1;
        } else
        if (day >= 11 && day <= 20) {
            bucket = 2;
        } else
        if (day >= 21 && day <= 30) {
            bucket = 3;
        } else
        if (day >= 31 && day <= 40) {
            bucket = 4;
        } else
        if (day >= 41 && day <= 50) {
            bucket = 5;
        } else
        if ((day >= 51 && day <= 60) || day == 0) {
            bucket = 6;
        }
        // Example: with day 25 the bucket is 3. Zero joins 51 to 60 in bucket 6, and values above
        // 60 or below 0 keep bucket 0.
        return year * 1000000 + carryPeriod(year, period, month, day) * 10000 + bucket;
    }
}
