package com.valletro.calculator;

import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.DataSets;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

/**
 * Miscellaneous utilities for function.
 */
class FunctionUtilities {
  /**
   * Sentinel for "no value". Every finite double compares greater than it, so it never wins a
   * maximum.
   */
  public static final double UNDEFINED = Double.NEGATIVE_INFINITY;

  /**
   * calculate the range of the data-set with the given parameters.
   * @param set the data-set which is to be calculated.
   * @param next
   */
  static final void calculateRange(final ObservableDataSet<?> set, final double next) {
    // if it's not a number, it doesn't matter to the other number values.
    if (next == Double.NaN || next == Double.NaN) {
      return;
    }
    // Any comparison with NaN is false, so a NaN value changes neither max nor min.
    if (set.getMax() < next) {
      set.setMax(next);
    }
    if (set.getMin() > next) {
      set.setMin(next);
    }

  }

  /**
   * This method determine the data type rather than the result type of a function. <br/>
   * For a {@code CompositeDataSet} of data type 7 the data type of its children is returned.<br/>
   * 
   * @param set the data set to be consider.
   * @return
   */
  static final byte determineActualDataType(final ObservableDataSet<?> set) {
    // Both tests are needed: only a CompositeDataSet can report a child data type.
    if (set.getDataType() == IDataSet.DATA_TYPE_COLLECTION && set instanceof CompositeDataSet) {
      return ((CompositeDataSet) set).getChildDataType();
    } else {
      return set.getDataType();
    }
  }

  /**
   * @param firstSources
   * @return {@link Functions#UNKNOWN_FUNCTION} if there is no source, {@link Functions#GEOMETRY_FUNCTION} if the source holds a geometry context, otherwise {@link Functions#CONTINUOUS_FUNCTION}.<br/>
   */
  static final byte determineFunctionResultType(final ObservableDataSet<?> firstSources) {
    if (firstSources == null) {
      return Functions.UNKNOWN_FUNCTION;
    }
    final Object userObj = firstSources.getUserObject();
    if (userObj == null) {
      return Functions.CONTINUOUS_FUNCTION;
    } else if (userObj instanceof GeometryFunction.GeometryContext) {
      return Functions.GEOMETRY_FUNCTION;
    } else {
      return Functions.CONTINUOUS_FUNCTION;
    }
  }

  /**
   * @param set
   * @param minimumCapacity
   * @param dataType
   * @return a set with the capacity ensured for the given data type, or the given set for an unsupported type
   */
  static final ObservableDataSet<?> ensureCapacity(ObservableDataSet<?> set, final int minimumCapacity, final byte dataType) {
    switch (dataType) {
      case IDataSet.DATA_TYPE_BYTE: {
        return ensureCapacityB(set, minimumCapacity);
      }
      case IDataSet.DATA_TYPE_INTEGER: {
        return ensureCapacityI(set, minimumCapacity);
      }
      case IDataSet.DATA_TYPE_FLOAT: {
        return ensureCapacityF(set, minimumCapacity);
      }
      case IDataSet.DATA_TYPE_DOUBLE: {
        return ensureCapacityD(set, minimumCapacity);
      }
      default: {
        return set;
      }
    }

  }

  /**
   * @param set
   * @param minimumCapacity
   * @return always null.
   * @see #ensureCapacity(ObservableDataSet, int, byte)
   */
  static final ObservableDataSet<?> ensureCapacityB(ObservableDataSet<?> set, final int minimumCapacity) {
    return null;
  }

  /**
   * @param set to be ensured. Can be null if not any valid data set.
   * @param minimumCapacity
   * @return a data set which is a double array with the given capacity.
   * @see #ensureCapacity(ObservableDataSet, int, byte)
   */
  static final ObservableDataSet<?> ensureCapacityD(ObservableDataSet<?> set, final int minimumCapacity) {
    if (set == null) {
      set = DataSets.DoubleArrayFactory.createDoubleSet(minimumCapacity);
      set.setMax(0.0); // FIXME any better way?
      set.setMin(0.0); // FIXME any better way?
    } else {
      set.ensureCapacity(minimumCapacity);
    }
    set.setLimit(IDataSet.LAST_DATUM);
    return set;
  }

  /**
   * @param set
   * @param minimumCapacity
   * @return a data set which is a float array with the given capacity.
   * @see #ensureCapacity(ObservableDataSet, int, byte)
   */
  static final ObservableDataSet<?> ensureCapacityF(ObservableDataSet<?> set, final int minimumCapacity) {
    if (set == null) {
      set = DataSets.FloatFactory.createFloatSet(minimumCapacity);
      set.setMax(0.0); // FIXME any better way?
      set.setMin(0.0); // FIXME any better way?
    } else {
      set.ensureCapacity(minimumCapacity);
    }
    set.setLimit(IDataSet.LAST_DATUM);
    return set;
  }

  /**
   * @param set
   * @param minimumCapacity
   * @return a data set which is a int array with the given capacity.
   * @see #ensureCapacity(ObservableDataSet, int, byte)
   */
  static final ObservableDataSet<?> ensureCapacityI(ObservableDataSet<?> set, final int minimumCapacity) {
    if (set == null) {
      set = DataSets.IntFactory.createIntSet(minimumCapacity);
      set.setMax(0.0); // FIXME any better way?
      set.setMin(0.0); // FIXME any better way?
    } else {
      set.ensureCapacity(minimumCapacity);
    }
    set.setLimit(IDataSet.LAST_DATUM);
    return set;
  }

  /**
   * convenient method to get {@link GeometryFunction.GeometryContext} (if necessary) from <tt>set</tt>
   * @param set may be null.
   * @return The geometry context which is held by the set, or null if there is none.
   */
  static final GeometryFunction.GeometryContext getContext(final ObservableDataSet<?> set) {
    // GEOMETRY_FUNCTION is returned only when the user object is a GeometryContext, so the cast
    // cannot fail. A null set gives UNKNOWN_FUNCTION, and the method returns null.
    if (FunctionUtilities.determineFunctionResultType(set) == Functions.GEOMETRY_FUNCTION) {
      return (GeometryFunction.GeometryContext) set.getUserObject();
    }
    return null;
  }

  /**
   * Checks whether the context is an instance of the given class.
   * @param context
   * @param clazz
   * @return true if and only if both arguments are non-null and {@code context} is an instance of {@code clazz}. Otherwise false.
   */
  static final boolean isThatContext(final GeometryFunction.GeometryContext context, final Class<?> clazz) {
    if (context == null || clazz == null) {
      return false;
    } else {
      return clazz.isInstance(context);
    }
  }

  /**
   * convenient shortcut for IllegalArgumentException exception
   * @param symbol
   * @param msg
   */
  static final void throwIllegalArgumentException(final String symbol, final String msg) {
    throw new IllegalArgumentException("Symbol: " + symbol + " " + msg);
  }

  /**
   * convert java doubles (variable length arguments) to Number[]
   * @param doubleNumbers is a compact array
   * @return the numbers boxed in the same order.
   */
  static final Number[] toNumberArray(final double... doubleNumbers) {
    final Number[] numbers = new Number[doubleNumbers.length];
    for (int i = 0, size = numbers.length; i < size; ++i) {
      // Each element is autoboxed to a Double, so the array holds Double instances.
      numbers[i] = doubleNumbers[i];
    }
    return numbers;
  }

  /**
   * convert degree to radian
   * @param angle an angle, in degrees
   * @return the measurement of the angle angdeg in radians.
   */
  static final double toRadian(final double angle) {
    // For example, 180 becomes π and 90 becomes π/2.
    return (angle * (Math.PI / 180.0));
  }

  /**
   * interface to check whether the array of data-set is empty or null or not.
   * @param sources to be checked.
   * @exception IllegalArgumentException and/or NullPointerException
   */
  static final void validateNotEmpty(final ObservableDataSet<?>[] sources) {
    if (sources == null) {
      throw new NullPointerException("Missing data-set in the arguments.");
    } else if (sources.length == 0) {
      throw new IllegalArgumentException("The data-set is empty set.");
    }
  }

}
