/*
 * Sorts the last date part into fifteen-wide buckets and builds a key from year, carried period
 * and bucket, with one boundary per call.
 */
package app.chart.transform;

public class FifteenDayBucket extends AbstractPeriodIndexer {

    public FifteenDayBucket() {
        super(1);
    }

    @Override
    public int computeKey(int year, int period, int month, int day, boolean checkPeriod, boolean keep) {
        int bucket = 0;
        if (day > 0 && day <= 15) {
            bucket = 1;
        }
        else if (day >= 16 && day <= 30) {
            bucket = 2;
        }
        else if (day >= 31 && day <= 45) {
            bucket = 3;
        }
        else if ((day >= 46 && day <= 60) || day == 0) {
            bucket = 4;
        }
        // Example: if year is 5, carryPeriod returns 12 and day is 20, the key is 5*1000000 +
        // 12*10000 + 2 = 5120002; days above 60 keep bucket 0.
        return year * 1000000 + carryPeriod(year, period, month, day) * 10000 + bucket;
    }
}
