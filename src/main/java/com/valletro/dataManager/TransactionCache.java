/*
 * Caches transaction charts on disk under the type tag trans, building DrareRenInfo entries
 * wrapped in ChartDataFeed. An entry is stale when its end time differs from the date key of the
 * current session date of the id's market.
 */
package com.valletro.dataManager;

import app.chart.ChartDataFeed;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.DateUtils2;
import app.params.Criteria;
import drareren.DrareRenInfo;

import java.util.Date;

class TransactionCache extends AbstractFileCacheResolver<DrareRenInfo, ChartDataFeed, Criteria> {

	TransactionCache(String name, String basePath, String suffix) {
		super(name, basePath, "trans");
	}

	@Override
	public TimedChartInfo createChartInfo(String key, Object param) {
		return new DrareRenInfo(String.valueOf(key));
	}

	@Override
	public ChartDataFeed[] getAllForId(int id) {
		// Returns a new array with id elements, all null.
		return new ChartDataFeed[id];
	}

	@Override
	public ChartDataFeed wrapCache(TimedChartInfo info) {
		return new ChartDataFeed((DrareRenInfo) info);
	}

	@Override
	protected boolean isStale(int id, ChartDataFeed item) {
		Date sessionDate = MarketCodes.getSessionDate(MarketCodes.getMarket(id));
		return (item.getInfo().getEndTime() != DateUtils2.toDateKey(sessionDate));
	}
}
