/*
 * Sorts the last date part into five-wide buckets numbered 1 to 13 and builds a key from year,
 * carried period and bucket.
 */
package app.chart.transform;

public class FiveDayBucket extends AbstractPeriodIndexer {

    public FiveDayBucket() {
        super(1);
    }

    @Override
    public int computeKey(int year, int period, int month, int day, boolean checkPeriod, boolean keep) {
        int bucket = 0;
        // Days 1 to 5 take the else branch as bucket 1; values of 60 or more, or below 0, match
        // nothing and keep bucket 0.
        if (day <= 0 || day > 5) {
            if (day >= 6 && day <= 10) {
                bucket = 2;
            } else if (day >= 11 && day <= 15) {
                bucket = 3;
            } else if (day >= 16 && day <= 20) {
                bucket = 4;
            } else if (day >= 21 && day <= 25) {
                bucket = 5;
            } else if (day >= 26 && day <= 30) {
                bucket = 6;
            } else if (day >= 31 && day <= 35) {
                bucket = 7;
            } else if (day >= 36 && day <= 40) {
                bucket = 8;
            } else if (day >= 41 && day <= 45) {
                bucket = 9;
            } else if (day >= 46 && day <= 50) {
                bucket = 10;
            } else if (day >= 51 && day <= 55) {
                bucket = 11;
            } else if ((day >= 56 && day <= 59) || day == 0) {
                bucket = 12;
                if (day == 0) {
                    // A zero day stays in bucket 12 only if month is the code after the last
                    // remembered one (23 wraps to 0) and is not 13; otherwise it moves to bucket
                    // 13. Example: lastCode 9, month 10 gives 12. lastCode is read here before
                    // carryPeriod overwrites it in the return line.
                    if (((lastCode + 1 == 24) ? 0 : lastCode + 1) == month  &&
                        month != 13) {
                        bucket = 12;
                    } else {
                        bucket = 13;
                    }
                }
            }
        } else {
            bucket = 1;
        }
        return year * 1000000 + carryPeriod(year, period, month, day) * 10000 + bucket;
    }
}
