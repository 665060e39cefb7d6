package chart.model;

import org.achartengine.model.XYMultipleSeriesDataset;

/**
 * The series of one timeline chart, handed with its renderer to the chart view.
 */
public class ChartDataset extends XYMultipleSeriesDataset {
}
