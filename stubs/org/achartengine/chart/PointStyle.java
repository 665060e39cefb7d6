// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): the marks drawn at points.
package org.achartengine.chart;

public enum PointStyle {
    X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
