/*
 * Defines ways to reduce an ObservableDataSet to a single value. Each shared constant returns a
 * Double, either through a Functions helper or by reading the first or last float datum. Callers
 * pick a constant and call aggregate on the data set.
 */
package com.valletro.struc.query;

import com.valletro.calculator.Functions;
import com.valletro.struc.ObservableDataSet;

/**
 * To specify a method to aggregate the tick data
 */
public abstract class AggregateClause<R>
{
  /**
   * One boxed zero shared as NONE's result, whatever the input.
   */
  private final static Double ZERO = new Double(0);

  public static final AggregateClause<Double> NONE = new AggregateClause<Double>()
  {
    @Override
    public Double aggregate(ObservableDataSet<?> dsData)
    {
      return ZERO;
    }
  };

  public static final AggregateClause<Double> SUM = new AggregateClause<Double>()
  {
    @Override
    public Double aggregate(ObservableDataSet<?> dsData)
    {
      return Functions.SUM(dsData);
    }
  };

  public static final AggregateClause<Double> FIRST = new AggregateClause<Double>()
  {
    @Override
    public Double aggregate(ObservableDataSet<?> dsData)
    {
      // Reads the float at index 0 and widens it to double.
      return (double) dsData.getDatum2F(0);
    }
  };

  public static final AggregateClause<Double> LAST = new AggregateClause<Double>()
  {
    @Override
    public Double aggregate(ObservableDataSet<?> dsData)
    {
      // The last element is at length minus one; for a set of length 3 this reads index 2.
      return (double) dsData.getDatum2F(dsData.getLength() - 1);
    }
  };

  public static final AggregateClause<Double> AVG = new AggregateClause<Double>()
  {
    @Override
    public Double aggregate(ObservableDataSet<?> dsData)
    {
      // The division is in floating point, so a zero length raises no ArithmeticException; a sum
      // of 9.0 over length 3 gives 3.0.
      return Functions.SUM(dsData) / dsData.getLength();
    }
  };

  public static final AggregateClause<Double> MAX = new AggregateClause<Double>()
  {
    @Override
    public Double aggregate(ObservableDataSet<?> dsData)
    {
      return Functions.MAX(dsData);
    }
  };

  public static final AggregateClause<Double> MIN = new AggregateClause<Double>()
  {
    @Override
    public Double aggregate(ObservableDataSet<?> dsData)
    {
      return Functions.MIN(dsData);
    }
  };

  public abstract R aggregate(ObservableDataSet<?> dsData);
}
