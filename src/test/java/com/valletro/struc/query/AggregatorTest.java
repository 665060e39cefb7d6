/*
 * Checks that Aggregator splits rows into groups by runs of equal values in the grouped column,
 * then reduces each other column of a group by its clause, averaging or summing. SameKey hands out
 * group start positions one call at a time, then the end position, then END_OF_GROUP. Results are
 * flattened with values and compared as consecutive rows.
 */
package com.valletro.struc.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

import org.junit.Test;

public class AggregatorTest {

    /** Groups of consecutive rows with the same key (the grouped column). */
    static class SameKey extends SortedRangeGroupClause {
        private int next = 0;

        /**
         * Each call returns one boundary. For keys {1, 1, 1, 2, 2} the calls give 0, then 3, then
         * 5 as the closing boundary, then END_OF_GROUP, which makes the groups [0,3) and [3,5).
         */
        @Override
        protected int nextGroupablePosition(ObservableDataSet<?> keys) {
            int length = keys.getLength();
            if (next > length) {
                return GroupClause.END_OF_GROUP;
            }
            int position = next;
            // The length is handed out once as the final boundary and next moves past it. An empty
            // input therefore gives only 0 and then ends.
            if (next == length) {
                next++;
                return position;
            }
            // Keys are compared with exact ==, so equal keys that are not adjacent start a new
            // group.
            double key = keys.getDatum2D(next);
            do {
                next++;
            } while (next < length && keys.getDatum2D(next) == key);
            return position;
        }

        @Override
        public void reset() {
            super.reset();
            next = 0;
        }
    }

    /** (week, close, volume) rows summed up per week: average close, total volume. */
    static Aggregator weekly() {
        Aggregator weekly = new Aggregator();
        weekly.setGroupClause(0, new SameKey());
        weekly.setAggregateClause(1, AggregateClause.AVG);
        weekly.setAggregateClause(2, AggregateClause.SUM);
        return weekly;
    }

    static ObservableDataSet<double[]> rows(double... values) {
        ObservableDataSet<double[]> set = DataSets.DoubleArrayFactory.wrapDoublesRange(values, 0, 3, -992365412, 0, 0);
        set.setKey("Daily");
        return set;
    }

    static double[] values(ObservableDataSet<?> set) {
        // Every datum is read by flat index, so two groups of three columns give six values.
        double[] out = new double[set.getLength()];
        for (int i = 0; i < out.length; i++) {
            out[i] = set.getDatum2D(i);
        }
        return out;
    }

    @Test
    public void dailyRowsGroupedByWeek() {
        ObservableDataSet<?> weeks = weekly().execute(rows(
                1, 10.0, 100,
                1, 11.0, 200,
                1, 12.0, 300,
                2, 13.0, 400,
                2, 15.0, 500));

        // Week 1 gives (10+11+12)/3 = 11 and 100+200+300 = 600. Week 2 gives (13+15)/2 = 14 and
        // 400+500 = 900.
        assertArrayEquals(new double[] {1, 11.0, 600, 2, 14.0, 900}, values(weeks), 1e-9);
    }

    @Test
    public void everyGroupIsAggregatedWhenOnlyALowerColumnHasAClause() {
        Aggregator closes = new Aggregator();
        closes.setGroupClause(0, new SameKey());
        closes.setAggregateClause(1, AggregateClause.AVG);
        ObservableDataSet<?> weeks = closes.execute(rows(1, 10.0, 100, 1, 12.0, 300, 2, 13.0, 400, 2, 15.0, 500));

        // Column 2 has no clause and is left out, but both groups still come back: (10+12)/2 = 11
        // and (13+15)/2 = 14.
        assertArrayEquals(new double[] {1, 11.0, 2, 14.0}, values(weeks), 1e-9);
    }

    @Test
    public void emptyShortAndInvalidInput() {
        // No rows give an empty result, and a single row comes back unchanged as its own group.
        assertEquals(0, weekly().execute(rows()).getLength());
        assertArrayEquals(new double[] {1, 10.0, 100}, values(weekly().execute(rows(1, 10.0, 100))), 1e-9);
        assertNull(weekly().execute(null));

        Aggregator outside = weekly();
        outside.setGroupClause(2, new SameKey());
        try {
            outside.execute(rows(1, 10.0, 100));
            fail("group index 2 with one padding group");
        } catch (IllegalArgumentException expected) {
        }
        try {
            weekly().setAggregateClause(-1, AggregateClause.SUM);
            fail("negative index");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void firstGroupBoundsAndDerivedClause() {
        SameKey clause = new SameKey();
        clause.group(DataSets.DoubleArrayFactory.wrapDoubles(new double[] {1, 1, 1, 2, 2}));

        assertEquals(2, clause.getGroupCount());
        assertEquals(0, clause.getOffset(0));
        assertEquals(3, clause.getLimit(0));
        assertEquals(3, clause.getOffset(1));
        assertEquals(5, clause.getLimit(1));

        // a derived clause starts empty and leaves this one's groups alone
        assertEquals(0, clause.deriveNew().getGroupCount());
        assertEquals(2, clause.getGroupCount());
        assertEquals(3, clause.getLimit(0));
    }
}
