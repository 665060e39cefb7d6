/*
 * Groups consecutive data by half of the year, giving period 1 for months 1 to 6 and 2 for months
 * 7 to 12.
 */
package app.chart.transform;

public class HalfYearly extends AbstractDatumIndexer {

    @Override
    public int periodOf(int year, int month, int day) {
        if (month >= 1 && month <=6) {
            return 1;
        }
        if (month >= 7 && month <= 12) {
            return 2;
        }
        // Any other month is logged and gets period 0, which sets it apart from both halves.
        System.err.printf("[Halfly] Encouter invalid time: YYYY: %d, MM: %d, DD: %d\n", year, month, day);
        return 0;
    }
}
