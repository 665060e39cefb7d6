/*
 * Declares a final chart type that adds no members to its base class.
 */
package chart.app;

public final class CompactIntradayChart extends BaseCompactIntradayChart{

}
