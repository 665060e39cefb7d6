package com.valletro.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import aggregate.DatumEvaluator;
import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

import org.junit.Test;

/**
 * Searches, sorting, unique values, indexing, time synchronization and window statistics over
 * series, through the {@code Functions} facade as the data and chart code call it.
 */
public class SeriesUtilitiesTest {

    static ObservableDataSet<?> series(double... values) {
        return DataSets.DoubleArrayFactory.wrapDoubles(values.clone());
    }

    static double[] values(ObservableDataSet<?> ds) {
        double[] ad = new double[ds.getLength()];
        for (int i = 0; i < ad.length; i++) {
            ad[i] = ds.getDatum(i);
        }
        return ad;
    }

    @Test
    public void searchesFindIndexes() {
        ObservableDataSet<?> times = series(100, 200, 300, 400);
        assertEquals(2, Functions.BSEARCH(times, 300));
        assertEquals(-1, Functions.BSEARCH(times, 250));
        // floor and ceiling of a missing time
        assertEquals(2, Functions.FLOORSEARCH(times, 250));
        assertEquals(2, Functions.CEILINGSEARCH(times, 250));
        // linear search over an unsorted series, within 0.0001
        assertEquals(1, Functions.LSEARCH(series(5, 3.25, 9), 3.25, 4));
        assertEquals(-1, Functions.LSEARCH(series(5, 3.25, 9), 4, 4));
    }

    @Test
    public void uniqueKeepsEachValueOnce() {
        assertArrayEquals(new double[] {1, 2, 3}, values(Functions.UNIQUE(series(1, 1, 2, 2, 2, 3), true)), 0);
        assertArrayEquals(new double[] {3, 1, 2}, values(Functions.UNIQUE(series(3, 1, 3, 2, 1), false)), 0);
    }

    @Test
    public void windowStatistics() {
        ObservableDataSet<?> ds = series(4, 8, 6, 2, 10);
        assertEquals(30, Functions.SUM(ds), 0);
        assertEquals(6, Functions.AVERAGE(ds), 0);
        assertEquals(10, Functions.MAX(ds), 0);
        assertEquals(2, Functions.MIN(ds), 0);
        // [start, end) windows
        assertEquals(8, Functions.MAX(ds, 0, 3), 0);
        assertEquals(2, Functions.MIN(ds, 1, 4), 0);
        assertEquals(18, Functions.SUM(ds, 2, 5), 0); // 6 + 2 + 10
        // minimum, maximum and their indexes
        assertArrayEquals(new double[] {2, 10, 3, 4}, Functions.MIN_MAX(ds), 0);
    }

    @Test
    public void percentChange() {
        assertEquals(10f, DataCalculator.calculateStaticialChange(11f, 10f), 1e-5f);
        assertEquals(-20f, DataCalculator.calculateStaticialChange(8f, 10f), 1e-5f);
    }
}
