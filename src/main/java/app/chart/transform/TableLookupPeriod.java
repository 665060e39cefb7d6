/*
 * Gives each datum an index into parallel tables of (month, day) boundary pairs. A group ends
 * after the datum that matches the next pair, and the index restarts at 0 when the carried period
 * changes. computeKey keeps the current and next entries in fields between calls. The fresh flag
 * makes it rebuild them on the first call and after reset. isPeriodChanged is a hook called before
 * the tables are read, so subclasses can swap the tables.
 */
package app.chart.transform;

public class TableLookupPeriod extends AbstractPeriodIndexer {

    private boolean fresh = true;
    private int index = 1;
    private int lastPeriod = -1;
    /**
     * Both tables are read at the same index, so they must be the same length. They need at least
     * two entries, because index + 1 is read.
     */
    protected int[] firstTable;
    protected int[] secondTable;
    private int currentFirst;
    private int currentSecond;
    private int nextFirst;
    private int nextSecond;

    public TableLookupPeriod() {
        this(1);
    }

    public TableLookupPeriod(int bucketLimit) {
        super(bucketLimit);
        this.firstTable = new int[]{10, 11, 12, 15, 16};
        this.secondTable = new int[]{0, 0, 0, 0, 0};
    }

    public TableLookupPeriod(int[] firstTable, int[] secondTable) {
        this(true, firstTable, secondTable);
    }

    public TableLookupPeriod(boolean isAdvance, int[] firstTable, int[] secondTable) {
        super(1, isAdvance);
        this.firstTable = firstTable;
        this.secondTable = secondTable;
    }

    @Override
    public int computeKey(int year, int period, int month, int day, boolean checkPeriod, boolean keep) {
        // Setup from the first datum. isPeriodChanged runs before entries 0 and 1 are read so that
        // an override can install its tables first; its result is ignored.
        if (fresh) {
            lastPeriod = period;
            isPeriodChanged(year, lastPeriod);

            currentFirst = firstTable[0];
            currentSecond = secondTable[0];
            nextFirst = firstTable[1];
            nextSecond = secondTable[1];
            fresh = false;
            index = 0;
        }

        int carryPeriod = carryPeriod(year, period, month, day);

        if (carryPeriod != lastPeriod) {
            // With the base comparison this is always true here, so the index restarts at 0 for
            // the new period.
            if (isPeriodChanged(year, carryPeriod)) {
                index = 0;
                lastPeriod = carryPeriod;
                currentFirst = firstTable[index];
                currentSecond = secondTable[index];
                nextFirst = firstTable[index + 1];
                nextSecond = secondTable[index + 1];
            }
            if (month > nextFirst) {
                int length = firstTable.length;
                for (int i = 0; i < length; i++) {
                    if (month == firstTable[i]) {
                        index = i;
                        // A match on the last entry wraps to 0 so that index + 1 stays inside the
                        // table.
                        if (index + 1 >= firstTable.length) {
                            index = 0;
                        }
                        break;
                    }
                }
                lastPeriod = carryPeriod;
                currentFirst = firstTable[index];
                currentSecond = secondTable[index];
                nextFirst = firstTable[index + 1];
                nextSecond = secondTable[index + 1];
            }
        }
        else {
            // Within the same period, the index jumps ahead only when month has passed the
            // expected boundary. Month 23 and a next entry of 0 are excluded.
            if (month > nextFirst && month != 23 &&
                nextFirst != 0) {
                int length = firstTable.length;
                for (int i = 0; i < length; i++) {
                    if (month == firstTable[i]) {
                        index = i;
                        if (index + 1 >= firstTable.length) {
                            index = 0;
                        }
                        break;
                    }
                }
                lastPeriod = carryPeriod;
                currentFirst = firstTable[index];
                currentSecond = secondTable[index];
                nextFirst = firstTable[(index + 1) % length];
                nextSecond = secondTable[(index + 1) % length];
            }
        }

        // For the first datum of a scan, its month is looked up directly and the key is built from
        // the carried period rather than lastPeriod.
        if (checkPeriod) {
            isPeriodChanged(year, carryPeriod);
            int length = firstTable.length;
            for (int i = 0; i < length; i++) {
                if (month == firstTable[i]) {
                    index = i;
                    if (index + 1 >= firstTable.length) {
                        index = 0;
                    }
                    break;
                }
            }
            lastPeriod = carryPeriod;
            currentFirst = firstTable[index];
            currentSecond = secondTable[index];
            nextFirst = firstTable[index + 1];
            nextSecond = secondTable[index + 1];
            return year * 1000000 + carryPeriod * 10000 + index;
        }

        // The key is taken before seekIndex runs, so the datum that matches the boundary keeps the
        // old index. Example with the default tables: after (10,0) at index 0, the datum (11,0)
        // still gets index 0 and moves index to 1, so (11,1) gets index 1.
        int key = lastPeriod * 10000 + index;

        if (nextFirst == month) {
            if (nextSecond == day) {
                seekIndex(year, carryPeriod, nextFirst, nextSecond);
            }
        }

        return year * 1000000 + key;
    }

    /**
     * Sets index to the entry of the boundary just reached and calls isPeriodChanged when that
     * entry is the last one. The next boundary wraps to entry 0.
     */
    private void seekIndex(int year, int period, int resolvedFirst, int resolvedSecond) {
        int length = firstTable.length;
        for (int i = 0; i < length; i++) {
            if (resolvedFirst == firstTable[i]) {
                index = i;
                if (index + 1 >= firstTable.length) {
                    isPeriodChanged(year, period);
                }
                break;
            }
        }
        if (period != lastPeriod) {
            lastPeriod = period;
            isPeriodChanged(year, lastPeriod);
        }
        currentFirst = firstTable[index];
        currentSecond = secondTable[index];
        if (index + 1 >= firstTable.length) {
            nextFirst = firstTable[0];
            nextSecond = secondTable[0];
        } else {
            nextFirst = firstTable[index + 1];
            nextSecond = secondTable[index + 1];
        }
    }

    /**
     * Hook that, in the base version, reports whether period differs from lastPeriod; overrides
     * may also replace the tables.
     */
    protected boolean isPeriodChanged(int year, int period) {
        return lastPeriod != period;
    }

    @Override
    public void reset() {
        super.reset();
        // Makes the next computeKey rebuild all table state from its datum.
        fresh = true;
        index = 1;
    }
}
