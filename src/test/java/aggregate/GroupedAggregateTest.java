/*
 * Tests GroupedAggregate by grouping six-column rows on their first column and checking the FIRST,
 * MAX, MIN, LAST and SUM results of each group. It also checks empty, single-row, null and
 * misconfigured input. SameKey supplies the group boundaries, rows builds the input from a flat
 * list of values, and values flattens a result set so it can be compared as one array.
 */
package aggregate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

import org.junit.Test;

public class GroupedAggregateTest {

    /** Ranges of consecutive rows with the same key (the grouped column). */
    static class SameKey extends RangeGroupIterator {
        private int next = 0;

        /**
         * Hands out the start index of each run in turn, then the length itself as the closing
         * boundary. For keys 240102, 240102, 240102, 240103, 240103, successive calls return 0, 3,
         * 5 and then the constant below.
         */
        @Override
        protected int nextBoundary(ObservableDataSet<?> keys) {
            int length = keys.getLength();
            // After the closing boundary has been returned, next is length + 1 and every later
            // call returns this same constant.
            if (next > length) {
                return 2147483645;
            }
            int boundary = next;
            if (next == length) {
                next++;
                return boundary;
            }
            // Runs are split by exact double equality, so equal keys must read back as identical
            // values.
            double key = keys.getDatum2D(next);
            do {
                next++;
            } while (next < length && keys.getDatum2D(next) == key);
            return boundary;
        }

        @Override
        public void reset() {
            super.reset();
            // Clears the cursor after the base reset so the iterator can walk the rows again from
            // the first one.
            next = 0;
        }
    }

    /** Rows of (day, open, high, low, close, volume), aggregated per day as the period sets do. The key
     * comes back through a float read, so days are kept below 2^24. */
    static GroupedAggregate dailyBars() {
        GroupedAggregate bars = new GroupedAggregate();
        bars.setGroupClause(0, new SameKey());
        bars.setAggregate(1, AggregateFunction.FIRST);
        bars.setAggregate(2, AggregateFunction.MAX);
        bars.setAggregate(3, AggregateFunction.MIN);
        bars.setAggregate(4, AggregateFunction.LAST);
        bars.setAggregate(5, AggregateFunction.SUM);
        return bars;
    }

    static ObservableDataSet<double[]> rows(double... values) {
        return DataSets.DoubleArrayFactory.wrapDoublesRange(values, 0, 6, -992365412, 0, 0);
    }

    static double[] values(ObservableDataSet<?> set) {
        double[] out = new double[set.getLength()];
        for (int i = 0; i < out.length; i++) {
            // Copies every datum in index order, so the assertions compare the bars row after row.
            out[i] = set.getDatum2D(i);
        }
        return out;
    }

    @Test
    public void minuteRowsBecomeDailyBars() {
        ObservableDataSet<double[]> minutes = rows(
                240102, 10.0, 10.5, 9.8, 10.2, 100,
                240102, 10.2, 11.0, 10.1, 10.9, 250,
                240102, 10.9, 10.9, 10.4, 10.6, 50,
                240103, 10.6, 10.8, 10.0, 10.1, 400,
                240103, 10.1, 10.3, 9.5, 9.9, 600);

        ObservableDataSet<?> bars = dailyBars().computeSeries(minutes, null, -32144);

        // Day 240102 takes the first open 10.0, the highest high 11.0, the lowest low 9.8, the
        // last close 10.6 and volume 100+250+50=400. Day 240103 gives 10.6, 10.8, 9.5, 9.9 and
        // 400+600=1000.
        assertArrayEquals(new double[] {
                240102, 10.0, 11.0, 9.8, 10.6, 400,
                240103, 10.6, 10.8, 9.5, 9.9, 1000 }, values(bars), 1e-5);
    }

    @Test
    public void emptyShortAndInvalidInput() {
        // no rows: no bars
        assertEquals(0, dailyBars().computeSeries(rows(), null, -32144).getLength());

        // one row: one bar holding that row
        assertArrayEquals(new double[] {240102, 10.0, 10.5, 9.8, 10.2, 100},
                values(dailyBars().computeSeries(rows(240102, 10.0, 10.5, 9.8, 10.2, 100), null, -32144)), 1e-5);

        // no input: no output
        assertNull(dailyBars().computeSeries(null, null, -32144));

        // the grouped column must lie inside a row's padding groups
        GroupedAggregate outside = dailyBars();
        // setGroupClause accepts column 1 here; the rejection only comes from computeSeries,
        // inside the try below.
        outside.setGroupClause(1, new SameKey());
        try {
            outside.computeSeries(rows(240102, 10.0, 10.5, 9.8, 10.2, 100), null, -32144);
            fail("group index 1 with one padding group");
        } catch (IllegalArgumentException expected) {
        }

        try {
            // A null aggregate or group clause is rejected at once by the setter, with
            // NullPointerException rather than at compute time.
            dailyBars().setAggregate(1, null);
            fail("no aggregate");
        } catch (NullPointerException expected) {
        }
        try {
            dailyBars().setGroupClause(0, null);
            fail("no group clause");
        } catch (NullPointerException expected) {
        }
    }
}
