package app.filter;

/**
 * Yes/no test on one value, used by filters to select matching rows.
 */
public interface Predicate {

    /**
     * Use the specified parameter to perform a test that returns true or false.
     *
     * @param value  the object to evaluate, should not be changed
     * @return true or false
     * @throws ClassCastException (runtime) if the input is the wrong class
     */
	boolean evaluate(Object value);
}
