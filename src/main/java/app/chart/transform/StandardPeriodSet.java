/*
 * Aggregate that folds columns 1 to 6 of each group as first, maximum, minimum and last values,
 * then two sums.
 */
package app.chart.transform;

import aggregate.AggregateFunction;
import aggregate.GroupedAggregate;

public class StandardPeriodSet extends GroupedAggregate {

    public StandardPeriodSet() {
        setAggregate(1, AggregateFunction.FIRST);
        setAggregate(2, AggregateFunction.MAX);
        setAggregate(3, AggregateFunction.MIN);
        setAggregate(4, AggregateFunction.LAST);
        setAggregate(5, AggregateFunction.SUM);
        setAggregate(6, AggregateFunction.SUM);
    }
}
