package app.chart.transform;

import aggregate.RangeGroupIterator;
import com.valletro.struc.ObservableDataSet;

/**
 * Base implementation for {@link RangeGroupIterator} grouping by a period derived from the date of each datum.
 *
 */
public abstract class AbstractDatumIndexer extends RangeGroupIterator {
    // -32144: not started yet, -32145: source changed; both restart the scan at 0
    private int specialIndex = -32144;
    private int curPeriod = -1;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int nextBoundary(ObservableDataSet<?> source) {
        int length = source.getLength();
        // Past the end: returns the end marker and rewinds to 0 for the next call. curPeriod is
        // not recomputed.
        if (specialIndex >= length) {
            specialIndex = 0;
            return 2147483645;
        }
        if (specialIndex == -32145) {
            specialIndex = 0;
            curPeriod = periodOf(source, specialIndex);
        }
        else if (specialIndex == -32144) {
            specialIndex = 0;
            curPeriod = periodOf(source, specialIndex);
        }
        int index = -1;
        // Returns the first datum whose period differs from curPeriod. If there is none, it
        // returns length and the next call returns the end marker.
        for (int i = specialIndex; i < length; i++) {
            int period = periodOf(source, i);
            if (curPeriod != period) {
                specialIndex = i;
                index = i;
                curPeriod = period;
                break;
            }
        }
        if (index == -1) {
            specialIndex = length;
            return specialIndex;
        }
        return index;
    }

    /**
     * Return resolved period from given {@code year}, {@code month}, and {@code day}
     * @param year the year
     * @param month the month
     * @param day the day of the month
     * @return resolved period
     */
    public abstract int periodOf(int year, int month, int day);

    @Override
    protected void setPosition(int modifyIndex) {
        super.setPosition(modifyIndex);
        // Any change in the source restarts the scan at datum 0 on the next call.
        specialIndex = -32145;
    }

    @Override
    public void reset() {
        super.reset();
        specialIndex = -32144;
        curPeriod = -1;
    }

    protected int periodOf(ObservableDataSet<?> source, int date) {
        // Digits above the ninth are dropped. The last four digits are month * 100 + day and the
        // digits above them are the year.
        int dateI = source.getDatum2I(date) % 1000000000;
        int year = dateI / 10000;
        dateI %= 10000;
        int month = dateI / 100;
        int day = dateI % 100;
        return periodOf(year, month, day);
    }

}
