/*
 * Checked exception that carries a message about an invalid period.
 */
package app.chart.transform;

public class InvalidPeriodException extends Exception {

    public InvalidPeriodException (String message) {
        super(message);
    }
}
