/*
 * Caches security charts keyed by period alone, and derives a chart for a requested period from
 * one base chart held under the null key. fetchAll sets the request's param to the base period
 * code for the duration of the parent cache's fetchAll. fetch looks a period up; on a miss it
 * fetches and pins the base chart, transforms it to the requested period, caches and publishes the
 * result, then unpins the base. Merging combines the other infos into the first chart's info, and
 * decoration stores session copies under a key with a -SES suffix.
 */
package com.valletro.dataManager;

import app.chart.ChartInfo;
import app.chart.transform.ChartTransformer;
import app.chart.transform.InvalidPeriodException;
import app.chart.transform.PeriodCodes;
import app.params.Criteria;
import app.request.ChartRequest;
import com.valletro.struc.idata2.StockChartInfo;

class SimpleSecurityView extends CompositeCache<ChartInfo, Criteria> {
	private static ChartTransformer transformer = new ChartTransformer();
	private AbstractCacheResolver.Supplier callback = null;

	SimpleSecurityView(String name, int minSize, CacheEngine.CacheLayer<ChartInfo, Criteria> layer) {
		super(name + "-View", minSize, layer);
	}

	@Override
	public int compare(int sessionId, Object key, ChartInfo value) {
		return value.decRefCount();
	}

	@Override
	public int weigh(int sessionId, Object key, ChartInfo value) {
		return value.incRefCount();
	}

	@Override
	public boolean accept2(int sessionId, Object key, ChartInfo chart) {
		// Accepts only a non-null chart whose info has a positive length.
		return chart != null && chart.getInfo().getLength() > 0;
	}

	@Override
	public ChartInfo fetch(int sessionId, Object req2) {
		ChartInfo chart = null;
		// The key must be an Integer period or a CacheKey whose param is one; any other key fails
		// the cast.
		int period = req2 instanceof AbstractCacheResolver.CacheKey ? (Integer)((AbstractCacheResolver.CacheKey)req2).param : (Integer)req2;
		synchronized (super.read(sessionId, period)) {
			//try to return without transform
			chart = super.lookup(sessionId, period);
			if (chart != null) return chart;

			// The base chart always lives under the null key and is pinned under that key's
			// monitor until the decRefCount at the end.
			chart = super.fetch(sessionId, null);
			ChartInfo finalChart = chart;
			synchronized (super.read(sessionId, null)) {
				finalChart.incRefCount();
			}
			publishChart(sessionId, finalChart);

			int reqPeriod = req2 instanceof AbstractCacheResolver.CacheKey ? (Integer)((AbstractCacheResolver.CacheKey)req2).param : (Integer)req2;
			// Derive a chart of the requested period from the base chart
			if (finalChart.getInfo().getPeriod() != reqPeriod) {
				synchronized (super.read(sessionId, req2)) {
					byte transformMode = transformer.getTransformMode(reqPeriod);
					if (transformMode != -1) {
						// Runs at most once because each path ends in break; a null transform
						// result or an InvalidPeriodException keeps the base chart as the result.
						for (;;) {//hack
							try {
								StockChartInfo transformed = transformer.transform(finalChart.getInfo(), transformMode);
								if (transformed == null)
									break;
								// Base key ABC at period 5 gives ABC_T5, and the chart is cached
								// under the bare period so later lookups by that period find it.
								String newId = finalChart.getInfo().getStore().getKey() + "_T" + reqPeriod;
								transformed.getStore().setKey(newId);
								transformed.setPeriodFromKind(reqPeriod);
								chart = new ChartInfo(transformed);
								chart.addParent(finalChart);
								super.put(sessionId, reqPeriod, chart);
								publishChart(sessionId, chart);
							} catch (InvalidPeriodException ex) {
								ex.printStackTrace();
							}
							break;
						}
					}
				}
				if (chart == null) {
					chart = finalChart;
				}
			} else {
				chart = finalChart;
			}

			synchronized (super.read(sessionId, null)) {
				finalChart.decRefCount();
			}
			return chart;
		}
	}

	@Override
	public ChartInfo[] fetchAll(Criteria req) {
		ChartRequest pack = (ChartRequest)req;
		try {
			// The finally block resets the param to null even when fetching throws, so the request
			// does not keep the base period afterwards.
			pack.setParam(PeriodCodes.getBaseCode(pack.period));
			return super.fetchAll(req);
		}finally {
			pack.setParam(null);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public ChartInfo merge(ChartInfo... charts) {
		// The first chart's info absorbs the infos of the other charts
		StockChartInfo[] infos = new StockChartInfo[Math.max(0, charts.length - 1)];
		for (int i = 1; i < charts.length; i++) {
			infos[i - 1] = (StockChartInfo) charts[i].getInfo();
		}
		StockChartInfo result = (StockChartInfo) charts[0].getInfo().combine(true, infos);
		ChartInfo resultChart = new ChartInfo(result);
		resultChart.addParents(charts);
		return resultChart;
	}

	@Override
	protected ChartInfo transform(int sessionId, Object mainReq, Object reqId, int period, ChartInfo chart) {
		if (chart.matchesKey(chart)) {
			return chart;
		} else {
			((Integer) mainReq).intValue();
			chart.getInfo();
			return chart;
		}
	}

	@Override
	protected ChartInfo decorate(int sessionId, Object mainReq, Object reqId, int reqPeriod, ChartInfo chart) {
		// A period of -1, or one matching the type code, returns the chart unchanged; otherwise a
		// copy keyed as the base key plus -SES and the period is cached and returned.
		if (reqPeriod == -1) {
			return chart;
		}

		if (chart.getTypeCode() == reqPeriod) {
			return chart;
		}
		String origName = chart.getInfo().getStore().getKey().toString();

		ChartInfo sesChart = (ChartInfo) chart.copyWithInfo(null);
		sesChart.setTypeCode(reqPeriod);
		sesChart.getInfo().getStore().setKey(origName + "-SES" + reqPeriod);
		super.put(sessionId, super.newKey(mainReq, reqId, reqPeriod), sesChart);
		return sesChart;
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public void update(int sessionId, Object key, boolean isRegister) {
		super.update(sessionId, key, isRegister);

		if (key instanceof AbstractCacheResolver.CacheKey) {
			super.update(sessionId, ((AbstractCacheResolver.CacheKey) key).param, isRegister);
		}
		// Updates the full key, the CacheKey's inner period when the key is wrapped, and, on every
		// call, the null base key.
		super.update(sessionId, null, isRegister);
	}

	@Override
	public boolean replace(int sessionId, Object key, ChartInfo chart) {
		chart.getInfo().clear();
		return true;
	}

	@Override
	public boolean isStale(int sessionId, Object key, ChartInfo value) {
		return value.isLoaded();
	}

	@Override
	public boolean isValid(int sessionId, ChartInfo t) {
		return t.isReleased();
	}

	void setCallback(AbstractCacheResolver.Supplier callback) {
		this.callback = callback;
	}

	void publishChart(int requestId, ChartInfo chart) {
		// Read once into a local so the null check and the call use the same supplier.
		AbstractCacheResolver.Supplier callback = this.callback;
		if (callback != null) {
			Object tmp = callback.get();
			if (tmp instanceof CacheEngine.CacheLayer) {
				IndicatorChartHelper.populateChartInfo(requestId, chart, (CacheEngine.CacheLayer) tmp);
				return;
			}
		}

		IndicatorChartHelper.initChartInfo(requestId, chart);
	}
}
