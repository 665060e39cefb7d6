/*
 * Groups consecutive data by quarter, with months 1 to 3 giving 0, 4 to 6 giving 1, 7 to 9 giving
 * 2 and 10 to 12 giving 3.
 */
package app.chart.transform;

public class QuarterlyPeriod extends AbstractDatumIndexer {

    @Override
    public int periodOf(int year, int month, int day) {
        if (month >= 1 && month <= 3) {
            return 0;
        }
        if (month >= 4 && month <= 6) {
            return 1;
        }
        if (month >= 7 && month <= 9) {
            return 2;
        }
        if (month >= 10 && month <= 12) {
            return 3;
        }
        // Other months are logged and return -1, which keeps them apart from all four quarters.
        System.err.printf("[Seasonly] Encouter invalid time: YYYY: %d, MM: %d, DD: %d\n", year, month, day);
        return -1;
    }

}
