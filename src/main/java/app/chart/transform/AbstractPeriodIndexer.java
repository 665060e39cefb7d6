package app.chart.transform;

import aggregate.RangeGroupIterator;
import com.valletro.struc.ObservableDataSet;
import app.trading.TradingProfile;

/**
 * Base implementation for {@link RangeGroupIterator} grouping by keys computed from each datum.
 *
 */
public abstract class AbstractPeriodIndexer extends RangeGroupIterator {

    /**
     * One negative code per session start time, in session order. The profile must have at most
     * three sessions. Computed keys from non-negative parts never take these values.
     */
    public static final int[] SPECIAL_CODES = {-40000, -40001, -40002};

    private int bucketLimit;
    // -32144: not started yet, -32145: source changed; both restart the scan at 0
    private int specialIndex = -32144;
    private int curPeriod = -1;
    TradingProfile table = null;
    private boolean useTable;
    protected int lastCode = -1;
    protected int lastDetail = -1;
    protected int lastCarry = -1;

    /**
     * Create new {@code AbstractPeriodIndexer} objects with the given bucket
     * limit set to {@code max}.
     * @param max the maximum number of period that blocks will be grouped.
     */
    public AbstractPeriodIndexer(int max) {
        this(max, true);
    }

    /**
     * Create new {@code AbstractPeriodIndexer} objects with the given bucket
     * limit set to {@code max}. Given source is advanced if {@code isAdvance}
     * is set to {@code true}.
     * @param max the maximum number of period that blocks will be grouped.
     * @param isAdvance {@code true} if given source is advance, {@code false}
     *                 otherwise
     */
    public AbstractPeriodIndexer(int max, boolean isAdvance) {
        bucketLimit = max;
        useTable = isAdvance;
    }


    @Override
    public int nextBoundary(ObservableDataSet<?> source) {
        int length = source.getLength();
        // Unlike AbstractDatumIndexer this does not rewind. It keeps returning the end marker
        // until onChange or reset.
        if (specialIndex >= length) {
            return 2147483645;
        }
        if (specialIndex == -32145) {
            specialIndex = 0;
            curPeriod = datumToKey(source, 0, true, false);
        }
        else if (specialIndex == -32144) {
            specialIndex = 0;
            curPeriod = datumToKey(source, 0, true, false);
        }
        int index = -1;
        int length2 = length;
        int count = 0;
        // The datum at specialIndex is keyed with keep set to true. If it already differs, the
        // boundary goes after it. The scan stops once bucketLimit key changes are seen and returns
        // the last one.
        for (int i = specialIndex; i < length2; i++) {
            int period = datumToKey(source, i, false, i == specialIndex);
            if (curPeriod != period) {
                if (specialIndex == i) {
                    index = i + 1;
                    specialIndex = index;
                } else {
                    index = i;
                    specialIndex = index;
                }
                curPeriod = period;
                count++;
                if (count >= bucketLimit) {
                    break;
                }
            }
        }
        // No key change: returns length, and the next call returns the end marker.
        if (index == -1) {
            specialIndex = length;
            return specialIndex;
        }
        return index;
    }

    /**
     * Compute the key that will be assigned to a datum from its date parts.
     * @param date the leading date part of the datum
     * @param period the period part of the datum
     * @param eightDigitsDate the third date part of the datum
     * @param sixDigitsDate the last date part of the datum
     * @param forceRefresh set to {@code true} to force refresh the current index,
     *                     set it to {@code false} otherwise
     * @param keep {@code true} for the first datum of a scan, {@code false} otherwise
     * @return the key resolved
     */
    public abstract int computeKey(int date, int period, int eightDigitsDate, int sixDigitsDate,
                                   boolean forceRefresh, boolean keep);

    /**
     * For period codes that required look-back: after code 23, a datum with both
     * {@code day} and {@code month} at 0 keeps the previous period.
     * @param eightDigitsDate the leading date part
     * @param sixDigitsDate the period
     * @param day the code remembered for the next call
     * @param month the detail remembered for the next call
     * @return the period to use
     */
    protected int carryPeriod(int eightDigitsDate, int sixDigitsDate, int day, int month) {
        // Callers pass month as day and day as month. Example: a call with day 23, then one with
        // period 5 and day and month both 0, returns the earlier call's period. State changes on
        // every call, so call it exactly once per datum.
        int c = lastCode == 23 && (day == 0 && month == 0) ? lastCarry : sixDigitsDate;
        lastCode = day;
        lastCarry = sixDigitsDate;
        lastDetail = month;
        return c;
    }

    protected int datumToKey(ObservableDataSet<?> source, int cursor, boolean first, boolean inRange) {
        // Two digits per part, from the eight lowest digits. Example: 12041530 gives date 12,
        // period 4, month 15, day 30.
        int dateI = source.getDatum2I(cursor) % 100000000;
        int eightDigitsDate = dateI / 1000000;
        dateI %= 1000000;
        int sixDigitsDate = dateI / 10000;
        dateI %= 10000;
        int month = dateI / 100;
        int day = dateI % 100;
        // setPeriodTable must be called before the first scan.
        if (table.isFuture() && this.useTable) {
            int count = table.getSessionCount();
            for (int i = 0; i < count; i++) {
                int alpha = table.getStartTime(i);
                int beta = alpha / 100;
                alpha %= 100;
                // A start time matches when start / 100 equals month and start % 100 equals day.
                if (beta == month && alpha == day) {
                    return SPECIAL_CODES[i];
                }
            }
        }
        return computeKey(eightDigitsDate, sixDigitsDate, month, day, first, inRange);
    }

    @Override
    protected void setPosition(int modifyIndex) {
        super.setPosition(modifyIndex);
        specialIndex = -32145;
    }

    @Override
    public void reset() {
        super.reset();
        specialIndex = -32144;
        curPeriod = -1;
    }

    /**
     * Set the time table for this indexer to use.
     * @param table the time table to use
     */
    protected void setPeriodTable(TradingProfile table) {
        this.table = table;
    }
}
