package aggregate;

import com.valletro.struc.ObservableDataSet;

/**
 * DatumEvaluator represents a function of numeric operation to be applied over the data.
 */
public interface DatumEvaluator
{
    /**
     * DoubleEvaluator represents a function of numeric computation that evaluates a double value at the specified position. Its
     * input, however, may be whatever numeric type.
     */
    public static interface DoubleEvaluator extends DatumEvaluator
    {
        /**
         * Evaluates the datum at the specified position that has the value of aVal and return the resulted value.
         * @param aObservable the object from where it generates the data.
         * @param aOffset the offset in the observable
         * @param aVal the value from the observable at the offset
         * @return  the result of computation of the input value.
         */
        public double evaluate(ObservableDataSet<?> aObservable, int aOffset, double aVal);

        /**
         * Returns aVal unchanged and ignores the set and offset. It holds no state, so one
         * instance can be shared.
         */
        public static DoubleEvaluator IDENTITY = new DoubleEvaluator()
        {
            public double evaluate(ObservableDataSet<?> aObservable, int aOffset, double aVal)
            {
                return aVal;
            }
        };
    }

    /**
     * BooleanEvaluator represents a function of logical operation over Double-type data.
     */
    public static interface BooleanEvaluator extends DatumEvaluator
    {
        /**
         * Tests whether a double value at the target index aOffset under the observable aObservable satisfies or not the condition.
         * @param aObservable The observable to where the value at the aOffset belongs.
         * @param aOffset   The offset to the aObservable
         * @param aValue    The numeric value of aObservable at the aOffset
         * @param aTrigger  The signaling double that tells that the conditional test should be triggered
         * @return  a boolean flag that tells whether the condition is being satisfied.
         */
        public boolean test(ObservableDataSet<?> aObservable, int aOffset, double aValue, double aTrigger);


        /**
         * An evaluator that always returns false.
         */
        public static BooleanEvaluator NEVER = new BooleanEvaluator()
        {
            // Here aDatum is the tested value and aVal is the trigger; both, like the set and
            // offset, are ignored.
            public boolean test(ObservableDataSet<?> aObservable, int aOffset, double aDatum, double aVal)
            {
                return false;
            }
        };
    }

}
