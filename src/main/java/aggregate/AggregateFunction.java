/*
 * Supplies named aggregate functions that each turn an ObservableDataSet view into one Double,
 * plus the abstract evaluate they implement. Each constant is a stateless anonymous subclass, so
 * one instance can be shared by every caller.
 */
package aggregate;

import com.valletro.calculator.Functions;
import com.valletro.struc.ObservableDataSet;

public abstract class AggregateFunction<R> {
    /**
     * ZERO hands back this one boxed instance on every call instead of boxing a new zero.
     */
    private static final Double ZERO_VALUE = new Double(0);


    public static final AggregateFunction<Double> ZERO = new AggregateFunction<Double>() {
        public Double evaluate(ObservableDataSet<?> aSet) {
            return ZERO_VALUE;
        }
    };
    public static final AggregateFunction<Double> SUM = new AggregateFunction<Double>() {
        public Double evaluate(ObservableDataSet<?> aSet) {
            return Functions.SUM(aSet);
        }
    };
    public static final AggregateFunction<Double> FIRST = new AggregateFunction<Double>() {
        public Double evaluate(ObservableDataSet<?> aSet) {
            return (double)aSet.getDatum2F(0);
        }
    };
    public static final AggregateFunction<Double> LAST = new AggregateFunction<Double>() {
        public Double evaluate(ObservableDataSet<?> aSet) {
            // The last index is length - 1, so a set of length 4 reads position 3.
            return (double)aSet.getDatum2F(aSet.getLength() - 1);
        }
    };

    /**
     * The sum is a double, so the division is floating point: a sum of 7 over 2 values
     * gives 3.5, not 3.
     */
    public static final AggregateFunction<Double> AVERAGE = new AggregateFunction<Double>() {
        public Double evaluate(ObservableDataSet<?> aSet) {
            // With a length of 0, the floating-point division yields NaN or infinity instead of
            // throwing.
            return Functions.SUM(aSet) / aSet.getLength();
        }
    };
    public static final AggregateFunction<Double> MAX = new AggregateFunction<Double>() {
        public Double evaluate(ObservableDataSet<?> aSet) {
            return Functions.MAX(aSet);
        }
    };
    public static final AggregateFunction<Double> MIN = new AggregateFunction<Double>() {
        public Double evaluate(ObservableDataSet<?> aSet) {
            return Functions.MIN(aSet);
        }
    };





    /**
     * GroupedAggregate calls this with a cursor narrowed to one column of one group and casts the
     * result to Double.
     */
    public abstract R evaluate(ObservableDataSet<?> aSet);

}
