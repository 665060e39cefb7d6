/*
 * Appends nine-field records to the data store held by the wrapped DrareRenInfo and tells
 * listeners once per record which range was added. It also decides whether this model counts as
 * forced: by its own flag, then through a parent model, then by the info's ready state.
 */
package app.chart;

import com.valletro.struc.ObservableDataSet;
import drareren.DrareRenInfo;

public class ChartDataFeed extends ChartModel<DrareRenInfo> {

	public ChartDataFeed(DrareRenInfo info) {
		super(info);
	}

	public void appendDatum(int date, int time, long volume, char type, float value, char verification, float lastHigh,
			float lastLow, int depth) {

		ensureReady();

		ObservableDataSet observableDataSet = getInfo().getStore();
		// Taken before any append so the single notification below can report the exact range this
		// record occupies.
		int oldSize = observableDataSet.getLimit();

		// The nine fields always go in this fixed order; volume is narrowed to float and the char
		// fields are stored as their int codes.
		observableDataSet.addDatum2I(date, false);
		observableDataSet.addDatum2I(time, false);
		observableDataSet.addDatum2F((float) volume, false);
		observableDataSet.addDatum2I(type, false);
		observableDataSet.addDatum2F(value, false);
		observableDataSet.addDatum2I(verification, false);
		observableDataSet.addDatum2F(lastHigh, false);
		observableDataSet.addDatum2F(lastLow, false);
		observableDataSet.addDatum2I(depth, false);

		// One event covers all nine values, from the limit before the record to the limit after
		// it.
		observableDataSet.fireDataAdded(observableDataSet, oldSize, observableDataSet.getLimit(), observableDataSet.getCapacity());

	}

	@Override
	public boolean isForcedChain() {

		if (forced) {
			return true;
		} else if (parents != null && parents.size() > 0) {

			// With two or more parents the second one is consulted, but if it is an Ashare model
			// with info set the first parent is used instead; a single parent is always used
			// directly.
			ChartModel chartModel = parents.get(parents.size() > 1 ? 1 : 0);
			if (chartModel != null && chartModel.getInfo() != null && chartModel.isAshare() && parents.size() > 1) {
				chartModel = parents.get(0);
			}

			// Recurses up the parent chain until a model answers from its own flag or info.
			return chartModel.isForcedChain();

		} else if (info != null)
			return ((DrareRenInfo) info).isReady();
		else
			return true;
	}

}
