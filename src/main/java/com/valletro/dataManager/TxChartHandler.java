/*
 * Encodes outgoing transaction-chart requests into a ByteBuffer and parses the replies, linking
 * both sides through registrations in the inherited working-set store. On the way out,
 * decodeHeader and decodeBody write the request, and writeStartRequest and writeRequestPayload
 * register the cached ChartRequest under its own code and under a companion code from
 * mapToCompanionCode. On the way in, encodeRecord dispatches on the reply code; each reader checks
 * those registrations with legacyCheck, fetches the ChartInfo from the CacheEngine and consumes
 * fields in wire order, so a skipped or misread field shifts every later read. Bar data is built
 * off the UI thread and applied on it under the chart's lock; methods return 1 when handled, 3
 * when data is skipped and 5 when the request or code is rejected.
 */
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

	/**
	 * Returned by reference from getFields; the list mixes the hex request codes with small
	 * numeric codes.
	 */
	private final short[] supportedCodes = { 0x4354, 0x4254, 0x4231, 0x4131, 0x4244, 0x4144, 1, 2, 3, 10, 5, 4, 7, 8, 9, 10,
			21, 22, 26, 23, 24, 25, 27, 28, 29, 32, 33 };

	TxChartHandler() {
		super("TxChartHandler");
	}

	/**
	 * Reads a leading float handed to info.propagateBp, then per segment a float and a long, 12
	 * bytes each, so 5 segments consume 4 + 60 = 64 bytes. goodBp only chooses whether the float
	 * is kept as a float or truncated to an int; a negative bySegments makes the array allocation
	 * throw NegativeArraySizeException.
	 */
	private byte readValues(final short code, final ByteBuffer b, final ChartInfo info, byte bySegments, final boolean goodBp) {
		final float lastDiv = b.getFloat();
		final int[] bidVolumes = new int[bySegments];
		final long[] bidTurnovers = new long[bySegments];
		if (info != null) {
			info.propagateBp(lastDiv);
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
	 * Reads a fixed 9-byte record (int id, one skipped byte, float) and passes the float to
	 * propagateBp of the chart for each of the three codes registered for that id with conf 0. The
	 * buffer advances the same 9 bytes whether or not anything matches; with no match it logs and
	 * returns 3.
	 */
	private byte applyWorkingSetFloat(final CacheEngine mgr, short code, final ByteBuffer b) {
		final int conf = 0;
		final Integer actComb = Integer.valueOf(b.getInt());
		b.get();
		final float bp = b.getFloat();
		final short[] arr = { 0x4231, 0x4244, 0x4254 };
		boolean sane = true;
		for (int i = 0; i < 3; i++) {
			// The parameter is overwritten, so the IGNORE log below reports the last code of the
			// array, not the one received.
			code = arr[i];

			if (super.legacyCheck(code, (byte) conf, actComb.intValue())) {

				final com.valletro.dataManager.ChartRequest entry = (com.valletro.dataManager.ChartRequest) super.getFirstValueAt(code, (byte) conf, actComb.intValue());

				final ChartInfo pi = (ChartInfo) mgr.get(entry.kind, actComb.intValue(), null);
				pi.propagateBp(bp);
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

	private final byte skipShortArray(final short code, final ByteBuffer b) {
		// A zero or negative count skips nothing; a count of 12 moves the position 12 bytes past
		// the count itself.
		final short byteCount = b.getShort();
		if (byteCount > 0) {
			b.position(b.position() + byteCount);
		}
		return 1;
	}

	/**
	 * Uses only the first cached request: writes a new sequence id byte, the window id of the
	 * first name, then the request's order and weight as ints.
	 */
	private byte writeSubscriptionInfo(final CacheEngine mgr, final short code, final ByteBuffer b, final Criteria it) {
		final com.valletro.dataManager.ChartRequest[] arr = getCachedItems(it);
		final com.valletro.dataManager.ChartRequest entry = arr[0];
		super.writeByte(b, MarketCodes.nextSequenceId());
		b.putInt(super.lookupWinId(it.names()[0]));
		b.putInt(entry.order);
		b.putInt(entry.weight);
		return 1;
	}

	/**
	 * Fetches the chart under the fixed kind 0x3f rather than a registered entry's kind and leaves
	 * the rest to handleBarData, which for code 33 reads a 4-byte record count.
	 */
	private byte handleChartData(final CacheEngine mgr, final short code, final ByteBuffer b) {
		final byte bConf = super.readByte(b);
		final int actComb = b.getInt();
		final com.valletro.dataManager.ChartRequest entry = findCachedItem(actComb);
		final ChartInfo info = (ChartInfo) mgr.get(0x3f, actComb, null);
		return handleBarData(code, b, actComb, info);
	}

	/**
	 * Parses one full record for each of the three companion codes registered for the id, in this
	 * order: a 45-byte header, two word lists, a segment count, the readValues block, the
	 * readPriceSeries block, a length-prefixed byte array, a bar block and a trailing int. The
	 * buffer must hold as many records as there are matching codes; with none it consumes only the
	 * conf byte and id and returns 3.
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
				final CharSequence symbol = MarketCodes.formatCode(actComb);
				final SymbolChecker checker = SecurityProviders.getProvider();
				final boolean goodBp;
				// goodBp holds only for symbols the provider resolves to Market.SH or Market.SZ,
				// with Market.HK as the fallback; without a provider it is false.
				if (checker != null) {
					final Market market = checker.resolveMarket(symbol, Market.HK);
					goodBp = market == Market.SH || market == Market.SZ;
				} else {
					goodBp = false;
				}
				readValues(newCode, b, pi, bySegments, goodBp);
				readPriceSeries(newCode, b, pi, bySegments, goodBp);
				skipShortArray(newCode, b);
				// handleBarData reads a 2-byte count here because newCode is never 33.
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
	 * Handles a single record: after the id it reads a sequence int, then one 28-byte record in
	 * the same layout as handleBarData's. It returns 3, having read only the id, when no request
	 * is registered under 0x4254 or the chart holds no RedBoxTxChartInfo.
	 */
	private byte handleTransactionRecord(final IMDFClient client, final CacheEngine mgr, final short code, final ByteBuffer b) {

		final int actComb = b.getInt();
		if (!super.legacyCheck((short) 0x4254, (byte) 0, actComb)) {
			return 3;
		}

		final com.valletro.dataManager.ChartRequest entry = findCachedItem(actComb);
		final ChartInfo pi = (ChartInfo) mgr.get(entry.getKind(), actComb, null);
		if (!(pi.getInfo() instanceof RedBoxTxChartInfo)) {
			return 3;
		}
		final RedBoxTxChartInfo txInfo = (RedBoxTxChartInfo) pi.getInfo();

		final int seqNo = b.getInt();

		final short volume = b.getShort();
		final long rawTurnover = b.getLong();
		// Turnover arrives scaled by 1000, so 1500 becomes 1.5.
		final float turnover = rawTurnover / 1000F;
		b.position(b.position() + 1);

		final float price = b.getFloat();
		b.position(b.position() + 13);

		final ObservableDataSet<?> ose = createDataBuffer(txInfo.getSourceCount(), 1);
		addBarDatum(ose, seqNo, volume, price, turnover);

		// The record is appended on the UI thread only if the chart is still active, and the
		// stored maximum sequence number then becomes this record's number.
		AppRegistry.getCurrent().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (pi) {

					if (pi.isActiveRecursive()) {
						txInfo.append(ose);

						setEndTimeIfUnset(txInfo, actComb);

						txInfo.setTxSeqMax(seqNo);
						txInfo.setKind((short) 1);
					}
				}
			}
		});
		return 1;
	}

	@SuppressWarnings("boxing")
	private byte handleBarData(final short code, final ByteBuffer b, final int actComb, final ChartInfo info) {
		int repeats;
		// Code 33 carries a 4-byte record count, every other code a 2-byte one.
		if (code == 33) {
			repeats = b.getInt();
		} else {
			repeats = b.getShort();
		}

		if (info == null) {
			// A closed chart: skip the two sequence ints and the 28-byte records so the caller's next read lines up.
			if (repeats > 0) {
				// The long multiplication and the cap at the limit keep a large count from
				// overflowing or passing the end; 3 records skip 8 + 84 = 92 bytes.
				b.position((int) Math.min(b.limit(), b.position() + 8 + repeats * 28L));
			}
			return 3;
		}
		if (!(info.getInfo() instanceof RedBoxTxChartInfo)) {
			super.logWinEvent("IGNORE", "Non-transactional chart info", code, (byte) 0, actComb);
			return 3;
		}

		// Returns before reading the two sequence ints.
		if (repeats <= 0) {
			return 3;
		}

		final RedBoxTxChartInfo txInfo = (RedBoxTxChartInfo) info.getInfo();

		final int firstSeqNo = b.getInt();
		final int lastSeqNo = b.getInt();

		final ObservableDataSet<?> ose;
		// 0 assigns the new data, 1 replaces it, -1 leaves the chart data untouched
		byte action = 1;
		// The overlap check is skipped only for a kind-zero chart with period 0, which always has
		// its data replaced.
		if (!txInfo.isKindZero() || txInfo.getPeriod() != 0) {
			final int storedMinSeqNo = txInfo.getTxSeqMin();
			final int storedMaxSeqNo = txInfo.getTxSeqMax();
			// With a stored range of 100 to 200, an incoming 150 to 250 overlaps: the chart is
			// marked pending, the records are skipped and 3 is returned. An incoming 10 to 50 ends
			// below the stored minimum and is assigned (action 0); 300 to 400 starts above the
			// maximum and replaces the data (action 1).
			if (firstSeqNo <= storedMaxSeqNo && lastSeqNo >= storedMinSeqNo || firstSeqNo <= storedMaxSeqNo && lastSeqNo >= storedMaxSeqNo) {
				info.setPendingRecursive(true);
				// Only the records are skipped, since both sequence ints have already been read.
				b.position((int) Math.min(b.limit(), b.position() + repeats * 28L));
				return 3;
			}
			if (lastSeqNo < storedMinSeqNo) {
				action = 0;
			} else if (firstSeqNo <= storedMaxSeqNo) {
				action = -1;
			} else {
				action = 1;
			}
		}

		// each bar record takes 28 bytes of the message
		if (repeats > b.remaining() / 28) {
			return 3;
		}

		{
			// The buffer holds repeats times sourceCount entries, filled by one addBarDatum call
			// per record.
			ose = createDataBuffer(txInfo.getSourceCount(), repeats);
			for (int i = 0; i < repeats; ++i) {
				final short volume = b.getShort();
				final long rawTurnover = b.getLong();
				b.position(b.position() + 1);
				final float price = b.getFloat();
				b.position(b.position() + 13);
				// Record i gets sequence number firstSeqNo + i, and turnover is scaled down by 1000, so
				// 2500000 becomes 2500.0.
				addBarDatum(ose, firstSeqNo + i, volume, price, rawTurnover / 1000F);
			}
		}
		// The data set key joins the store's key, "-BB-" and the buffer capacity.
		ose.setKey(txInfo.getStore().getKey() + "-BB-" + ose.getCapacity());

		// action is reassigned above, so it is copied into a final local that the anonymous
		// Runnable can capture.
		final byte action2 = action;

		AppRegistry.getCurrent().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The update runs later on the UI thread under the chart's lock and is dropped if
				// the chart is no longer active by then.
				synchronized (info.getLock()) {
					if (info.isActiveRecursive()) {

						// Action -1 changes no data, but the end time, sequence range and pending
						// flag below are still updated.
						if (action2 == 0) {
							txInfo.assignData(ose);
						} else if (action2 == 1) {
							txInfo.replaceData(ose);
						}

						setEndTimeIfUnset(txInfo, actComb);

						// After the update the stored sequence range is exactly firstSeqNo to lastSeqNo, and
						// the next block's overlap check compares against it.
						txInfo.setTxSeqMin(firstSeqNo);
						txInfo.setTxSeqMax(lastSeqNo);
						info.setPendingRecursive(true);
					}
				}
			}
		});
		return 1;
	}

	private final byte skipFirstWordList(final short code, final ByteBuffer b) {
		// Skips a list of 2-byte words: a count of 3 skips 6 bytes after the count, and a zero or
		// negative count skips nothing.
		final short wordCount = b.getShort();
		if (wordCount > 0) {
			b.position(b.position() + wordCount * 2);
		}
		return 1;
	}

	private final byte skipSecondWordList(final short code, final ByteBuffer b) {
		// Same layout as skipFirstWordList; handleTransactionUpdate reads this list before that
		// one.
		final short wordCount = b.getShort();
		if (wordCount > 0) {
			b.position(b.position() + wordCount * 2);
		}
		return 1;
	}

	private final byte skipRecordHeader(final short code, final ByteBuffer b) {
		// The 45-byte header is skipped without being read.
		b.position(b.position() + 45);
		return 1;
	}

	private void setEndTimeIfUnset(final RedBoxTxChartInfo txInfo, final int actComb) {
		// A negative end time counts as unset; it is then taken from the session date of the id's
		// market, and later calls leave it alone.
		if (txInfo.getEndTime() < 0) {
			final app.trading.TradingProfile profile = MarketCodes.getMarket(actComb);
			txInfo.updateEndTime(DateUtils2.toDateKey(MarketCodes.getSessionDate(profile)));
		}
	}

	private com.valletro.dataManager.ChartRequest[] getCachedItems(final Criteria it) {
		// Unwraps the request's internal value: a single ChartRequest becomes a one-element array,
		// an array is returned as is, and anything else, including a criteria that is not a
		// ChartRequest, gives null.
		if (!(it instanceof ChartRequest)) {
			return null;
		}
		final Object internal = ((ChartRequest) it).getInternal();
		if (internal instanceof com.valletro.dataManager.ChartRequest) {
			return new com.valletro.dataManager.ChartRequest[] { (com.valletro.dataManager.ChartRequest) internal };
		} else if (internal instanceof com.valletro.dataManager.ChartRequest[]) {
			return (com.valletro.dataManager.ChartRequest[]) internal;
		}
		return null;
	}

	@SuppressWarnings("synthetic-access")
	private ObservableDataSet<?> createDataBuffer(final int sourceCount, final int recordCount) {
		// Capacity is recordCount times sourceCount, and the set is reset before records are
		// added.
		final ObservableDataSet<?> ose = DataSets.ByteBufferFactory.createByteSetGrouped(0, sourceCount, sourceCount,
				recordCount * sourceCount, null);
		ose.reset();
		return ose;
	}

	private void addBarDatum(final ObservableDataSet<?> ose, final int seqNo, final short volume, final float price, final float turnover) {
		// Writes eight values per record: volume, the price four times, turnover, turnover times
		// price and the sequence number; turnover 4.0 at price 2.5 stores 10.0 as the seventh
		// value.
		ose.addDatum2I(volume);
		ose.addDatum2F(price);
		ose.addDatum2F(price);
		ose.addDatum2F(price);
		ose.addDatum2F(price);
		ose.addDatum2F(turnover);
		ose.addDatum2F(turnover * price);
		ose.addDatum2I(seqNo);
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
		// The series size 7 + 8 per name matches the header decodeHeader writes for codes other
		// than 21 (2-byte code, one byte, 4-byte count, then two ints per name), so 3 names give
		// 31.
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

	@Override
	public byte decodeHeader(final IMDFClient client, final CacheEngine cache, final short code, final ByteBuffer b,
			final Criteria e) {
		final short newCode = mapToBaseCode(code);
		// Base code 21 writes only the code and one parsed id; an empty legacy name, or an id for
		// which legacyWrap gives no index, returns 5 before anything is written.
		if (newCode == 21) {
			final String legacyName = e.getLegacyName();
			if (Strings.isNullOrEmptyString(legacyName)) {
				return 5;
			}

			final int[] vals = { MarketCodes.parseCode(legacyName) };
			final int[] indexes = legacyWrap(code, (byte) 0, vals);
			if (indexes.length == 0) {
				return 5;
			}
			b.putShort(newCode);
			b.putInt(vals[0]);

			return 1;
		}

		final int[] indexes = legacyWrap(code, (byte) 0, MarketCodes.parseCodes(e.names()));
		if (indexes.length == 0) {
			return 5;
		}

		final int[] fieldCodes = MarketCodes.parseCodes(e.fields());
		final int count = indexes.length;
		b.putShort(newCode);
		b.put((byte) 0);
		b.putInt(count);
		for (int i = 0; i < count; i++) {
			b.putInt(indexes[i]);

			// Names without a matching field code get 0; with 3 indexes and 2 field codes the
			// third pair ends in 0.
			final int actCode = fieldCodes == null || i >= fieldCodes.length ? 0 : fieldCodes[i];

			b.putInt(actCode);
		}
		return 1;
	}

	@Override
	public int indexOf(final short code, final Criteria e) {
		// Returns the offset past the header decodeHeader writes: 6 for base code 21, otherwise 7
		// + 8 per parsed name, e.g. 23 for two names.
		if (mapToBaseCode(code) == 21) {
			return 2 + 4;
		}
		return 2 + 1 + 4 + MarketCodes.parseCodes(e.names()).length * 8;
	}

	@Override
	public short[] getFields() {
		return supportedCodes;
	}

	private short mapToBaseCode(final short c) {
		// 0x4254 maps to 21, and 0x4231 and 0x4244 map to 1; every other code, including 21 and 1
		// themselves, is unchanged.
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

	private short mapToCompanionCode(final short c) {
		// Gives the code under which a request is registered a second time; these are the codes
		// handleTransactionUpdate and handleMultiRecord check in replies. Codes with no companion
		// give -1.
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

	private byte readPriceSeries(final short code, final ByteBuffer b, final ChartInfo info, final byte bySegments, final boolean goodBP) {
		// Same layout as readValues, 4 + 12 bytes per segment, but the leading float goes to
		// info.propagateAp.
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

		// Like applyWorkingSetFloat, except that each matching code also consumes one int and the
		// float goes to propagateAp, so the record is 9 + 4 × matches bytes: two matching codes
		// consume 17.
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
				pi.propagateAp(bp);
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

	private byte handleMultiRecord(final CacheEngine mgr, final short code, final ByteBuffer b) {
		// Reads a conf byte and an id count, then for each id one record per companion code
		// registered for it: a 45-byte header, a long, a segment count, the readValues and
		// readPriceSeries blocks, two floats and a flag byte. A trailing int follows all ids, and
		// 1 is returned even when nothing matched.
		final byte bConf = super.readByte(b);
		final int size = b.getInt();

		final SymbolChecker checker = SecurityProviders.getProvider();
		final short[] newCodes = { 0x4131, 0x4144 };
		for (int j = 0; j < size; ++j) {
			final Integer actComb = Integer.valueOf(b.getInt());
			for (int i = 0; i < 2; ++i) {

				if (super.legacyCheck(newCodes[i], bConf, actComb.intValue())) {

					final com.valletro.dataManager.ChartRequest entry = (com.valletro.dataManager.ChartRequest) super.getFirstValueAt(newCodes[i], bConf, actComb.intValue());
					skipRecordHeader(code, b);

					final long l = b.getLong();

					final byte segmentCount = b.get();
					if (entry == null) {
						super.logTagged("ERROR", "TODO:");
					}
					super.releaseEntry(newCodes[i], bConf, actComb.intValue());
					final ChartInfo info = (ChartInfo) mgr.get(entry.kind, actComb.intValue(), null);
					if (info == null) {
						super.logTagged("ERROR", "TODO:");
					}

					// With no provider or no chart, market is null and goodBp is false.
					final Market market = checker != null && info != null ? checker.resolveMarket(info.getLabel(), Market.HK) : null;
					final boolean goodBp = market == Market.SH || market == Market.SZ;
					readValues(code, b, info, segmentCount, goodBp);
					readPriceSeries(code, b, info, segmentCount, goodBp);

					b.getFloat();
					b.getFloat();
					// Locks the chart, or the handler itself when there is no chart.
					synchronized (info != null ? info : this) {
						final byte byteNo = b.get();
						final char extract = (char) byteNo;
						// an optional trailing block follows when flagged with '1'
						if (extract == '1') {
							// The flagged block is 26 bytes: three ints, a short and three floats.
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
	public byte decodeBody(final IMDFClient client, final CacheEngine cache, final short code, final ByteBuffer b,
			final Criteria e) {

		final String[] names = e.names();
		// A request without names is rejected with 5 before its code is looked at.
		if (names == null || names.length == 0) {
			return 5;
		}

		final short baseCode = mapToBaseCode(code);
		switch (baseCode) {
			case 21:
				return writeStartRequest(cache, code, b, e);
			case 32:
				return writeSubscriptionInfo(cache, code, b, e);
			case 1:
			case 11:
				return writeRequestPayload(code, b, e);
			default:
				return 5;
		}
	}

	private byte writeRequestPayload(final short code, final ByteBuffer b, final Criteria e) {
		// Writes the payload for base codes 1 and 11: a sequence id byte, the byte 5, a minute
		// byte from the MINUTE_OF_LAST_NOMINAL_REQ setting (default 5), the name count and an id
		// pair per name.
		final com.valletro.dataManager.ChartRequest[] entries = getCachedItems(e);
		final com.valletro.dataManager.ChartRequest entry = entries[0];
		getCachedItems(e);
		final short baseCode = mapToBaseCode(code);
		final short companionCode = mapToCompanionCode(entry.code);
		final short entryCode = entry.code;
		// The absolute putShort overwrites bytes 6 and 7 without moving the position.
		b.putShort(2 + 4, baseCode);
		final byte bConf = MarketCodes.nextSequenceId();

		super.writeByte(b, bConf);
		b.put((byte) 5);
		final byte minute = ((Byte) AppRegistry.getCurrent().getValue("MINUTE_OF_LAST_NOMINAL_REQ", Byte.valueOf((byte) 5)))
				.byteValue();
		b.put(minute);
		final String[] names = e.names();
		final String[] fields = e.fields();
		final int size = names.length;
		b.putInt(size);
		for (int i = 0; i < size; ++i) {
			int actComb = super.lookupWinId(names[i]);
			// A lookup result of -1 is treated as 0, and such a name writes 0 and 0.
			actComb = actComb != -1 ? actComb : 0;
			int action = -1;
			// A field id is looked up only for a resolved name with a non-null field at the same
			// index; otherwise it stays -1.
			if (actComb != 0 && fields != null && i < fields.length && fields[i] != null) {
				action = super.lookupWinId(fields[i]);
			}
			if (actComb == 0) {
				b.putInt(0);
				b.putInt(0);
			} else {
				// existing is read before this request registers the entry, so a ref count of 1 or
				// more means the id is already in use; the pair is then written as 0, 0 and no
				// companion registration is made.
				final WorkingSetHandler.RefCountedEntry existing = (WorkingSetHandler.RefCountedEntry) super.getFirstValueAt(entryCode,
						(byte) 0, actComb);
				super.legacyEncode(entryCode, actComb, (byte) 0, entry);
				if (existing != null && existing.getRefCount() >= 1) {
					action = 0;
					actComb = 0;
				} else {
					// A clone is registered under the companion code with this request's sequence
					// id, where the reply readers look for it.
					super.legacyEncode(companionCode, actComb, bConf, entry.clone());
				}
				b.putInt(actComb);
				b.putInt(action);
			}
		}
		return 1;
	}

	private byte writeStartRequest(final CacheEngine mgr, short code, final ByteBuffer b, final Criteria e) {
		// If the id is already working, the chart is marked pending, an IGNORE event is logged and
		// 5 is returned after only the base code at offset 6 has been written. Otherwise the
		// companion registration is added, the pending flag is cleared, and a sequence id byte,
		// the byte 1, the id and a short weight follow.
		final com.valletro.dataManager.ChartRequest[] entries = getCachedItems(e);
		final com.valletro.dataManager.ChartRequest entry = entries[0];
		final short baseCode = mapToBaseCode(code);
		final int actComb = super.lookupWinId(e.names()[0]);
		final byte bConf = MarketCodes.nextSequenceId();

		final short companionCode = mapToCompanionCode(entry.code);
		final short entryCode = entry.code;
		b.putShort(2 + 4, baseCode);
		// existing is looked up before the registration below, so the ref-count check reflects the
		// state before this request.
		final WorkingSetHandler.RefCountedEntry existing = (WorkingSetHandler.RefCountedEntry) super.getFirstValueAt(entryCode, (byte) 0,
				actComb);

		super.legacyEncode(entryCode, actComb, (byte) 0, entry);
		final ChartInfo info = (ChartInfo) mgr.get(entry.kind, actComb, null);
		if (existing != null && existing.getRefCount() >= 1) {

			if (info != null) {
				info.setPendingRecursive(true);
			}
			super.logWinEvent("IGNORE", "Already working", code, (byte) 0, actComb);
			return 5;
		}

		super.legacyEncode(companionCode, actComb, bConf, entry);
		if (info != null) {
			info.setPendingRecursive(false);
		}
		super.writeByte(b, bConf);
		b.put((byte) 1);
		b.putInt(actComb);
		// The weight is the request's rank only for a known chart whose info is kind zero, and 0
		// otherwise.
		final short weight = info != null && ((StockChartInfo) info.getInfo()).isKindZero() ? (short) entry.rank : 0;
		b.putShort(weight);
		return 1;
	}

	private com.valletro.dataManager.ChartRequest findCachedItem(final int actComb) {
		// Looks up only registrations under 0x4254 with conf 0, giving null when there is none.
		final Object value = getFirstValueAt((short) 0x4254, (byte) 0, actComb);
		if (value != null) {
			return (com.valletro.dataManager.ChartRequest) value;
		}
		return null;
	}

	@Override
	public final int getIndex(final short code) {
		return 0;
	}

	@Override
	public byte encodeRecord(final IMDFClient client, final CacheEngine cache, short code, final ByteBuffer header, final ByteBuffer b,
			final Criteria e) {
		// Dispatches replies by raw code; unlisted codes return 5 without reading.
		switch (code) {
			case 4:
				return applyWorkingSetFloat(cache, code, b);
			case 2:
				return handleMultiRecord(cache, code, b);
			case 33:
				return handleChartData(cache, code, b);
			case 5:
				return applyWorkingSetPrice(cache, code, b);
			case 27:
				// Code 27 leaves the switch and is handled by applyWorkingSetFloat, the same as
				// code 4.
				break;
			case 28:
				return applyWorkingSetPrice(cache, code, b);
			case 22:
				return handleTransactionUpdate(cache, code, b);
			case 26:
				return handleTransactionRecord(client, cache, code, b);
			default:
				return 5;

		}
		return applyWorkingSetFloat(cache, code, b);
	}
}
