/*
 * Serves chart models from a layered cache, and derives a chart for a requested period from the
 * cached base chart when the two periods differ. getCharts builds one PeriodEntry per security in
 * the request and passes the batch to the parent cache's fetchAll. getChart handles a single key:
 * it looks up the full key, and on a miss it fetches the base chart by the entry's param,
 * transforms it, caches the result under the full key and publishes it. The base chart is pinned
 * with incRefCount while a derived chart is built and unpinned afterwards. Subclasses supply the
 * info array and wrapper types, and the indicator view also builds a param for each security.
 */
package com.valletro.dataManager;

import app.chart.ChartInfo;
import app.chart.ChartModel;
import app.chart.transform.ChartTransformer;
import app.chart.transform.InvalidPeriodException;
import app.chart.transform.PeriodCodes;
import app.params.Criteria;
import app.request.ChartRequest;
import com.valletro.struc.idata2.IndicatorChartInfo;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;

import java.util.ArrayList;
import java.util.List;

abstract class ChartViewBase<I extends TimedChartInfo, T extends ChartModel<I>, M extends Criteria>
		extends CompositeCache<T, M> {
	/**
	 * The field is static, so one transformer instance is shared by every view of every subclass.
	 */
	private static ChartTransformer transformer = new ChartTransformer();
	/**
	 * Supplies the cache layer that publishChart uses; until setCallback is called it stays null
	 * and charts are only initialised, not populated.
	 */
	private AbstractCacheResolver.Supplier callback = null;

	ChartViewBase(String name, int minSize, CacheEngine.CacheLayer<T, M> layer) {
		super(name + "-View", minSize, layer);
	}

	/**
	 * Takes the PeriodEntry out of a CacheKey when wrapped and returns its param; any other key,
	 * including a plain period number, yields null, and getChart then uses that null as the base
	 * request.
	 */
	private Object unwrapParam(Object key) {
		if (key instanceof AbstractCacheResolver.CacheKey) {
			key = ((AbstractCacheResolver.CacheKey) key).param;
		}
		return key instanceof PeriodEntry ? ((PeriodEntry) key).param : null;
	}

	/**
	 * Reads the period from a PeriodEntry (unwrapping a CacheKey first) or from a Number key, and
	 * returns -1 for anything else.
	 */
	private int unwrapPeriod(Object key) {
		if (key instanceof AbstractCacheResolver.CacheKey) {
			key = ((AbstractCacheResolver.CacheKey) key).param;
		}
		return key instanceof PeriodEntry ? ((PeriodEntry) key).period : (key instanceof Number ? ((Number) key).intValue() : -1);
	}

	protected PeriodEntry newEntry(int period, Object param) {
		return new PeriodEntry(period, param);
	}

	/**
	 * The finally block clears the parameter list even if fetching throws, so a later
	 * prepareRequest call on the same request builds a fresh list instead of reusing this one.
	 */
	public T[] getCharts(M req) {
		ChartRequest req2 = (ChartRequest)req;
		try {
			req2 = (ChartRequest)prepareRequest(req);
			return (super.fetchAll(req));
		}finally {
			req2.setParamList((java.util.List<Object>) null);
		}
	}

	@Override
	public int compare(int sessionId, Object key, T value) {
		// Decrements the chart's reference count and returns the count the chart reports; weigh
		// below is the matching increment.
		return value.decRefCount();
	}

	@Override
	public int weigh(int sessionId, Object key, T value) {
		return value.incRefCount();
	}

	public T getChart(int sessionId, Object req) {
		ChartModel chart = null;
		int period = unwrapPeriod(req);
		Object mainReq = unwrapParam(req);
		// Holding the monitor that read returns for this period turns the lookup and any
		// derivation below into one step for threads that get the same monitor.
		synchronized (super.read(sessionId, period)) {
			//try to return without transform
			chart = super.lookup(sessionId, req);
			if (chart != null) return (T) chart;

			// On a miss the base chart is fetched by the unwrapped param and pinned under its own
			// monitor, so it stays referenced while a derived chart is built; the matching
			// decRefCount comes at the end.
			chart = super.fetch(sessionId, mainReq);
			ChartModel finalChartModel = chart;
			synchronized (super.read(sessionId, mainReq)) {
				finalChartModel.incRefCount();
			}
			publishChart(sessionId, (T) finalChartModel);

			// Derive a chart of the requested period from the base chart
			if (finalChartModel.getInfo().getPeriod() != period) {
				// A transform mode of -1 means the transformer offers no conversion to this
				// period, so the code logs and returns the base chart unchanged.
				byte transformMode = transformer.getTransformMode(period);
				if (transformMode != -1) {
					synchronized (super.read(sessionId, req)) {
						// Stock charts go through transform; any other timed info goes through
						// transformTimed with an aggregator built for its data type and the
						// requested period.
						if (finalChartModel instanceof ChartInfo) {
							StockChartInfo chartInfo2 = (StockChartInfo) finalChartModel.getInfo();

							// The loop body runs at most once because every path ends in break; a
							// null result or an InvalidPeriodException leaves chart pointing at
							// the base chart.
							for (;;) {//hack
								try {
									StockChartInfo transformed = transformer.transform(chartInfo2, transformMode);
									if (transformed == null)
										break;
									// The derived key appends _T and the period to the base key,
									// so base key ABC at period 5 becomes ABC_T5.
									String newId = finalChartModel.getInfo().getStore().getKey() + "_T" + period;
									transformed.getStore().setKey(newId);
									transformed.setPeriodFromKind(period);
									chart = wrapInfo((I) transformed);
									chart.addParent(finalChartModel);
									// Cached under the full request key.
									super.put(sessionId, req, (T) chart);
									publishChart(sessionId, (T) chart);
								} catch (InvalidPeriodException ex) {
									ex.printStackTrace();
								}
								break;
							}
						} else {
							for (;;) {//hack
								try {
									I indicator = (I) transformer.transformTimed(finalChartModel.getInfo(), transformMode, IndicatorChartHelper.createAggregator(finalChartModel.getInfo().getDataType(), period));
									if (indicator == null) break;
									String newId = finalChartModel.getInfo().getStore().getKey() + "_T" + period;
									indicator.getStore().setKey(newId);
									indicator.setPeriodFromKind(period);

									chart = wrapInfo(indicator);
									chart.addParent(finalChartModel);
									super.put(sessionId, req, (T) chart);
									publishChart(sessionId, (T) chart);
								} catch (InvalidPeriodException ex) {
									ex.printStackTrace();
								}
								break;
							}
						}
					}
				} else {
					super.log("TRANSFORM", finalChartModel.getInfo() + "No need to transform:" + transformMode);
				}
				if (chart == null) {
					chart = finalChartModel;
				}
			} else {
				chart = finalChartModel;
			}

			synchronized (super.read(sessionId, mainReq)) {
				finalChartModel.decRefCount();
			}
			return (T) chart;
		}
	}

	@Override
	public boolean replace(int sessionId, Object key, T chart) {
		// Clears the chart's info in place and reports success in every case.
		chart.getInfo().clear();
		return true;
	}

	@Override
	public boolean isStale(int sessionId, Object key, T value) {
		return value.isLoaded();
	}

	@Override
	public boolean accept2(int sessionId, Object key, T chart) {
		// A chart is accepted only when it is non-null and has at least one child.
		return chart != null && chart.getChildCount() > 0;
	}

	/**
	 * Needs at least one chart. With three charts, infos has length two and holds the infos of
	 * charts 1 and 2; the first chart's info combines them with true as the flag, and the wrapped
	 * result lists every input as a parent.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T merge(T... charts) {
		// The first chart's info absorbs the infos of the other charts
		I[] infos = newInfoArray(Math.max(0, charts.length - 1));
		for (int i = 1; i < charts.length; i++) {
			infos[i - 1] = charts[i].getInfo();
		}
		I result = (I) charts[0].getInfo().combine(true, infos);
		T resultChart = wrapInfo(result);
		resultChart.addParents(charts);
		return resultChart;
	}

	@Override
	protected T transform(int sessionId, Object mainReq, Object reqId, int period, T chart) {
		if (chart.matchesKey(chart)) {
			return chart;
		} else {
			chart.getInfo();
			return chart;
		}
	}

	@Override
	protected T decorate(int sessionId, Object mainReq, Object reqId, int reqPeriod, T chart) {
		// A period of -1, or one equal to the chart's type code, leaves the chart as is. Otherwise
		// a session copy gets that type code and a -SES key (ABC at period 3 becomes ABC-SES3) and
		// is cached under a key built from the main request, request id and period.
		if (reqPeriod == -1) {
			return chart;
		}

		if (chart.getTypeCode() == reqPeriod) {
			return chart;
		}
		String origName = chart.getInfo().getStore().getKey().toString();

		T sesChart = (T) chart.copyWithInfo(null);
		sesChart.setTypeCode(reqPeriod);
		sesChart.getInfo().getStore().setKey(origName + "-SES" + reqPeriod);
		super.put(sessionId, super.newKey(mainReq, reqId, reqPeriod), sesChart);
		return sesChart;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void update(int sessionId, Object key, boolean isRegister) {
		// mainReq is the param inside the PeriodEntry. The three updates cover the full key, the
		// CacheKey's inner param when the key is wrapped, and the base request, which is null for
		// keys that are not PeriodEntry.
		Object mainReq = unwrapParam(key);

		super.update(sessionId, key, isRegister);

		if (key instanceof AbstractCacheResolver.CacheKey) {
			super.update(sessionId, ((AbstractCacheResolver.CacheKey) key).param, isRegister);
		}
		super.update(sessionId, mainReq, isRegister);
	}

	@Override
	public boolean isValid(int sessionId, T t) {
		return t.isReleased();
	}

	public abstract I[] newInfoArray(int size);

	public abstract T wrapInfo(I info);

	protected M prepareRequest(M req) {
		ChartRequest pack = (ChartRequest)req;
		// The requested period is mapped to its base code, with 0 as the default when it is
		// absent, so every entry built below asks for the base period.
		int period = PeriodCodes.getBaseCode(pack.find("req.chart.period", 0));
		// An existing param list is kept; only a request without one gets a new entry for each key
		// name.
		if (pack.getParamList() == null) {
			int securities = pack.keyNames.length;
			List params = new ArrayList(securities);
			for (int i = 0; i < securities; ++i) {
				// Setting the index lets buildParam read the i-th security; resetting it to -1
				// afterwards leaves no security selected.
				pack.setIndex(i);
				params.add(this.newEntry(period, this.buildParam(req)));
			}
			pack.setParamList(params);
			pack.setIndex(-1);
		}
		return (M) pack;
	}

	/**
	 * Base views carry no extra param, so their entries differ only by period.
	 */
	protected Object buildParam(M req) {
		return null;
	}

	/**
	 * Cache key that pairs a period with an optional param; two entries are equal when their
	 * periods match and their params are both null or equal.
	 */
	static class PeriodEntry {

		private final int period;
		private final Object param;

		public PeriodEntry(int period, Object param) {
			this.period = period;
			this.param = param;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof PeriodEntry) {
				PeriodEntry other = (PeriodEntry) obj;
				return this.period == other.period && (this.param == null ? other.param == null : this.param.equals(other.param));
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			// Period XOR the param's hash: period 5 with a param hashing to 3 gives 6, and a null
			// param leaves just the period.
			int result = period;
			if (param != null) {
				result = result ^ param.hashCode();
			}
			return result;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("PeriodEntry:");
			builder.append(period);
			if (param != null) {
				builder.append(',');
				builder.append("Param: ");
				builder.append(param);
			}
			return builder.toString();
		}
	}

	void setCallback(AbstractCacheResolver.Supplier callback) {
		this.callback = callback;
	}

	void publishChart(int requestId, T chart) {
		// Copied into a local so the null check and the get call see the same supplier, even if
		// setCallback runs at the same time.
		AbstractCacheResolver.Supplier callback = this.callback;
		if (callback != null) {
			Object tmp = callback.get();
			// The chart is populated only when the supplier yields a CacheLayer; in every other
			// case it is just initialised.
			if (tmp instanceof CacheEngine.CacheLayer) {
				IndicatorChartHelper.populateChartInfo(requestId, chart, (CacheEngine.CacheLayer) tmp);
				return;
			}
		}

		IndicatorChartHelper.initChartInfo(requestId, chart);
	}

	public static class SecurityChartView extends ChartViewBase<StockChartInfo, ChartInfo, Criteria> {

		SecurityChartView(String name, int minSize, CacheEngine.CacheLayer<ChartInfo, Criteria> layer) {
			super(name, minSize, layer);
		}

		@Override
		public ChartInfo[] getAllForId(int size) {
			return new ChartInfo[size];
		}

		@Override
		public StockChartInfo[] newInfoArray(int size) {
			return new StockChartInfo[size];
		}

		@Override
		public ChartInfo wrapInfo(StockChartInfo info) {
			return new ChartInfo(info);
		}

		@Override
		public ChartInfo merge(ChartInfo... charts) {
			ChartInfo chart = super.merge(charts);
			// Merged security charts are keyed as Security followed by the stock id.
			chart.getInfo().getStore().setKey("Security" + chart.getInfo().getStockId());
			return chart;
		}

		@Override
		public ChartInfo fetch(int sessionId, Object key) {
			return super.getChart(sessionId, key);
		}

		@Override
		public ChartInfo[] fetchAll(Criteria req) {
			return super.getCharts(req);
		}
	}

	public static class IndicatorChartView extends ChartViewBase<IndicatorChartInfo, ChartModel<IndicatorChartInfo>, Criteria> {
		IndicatorChartView(String name, int minSize, CacheEngine.CacheLayer<ChartModel<IndicatorChartInfo>, Criteria> layer) {
			super(name, minSize, layer);
		}

		@Override
		public ChartModel<IndicatorChartInfo> merge(ChartModel... charts) {
			ChartModel chart = super.merge(charts);
			((IndicatorChartInfo) chart.getInfo()).getStore().setKey("Indicator" + ((IndicatorChartInfo) chart.getInfo()).getStockId());
			return chart;
		}

		@Override
		public ChartModel<IndicatorChartInfo>[] getAllForId(int size) {
			return new ChartModel[size];
		}

		@Override
		public IndicatorChartInfo[] newInfoArray(int size) {
			return new IndicatorChartInfo[size];
		}

		@Override
		public ChartModel<IndicatorChartInfo> wrapInfo(IndicatorChartInfo info) {
			return new ChartModel<IndicatorChartInfo>(info);
		}

		@Override
		protected Object buildParam(Criteria req) {
			ChartRequest pack = (ChartRequest)req;
			int i = pack.getIndex();
			return pack.lookup(pack.keyNames[i], i, "req.indicator");
		}

		@Override
		public ChartModel<IndicatorChartInfo> fetch(int sessionId, Object key) {
			return super.getChart(sessionId, key);
		}

		@Override
		public ChartModel<IndicatorChartInfo>[] fetchAll(Criteria req) {
			return super.getCharts(req);
		}

	}
}
