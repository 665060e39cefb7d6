/*
 * Turns chart requests for a small set of message IDs into per-stock block requests sent to the
 * wrapped delegate. requestBlock checks the ID through mapToTxId and dispatches on it. 16945 and
 * 16964 get one request node per stock, typed from the request period. 16980 with empty criteria
 * only asks for data older than the cached minimum; otherwise it asks for data newer than the
 * cached maximum plus a sized window per stock. The range logic reads ChartModel state from the
 * cache engine under the chart's lock and sets pending flags, and every path returns null.
 */
package com.valletro.dataManager;

import app.chart.ChartModel;
import com.valletro.struc.idata2.RedBoxTxChartInfo;
import app.params.Criteria;
import app.request.ChartRequest;
import app.chart.transform.PeriodCodes;

class MDFTxChartClient extends MDFClientWrapper {
	/**
	 * Source of the ChartModel objects that sendFirstAndLast reads to compute ranges; the
	 * constructor rejects null.
	 */
	private final CacheEngine cacheEngine;

	public MDFTxChartClient(CacheEngine cacheEngine, IMDFClient delegate) {
		super(delegate);
		if (cacheEngine == null) {
			throw new NullPointerException("Missing 'cacheEngine' in the arguments");
		}
		this.cacheEngine = cacheEngine;
	}

	/**
	 * Returns 21 for the four listed IDs and -1 otherwise, and requestBlock ignores -1. 17236
	 * passes this check but matches no case in requestBlock, so it sends nothing.
	 */
	private short mapToTxId(short msgId) {
		switch (msgId) {
		case 16945:
		case 16964:
		case 16980:
		case 17236: {
			return 21;
		}
		}
		return -1;
	}

	/**
	 * Builds one internal node per stock and sends the clone to the delegate under the original
	 * msgId. A name with no market code, or a period that resolveChartType cannot map, leaves a
	 * null slot. The node array is sized from the clone's keyNames, not from names().
	 */
	private void handleSimpleRequest(short msgId, Criteria criteria) {
		String[] codes = criteria.names();
		ChartRequest chartRequest = (ChartRequest) criteria;
		ChartRequest cloned = (ChartRequest) criteria.copy();

		int length = cloned.keyNames.length;
		int typeCode = chartRequest.getPeriod();
		com.valletro.dataManager.ChartRequest dataNode;
		com.valletro.dataManager.ChartRequest[] nodes = new com.valletro.dataManager.ChartRequest[length];

		for (int i = 0; i < length; i++) {
			int code = MarketCodes.parseCode(codes[i]);
			if (MarketCodes.isNone(code)) {
				continue;
			}
			byte chartType = resolveChartType(typeCode);
			if (chartType != -1) {
				dataNode = new com.valletro.dataManager.ChartRequest();
				nodes[i] = dataNode;
				dataNode.setTarget(msgId, chartType, 1);
			}
		}
		cloned.setInternal(nodes);
		super.requestBlock(msgId, cloned);
	}

	/**
	 * For each stock with a cached chart, computes one sequence range and requests it under the
	 * cache ID. An empty request means fetch backward below the known minimum; otherwise it
	 * fetches forward above the maximum. orig keys the cache lookup and goes into the node.
	 */
	private void sendFirstAndLast(short orig, short cache, short arrive, ChartRequest req) {
		CacheEngine cache1 = cacheEngine;
		String[] codeStrs = req.keyNames;
		int length = codeStrs.length;
		boolean zero = req.isEmpty();
		int target;
		for (int i = 0; i < length; i++) {
			target = MarketCodes.parseCode(codeStrs[i]);
			if (MarketCodes.isNone(target)) {
				continue;
			}
			// The cast and the calls below assume a chart is cached for every parsed code. Pending
			// is cleared first and set back to true only on the nothing-older and first-after-last
			// paths.
			ChartModel chart = (ChartModel) cache1.get(orig, target, null);
			chart.setPendingRecursive(false);
			RedBoxTxChartInfo info = (RedBoxTxChartInfo) chart.getInfo();
			synchronized (chart) {
				// Charts of kind zero or with no sources are skipped and stay not pending.
				if (info.isKindZero() || (info.getSourceCount() == 0)) {
					continue;
				}
				int first, last;
				int chartType;
				if (zero) {
					// fetch the data which is less than min
					// don't fetch if already nothing
					int txSeqMin = info.getTxSeqMin();
					// A minimum of 0 or 1, or a ready chart, means nothing older is fetched, so
					// flag 4 is added and the chart is marked pending.
					if (txSeqMin == 1 || txSeqMin == 0 || info.isReady()) {
						info.addFlag((byte) 4);
						chart.setPendingRecursive(true);
						continue;
					} else {
						last = info.getTxSeqMin() - 1;
						// Example: a minimum of 120 and a viewable dimension of 50 give last 119
						// and first 70; a minimum of 30 gives first 1 and last 29.
						first = Math.max(1, info.getTxSeqMin() - req.getViewableDimension());
						chartType = 0;
					}
				} else {
					// fetch the data which is greater than max
					last = -1;
					// Forward fetch. For example, a maximum of 500 gives first 501, and last stays
					// -1.
					first = Math.max(1, info.getTxSeqMax() + 1);
					chartType = 1;
				}
				// Only a backward range can be rejected here, since forward ranges keep last at
				// -1. For example, first 5 and last 5 is ignored, while a range starting at 1 is
				// sent.
				if (first >= last && first != 1 && last != -1) {
					log("IGNORE", "First>Last" + first + "," + last);
					chart.setPendingRecursive(true);
					continue;
				}
				com.valletro.dataManager.ChartRequest dataNode = new com.valletro.dataManager.ChartRequest();
				// The node carries the direction as chart type (0 backward, 1 forward), orig as
				// the source, the stock index and the range.
				dataNode.setValues((byte) chartType, (byte) orig, i, first, last);

				ChartRequest chartReq = new ChartRequest();
				chartReq.setIndex(0);
				chartReq.setStock(req.keyNames[i]);
				chartReq.setInternal(dataNode);
				chartReq.setReload(req.isLegacy());
				super.requestBlock(cache, chartReq);
			}
		}
	}

	/**
	 * Sends the forward ranges for all stocks first, then one window request of type 63 per stock
	 * under cacheId.
	 */
	private void requestRange(short msgId, short cacheId, Criteria criteria) {
		ChartRequest chartRequest = (ChartRequest) criteria;
		String[] codes = criteria.names();
		Criteria cloned = (ChartRequest) criteria.copy();
		int length = codes.length;
		sendFirstAndLast((short) 63, (short) 32, (short) 31, chartRequest);
		for (int i = 0; i < length; i++) {
			int code = MarketCodes.parseCode(codes[i]);
			if (MarketCodes.isNone(code)) {
				continue;
			}
			// category 9 allows a larger request size
			int target = (MarketCodes.toCategory(code) == 9) ? 250 : 40;
			com.valletro.dataManager.ChartRequest dataNode = new com.valletro.dataManager.ChartRequest();
			// Example: a viewable dimension of 100 asks for 100 on a category 9 code and 40 on any
			// other.
			dataNode.setTarget(msgId, (byte) 63,
					Math.min(target, chartRequest.getViewableDimension()));
			ChartRequest chartRequest1 = new ChartRequest();
			chartRequest1.setIndex(0);
			chartRequest1.setStock(codes[i]);
			chartRequest1.setInternal(dataNode);
			chartRequest1.setReload(cloned.isLegacy());
			super.requestBlock(cacheId, chartRequest1);
		}
	}

	// called when zero filter.
	private void handleFirstLast(short msgId, short cacheId, Criteria criteria) {
		sendFirstAndLast((short) 63, (short) 32, (short) 31, (ChartRequest) criteria);
	}

	/**
	 * Maps a period code to a chart type, where -1 makes handleSimpleRequest leave that stock's
	 * slot null. Zero is tested first, so it gets 63 even if it also falls in the first range.
	 */
	private byte resolveChartType(int typeCode) {
		if (PeriodCodes.isZero(typeCode)) {
			return 63;
		}
		if (PeriodCodes.isInRange0to35(typeCode)) {
			return 50;
		}
		if (PeriodCodes.isInRange50to95(typeCode)) {
			return 54;
		}
		return -1;
	}

	@Override
	public int[] requestBlock(short msgId, Criteria criteria) {
		short cacheId = mapToTxId(msgId);
		if (cacheId != -1) {
			// For 16945 and 16964 the cache ID is only checked, not passed on; those requests keep
			// their own msgId.
			switch (msgId) {
			case 16945:
			case 16964:
				handleSimpleRequest(msgId, criteria);
				break;
			case 16980:
				if (criteria.isEmpty()) {
					handleFirstLast(msgId, cacheId, criteria);
				} else {
					requestRange(msgId, cacheId, criteria);
				}
				break;
			}
		}
		return null;
	}

	void log(String title, String msg) {
		MarketCodes.logDebug("TxClient", title, msg);
	}
}
