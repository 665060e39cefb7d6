/*
 * Provides file-backed chart caches in which each cache fixes one chart type and extended-hours
 * flag and stamps them onto every entry it creates. After loading a chart, the chart data is
 * attached through IndicatorChartHelper, using the supplier's object when it is a
 * CacheEngine.CacheLayer. The subclasses differ mainly in the chart info they build and in their
 * isStale rule, which compares a stored key hash or end time with current market data from
 * MarketCodes. The FiveMin caches are LRU layers over a delegate cache that build regrouped copies
 * of the delegate's charts and link each copy to its source. FilePathNamer stores files in numeric
 * per-date directories, and remove depends on that layout to clear a key from every date
 * directory.
 */
package com.valletro.dataManager;

import aggregate.GroupedAggregate;
import app.chart.ChartInfo;
import app.chart.ChartModel;
import com.valletro.struc.idata2.IndicatorChartInfo;
import com.valletro.struc.idata2.RedBoxTxChartInfo;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.DateUtils2;
import com.valletro.util.ObjectValues;
import com.valletro.util.SecurityProviders;
import com.valletro.util.Strings;
import com.valletro.util.SymbolChecker;
import app.params.Criteria;
import app.request.ChartRequest;
import app.trading.TradingProfile;
import app.chart.transform.ChartTransformer;
import app.chart.transform.InvalidPeriodException;
import app.chart.transform.PeriodCodes;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

abstract class AbstractChartCache<I extends TimedChartInfo, M extends ChartModel<I>>
	extends AbstractFileCacheResolver<I, M, Criteria> {


	/**
	 * Optional, and read on every wrapWithFilter call, so setDataSource can replace it after
	 * construction; while it is null, charts only get initChartInfo.
	 */
	private AbstractCacheResolver.Supplier dataSource = null;

	private final int chartType;
	private final boolean extendedHours;


	public AbstractChartCache(String name, String dir, String typeTag, FileCache.FilePathBuilder pathBuilder,
		AbstractFileCacheResolver.CachePolicy<I, M> policy, int type, AbstractCacheResolver.Supplier supplier) {
		super("Chart-" + name, new File(dir), typeTag, pathBuilder, policy);
		this.chartType = type;
		// Derived once from the chart type; every later setPeriodAndFormat call in this class
		// passes chartType and this flag together.
		this.extendedHours = PeriodCodes.isInRange0to35(chartType);
		setDataSource(supplier);
	}

	@Override
	public M createEntry(int id, Object key, String fileName) {
		M wrapper = super.createEntry(id, key, fileName);
		// Whatever info the superclass created, the entry leaves here carrying this cache's period
		// and format.
		wrapper.getInfo().setPeriodAndFormat(this.chartType, this.extendedHours);
		return wrapper;
	}

	public M loadChart(int symbol, Object key) {
		// The result of wrapWithFilter is not used here, so only changes the helper makes to this
		// model are kept.
		M model = (M) super.fetch(symbol, key);
		wrapWithFilter(symbol, model);
		return model;
	}


	protected int getChartType() {
		return this.chartType;
	}

	protected boolean isExtendedHours() {
		return this.extendedHours;
	}


	void setDataSource(AbstractCacheResolver.Supplier supplier) {
		this.dataSource = supplier;
	}


	/**
	 * Attaches the chart data to the model, using the supplied chart store when one is available.
	 *
	 * @return the model returned by the helper
	 */
	<T extends TimedChartInfo> ChartModel<T> wrapWithFilter(int symbol, ChartModel<T> model) {
		// There are three outcomes: with no supplier, or with a supplier whose object is null or
		// not a CacheLayer, the chart only gets initChartInfo; otherwise it is populated from that
		// layer.
		if(this.dataSource != null) {
			Object source = this.dataSource.get();
			if(source == null || !(source instanceof CacheEngine.CacheLayer)) {
				return IndicatorChartHelper.initChartInfo(symbol, model);
			}

			CacheEngine.CacheLayer engine = (CacheEngine.CacheLayer) source;
			return IndicatorChartHelper.populateChartInfo(symbol, model, engine);
		}

		return IndicatorChartHelper.initChartInfo(symbol, model);
	}

	@Override
	public void remove(int id, Object key) {
		// Only FilePathNamer spreads a key over per-date directories, so any other path builder
		// uses the single superclass remove.
		if(!(super.getPathBuilder() instanceof FilePathNamer)) {
			super.remove(id, key);
			return;
		}

		// File.listFiles returns null when the directory is missing or cannot be read, and in that
		// case nothing is removed.
		File[] dirs = super.getDirectory().listFiles(FileCache.directoryFilter);
		if(dirs == null) {
			return;
		}
		for(File aDir : dirs) {
			String path = aDir.getPath();
			// Keeps only the last path element, so a subdirectory named 123 yields the key 123,
			// which DateUtils2.toDate turns into the date key passed to remove.
			int p = path.lastIndexOf(File.separatorChar);
			if(p != -1) {
				path = path.substring(p + 1, path.length());
			}

			// A directory whose name is not a number throws NumberFormatException. The trace is
			// printed and the loop goes on to the remaining directories.
			try {
				int dKey = Integer.parseInt(path);
				super.remove(id, DateUtils2.toDate(dKey));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Regroups indicator charts, with an aggregator chosen from the source chart's indicator type
	 * and period.
	 */
	static class FiveMinIndicatorCache extends FiveMinCache<IndicatorChartInfo, ChartModel<IndicatorChartInfo>> {
		public FiveMinIndicatorCache(AbstractCacheResolver<ChartModel<IndicatorChartInfo>, Criteria> delegate) {
			super("Indicator", delegate);
		}

		@Override
		public ChartModel<IndicatorChartInfo> createWrapper(IndicatorChartInfo t) {
			return new ChartModel<IndicatorChartInfo>(t);
		}

		@Override
		public GroupedAggregate buildSpec(IndicatorChartInfo info) {
			return IndicatorChartHelper.createAggregator(
				info.getIndicatorType(), info.getPeriod());
		}
	}

	/**
	 * An LRU layer that sends load and getAllForId straight to the delegate. fetch serves a
	 * regrouped copy of the delegate's chart, building it on the first request for a key.
	 */
	abstract static class FiveMinCache<I extends TimedChartInfo, M extends ChartModel<I>>
		extends LruCache3<M, Criteria> {
		private static ChartTransformer infoCopier = new ChartTransformer();

		private final AbstractCacheResolver<M, Criteria> delegate;

		public FiveMinCache(String name, AbstractCacheResolver<M, Criteria> delegate) {
			super("FiveMin" + name);
			this.delegate = delegate;
		}

		@Override
		public final M[] getAllForId(int id) {
			return this.delegate.getAllForId(id);
		}

		@Override
		public final M load(int symbol, Object key) {
			return this.delegate.load(symbol, key);
		}

		@Override
		public final int weigh(int ss, Object key, M item) {
			// weigh lowers the reference count and compare raises it, so the two LRU callbacks
			// move the count in pairs.
			return item.decRefCount();
		}

		@Override
		public final M fetch(int ss, Object key) {
			// The per-key lock from read serializes builders of the same key, so a copy is built
			// and put only once; on a hit the delegate is never touched.
			Object lock = super.read(ss, key);
			synchronized(lock) {
				M existing = super.lookup(ss, key);
				if(existing != null) {
					return existing;
					//note: need not lock since the item is already in the cache.
				}

				CacheEngine.CacheLayer store = this.delegate;
				M source;
				// The delegate's own lock is held just for the fetch and the count increase; the
				// transform runs outside it, and finally lowers the count again whether or not the
				// transform succeeds.
				synchronized(store.read(ss, key)) {
					// fetch the data from the regular chart cache //
					source = (M) store.fetch(ss, key);
					source.incRefCount();
				}
				try {
					// The copy is transformed with the constant code 103 and this class's
					// buildSpec, and then given the fixed period and format values 14 and true
					// instead of the cache's own.
					TimedChartInfo srcInfo = source.getInfo();

					// apply the period and format to the ChartInfo object //
					TimedChartInfo copy = infoCopier.transformTimed(
						srcInfo, (byte) 103, buildSpec((I) srcInfo)
					);
					copy.setPeriodAndFormat(14, true);
					// set the key to be the same object as the base chart key with "_T14" //
					copy.getStore().setKey(srcInfo.getStore().getKey().toString() + "_T14");
					// Before this, the copy's store key becomes the source key plus "_T14", so a
					// source key abc gives abc_T14 and the copy never shares the base key.
					existing = createWrapper((I) copy);
					// The parent link ties the copy to its source after the reference taken above
					// is released in finally.
					existing.addParent(source);
					// The per-key lock object is kept as the wrapper's payload after it is put.
					super.put(ss, key, existing);
					existing.setPayload(lock);
				} catch(InvalidPeriodException e) {
					e.printStackTrace();
					return null;
				} finally {
					source.decRefCount();
				}

				return existing;
			}
		}

		@Override
		public final int compare(int id, Object key, M item) {
			// Raises the count that weigh lowers.
			return item.incRefCount();
		}

		@Override
		public final boolean accept2(int id, Object key, M item) {
			// Accepts only non-null items that have at least one child.
			return (item != null && item.getChildCount() > 0);
		}

		@Override
		public final boolean isValid(int id, M item) {
			return item.isReleased();
		}

		@Override
		public final boolean replace(int id, Object key, M item) {
			// Clears the item's chart data in place and always reports success.
			item.getInfo().clear();
			return true;
		}

		/**
		 * Create a ChartWrapper based on the BaseInfo object specified.
		 *
		 * @param info to be encapsulated within a new ChartWrapper
		 * @return ChartWrapper object
		 */
		public abstract M createWrapper(I info);

		/**
		 * Builds the aggregation spec used to regroup the source chart.
		 *
		 * @param srcInfo the ChartInfo object of the source chart
		 * @return GroupedAggregate specification
		 */
		public abstract GroupedAggregate buildSpec(I srcInfo);

	}

	/**
	 * Keeps regrouped copies of the stock charts held by the delegate cache.
	 */
	@Deprecated
	static class FiveMinStockCache extends LruCache3<ChartInfo, Criteria> {
		/**
		 * Like FiveMinCache, but the transform takes no aggregation spec and the result is wrapped
		 * directly in ChartInfo. initChartInfo is then called on the entry after it is put, and
		 * isStale is based on recursive activity.
		 */
		private static ChartTransformer infoCopier = new ChartTransformer();

		private final AbstractCacheResolver<ChartInfo, Criteria> delegate;

		public FiveMinStockCache(AbstractCacheResolver<ChartInfo, Criteria> delegate) {
			super("FiveMinStock");
			this.delegate = delegate;
		}

		@Override
		public ChartInfo[] getAllForId(int id) {
			return this.delegate.getAllForId(id);
		}

		@Override
		public ChartInfo load(int symbol, Object key) {
			return this.delegate.load(symbol, key);
		}

		@Override
		public int weigh(int ss, Object key, ChartInfo item) {
			return item.decRefCount();
		}

		@Override
		public ChartInfo fetch(int ss, Object key) {
			Object lock = super.read(ss, key);
			synchronized(lock) {
				ChartInfo existing = super.lookup(ss, key);
				if(existing != null) {
					return existing;
					//note: need not lock since the item is already in the cache.
				}

				CacheEngine.CacheLayer store = this.delegate;
				ChartInfo source;
				synchronized(store.read(ss, key)) {
					// fetch the data from the regular chart cache //
					source = (ChartInfo) store.fetch(ss, key);
					source.incRefCount();
				}
				try {
					TimedChartInfo srcInfo = source.getInfo();

					// apply the period and format to the ChartInfo object //
					StockChartInfo copy = infoCopier.transform(
						source.getInfo(), (byte) 103);
					copy.setPeriodAndFormat(14, true);
					// set the key to be the same object as the base chart key with "_T14" //
					copy.getStore().setKey(srcInfo.getStore().getKey().toString() + "_T14");
					existing = new ChartInfo(copy);
					existing.addParent(source);
					super.put(ss, key, existing);
					// This runs while the per-key lock is still held, so other fetchers of this
					// key wait until the chart info is attached.
					IndicatorChartHelper.initChartInfo(ss, existing);
					existing.setPayload(lock);
				} catch(InvalidPeriodException e) {
					e.printStackTrace();
					return null;
				} finally {
					source.decRefCount();
				}

				return existing;
			}
		}

		@Override
		public int compare(int id, Object key, ChartInfo item) {
			return item.incRefCount();
		}

		@Override
		public boolean accept2(int id, Object key, ChartInfo item) {
			return (item != null && item.getChildCount() > 0);
		}

		@Override
		public boolean isValid(int id, ChartInfo item) {
			return item.isReleased();
		}

		@Override
		public boolean replace(int id, Object key, ChartInfo item) {
			item.getInfo().clear();
			return true;
		}

		@Override
		public boolean isStale(int symbol, Object key, ChartInfo existingData) {
			// Reports an entry as stale exactly when isActiveRecursive is true.
			return existingData.isActiveRecursive();
		}
	}


	static class StockDataCache extends AbstractChartCache<StockChartInfo, ChartInfo> {
		/**
		 * Passed to the superclass as the file type tag for stock chart files.
		 */
		static String typeTag = "idata";

		public StockDataCache(String name, String dir, AbstractFileCacheResolver.CachePolicy<StockChartInfo, ChartInfo> policy,
			int chartType, AbstractCacheResolver.Supplier supplier) {
			this(name, dir, null, policy, chartType, supplier);
		}

		public StockDataCache(String name, String dir, FileCache.FilePathBuilder pathBuilder,
			AbstractFileCacheResolver.CachePolicy<StockChartInfo, ChartInfo> policy,
			int chartType, AbstractCacheResolver.Supplier supplier) {
			super(name, dir, typeTag, pathBuilder, policy, chartType, supplier);
		}

		@Override
		public ChartInfo[] getAllForId(int id) {
			return new ChartInfo[id];
		}

		@Override
		public StockChartInfo createChartInfo(String key, Object param) {
			// Chart type 0 gets a RedBoxTxChartInfo without a period or format set here; every
			// other type gets a StockChartInfo stamped with the cache's settings.
			if(getChartType() == 0) {
				return new RedBoxTxChartInfo(key);
			}

			StockChartInfo info = new StockChartInfo(key);
			info.setPeriodAndFormat(getChartType(), isExtendedHours());
			return info;
		}

		@Override
		public ChartInfo wrapCache(TimedChartInfo info) {
			return new ChartInfo((StockChartInfo) info);
		}

		@Override
		public ChartInfo fetch(int ss, Object key) {
			ChartInfo response = super.loadChart(ss, key);
			// attach the chart data to the loaded model
			super.wrapWithFilter(ss, response);
			return response;
		}

		@Override
		protected boolean isStale(int id, ChartInfo item) {
			// Compares the stored key hash with the hash of the code the provider formats for this
			// id. With no provider the entry is never stale, and a null or empty code always makes
			// it stale; otherwise it is stale only when the hashes differ.
			int dKey = item.getInfo().getKeyHash();
			SymbolChecker checker = SecurityProviders.getProvider();
			if(checker == null) {
				return false;
			}

			CharSequence e = checker.formatCode(MarketCodes.formatCode(id), (byte) 2);
			if(Strings.isNullOrEmpty(e)) {
				return true;
			} else {
				return (dKey != e.hashCode());
			}
		}
	}

	static class IndicatorCache extends AbstractChartCache<IndicatorChartInfo, ChartModel<IndicatorChartInfo>> {
		/**
		 * Passed to the superclass as the file type tag for indicator chart files.
		 */
		static String typeTag = "ind";

		public IndicatorCache(String name, String dir, FileCache.FilePathBuilder pathBuilder,
			AbstractFileCacheResolver.CachePolicy<IndicatorChartInfo, ChartModel<IndicatorChartInfo>> policy,
			int chartType) {
			this(name, dir, pathBuilder, policy, chartType, null);
		}

		public IndicatorCache(String name, String dir, FileCache.FilePathBuilder pathBuilder,
			AbstractFileCacheResolver.CachePolicy<IndicatorChartInfo, ChartModel<IndicatorChartInfo>> policy,
			int chartType, AbstractCacheResolver.Supplier supplier) {
			super(name, dir, typeTag, pathBuilder, policy, chartType, supplier);
		}

		@Override
		public ChartModel<IndicatorChartInfo> createEntry(int id, Object key, String fileName) {
			return super.createEntry(id, key, fileName);
		}

		@Override
		public TimedChartInfo createChartInfo(String key, Object param) {
			// The indicator type stays -1 when no param is given; when no field spec exists for
			// that type, an error is logged and null is returned, so no info is built.
			int type = -1;
			if(param != null) {
				type = ObjectValues.getInt(param, 0, -1);
			}

			TimedChartInfo.ChartDescriptor spec = IndicatorChartHelper.getFieldSpec(type);
			if(spec == null) {
				log("ERROR", "Unable to get the indicator spec based on: " + key
					+ " indicator_type:" + type);
				return null;
			}

			TimedChartInfo info = new IndicatorChartInfo(key, spec);
			info.setIndicatorType(type);
			info.setPeriodAndFormat(getChartType(), isExtendedHours());
			return info;
		}

		@Override
		public ChartModel<IndicatorChartInfo> wrapCache(TimedChartInfo info) {
			return new ChartModel<IndicatorChartInfo>((IndicatorChartInfo) info);
		}

		@Override
		protected boolean isStale(int id, ChartModel<IndicatorChartInfo> item) {
			// In this class indicator charts are never stale; the subclasses add their own rules.
			return false;
		}

		@Override
		public ChartModel<IndicatorChartInfo> loadChart(int ss, Object key) {
			ChartModel<IndicatorChartInfo> model = super.loadChart(ss, key);
			super.wrapWithFilter(ss, model);
			return model;
		}

		@Override
		public ChartModel<IndicatorChartInfo>[] getAllForId(int id) {
			return new ChartModel[id];
		}

		@Override
		public ChartModel<IndicatorChartInfo> fetch(int ss, Object key) {
			// Routed through loadChart so that every fetch attaches chart data.
			return loadChart(ss, key);
		}


	}

	/**
	 * Also treats a chart as stale when its end time differs from the session time number of its
	 * market. The market falls back to the one for the id when the chart has no key.
	 */
	static class StaleIndicatorCache extends IndicatorCache {
		public StaleIndicatorCache(String name, String dir,
			FileCache.FilePathBuilder pathBuilder,
			AbstractFileCacheResolver.CachePolicy<IndicatorChartInfo, ChartModel<IndicatorChartInfo>> policy,
			int chartType, AbstractCacheResolver.Supplier supplier) {
			super(name, dir, pathBuilder, policy, chartType, supplier);
		}

		@Override
		protected boolean isStale(int id, ChartModel<IndicatorChartInfo> item) {
			if(super.isStale(id, item)) {
				return true;
			}
			IndicatorChartInfo info = item.getInfo();
			TradingProfile chartKey = info.getChartKey();
			if(chartKey == null) {
				chartKey = MarketCodes.getMarket(id);
			}
			int closedOn = MarketCodes.getSessionTimeNumber(chartKey);
			return (closedOn != info.getEndTime());
		}
	}

	/**
	 * Does not use the base rule: a chart is stale when its end time differs from the date key of
	 * its market's session date.
	 */
	static class ComputedIndicatorCache extends IndicatorCache {
		public ComputedIndicatorCache(String name, String dir,
			FileCache.FilePathBuilder pathBuilder,
			AbstractFileCacheResolver.CachePolicy<IndicatorChartInfo, ChartModel<IndicatorChartInfo>> policy,
			int chartType, AbstractCacheResolver.Supplier supplier) {
			super(name, dir, pathBuilder, policy, chartType, supplier);
		}

		@Override
		protected boolean isStale(int id, ChartModel<IndicatorChartInfo> item) {
			IndicatorChartInfo info = item.getInfo();
			TradingProfile chartKey = info.getChartKey();
			if(chartKey == null) {
				chartKey = MarketCodes.getMarket(id);
			}
			int sessionDate = DateUtils2.toDateKey(MarketCodes.getSessionDate(chartKey));
			return (info.getEndTime() != sessionDate);
		}
	}

	/**
	 * After the base hash check, a chart is also stale when its end time differs from its market's
	 * session time number.
	 */
	static class StaleStockCache extends StockDataCache {
		public StaleStockCache(String name, String dir,
			AbstractFileCacheResolver.CachePolicy<StockChartInfo, ChartInfo> policy, int chartType,
			AbstractCacheResolver.Supplier supplier) {
			super(name, dir, null, policy, chartType, supplier);
		}

		@Override
		protected boolean isStale(int ss, ChartInfo stockChartInfo) {
			if(super.isStale(ss, stockChartInfo)) {
				return true;
			}
			StockChartInfo info = stockChartInfo.getInfo();
			TradingProfile chartKey = info.getChartKey();
			if(chartKey == null) {
				chartKey = MarketCodes.getMarket(ss);
			}
			int closedOn = MarketCodes.getSessionTimeNumber(chartKey);
			return (closedOn != info.getEndTime());
		}

	}

	/**
	 * After the base hash check, staleness depends on whether the chart has a group end time.
	 */
	static class TradeDayStockCache extends StockDataCache {
		public TradeDayStockCache(String name, String dir,
			AbstractFileCacheResolver.CachePolicy<StockChartInfo, ChartInfo> policy, int chartType,
			AbstractCacheResolver.Supplier supplier) {
			super(name, dir, null, policy, chartType, supplier);
		}

		@Override
		protected boolean isStale(int ss, ChartInfo stockChartInfo) {
			if(super.isStale(ss, stockChartInfo)) {
				return true;
			}
			StockChartInfo info = stockChartInfo.getInfo();

			// without a group end time, compare the latest chart time with the current market time
			if(info.getGroupEndTime() == -1) {
				TradingProfile timeZone = info.getChartKey();
				if(timeZone == null) {
					timeZone = MarketCodes.getMarket(ss);
				}
				// The now calendar is used twice: first for the current market time, then reset to
				// the chart's latest timestamp. For example, with open 930, a current time of 1000
				// and a latest chart time of 955, the chart is not stale.
				int marketOpenTime = timeZone.getOpenTime();
				Calendar now = MarketCodes.getCalendar(timeZone.getTimeZone());
				int hhmm = timeZone.toHhmm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				now.setTimeInMillis(StockChartInfo.parseTimeMillis(info.getDateTimeText()));
				int latestChartTime =
					timeZone.toHhmm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				// stale before market open, or when the latest chart time is not earlier than the current time
				return (hhmm < marketOpenTime || latestChartTime >= hhmm);
			}

			// This branch uses the id's market for the session calendar even when the chart has
			// its own key.
			int closedOn = info.getEndTime();
			int sessionDate_int = DateUtils2.toDateKey(
				MarketCodes.getSessionCalendar(MarketCodes.getMarket(ss)));
			return (closedOn != sessionDate_int);
		}
	}

	/**
	 * When the key is a ChartModel, its user data is used as the key in place of the model when
	 * the suffix is built.
	 */
	static class ChartKeyResolver extends FileCache.DefaultFilePathBuilder {

		@Override
		protected String keySuffix(int id, Object key) {
			if(key instanceof ChartModel<?>) {
				key = ((ChartModel) key).getUserData();
			}

			return super.keySuffix(id, key);
		}
	}

	static class FilePathNamer implements FileCache.FilePathBuilder {
		@Override
		public String fileSuffix(int ss, Object key) {
			// A Date key becomes its numeric date key; any other key gives an empty suffix.
			if(key instanceof Date) {
				return String.valueOf(DateUtils2.toDateKey((Date) key));
			}

			return "";
		}

		// builds <dir>/<date>/<code>.<suffix> when a date can be taken from the key, else an empty path
		@Override
		public String buildFilePath(String dir, String suffix, int any, Object key) {
			int date = 0;
			boolean useDate = false;

			// A ChartRequest always forces the dated path, even if its date is not a Date, in
			// which case the date stays 0.
			if(key instanceof ChartRequest) {
				key = ((ChartRequest) key).getDate();
				useDate = true;
			}
			if(key instanceof Date) {
				date = DateUtils2.toDateKey((Date) key);
				useDate = true;
			} else if(key instanceof ChartModel) {
				date = ((ChartModel<?>) key).getInfo().getStartTime();
				// A ChartModel start time of Integer.MAX_VALUE means no date, unless a
				// ChartRequest already required one.
				useDate = useDate || (date != Integer.MAX_VALUE);
			}

			if(useDate) {
				char sepChar = File.separatorChar;
				// For example, dir c, date 123, formatted code X and suffix idata give
				// c/123/X.idata on a system whose separator is a slash; remove parses the 123 back
				// from that directory.
				StringBuilder path = new StringBuilder(30).append(dir).append(sepChar).
					append(date).append(sepChar).append(MarketCodes.formatCode(any)).
					append('.').append(suffix);

				return path.toString();
			} else {
				return "";
			}
		}
	}

}
