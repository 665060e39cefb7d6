/*
 * Builds comparison predicates from a type code: 0 greater than, 1 less than, 2 equal, 3 not
 * equal; any other code yields null.
 */
package app.filter;

public class PredicateFactory {

	public static Predicate createPredicate(byte type, final Object value) {

		// greater than
		if (type == 0) {
			return new Predicate() {
				@Override
				public boolean evaluate(Object target) {
					// The target's runtime type picks the comparison, and value is cast to that
					// same boxed type, so an Integer target with a Long value throws
					// ClassCastException. Targets of types not listed here return false.
					if (target instanceof Integer) {
						if ((Integer) target > (Integer) value)
							return true;
					} else if (target instanceof Double) {
						if ((Double) target > (Double) value)
							return true;
					} else if (target instanceof Float) {
						if ((Float) target > (Float) value)
							return true;
					} else if (target instanceof Short) {
						if ((Short) target > (Short) value)
							return true;
					} else if (target instanceof Long) {
						if ((Long) target > (Long) value)
							return true;
					} else if (target instanceof Character) {
						if ((Character) target > (Character) value)
							return true;
					} else if (target instanceof CharSequence) {
						// Strings and other character sequences are rejected outright instead of
						// evaluating to false.
						throw new UnsupportedOperationException("unsupport CharSequence data type for Greater operator");
					}
					return false;
				}

			};
		// less than
		} else if (type == 1) {
			// Mirrors the greater-than branch with the operator reversed, including the casts and
			// the rejection of character sequences.
			return new Predicate() {
				@Override
				public boolean evaluate(Object target) {
					if (target instanceof Integer) {
						if ((Integer) target < (Integer) value)
							return true;
					} else if (target instanceof Double) {
						if ((Double) target < (Double) value)
							return true;
					} else if (target instanceof Float) {
						if ((Float) target < (Float) value)
							return true;
					} else if (target instanceof Short) {
						if ((Short) target < (Short) value)
							return true;
					} else if (target instanceof Long) {
						if ((Long) target < (Long) value)
							return true;
					} else if (target instanceof Character) {
						if ((Character) target < (Character) value)
							return true;
					} else if (target instanceof CharSequence) {
						throw new UnsupportedOperationException("unsupport CharSequence data type for Less operator");
					}

					return false;
				}

			};
		}
		// equal
		else if (type == 2) {
			return new Predicate() {
				@Override
				public boolean evaluate(Object target) {
					// Relies on the target's equals, so boxed values of different types do not
					// match: Integer 5 does not equal Long 5.
					if (target.equals(value))
						return true;
					
					return false;
				}

			};
		} 
		// not equal
		else if (type == 3) {
			return new Predicate() {
				@Override
				public boolean evaluate(Object target) {
					// Negates equals, so a value of a different boxed type counts as not equal.
					if (!target.equals(value))
						return true;
					
					return false;
				}

			};
		}

		return null;
	}

}
