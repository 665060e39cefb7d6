package com.valletro.struc.query;

import com.valletro.struc.ObservableDataSet;

/**
 * Clause merely is an equation to evaluate collection to another value, or combination of data.
 */
public interface IClause {

	/**
	 * A clause define the relationship between each value among the collection.
	 * 
	 * Advanced DataSet, such as {@link com.valletro.struc.WindowDataSet} allow to attach the user with a VALUE-clause.
	 */
	public static interface Value extends IClause {

		/**
		 * Clause that does not performs any operation, just return same value passed in.
		 */
		public static final Value EMPTY_CLAUSE = new Value() {

			// Identity: returns dVal unchanged, whatever the set and index.
			@Override
			public double evaluate(ObservableDataSet<?> dsSource, int iIdx, double dVal) {
				return dVal;
			}

		};

		/**
		 * Evaluate a new value based on old value and index.
		 * 
		 * <p>
		 * Recalculation operations are expensive depends to data size. The method aim to minimize the use of number
		 * calculation based on itself value, instead of use back tracking aggregating.
		 * 
		 * @param iIdx
		 *            The index bind to the value.
		 * @param dVal
		 *            The value.
		 * @return new calculated value
		 */
		public double evaluate(ObservableDataSet<?> dsSource, int iIdx, double dVal);
	}

	/**
	 * Advanced DataSet, such as {@link com.valletro.struc.WindowDataSet} allow to attach the user with a INDEX-Clause.
	 * <p>
	 * Indexing-clause is designed for evaluating item to list that thrown to ADs, but not limited to that.
	 */
	public static interface Indexing extends IClause {
		/**
		 * Default condition that any calling would be rejected.
		 */
		public static final Indexing DEFAULT_CONDITION = new IClause.Indexing() {

			// Rejects every index by always returning false, whatever the values.
			@Override
			public boolean evaluate(ObservableDataSet<?> source, int iIdx, double dOld, double dNew) {
				return false;
			}
		};

		/**
		 * Evaluate an item index is actually hit to the evaluator filter condition or not.
		 * 
		 * 
		 * @param iIdx
		 *            The index bind to the value to be checked.
		 * @return true if given index hit to evaluator.
		 */
		public boolean evaluate(ObservableDataSet<?> dsSource, int iIdx, double dOld, double dNew);
	}
}
