/*
 * Each time a period change is checked, this swaps the parent's lookup tables for a seven-entry
 * pair (first values 9 to 16, second values 30 then zeros), then defers to the parent's
 * comparison.
 */
package app.chart.transform;

public class AltTableLookupPeriod extends TableLookupPeriod {

    private static final int[][] DEFAULT_TABLE = { {9, 10, 11, 12, 14, 15, 16}, {30, 0, 0, 0, 0, 0, 0} };
    private static final int[][] OVERRIDE_TABLE = { {9, 10, 11, 12, 14, 15, 16}, {30, 0, 0, 0, 0, 0, 0} };

    @Override
    protected boolean isPeriodChanged(int lastYear, int lastPeriod) {
        final int[][] table = OVERRIDE_TABLE;
        super.firstTable = table[0];
        super.secondTable = table[1];
        return super.isPeriodChanged(lastYear, lastPeriod);
    }
}
