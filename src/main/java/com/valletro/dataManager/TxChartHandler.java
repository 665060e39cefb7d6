package com.valletro.dataManager;

import app.AppRegistry;
import app.chart.ChartInfo;
import com.valletro.struc.DataSets;
import com.valletro.struc.Market;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.RedBoxTxChartInfo;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.util.DateUtils2;
import com.valletro.util.SecurityProviders;
import com.valletro.util.Strings;
import com.valletro.util.SymbolChecker;
import java.nio.ByteBuffer;
import app.params.Criteria;
import app.params.WorkingSetHandler;
import app.request.ChartRequest;

/**
 * Handles transaction chart requests and the replies to them.
 */
class TxChartHandler extends AbstractRequestHandler {

	private final short[] supportedCodes = { 0x4354, 0x4254, 0x4231, 0x4131, 0x4244, 0x4144, 1, 2, 3, 10, 5, 4, 7, 8, 9, 10,
			21, 22, 26, 23, 24, 25, 27, 28, 29, 32, 33 };

	TxChartHandler() {
		super("TxChartHandler");
	}

	/**
	 * Reads one float, which is passed to the chart, then bySegments pairs of float and long. That
	 * is 4 + 12 × bySegments bytes, so 3 segments consume 40 bytes.
	 */
	private byte readValues(final short code, final ByteBuffer b, final ChartInfo p, byte bySegments, final boolean goodBp) {
		final float lastDiv = b.getFloat();
		final int[] bidVolumes = new int[bySegments];
		final long[] bidTurnovers = new long[bySegments];
		if (p != null) {
			p.propagateBp(lastDiv);
		}
		final float[] listedShares = new float[bySegments];
		for (int i = 0; i < bySegments; ++i) {
			final float val = b.getFloat();
			if (goodBp) {
				listedShares[i] = val;
			} else {
				bidVolumes[i] = (int) val;
			}
			bidTurnovers[i] = b.getLong();
		}
		return 1;
	}

	/**
	 * Reads an int symbol, one skipped byte and a float, and passes the float to every chart
	 * registered for the symbol under the three codes. The loop reassigns code, so the log line
	 * reports the last code in arr.
	 */
	private byte applyWorkingSetFloat(final CacheEngine mgr, short code, final ByteBuffer b) {
		final int conf = 0;
		final Integer actComb = Integer.valueOf(b.getInt());
		b.get();
		final float bp = b.getFloat();
		final short[] arr = { 0x4231, 0x4244, 0x4254 };
		boolean sane = true;
		for (int i = 0; i < 3; i++) {
			code = arr[i];

			if (super.legacyCheck(code, (byte) conf, actComb.intValue())) {

				final com.valletro.dataManager.ChartRequest entry = (com.valletro.dataManager.ChartRequest) super.getFirstValueAt(code, (byte) conf, actComb.intValue());

				final ChartInfo pi = (ChartInfo) mgr.get(entry.kind, actComb.intValue(), null);
				final ChartInfo pidata = pi;
				pidata.propagateBp(bp);
				sane = false;
			}
		}
		if (sane) {
			super.logWinEvent("IGNORE", "Working set object does not exist", code, (byte) conf, actComb.intValue());
		}
		if (sane) {
			return 3;
		}
		return 1;
	}

	/**
	 * The leading short is a byte count; zero or negative skips nothing.
	 */
	private final byte skipShortArray(final short code, final ByteBuffer b) {
		final short s1 = b.getShort();
		if (s1 > 0) {
			b.position(b.position() + s1);
		}
		return 1;
	}

	private byte writeSubscriptionInfo(final CacheEngine mgr, final short code, final ByteBuffer b, final Criteria it) {
		final com.valletro.dataManager.ChartRequest[] arr = getCachedItems(it);
		final com.valletro.dataManager.ChartRequest entry = arr[0];
		super.writeByte(b, MarketCodes.nextSequenceId());
		b.putInt(super.lookupWinId(it.names()[0]));
		b.putInt(entry.order);
		b.putInt(entry.weight);
		return 1;
	}

	private byte handleChartData(final CacheEngine mgr, final short code, final ByteBuffer b) {
		final byte bConf = super.readByte(b);
		final int actComb = b.getInt();
		final com.valletro.dataManager.ChartRequest ki = findCachedItem(actComb);
		final ChartInfo p = (ChartInfo) mgr.get(0x3f, actComb, null);
		return handleBarData(code, b, actComb, p);
	}

	/**
	 * For each of the three codes registered for the symbol, this reads in turn a 45-byte header,
	 * two word lists, a segment count, the value and price series, a skipped short array, the bar
	 * data and a trailing int. The buffer is read sequentially, so these steps must keep this
	 * order. Returns 3 when no code is registered.
	 */
	private byte handleTransactionUpdate(final CacheEngine mgr, final short code, final ByteBuffer b) {
		final byte bConf = super.readByte(b);
		final int actComb = b.getInt();
		final short[] newCodes = { 0x4131, 0x4144, 0x4354 };
		boolean sane = true;
		for (int i = 0; i < 3; ++i) {
			final short newCode = newCodes[i];

			if (super.legacyCheck(newCode, bConf, actComb)) {

				final com.valletro.dataManager.ChartRequest entry = (com.valletro.dataManager.ChartRequest) super.getFirstValueAt(newCode, bConf, actComb);
				if (entry == null) {
					super.logTagged("ERROR", "TODO:");
				}
				super.releaseEntry(newCode, bConf, actComb);

				final ChartInfo pi = (ChartInfo) mgr.get(entry.kind, actComb, null);
				if (pi == null) {
					super.logTagged("ERROR", "TODO:");
				}

				skipRecordHeader(newCode, b);
				skipSecondWordList(newCode, b);
				skipFirstWordList(newCode, b);
				final byte bySegments = b.get();
				final CharSequence str = MarketCodes.formatCode(actComb);
				final SymbolChecker checak = SecurityProviders.getProvider();
				final boolean goodBp2;
				if (checak != null) {
					final Market market = checak.resolveMarket(str, Market.HK);
					// Only symbols resolved to SH or SZ keep the per-segment values as floats.
					// Unresolved symbols default to HK, and without a provider the values are read
					// as ints.
					goodBp2 = market == Market.SH || market == Market.SZ;
				} else {
					goodBp2 = false;
				}
				readValues(newCode, b, pi, bySegments, goodBp2);
				readPriceSeries(newCode, b, pi, bySegments, goodBp2);
				skipShortArray(newCode, b);
				handleBarData(newCode, b, actComb, pi);

				final int actNo = b.getInt();
				sane = false;
			}
		}
		if (sane) {
			return 3;
		}
		return 1;
	}

	/**
	 * After the symbol come an int sequence number, a short volume, a long turnover, one skipped
	 * byte, a float price and 13 skipped bytes. Returns 3 without reading further when the symbol
	 * is not registered or the chart is not transactional.
	 */
	private byte handleTransactionRecord(final IMDFClient num, final CacheEngine mgr, final short code, final ByteBuffer b) {

		final int actComb = b.getInt();
		if (!super.legacyCheck((short) 0x4254, (byte) 0, actComb)) {
			return 3;
		}

		final com.valletro.dataManager.ChartRequest entry = findCachedItem(actComb);
		final ChartInfo pi = (ChartInfo) mgr.get(entry.getKind(), actComb, null);
		if (!(pi.getInfo() instanceof RedBoxTxChartInfo)) {
			return 3;
		}
		final RedBoxTxChartInfo pidata = (RedBoxTxChartInfo) pi.getInfo();

		final int actNo = b.getInt();

		final short shoVol = b.getShort();
		final long longVol = b.getLong();
		final float shoTurn = longVol / 1000F;
		b.position(b.position() + 1);

		final float bp = b.getFloat();
		b.position(b.position() + 13);

		final ObservableDataSet<?> ose = createDataBuffer(pidata.getSourceCount(), 1);
		addBarDatum(ose, actNo, shoVol, bp, shoTurn);

		AppRegistry.getCurrent().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (pi) {

					if (pi.isActiveRecursive()) {
						pidata.append(ose);

						setStartTimeIfUnset(pidata, actComb);

						// Only the maximum sequence number moves here; the minimum from the last
						// bar block is kept.
						pidata.setTxSeqMax(actNo);
						pidata.setKind((short) 1);
					}
				}
			}
		});
		return 1;
	}

	@SuppressWarnings("boxing")
	private byte handleBarData(final short code, final ByteBuffer b, final int actComb, final ChartInfo info) {
		// The repeat count is read before the chart type is checked. The buffer therefore advances
		// 4 bytes for code 33 and 2 otherwise, even when the message is dropped.
		int repeats;
		if (code == 33) {
			repeats = b.getInt();
		} else {
			final short s1 = b.getShort();
			repeats = s1;
		}

		if (info == null) {
			// A closed chart: skip the two sequence ints and the 28-byte records so the caller's next read lines up.
			if (repeats > 0) {
				b.position((int) Math.min(b.limit(), b.position() + 8 + repeats * 28L));
			}
			return 3;
		}
		if (!(info.getInfo() instanceof RedBoxTxChartInfo)) {
			super.logWinEvent("IGNORE", "Non-transactional chart info", code, (byte) 0, actComb);
			return 3;
		}

		if (repeats <= 0) {
			return 3;
		}

		final RedBoxTxChartInfo b2 = (RedBoxTxChartInfo) info.getInfo();

		final int k = b.getInt();
		final int latIndex = b.getInt();

		final ObservableDataSet<?> ose;
		// 0 assigns the new data, 1 replaces it, -1 leaves the chart data untouched
		byte action = 1;
		// The range checks run only when the chart is not of kind zero or has a nonzero period.
		// Otherwise every block replaces the chart data.
		if (!b2.isKindZero() || b2.getPeriod() != 0) {
			final int minNo = b2.getTxSeqMin();
			final int latActNo = b2.getTxSeqMax();
			// A block whose first sequence number is not past the stored maximum, while its last
			// reaches the stored minimum, overlaps data already held, so the chart is only marked
			// pending and the block is dropped. Example: with 100 to 200 stored, an incoming 150
			// to 250 is dropped.
			if (k <= latActNo && latIndex >= minNo || k <= latActNo && latIndex >= latActNo) {
				info.setPendingRecursive(true);
				b.position((int) Math.min(b.limit(), b.position() + repeats * 28L));
				return 3;
			}
			// A block ending before the stored minimum is older data and action 0 assigns it. A
			// block starting after the stored maximum replaces the chart data.
			if (latIndex < minNo) {
				action = (byte) (0);
			} else if (k <= latActNo) {
				action = (byte) (-1);
			} else {
				action = (byte) (1);
			}
		}

		// each bar record takes 28 bytes of the message
		if (repeats > b.remaining() / 28) {
			return 3;
		}

		{
			ose = createDataBuffer(b2.getSourceCount(), repeats);
			// Each record holds a short volume, a long turnover, one skipped byte, a float price
			// and 13 skipped bytes: 2 + 8 + 1 + 4 + 13 = 28 bytes, the size the guard above relies
			// on.
			for (int i = 0; i < repeats; ++i) {
				final short Value = b.getShort();
				final long longVol = b.getLong();
				b.position(b.position() + 1);
				final float cmp = b.getFloat();
				b.position(b.position() + 13);
				// Record i gets sequence number k + i, and turnover is scaled down by 1000, so
				// 2500000 becomes 2500.0.
				addBarDatum(ose, k + i, Value, cmp, longVol / 1000F);
			}
		}
		ose.setKey(b2.getStore().getKey() + "-BB-" + ose.getCapacity());

		final int k2 = k;
		final int k3 = latIndex;
		// The runnable needs final values, and action is reassigned above, so its final copy is
		// taken here.
		final byte action2 = action;

		// Chart data changes only on the UI thread, under the chart's sync lock, and only while
		// the chart is active.
		AppRegistry.getCurrent().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (info.getLock()) {
					if (info.isActiveRecursive()) {

						if (action2 == 0) {
							b2.assignData(ose);
						} else if (action2 == 1) {
							b2.replaceData(ose);
						}

						setStartTimeIfUnset(b2, actComb);

						// After the update the stored sequence range is exactly k to latIndex, and
						// the next block's overlap check compares against it.
						b2.setTxSeqMin(k2);
						b2.setTxSeqMax(k3);
						info.setPendingRecursive(true);
					}
				}
			}
		});
		return 1;
	}

	/**
	 * The count is in 2-byte words, so 5 skips 10 bytes; zero or negative skips nothing.
	 */
	private final byte skipFirstWordList(final short code, final ByteBuffer b) {
		final short s1 = b.getShort();
		if (s1 > 0) {
			b.position(b.position() + s1 * 2);
		}
		return 1;
	}

	private final byte skipSecondWordList(final short code, final ByteBuffer b) {
		final short s1 = b.getShort();
		if (s1 > 0) {
			b.position(b.position() + s1 * 2);
		}
		return 1;
	}

	private final byte skipRecordHeader(final short code, final ByteBuffer b) {
		b.position(b.position() + 45);
		return 1;
	}

	/**
	 * A negative end time counts as unset and is then set from the session date of the symbol's
	 * market.
	 */
	private void setStartTimeIfUnset(final RedBoxTxChartInfo b2, final int actComb) {
		if (b2.getEndTime() < 0) {
			final app.trading.TradingProfile marketNo = MarketCodes.getMarket(actComb);
			b2.updateEndTime(DateUtils2.toDateKey(MarketCodes.getSessionDate(marketNo)));
		}
	}

	/**
	 * Returns null for other criteria or internals. A stored array is returned as it is, and a
	 * single node is wrapped.
	 */
	private com.valletro.dataManager.ChartRequest[] getCachedItems(final Criteria it) {
		if (!(it instanceof ChartRequest)) {
			return null;
		}
		final Object o1 = ((ChartRequest) it).getInternal();
		if (o1 instanceof com.valletro.dataManager.ChartRequest) {
			return new com.valletro.dataManager.ChartRequest[] { (com.valletro.dataManager.ChartRequest) o1 };
		} else if (o1 instanceof com.valletro.dataManager.ChartRequest[]) {
			final com.valletro.dataManager.ChartRequest[] r = (com.valletro.dataManager.ChartRequest[]) o1;
			return r;
		}
		return null;
	}

	@SuppressWarnings("synthetic-access")
	private ObservableDataSet<?> createDataBuffer(final int intType, final int altFailureCount) {
		final ObservableDataSet<?> ose = DataSets.ByteBufferFactory.createByteSetGrouped(0, intType, intType,
				altFailureCount * intType, null);
		ose.reset();
		return ose;
	}

	/**
	 * One bar is volume, the same price four times, turnover, turnover times price, then the
	 * sequence number. Example: price 10 and turnover 2500 give a value of 25000.
	 */
	private void addBarDatum(final ObservableDataSet<?> ose, final int actNo, final short Value, final float cmp, final float shoTurn) {
		ose.addDatum2I(Value);
		ose.addDatum2F(cmp);
		ose.addDatum2F(cmp);
		ose.addDatum2F(cmp);
		ose.addDatum2F(cmp);
		ose.addDatum2F(shoTurn);
		ose.addDatum2F(shoTurn * cmp);
		ose.addDatum2I(actNo);
	}

	@Override
	public short getLength(final short code) {
		return 997;
	}

	@Override
	public boolean isSupported(final short c) {
		return false;
	}

	@Override
	public int sizeOf(final short code, final Criteria e) {
		switch (mapToBaseCode(code)) {
			case 1:
			case 11:
				return getSeriesSize(e);
			case 21:
				return getEntrySize(e);
			case 31:
				return getHeaderSize(e);
			case 32:
				return getTrailerSize(e);
			default:
				return 0;
		}
	}

	/**
	 * Code 21 writes a short plus an int, 6 bytes in all. Other codes write a short, a byte, an
	 * int count and 8 bytes per symbol, 7 + 8n in all. For example, 2 symbols take 23 bytes,
	 * matching getSeriesSize and indexOf.
	 */
	@Override
	public byte decodeHeader(final IMDFClient num, final CacheEngine cache1, final short code, final ByteBuffer b,
			final Criteria e) {
		final short newCode = mapToBaseCode(code);
		if (newCode == 21) {
			final String e1 = e.getLegacyName();
			if (Strings.isNullOrEmptyString(e1)) {
				return 5;
			}

			final int[] vals = { MarketCodes.parseCode(e1) };
			final int[] urls = legacyWrap(code, (byte) 0, vals);
			if (urls.length == 0) {
				return 5;
			}
			b.putShort(newCode);
			b.putInt(vals[0]);

			return 1;
		}

		final int[] urls = legacyWrap(code, (byte) 0, MarketCodes.parseCodes(e.names()));
		if (urls.length == 0) {
			return 5;
		}

		final int[] arr2 = MarketCodes.parseCodes(e.fields());
		final int arrLength = urls.length;
		b.putShort(newCode);
		b.put((byte) 0);
		b.putInt(arrLength);
		for (int i = 0; i < arrLength; i++) {
			b.putInt(urls[i]);

			// A symbol without a matching field entry gets 0.
			final int actCode = arr2 == null || i >= arr2.length ? 0 : arr2[i];

			b.putInt(actCode);
		}
		return 1;
	}

	@Override
	public int indexOf(final short code, final Criteria e) {
		if (mapToBaseCode(code) == 21) {
			return 2 + 4;
		}
		return 2 + 1 + 4 + MarketCodes.parseCodes(e.names()).length * 8;
	}

	@Override
	public short[] getFields() {
		return supportedCodes;
	}

	/**
	 * Only these three codes are mapped and all others pass through, so callers also dispatch on
	 * raw values.
	 */
	private short mapToBaseCode(final short c) {
		switch (c) {
			case 0x4254:
				return 21;
			case 0x4231:
			case 0x4244:
				return 1;
			default:
				return c;
		}
	}

	@Override
	public boolean isRequired(final short s) {
		return true;
	}

	/**
	 * Returns -1 for any code without a companion.
	 */
	private short mapToCompanionCode(final short c) {
		switch (c) {
			case 0x4231:
				return 0x4131;
			case 0x4244:
				return 0x4144;
			case 0x4254:
				return 0x4354;
			default:
				return -1;
		}
	}

	private int getSeriesSize(final Criteria it) {
		return 7 + it.names().length * 8;
	}

	private int getEntrySize(final Criteria e) {
		return 8;
	}

	private int getHeaderSize(final Criteria e) {
		return 6;
	}

	private int getTrailerSize(final Criteria e) {
		return 13;
	}

	/**
	 * Same layout and size as readValues, but the leading float goes to propagateAp.
	 */
	private byte readPriceSeries(final short code, final ByteBuffer b, final ChartInfo info, final byte bySegments, final boolean goodBP) {
		final float lastDiv = b.getFloat();
		final int[] res = new int[bySegments];
		if (info != null) {
			info.propagateAp(lastDiv);
		}
		final float[] prices = new float[bySegments];
		final long[] shoTurns = new long[bySegments];
		for (int i = 0; i < bySegments; ++i) {
			final float cmp = b.getFloat();
			if (goodBP) {
				prices[i] = cmp;
			} else {
				res[i] = (int) cmp;
			}
			shoTurns[i] = b.getLong();
		}
		return 1;
	}

	private byte applyWorkingSetPrice(final CacheEngine mgr, short code, final ByteBuffer b) {

		final int conf = 0;
		final Integer actComb = Integer.valueOf(b.getInt());
		b.get();
		final float bp = b.getFloat();
		final short[] arr = { 0x4231, 0x4244, 0x4254 };
		boolean sane = true;
		for (int i = 0; i < 3; i++) {
			code = arr[i];

			if (super.legacyCheck(code, (byte) conf, actComb.intValue())) {

				final com.valletro.dataManager.ChartRequest entry = (com.valletro.dataManager.ChartRequest) super.getFirstValueAt(code, (byte) conf, actComb.intValue());

				final ChartInfo pi = (ChartInfo) mgr.get(entry.kind, actComb.intValue(), null);
				final ChartInfo pidata = pi;
				pidata.propagateAp(bp);
				// An extra int follows for every matched code, so the bytes consumed depend on how
				// many codes are registered.
				final int removedFlag = b.getInt();
				sane = false;
			}
		}
		if (sane) {
			super.logWinEvent("IGNORE", "Working set object does not exist", code, (byte) conf, actComb.intValue());
		}
		if (sane) {
			return 3;
		}
		return 1;
	}

	/**
	 * Reads a count, then for each symbol one block per registered code: a 45-byte header, a long,
	 * a segment count, the value and price series, two floats and a flag byte. A code that is not
	 * registered reads nothing for that symbol.
	 */
	private byte handleMultiRecord(final CacheEngine mgr, final short code, final ByteBuffer b) {
		final byte bConf = super.readByte(b);
		final int size = b.getInt();

		final SymbolChecker checak = SecurityProviders.getProvider();
		final short[] newCodes = { 0x4131, 0x4144 };
		for (int j = 0; j < size; ++j) {
			final Integer actComb = Integer.valueOf(b.getInt());
			for (int i = 0; i < 2; ++i) {

				if (super.legacyCheck(newCodes[i], bConf, actComb.intValue())) {

					final com.valletro.dataManager.ChartRequest entry = (com.valletro.dataManager.ChartRequest) super.getFirstValueAt(newCodes[i], bConf, actComb.intValue());
					skipRecordHeader(code, b);

					final long l = b.getLong();

					final byte arrcount = b.get();
					if (entry == null) {
						super.logTagged("ERROR", "TODO:");
					}
					super.releaseEntry(newCodes[i], bConf, actComb.intValue());
					final ChartInfo pi = (ChartInfo) mgr.get(entry.kind, actComb.intValue(), null);
					if (pi == null) {
						super.logTagged("ERROR", "TODO:");
					}

					final ChartInfo info = pi;

					final Market market = checak != null && info != null ? checak.resolveMarket(info.getLabel(), Market.HK) : null;
					final boolean goodBp = market == Market.SH || market == Market.SZ;
					readValues(code, b, info, arrcount, goodBp);
					readPriceSeries(code, b, info, arrcount, goodBp);

					b.getFloat();
					b.getFloat();
					synchronized (info != null ? info : this) {
						final byte byteNo = (byte) b.get();
						final char extract = (char) byteNo;
						// an optional trailing block follows when flagged with '1'
						if (extract == '1') {
							// The flagged block is 26 bytes: int, short, float, two ints and two
							// floats.
							b.getInt();
							b.getShort();
							b.getFloat();
							b.getInt();
							b.getInt();
							b.getFloat();
							b.getFloat();
						}
					}
				}
			}
		}
		final int k = b.getInt();
		return 1;
	}

	@Override
	public byte decodeBody(final IMDFClient num, final CacheEngine cache1, final short newCode, final ByteBuffer b,
			final Criteria e) {

		final String[] j = e.names();
		if (j == null || j.length == 0) {
			return 5;
		}

		final short newCode2 = mapToBaseCode(newCode);
		switch (newCode2) {
			case 21:
				return writeStartRequest(cache1, newCode, b, e);
			case 32:
				return writeSubscriptionInfo(cache1, newCode, b, e);
			case 1:
			case 11:
				return writeRequestPayload(newCode, b, e);
			default:
				return 5;
		}
	}

	private byte writeRequestPayload(final short code, final ByteBuffer b, final Criteria e) {
		final com.valletro.dataManager.ChartRequest[] entries = getCachedItems(e);
		final com.valletro.dataManager.ChartRequest entry = entries[0];
		getCachedItems(e);
		final short n2 = mapToBaseCode(code);
		final short newCode = mapToCompanionCode(entry.code);
		final short newCode2 = entry.code;
		// This absolute put at offset 6 overwrites the code already in the buffer without moving
		// the position.
		b.putShort(2 + 4, n2);
		final byte bConf = MarketCodes.nextSequenceId();

		super.writeByte(b, bConf);
		b.put((byte) 5);
		// Defaults to 5 when the registry holds no value.
		final byte minute = ((Byte) AppRegistry.getCurrent().getValue("MINUTE_OF_LAST_NOMINAL_REQ", Byte.valueOf((byte) 5)))
				.byteValue();
		b.put(minute);
		final String[] j = e.names();
		final String[] arr2 = e.fields();
		final int size = j.length;
		b.putInt(size);
		for (int i = 0; i < size; ++i) {
			int actComb = super.lookupWinId(j[i]);
			// A lookup result of -1 is treated as 0, and such a name writes 0 and 0.
			actComb = actComb != -1 ? actComb : 0;
			int action = -1;
			if (actComb != 0 && arr2 != null && i < arr2.length && arr2[i] != null) {
				action = super.lookupWinId(arr2[i]);
			}
			if (actComb == 0) {
				b.putInt(0);
				b.putInt(0);
			} else {
				final WorkingSetHandler.RefCountedEntry obj5 = (WorkingSetHandler.RefCountedEntry) super.getFirstValueAt(newCode2,
						(byte) 0, actComb);
				super.legacyEncode(newCode2, actComb, (byte) 0, entry);
				// When the symbol is already referenced, 0 and 0 are written and the companion
				// code is not registered again.
				if (obj5 != null && obj5.getRefCount() >= 1) {
					action = 0;
					actComb = 0;
				} else {
					super.legacyEncode(newCode, actComb, bConf, entry.clone());
				}
				b.putInt(actComb);
				b.putInt(action);
			}
		}
		return 1;
	}

	private byte writeStartRequest(final CacheEngine mgr, short code, final ByteBuffer b, final Criteria e) {
		final com.valletro.dataManager.ChartRequest[] entries = getCachedItems(e);
		final com.valletro.dataManager.ChartRequest entry = entries[0];
		final short n2 = mapToBaseCode(code);
		final int actComb = super.lookupWinId(e.names()[0]);
		final byte bConf = MarketCodes.nextSequenceId();

		final short newCode = mapToCompanionCode(entry.code);
		final short newCode2 = entry.code;
		b.putShort(2 + 4, n2);
		// obj5 is looked up before the registration below, so the ref-count check reflects the
		// state before this request.
		final WorkingSetHandler.RefCountedEntry obj5 = (WorkingSetHandler.RefCountedEntry) super.getFirstValueAt(newCode2, (byte) 0,
				actComb);

		super.legacyEncode(newCode2, actComb, (byte) 0, entry);
		final ChartInfo ksi = (ChartInfo) mgr.get(entry.kind, actComb, null);
		// An already working request only marks the chart pending and returns 5 without writing a
		// payload.
		if (obj5 != null && obj5.getRefCount() >= 1) {

			if (ksi != null) {
				ksi.setPendingRecursive(true);
			}
			super.logWinEvent("IGNORE", "Already working", code, (byte) 0, actComb);
			return 5;
		}

		super.legacyEncode(newCode, actComb, bConf, entry);
		if (ksi != null) {
			ksi.setPendingRecursive(false);
		}
		super.writeByte(b, bConf);
		b.put((byte) 1);
		b.putInt(actComb);
		// The rank is sent only for charts of kind zero; all others send 0.
		final short weight = ksi != null && ((StockChartInfo) ksi.getInfo()).isKindZero() ? (short) entry.rank : 0;
		b.putShort(weight);
		return 1;
	}

	private com.valletro.dataManager.ChartRequest findCachedItem(final int actComb) {
		final Object obj5 = getFirstValueAt((short) 0x4254, (byte) 0, actComb);
		if (obj5 != null) {
			return (com.valletro.dataManager.ChartRequest) obj5;
		}
		return null;
	}

	@Override
	public final int getIndex(final short code) {
		return 0;
	}

	/**
	 * Codes 4 and 27 both end in applyWorkingSetFloat, and codes 5 and 28 in applyWorkingSetPrice.
	 * Unlisted codes return 5.
	 */
	@Override
	public byte encodeRecord(final IMDFClient num, final CacheEngine cache1, short code, final ByteBuffer b3, final ByteBuffer b,
			final Criteria e) {
		switch (code) {
			case 4:
				return applyWorkingSetFloat(cache1, code, b);
			case 2:
				return handleMultiRecord(cache1, code, b);
			case 33:
				return handleChartData(cache1, code, b);
			case 5:
				return applyWorkingSetPrice(cache1, code, b);
			case 27:
				break;
			case 28:
				return applyWorkingSetPrice(cache1, code, b);
			case 22:
				return handleTransactionUpdate(cache1, code, b);
			case 26:
				return handleTransactionRecord(num, cache1, code, b);
			default:
				return 5;

		}
		return applyWorkingSetFloat(cache1, code, b);
	}
}
