package com.valletro.android.dm.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.util.StockExtensions;
import com.valletro.util.TokenReader;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.RequestDispatcher;
import app.common.RequestHandler;
import app.common.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The RequestTask overrides are the entry points; the private update methods are reached only from
 * parseResponse, while updateVcmDataBlock is public and static and works on the Stock passed to it
 * without touching the cache.
 */
public class StockStreamingTask extends RequestTask {

	private static final String LOG_TAG = "StockStreamingTask";

	/**
	 * Command letter for the request's language extra, indexed 0 to 2; the same value goes into
	 * RequestDispatcher.LIMIT, where 1 selects GB2312 and 2 selects Big5 decoding in
	 * updateStaticInfo. A language outside 0 to 2 throws ArrayIndexOutOfBoundsException in
	 * buildUrls.
	 */
	private static final String[] LANGUAGE_CODES = new String[] { "E", "G", "C" };

	/**
	 * Used only by isReady, to send the stop request for a stream that has no ready handler left.
	 */
	private StreamingDownloadTask dispatcher;
	/**
	 * Stock cache keyed by stock code; the update methods change the cached Stock in place and
	 * merge into whatever extras earlier messages left. Entries are added by parseStockInfo, the
	 * status-1 index quote path and the X, Y and Z quote subtypes, and removed by execute and
	 * onResponse once none of the stock's channels keeps a handler.
	 */
	private SparseArray<Stock> stocks;
	/**
	 * Handler registry: key 0 holds index-feed subscriptions, any other key is a streamId value
	 * for one stock channel; each inner map goes from the request a handler registered with to
	 * that handler.
	 */
	private SparseArray<Map<Request, RequestHandler>> listeners;

	public StockStreamingTask(StreamingDownloadTask dispatcher) {
		this.stocks = new SparseArray<Stock>();
		this.listeners = new SparseArray<Map<Request, RequestHandler>>();
		this.dispatcher = dispatcher;
	}

	// packs the stock code and the stream channel (1..3) into one listener key
	private int streamId(int code, int type) {
		// Stop types 5, 6 and 7 fold onto the same channel as start types 1, 2 and 3, so a stop
		// request finds the map its start request filled. Example: code 5 with type 6 gives (5 <<
		// 3) | 2 = 42. A non-positive code or any other type yields -1. Since code is at least 1,
		// a valid key is at least 9 and never meets key 0 of the index feed; the result stays
		// positive only for codes below 2^28.
		switch (type) {
		case 1:
		case 5:
			type = 1;
			break;
		case 2:
		case 6:
			type = 2;
			break;
		case 3:
		case 7:
			type = 3;
			break;
		default:
			type = -1;
			break;
		}

		if (code <= 0 || type < 0) {
			return -1;
		} else {
			return (code << 3) | type;
		}
	}

	/**
	 * Splits the block on ';' into groups headed by tokens starting with '+'; numbers before the
	 * first header belong to group "+0". Each group is stored as broker_ask_queue plus its header,
	 * and broker_ask_order lists the headers in arrival order. Example: "11;12;+1;13" stores
	 * broker_ask_queue+0 = [11, 12] and broker_ask_queue+1 = [13] with order [+0, +1]. Any other
	 * non-numeric token throws NumberFormatException, which parseResponse turns into status 7.
	 */
	private void updateBrokerAskQueue(Stock stock, String brokerAskBlock) {
		ArrayList<String> brokerAsk = new ArrayList<String>();

		if (brokerAskBlock.trim().length() != 0) {

			TokenReader reader = TokenizerFactory.createAuto(brokerAskBlock, ";");
			ArrayList<Integer> brokers = new ArrayList<Integer>();
			String key = "+0";
			String token;
			while (reader.hasNext()) {
				token = reader.nextToken();
				// A header closes the current group, so a block that opens with a header still
				// stores an empty "+0" group and lists it in the order.
				if (token.startsWith("+")) {
					stock.putIntegerArrayListExtra("broker_ask_queue" + key, brokers);
					brokerAsk.add(key);
					brokers = new ArrayList<Integer>();
					key = token;
				} else {
					brokers.add(Integer.parseInt(token));
				}
			}

			// The last group has no header after it, so it is saved once the loop ends.
			stock.putIntegerArrayListExtra("broker_ask_queue" + key, brokers);
			brokerAsk.add(key);
		}
		// For a blank block the order list becomes empty while queue extras from earlier blocks
		// stay, so only the order list tells which queue extras are current.
		stock.putStringArrayListExtra("broker_ask_order", brokerAsk);
	}

	/**
	 * Bid-side twin of updateBrokerAskQueue: headers start with '-', the implicit first group is
	 * "-0", and results go to broker_bid_queue plus header and broker_bid_order. Because a '-'
	 * prefix marks a header, a token like -5 is read as a header, never as a broker number.
	 */
	private void updateBrokerBidQueue(Stock stock, String brokerBidBlock) {
		ArrayList<String> brokerBid = new ArrayList<String>();

		if (brokerBidBlock.trim().length() != 0) {
			TokenReader reader = TokenizerFactory.createAuto(brokerBidBlock, ";");
			ArrayList<Integer> brokers = new ArrayList<Integer>();
			String key = "-0";
			String token;
			while (reader.hasNext()) {
				token = reader.nextToken();
				if (token.startsWith("-")) {
					stock.putIntegerArrayListExtra("broker_bid_queue" + key, brokers);
					brokerBid.add(key);
					brokers = new ArrayList<Integer>();
					key = token;
				} else {
					brokers.add(Integer.parseInt(token));
				}
			}

			stock.putIntegerArrayListExtra("broker_bid_queue" + key, brokers);
			brokerBid.add(key);
		}
		stock.putStringArrayListExtra("broker_bid_order", brokerBid);
	}

	/**
	 * Stores the five CAS fields in fixed order as raw strings. A null or blank block sets all
	 * five to empty strings, so the previous values are wiped rather than kept. Called from the X
	 * snapshot after warrant data and from the R update; the stock returned is the argument
	 * itself.
	 */
	private Stock updateCasDataBlock(Stock stock, String casBlock) {

		Util.logWarning(LOG_TAG, "[updateCASDataBlock] " + casBlock);

		if (casBlock != null && !casBlock.trim().equals("")) {
			TokenReader reader = TokenizerFactory.createAuto(casBlock, ";");

			stock.putExtra("cas_reference_price", reader.nextToken());
			stock.putExtra("cas_lower_price", reader.nextToken());
			stock.putExtra("cas_upper_price", reader.nextToken());
			stock.putExtra("cas_order_imbalance_direction", reader.nextToken());
			stock.putExtra("cas_order_imbalance_quantity", reader.nextToken());

		} else {
			stock.putExtra("cas_reference_price", "");
			stock.putExtra("cas_lower_price", "");
			stock.putExtra("cas_upper_price", "");
			stock.putExtra("cas_order_imbalance_direction", "");
			stock.putExtra("cas_order_imbalance_quantity", "");
		}

		return stock;
	}

	/**
	 * Sets suspense true when the text contains TRADING SUSPENDED, TRADING CEASED or HALTED in any
	 * letter case; any other text, blank included, sets false. A null block throws
	 * NullPointerException.
	 */
	private void updateSuspense(Stock stock, String suspense) {
		if (suspense.toUpperCase().contains("TRADING SUSPENDED") || suspense.toUpperCase().contains("TRADING CEASED")
				|| suspense.toUpperCase().contains("HALTED")) {
			stock.putExtra("suspense", true);
		} else {
			stock.putExtra("suspense", false);
		}
	}

	/**
	 * Applies an index-feed quote for one code and returns the stock to publish, or null, which
	 * parseResponse reports as status 12. A blank block returns whatever the cache holds for the
	 * code, which may itself be null. Codes 221000 and 221006 use their own layout with a status
	 * field; every other code reads last, turnover, prev_close, a skipped token, then optional
	 * high and low.
	 */
	private Stock updateQuote(int code, String quoteBlock) {

		Stock stock = stocks.get(code);
		if (quoteBlock.trim().length() == 0) {
			return stock;
		}
		if (null == stock) {
			stock = new Stock();
			stock.putExtra("code", code);
		}
		// first_time is set only by parseStockInfo, so after any quote for the code the flag is
		// gone.
		stock.removeExtra("first_time");

		TokenReader reader = TokenizerFactory.createAuto(quoteBlock, ";");
		// Layout for these two codes: last; volume; status; an ignored token; prev_close.
		if (221000 == code || 221006 == code) {
			float last = reader.nextFloat();
			long vol = reader.nextLong();
			int status = reader.nextInt();
			reader.nextToken();
			float prevClose = reader.nextFloat();

			// Only status 1 applies the values and stores the stock in the cache; any other status
			// returns null before the change figures, leaving an existing entry as it was.
			if (1 == status) {
				stock.putExtra("last", last);
				stock.putExtra("volume", vol);
				stock.putExtra("prev_close", prevClose);
				stocks.put(code, stock);
			} else {
				return null;
			}

			// pre_dis is the cached code 110000's last, or its prev_close when that last is 0,
			// minus this last. Example: 110000 last 0 and prev_close 20000, this last 19850, gives
			// 150. A last of 0 here gives 0, and with 110000 not cached the extra is removed.
			// parseResponse recomputes it when 110000 itself updates.
			if (code == 221000) {
				if (last == 0f) {
					stock.putExtra("pre_dis", 0f);
				} else {
					Stock HHSI = stocks.get(110000);
					if (HHSI != null) {
						float HHSI_last = HHSI.getFloatExtra("last", 0f);
						if (HHSI_last == 0) {
							HHSI_last = HHSI.getFloatExtra("prev_close", 0f);
						}

						float z = HHSI_last - last;
						stock.putExtra("pre_dis", z);
					} else {
						stock.removeExtra("pre_dis");
					}
				}
			}
		} else {

			// last
			float last = reader.nextFloat();
			stock.putExtra("last", last);

			// turnover
			stock.putExtra("turnover", reader.nextLong());

			// prev_close
			float prevClose = reader.nextFloat();
			stock.putExtra("prev_close", prevClose);

			// skipped field
			if (reader.hasNext()) {
				reader.nextToken();
			}

			// high
			if (reader.hasNext()) {
				// high and low are optional; when the block ends before them, values from earlier
				// blocks stay.
				stock.putExtra("high", reader.nextFloat());
			}

			// low
			if (reader.hasNext()) {
				stock.putExtra("low", reader.nextFloat());
			}
		}

		// Change figures need prev_close above 0; otherwise all three are removed. Example: last
		// 10.5 and prev_close 10 give change 0.5, symbol "+" and pct_change 5. A zero or negative
		// change gets an empty symbol.
		float change = stock.getFloatExtra("last", 0f) - stock.getFloatExtra("prev_close", 0f);
		if (stock.getFloatExtra("prev_close", 0f) > 0.0f) {
			stock.putExtra("change", change);
			if (change > 0) {
				stock.putExtra("change_symbol", "+");
			} else {
				stock.putExtra("change_symbol", "");
			}
			stock.putExtra("pct_change", change / stock.getFloatExtra("prev_close", 0f) * 100);
		} else {
			stock.removeExtra("change");
			stock.removeExtra("change_symbol");
			stock.removeExtra("pct_change");
		}

		return stock;
	}

	/**
	 * Reads the optional short-sell and ETF groups of a D update in the same layout as the tail of
	 * updateStaticInfo: short_sell, its ratio and time string, then ETF NAV with its timestamp,
	 * outstanding quantity and percentage, money flow and its timestamp. Each group is entered
	 * only when a token remains before it and is then read in full. A blank block changes nothing.
	 */
	private void updateEtfData(Stock stock, String etfBlock) {
		if (etfBlock.trim().length() != 0) {
			TokenReader reader = TokenizerFactory.createAuto(etfBlock, ";");

			if (reader.hasNext()) {
				stock.putExtra("short_sell", Util.parseFloatOrNaN(reader.nextToken()));
				stock.putExtra("short_sell_ratio", Util.parseFloatOrNaN(reader.nextToken()));
				stock.putExtra("short_sell_date_time", reader.nextToken());
			}

			if (reader.hasNext()) {
				stock.putExtra("etf_nav", Util.parseFloatOrNaN(reader.nextToken()).floatValue());
				String dateString = reader.nextToken();
				// Timestamps are parsed with LogonConfig.dateTimeSecondsFormat into epoch
				// milliseconds; any parse failure stores 0 so the rest of the group is still read.
				try {
					stock.putExtra("etf_nav_last_update",
							LogonConfig.dateTimeSecondsFormat.parse(dateString).getTime());
				} catch (Exception e) {
					stock.putExtra("etf_nav_last_update", 0l);
				}
				stock.putExtra("outstanding_qty", Util.parseFloatOrNaN(reader.nextToken()));
				stock.putExtra("outstanding_pct", Util.parseFloatOrNaN(reader.nextToken()));

				stock.putExtra("money_flow", Util.parseFloatOrNaN(reader.nextToken()).floatValue());
				dateString = reader.nextToken();
				try {
					stock.putExtra("money_flow_last_update",
							LogonConfig.dateTimeSecondsFormat.parse(dateString).getTime());
				} catch (Exception e) {
					stock.putExtra("money_flow_last_update", 0l);
				}
			}
		}
	}

	/**
	 * Applies the live quote fields in fixed order (nominal_type, high, low, open, last, volume,
	 * turnover, iep, iev), then derives the ratios. The ratios read shares_issued, dividend,
	 * dividend_ttm, eps and nav from updateStaticInfo and prev_close from static info or a C
	 * update, which is why the X snapshot runs updateStaticInfo first; without those extras the
	 * defaults of 0 give NaN, 0 or removed ratios. A blank block changes nothing.
	 */
	private void updateQuoteDetail(Stock stock, String quoteDetailBlock) {

		if (quoteDetailBlock.trim().length() == 0) {
			return;
		}

		TokenReader reader = TokenizerFactory.createAuto(quoteDetailBlock, ";");

		// nominal_type
		stock.putExtra("nominal_type", reader.nextToken());

		// high
		stock.putExtra("high", Util.parseFloatOrNaN(reader.nextToken()));

		// low
		stock.putExtra("low", Util.parseFloatOrNaN(reader.nextToken()));

		// open
		stock.putExtra("open", Util.parseFloatOrNaN(reader.nextToken()));

		// last
		stock.putExtra("last", Util.parseFloatOrNaN(reader.nextToken()));

		// volume
		try {
			stock.putExtra("volume", reader.nextLong());
			// turnover
			stock.putExtra("turnover", reader.nextLong());
		} catch (Exception e) {
			// If either number fails to parse, both volume and turnover become 0, so avg_price and
			// a defined turnover_rate come out 0 for this update.
			stock.putExtra("volume", 0l);
			stock.putExtra("turnover", 0l);
		}

		// iep
		stock.putExtra("iep", Util.parseFloatOrNaN(reader.nextToken()));

		// iev
		stock.putExtra("iev", Util.parseFloatOrNaN(reader.nextToken()));

		// market_cap is last times shares_issued, truncated to long; example last 12.5 and
		// 80,000,000 shares give 1,000,000,000.
		float last = stock.getFloatExtra("last", 0f);

		// market_cap
		stock.putExtra("market_cap", (long) (last * stock.getFloatExtra("shares_issued", 0f)));

		// yield
		float dividend = stock.getFloatExtra("dividend", 0f);
		// Yield needs a positive dividend and a positive last; example dividend 0.6 and last 12
		// give 5.
		if (dividend <= 0 || last <= 0) {
			stock.putExtra("yield", Float.NaN);
		} else {
			stock.putExtra("yield", dividend / last * 100);
		}

		// yield (TTM)
		float dividendTtm = stock.getFloatExtra("dividend_ttm", 0f);
		// The TTM yield is NaN only for a dividend_ttm of exactly 0 or a last of 0 or below.
		if (0 == dividendTtm || last <= 0) {
			stock.putExtra("tield_ttm", Float.NaN);
		} else {
			stock.putExtra("tield_ttm", dividendTtm / last * 100);
		}

		// avg_price
		float turnover = stock.getLongExtra("turnover", 0);
		float volume = stock.getLongExtra("volume", 0);
		// A volume of 0 or less divides by 1, so avg_price then equals turnover; example turnover
		// 1,000,000 over volume 50,000 gives 20. The longs are widened to float, which keeps about
		// seven significant digits for large values.
		float tmp = turnover / (volume <= 0 ? 1 : volume);
		stock.putExtra("avg_price", tmp);

		// pe
		float eps = stock.getFloatExtra("eps", 0f);
		// NaN is not equal to 0, so a NaN eps stores a NaN pe instead of removing it.
		if (eps != 0.0F) {
			stock.putExtra("pe", last / eps);
		} else {
			stock.removeExtra("pe");
		}

		// change & pct_change
		float preClose = stock.getFloatExtra("prev_close", 0f);
		// change needs both prices above 0; when it is removed the reads below fall back to 0, so
		// a stock with prev_close but no last gets pct_change 0 and an empty symbol.
		if (preClose > 0 && last > 0) {
			stock.putExtra("change", last - preClose);
		} else {
			stock.removeExtra("change");
		}

		float change = stock.getFloatExtra("change", 0f);
		if (change > 0) {
			stock.putExtra("change_symbol", "+");
		} else {
			stock.putExtra("change_symbol", "");
		}

		if (preClose > 0) {
			stock.putExtra("pct_change", change / preClose * 100);
		} else {
			stock.removeExtra("pct_change");
		}

		// pb
		float netAssetValue = stock.getFloatExtra("nav", 0f);
		if (netAssetValue == 0) {
			stock.putExtra("pb", Float.NaN);
		} else {
			stock.putExtra("pb", last / netAssetValue);
		}

		// turnover_rate
		float sharesIssued = stock.getFloatExtra("shares_issued", 0f);
		// turnover_rate is volume as a percentage of shares_issued; example volume 2,000,000 over
		// 100,000,000 shares gives 2.
		if (sharesIssued != 0) {
			float tt = stock.getLongExtra("volume", 0);
			stock.putExtra("turnover_rate", tt / sharesIssued * 100);
		} else {
			stock.putExtra("turnover_rate", Float.NaN);
		}

		// Called last, after every field of this update is stored on the stock.
		StockExtensions.computeChangeFromLast(stock);
	}

	/**
	 * Parses one block of an A#I#F index snapshot: code; tchi_name decoded from Big5; eng_name;
	 * last; turnover; prev_close. A blank block returns null, which parseResponse skips. Unlike
	 * updateQuote, a new stock is cached at once, and when prev_close is 0 or below the change
	 * figures are not written and not removed, so older values stay.
	 */
	private Stock parseStockInfo(String stockBlock) {
		if (stockBlock.trim().length() == 0) {
			return null;
		}

		TokenReader reader = TokenizerFactory.createAuto(stockBlock, ";");

		int code = reader.nextInt();

		Stock stock = stocks.get(code);
		if (null == stock) {
			stock = new Stock();
			stocks.put(code, stock);
			// code
			stock.putExtra("code", code);
		}

		// tchi name
		stock.putExtra("tchi_name", Util.fromBig5(reader.nextToken()));

		// eng name
		stock.putExtra("eng_name", reader.nextToken());

		// last
		stock.putExtra("last", reader.nextFloat());

		// turnover
		stock.putExtra("turnover", reader.nextLong());

		// prev_close
		stock.putExtra("prev_close", reader.nextFloat());

		float last = stock.getFloatExtra("last", 0.0F);
		float prev_close = stock.getFloatExtra("prev_close", 0.0F);
		float change = (last - prev_close);
		if (prev_close > 0) {
			stock.putExtra("change", change);
			// change_symbol
			if (change > 0)
				stock.putExtra("change_symbol", "+");
			else
				stock.putExtra("change_symbol", "");
			// pct_change
			stock.putExtra("pct_change", (change / prev_close * 100));

		}

		// Marks the entry as coming from a snapshot; updateQuote removes the flag when the first
		// quote for the code arrives.
		stock.putExtra("first_time", true);

		return stock;
	}

	/**
	 * Reads the ask price and up to ten levels of order-count and shares pairs. The arrays are new
	 * and zero-filled on each call, so levels absent from the block read 0, and a blank block
	 * resets all levels and ask_vol_total to 0 while ask keeps its value. Example:
	 * "10.2;3;5000;2;4000" gives ask 10.2, orders [3, 2, 0, ...], shares [5000, 4000, 0, ...] and
	 * total 9000.
	 */
	private void updateAskQueue(Stock stock, String askQueueBlock) {

		int[] orderQueue = new int[10];
		float[] sharesQueue = new float[10];
		float accumulateVol = 0f;

		if (askQueueBlock.trim().length() != 0) {
			TokenReader reader = TokenizerFactory.createAuto(askQueueBlock, ";");

			stock.putExtra("ask", Util.parseFloatOrNaN(reader.nextToken()));

			for (int i = 0; i < 10; i++) {

				if (!reader.hasNext()) {
					break;
				}

				// An unreadable order count is logged and stored as 0; reading goes on with its
				// shares.
				try {
					orderQueue[i] = reader.nextInt();
				} catch (Exception e) {
					Util.logError(LOG_TAG, e);
					orderQueue[i] = 0;
				}

				// A level whose shares token is missing keeps its order count with 0 shares and
				// ends the loop.
				if (reader.hasNext()) {
					sharesQueue[i] = Util.parseFloatOrNaN(reader.nextToken());
				} else {
					break;
				}

				// ask_vol_total sums only the first five levels; one NaN share value makes the
				// total NaN.
				if (i < 5) {
					accumulateVol += sharesQueue[i];
				}
			}
		}

		stock.putExtra("ask_order_queue", orderQueue);
		stock.putExtra("ask_shares_queue", sharesQueue);
		stock.putExtra("ask_vol_total", accumulateVol);
	}

	/**
	 * Same layout and rules as updateAskQueue, written to bid, bid_order_queue, bid_shares_queue
	 * and bid_vol_total.
	 */
	private void updateBidQueue(Stock stock, String bidQueueBlock) {
		int[] orderQueue = new int[10];
		float[] sharesQueue = new float[10];
		float accumulateVol = 0f;

		if (bidQueueBlock.trim().length() != 0) {
			TokenReader reader = TokenizerFactory.createAuto(bidQueueBlock, ";");

			stock.putExtra("bid", Util.parseFloatOrNaN(reader.nextToken()));

			for (int i = 0; i < 10; i++) {

				if (!reader.hasNext()) {
					break;
				}

				try {
					orderQueue[i] = reader.nextInt();
				} catch (Exception e) {
					Util.logError(LOG_TAG, e);
					orderQueue[i] = 0;
				}

				if (reader.hasNext()) {
					sharesQueue[i] = Util.parseFloatOrNaN(reader.nextToken());
				} else {
					break;
				}

				if (i < 5) {
					accumulateVol += sharesQueue[i];
				}
			}
		}

		stock.putExtra("bid_order_queue", orderQueue);
		stock.putExtra("bid_shares_queue", sharesQueue);
		stock.putExtra("bid_vol_total", accumulateVol);
	}

	/**
	 * Accepts the POS block only with exactly seven tokens: reference price, buy lower and upper,
	 * sell lower and upper, imbalance direction and quantity, all kept as strings. An empty block
	 * or any other count stores empty strings in all seven, clearing earlier values.
	 */
	private Stock updatePosDataBlock(Stock stock, String posBlock) {
		Util.logWarning(LOG_TAG, "[updatePOSDataBlock] " + posBlock);

		Tokenizer tokenizer = TokenizerFactory.createAuto(posBlock, ";");
		if (TextUtils.isEmpty(posBlock) || tokenizer.getLength() != 7) {
			Util.logInfo(LOG_TAG, "[updatePOSDataBlock] invalid -> token count: " + tokenizer.getLength());
			stock.putExtra("pos_reference_price", "");
			stock.putExtra("pos_buy_lower_price", "");
			stock.putExtra("pos_buy_upper_price", "");
			stock.putExtra("pos_sell_lower_price", "");
			stock.putExtra("pos_sell_upper_price", "");
			stock.putExtra("pos_order_imbalance_direction", "");
			stock.putExtra("pos_order_imbalance_quantity", "");
		} else {
			stock.putExtra("pos_reference_price", tokenizer.nextToken());
			stock.putExtra("pos_buy_lower_price", tokenizer.nextToken());
			stock.putExtra("pos_buy_upper_price", tokenizer.nextToken());
			stock.putExtra("pos_sell_lower_price", tokenizer.nextToken());
			stock.putExtra("pos_sell_upper_price", tokenizer.nextToken());
			stock.putExtra("pos_order_imbalance_direction", tokenizer.nextToken());
			stock.putExtra("pos_order_imbalance_quantity", tokenizer.nextToken());
		}

		return stock;
	}

	/**
	 * The whole block is one prev_close value parsed by Util.parseFloatNonZero; change figures are
	 * not recomputed here but on the next quote-detail update.
	 */
	private void updatePrevClose(Stock stock, String prevCloseBlock) {
		stock.putExtra("prev_close", Util.parseFloatNonZero(prevCloseBlock));
	}

	/**
	 * Applies the static part of an X snapshot. Thirteen fields, desp to expiry_date, are always
	 * read in order; the extended group from 5_day_avg_min_volume to exp_r_pct, then the
	 * short-sell, ETF and eligibility groups are each entered only while tokens remain and then
	 * read in full. Afterwards dividend_payout, quote_type and remaining_day are derived. A blank
	 * block changes nothing.
	 */
	private void updateStaticInfo(Stock stock, String staticInfoBlock) {

		if (staticInfoBlock.trim().length() == 0) {
			return;
		}

		TokenReader reader = TokenizerFactory.createAuto(staticInfoBlock, ";");

		// desp, decoded according to the current language
		String desp = reader.nextToken();
		// RequestDispatcher.LIMIT holds the language last set by buildUrls: 1 decodes from GB2312,
		// 2 from Big5, any other value keeps the token as received. It is one static value for all
		// requests, so the decoding follows the most recently built request.
		switch (RequestDispatcher.LIMIT) {
		case 1:
			desp = Util.fromGb2312(desp);
			break;
		case 2:
			desp = Util.fromBig5(desp);
			break;
		}

		stock.putExtra("desp", desp);

		// prev_close
		stock.putExtra("prev_close", Util.parseFloatNonZero(reader.nextToken()));

		// market_id
		stock.putExtra("market_id", reader.nextInt());

		// 52_week_high
		stock.putExtra("52_week_high", reader.nextFloat());

		// 52_week_low
		stock.putExtra("52_week_low", reader.nextFloat());

		// lot_size
		stock.putExtra("lot_size", reader.nextLong());

		// currency
		stock.putExtra("currency", reader.nextToken());

		// dividend
		String dividend = reader.nextToken();
		stock.putExtra("raw:dividend", dividend);
		stock.putExtra("dividend", Util.parseFloatOrNaN(dividend));

		// eps
		String eps = reader.nextToken();
		stock.putExtra("raw:eps", eps);
		stock.putExtra("eps", Util.parseFloatOrNaN(eps));

		// shares_issued
		stock.putExtra("shares_issued", Util.parseVolume(reader.nextToken()));

		// strike
		stock.putExtra("strike", Util.parseFloatOrNaN(reader.nextToken()));
		// lower strike
		stock.putExtra("lower_strike", stock.getFloatExtra("strike", 0));

		// conv ratio
		stock.putExtra("conv_ratio", Util.parseFloatOrNaN(reader.nextToken()));

		// expiry date
		stock.putExtra("expiry_date", reader.nextToken());

		// The extended group starts here; since each later group is checked with hasNext, a block
		// can end after any complete group.
		if (reader.hasNext()) {
			// 5-day avg min volume
			stock.putExtra("5_day_avg_min_volume", reader.nextFloat());

			// aa market id
			int aaMktId = reader.nextInt();
			stock.putExtra("aa_market_id", aaMktId);

			// call price
			stock.putExtra("call_price", reader.nextFloat());
			// upper strike
			stock.putExtra("upper_strike", stock.getFloatExtra("call_price", 0));

			// % Spot Price to Call Level
			if (stock.hasExtra("underlying_price")) {
				// underlying_price comes from an earlier warrant update, which keeps it only for
				// quote type 10. Example: underlying 100 and call price 90 give |(100 - 90) / 100
				// * 100| = 10.
				float underlyingPrice = stock.getFloatExtra("underlying_price", 0);
				float callPrice = stock.getFloatExtra("call_price", 0);
				if (underlyingPrice > 0) {
					float pctSpotPriceCallLevel = (underlyingPrice - callPrice) / underlyingPrice * 100f;
					stock.putExtra("pct_spot_price_call_level", Math.abs(pctSpotPriceCallLevel));
				} else {
					stock.removeExtra("pct_spot_price_call_level");
				}
			}

			// underlying symbol; a non-numeric symbol is an index
			String underlyingSymbol = reader.nextToken();
			stock.putExtra("underlying_symbol", underlyingSymbol);
			// A symbol that parses as an int is not stored as underlying_index, and an
			// underlying_index from an earlier snapshot is not removed in that case.
			try {
				Integer.parseInt(underlyingSymbol);
			} catch (Exception e) {
				stock.putExtra("underlying_index", underlyingSymbol);
			}

			// last trade date
			stock.putExtra("last_trade_data", reader.nextToken().trim());

			// outbound eligibility
			stock.putExtra("outbound_eligible", reader.nextToken());

			// The other-exchange symbols arrive in one token that is split again on ';'; when
			// aa_market_id is 0 the underlying symbol is appended as well.
			ArrayList<String> otherSymbols = new ArrayList<String>();
			String symbolBlock = reader.nextToken().trim();
			if (!TextUtils.isEmpty(symbolBlock)) {
				TokenReader tokenizer = TokenizerFactory.createAuto(symbolBlock, ";");
				while (tokenizer.hasNext()) {
					otherSymbols.add(tokenizer.nextToken());
				}
			}
			if (stock.getIntExtra("aa_market_id", 0) == 0 && !TextUtils.isEmpty(underlyingSymbol)) {
				otherSymbols.add(underlyingSymbol);
			}
			stock.putExtra("symbols_in_other_exchanges", otherSymbols);

			// dividend ttm
			stock.putExtra("dividend_ttm", Util.parseFloatOrNaN(reader.nextToken()));

			// nav
			stock.putExtra("nav", Util.parseFloatOrNaN(reader.nextToken()).floatValue());

			stock.putExtra("exp_r_pct", Util.parseFloatOrNaN(reader.nextToken()));

		}

		if (reader.hasNext()) {
			stock.putExtra("short_sell", Util.parseFloatOrNaN(reader.nextToken()));
			stock.putExtra("short_sell_ratio", Util.parseFloatOrNaN(reader.nextToken()));
			stock.putExtra("short_sell_date_time", reader.nextToken());
		}

		if (reader.hasNext()) {
			stock.putExtra("etf_nav", Util.parseFloatOrNaN(reader.nextToken()).floatValue());
			String dateString = reader.nextToken();
			try {
				stock.putExtra("etf_nav_last_update",
						LogonConfig.dateTimeSecondsFormat.parse(dateString).getTime());
			} catch (Exception e) {
				stock.putExtra("etf_nav_last_update", 0l);
			}
			stock.putExtra("outstanding_qty", Util.parseFloatOrNaN(reader.nextToken()));
			stock.putExtra("outstanding_pct", Util.parseFloatOrNaN(reader.nextToken()));

			stock.putExtra("money_flow", Util.parseFloatOrNaN(reader.nextToken()).floatValue());
			dateString = reader.nextToken();
			try {
				stock.putExtra("money_flow_last_update",
						LogonConfig.dateTimeSecondsFormat.parse(dateString).getTime());
			} catch (Exception e) {
				stock.putExtra("money_flow_last_update", 0l);
			}
		}

		if (reader.hasNext()) {
			// CAS Eligibility
			stock.putExtra("is_cas_eligible", reader.nextToken());
			// VCM Eligibility
			stock.putExtra("is_vcm_eligible", reader.nextToken());
			// POS Eligibility
			stock.putExtra("is_pos_eligible", reader.nextToken());
			// market status
			stock.putExtra("market_status", reader.nextToken());
		}

		float eps_tmp = stock.getFloatExtra("eps", 0F);
		float div_tmp = stock.getFloatExtra("dividend", 0F);
		// Payout is dividend over eps in percent, NaN when either is 0; example dividend 1 and eps
		// 4 give 25.
		float payout = (div_tmp == 0 || eps_tmp == 0) ? Float.NaN : (div_tmp / eps_tmp * 100);
		stock.putExtra("dividend_payout", payout);

		// quote_type
		switch (stock.getIntExtra("aa_market_id", 0)) {
		// quote_type maps aa_market_id: 4 gives 12, 21 to 23 give 3 and are stored back as 23, 24
		// gives 10, 25 gives 3, anything else 1. A snapshot without the extended group keeps any
		// aa_market_id from an earlier one, or reads 0 and gets 1. Type 10 is the one
		// updateWarrantData keeps call-level figures for.
		case 4:
			stock.putExtra("quote_type", 12);
			break;

		case 21:
		case 22:
		case 23:
			stock.putExtra("aa_market_id", 23);
			stock.putExtra("quote_type", 3);
			break;

		case 24:
			stock.putExtra("quote_type", 10);
			break;
		case 25:
			stock.putExtra("quote_type", 3);
			break;
		default:
			stock.putExtra("quote_type", 1);
			break;
		}

		// remaining day
		if (!TextUtils.isEmpty(stock.getStringExtra("last_trade_data"))) {
			// remaining_day comes from Util.daysBetween on the parsed last trade date and today in
			// Etc/GMT-8, which under the tz database's inverted sign convention is UTC+8. A blank
			// or unparseable date leaves any earlier remaining_day in place.
			Calendar expiredDate = Util.parseDate(stock.getStringExtra("last_trade_data"));
			if (expiredDate != null) {
				Calendar currDate = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8"));
				stock.putExtra("remaining_day", Util.daysBetween(expiredDate, currDate));
			}
		}
	}

	/**
	 * Builds the trade ticker lists from up to five '|'-separated records of time; quantity;
	 * price; type. When fewer than five new records parse, earlier ticks stored on the stock fill
	 * the rest; the Z subtype removes those extras first, so Z replaces the ticker while T merges
	 * into it. A blank block stores five empty lists.
	 */
	private void updateTradeTicker(Stock stock, String tradeTickerBlock) {
		List<Integer> time = com.google.common.collect.Lists.newArrayList();
		List<String> quantity = com.google.common.collect.Lists.newArrayList();
		List<Float> price = com.google.common.collect.Lists.newArrayList();
		List<String> type = com.google.common.collect.Lists.newArrayList();
		List<String> second = com.google.common.collect.Lists.newArrayList();

		Util.logInfo(LOG_TAG, "updateTradeTickerBlock updateTradeTickerBlock: " + tradeTickerBlock);
		TokenReader pipeReader = TokenizerFactory.createAuto(tradeTickerBlock, "|");

		if (tradeTickerBlock.trim().length() != 0) {
			int i = 0;
			while (pipeReader.hasNext() && i < 5) {
				TokenReader semicolonReader = TokenizerFactory.createAuto(pipeReader.nextToken(), ";");
				try {
					// Time; longer than four digits means the last two are seconds
					String tmp = semicolonReader.nextToken();
					// Example: 093015 gives second 15 and time 930; 0930 gives an empty second and
					// time 930.
					if (tmp.length() > 4) {
						second.add(tmp.substring(tmp.length() - 2));
						tmp = tmp.substring(0, tmp.length() - 2);
					} else {
						second.add("");
					}

					time.add(Integer.parseInt(tmp));

					// Quantity
					tmp = semicolonReader.nextToken();
					quantity.add(tmp);

					// Trade price
					float p = semicolonReader.nextFloat();
					price.add(p);

					// Trade type
					tmp = semicolonReader.nextToken();
					type.add(tmp);

					i++;
				} catch (Exception e) {
					// A record that fails is logged and not counted toward the five.
					Util.logError(LOG_TAG, e);
				}
			}

			// fill up to five entries with the previously known ticks
			if (i < 5 && stock.hasExtra("trade_ticker_type")) {
				List<Integer> oldtime = stock.getIntListExtra("trade_ticker_time");
				List<String> oldquantity = stock.getStringListExtra("trade_ticker_quantity");
				List<Float> oldprice = stock.getFloatListExtra("trade_ticker_price");
				List<String> oldtype = stock.getStringListExtra("trade_ticker_type");
				List<String> oldsecond = stock.getStringListExtra("trade_ticker_second");

				// New ticks come first, then the earliest previous ticks up to five in total, e.g.
				// 2 new ticks keep the first 3 previous ones, as far as the previous lists
				// reach.
				for (int j = 0; i + j < 5 && j < oldtype.size(); j++) {
					time.add(oldtime.get(j));
					quantity.add(oldquantity.get(j));
					price.add(oldprice.get(j));
					type.add(oldtype.get(j));
					second.add(oldsecond.get(j));
				}
			}
		}

		stock.putListExtra("trade_ticker_time", time);
		stock.putListExtra("trade_ticker_quantity", quantity);
		stock.putListExtra("trade_ticker_price", price);
		stock.putListExtra("trade_ticker_type", type);
		stock.putListExtra("trade_ticker_second", second);
	}

	/**
	 * Parses the VCM block into five lists, one entry per non-blank '|'-separated record of
	 * reference price; lower price; upper price; cooling-off start; cooling-off end. vcm_total is
	 * the record count, so two records give 2. An empty block returns at once, keeping earlier
	 * lists and total. Only the passed stock is touched, not the cache.
	 */
	public static Stock updateVcmDataBlock(Stock stock, String vcmDataBlock) {

		Util.logWarning(LOG_TAG, "[updateVCMDataBlock] " + vcmDataBlock);

		if (TextUtils.isEmpty(vcmDataBlock)) {
			return stock;
		}

		ArrayList<String> vcmRecords = com.google.common.collect.Lists.newArrayList();
		TokenReader tokenizerItem = TokenizerFactory.createAuto(vcmDataBlock, "|");

		while (tokenizerItem.hasNext()) {
			String temp = tokenizerItem.nextToken();
			if (!TextUtils.isEmpty(temp.trim())) {
				vcmRecords.add(temp);
			}
		}

		int vcmTotal = vcmRecords.size();

		List<String> vcmReferencePrices = com.google.common.collect.Lists.newArrayList();
		List<String> vcmLowerPrices = com.google.common.collect.Lists.newArrayList();
		List<String> vcmUpperPrices = com.google.common.collect.Lists.newArrayList();
		List<String> vcmCoolingOffStartTimes = com.google.common.collect.Lists.newArrayList();
		List<String> vcmCoolingOffEndTimes = com.google.common.collect.Lists.newArrayList();

		stock.putExtra("vcm_total", vcmTotal);

		for (int i = 0; i < vcmRecords.size(); i++) {
			TokenReader tokenziers = TokenizerFactory.createAuto(vcmRecords.get(i), ";");

			vcmReferencePrices.add(tokenziers.nextToken());
			vcmLowerPrices.add(tokenziers.nextToken());
			vcmUpperPrices.add(tokenziers.nextToken());
			vcmCoolingOffStartTimes.add(tokenziers.nextToken());
			vcmCoolingOffEndTimes.add(tokenziers.nextToken());
		}

		stock.putListExtra("vcmReferencePrice", vcmReferencePrices);
		stock.putListExtra("vcmLowerPrice", vcmLowerPrices);
		stock.putListExtra("vcmUpperPrice", vcmUpperPrices);
		stock.putListExtra("vcmCoolingOffStartTime", vcmCoolingOffStartTimes);
		stock.putListExtra("vcmCoolingOffEndTime", vcmCoolingOffEndTimes);

		return stock;
	}

	/**
	 * Applies warrant figures: imp_volatility, delta, eff_gearing, four skipped tokens, then
	 * moneyness, underlying_price, premium_pct and gearing. A blank block sets those seven to NaN
	 * and returns before the moneyness label and call-level steps, so a previous moneyness_desp
	 * stays.
	 */
	private void updateWarrantData(Stock stock, String warrantDataBlock) {
		Util.logInfo(LOG_TAG, "updateWarrantDataBlock warrantDataBlock: " + warrantDataBlock);

		if (warrantDataBlock.trim().length() == 0) {
			stock.putExtra("imp_volatility", Float.NaN);
			stock.putExtra("delta", Float.NaN);
			stock.putExtra("eff_gearing", Float.NaN);
			stock.putExtra("moneyness", Float.NaN);
			stock.putExtra("underlying_price", Float.NaN);
			stock.putExtra("premium_pct", Float.NaN);
			stock.putExtra("gearing", Float.NaN);
			return;
		} else {
			TokenReader reader = TokenizerFactory.createAuto(warrantDataBlock, ";");

			// imp_volatility
			Float fFieldValue = Util.parseFloatOrNaN(reader.nextToken());
			stock.putExtra("imp_volatility", fFieldValue);

			// delta
			fFieldValue = Util.parseFloatOrNaN(reader.nextToken());
			stock.putExtra("delta", fFieldValue);

			// eff_gearing
			fFieldValue = Util.parseFloatOrNaN(reader.nextToken());
			stock.putExtra("eff_gearing", fFieldValue);

			// four unused fields
			reader.nextToken();
			reader.nextToken();
			reader.nextToken();
			reader.nextToken();

			// moneyness
			fFieldValue = Util.parseFloatOrNaN(reader.nextToken());
			stock.putExtra("moneyness", fFieldValue);

			// underlying_price
			fFieldValue = Util.parseFloatOrNaN(reader.nextToken());
			stock.putExtra("underlying_price", fFieldValue);

			// premium_pct
			fFieldValue = Util.parseFloatOrNaN(reader.nextToken());
			stock.putExtra("premium_pct", fFieldValue);

			// gearing
			fFieldValue = Util.parseFloatOrNaN(reader.nextToken());
			stock.putExtra("gearing", fFieldValue);

			// without gearing, zero moneyness and premium mean "not available"
			if (Float.compare(stock.getFloatExtra("gearing", 0f), 0f) == 0) {
				if (Float.compare(stock.getFloatExtra("moneyness", 0f), 0f) == 0) {
					stock.putExtra("moneyness", Float.NaN);
				}

				if (Float.compare(stock.getFloatExtra("premium_pct", 0f), 0f) == 0) {
					stock.putExtra("premium_pct", Float.NaN);
				}
			}
		}

		// Labels: NaN removes moneyness_desp, below 0 gives OTM, above 0 ITM, exactly 0 ATM.
		float moneyness = stock.getFloatExtra("moneyness", 0);
		if (Float.isNaN(moneyness)) {
			stock.removeExtra("moneyness_desp");
		} else if (moneyness < 0) {
			stock.putExtra("moneyness_desp", "OTM");
		} else if (moneyness > 0) {
			stock.putExtra("moneyness_desp", "ITM");
		} else {
			stock.putExtra("moneyness_desp", "ATM");
		}

		// Only quote type 10 stocks with a call_price keep underlying_price and get the call-level
		// percentage, computed as in updateStaticInfo; every other stock has both removed, even
		// right after this block supplied underlying_price.
		if (stock.getIntExtra("quote_type", -1) == 10 && stock.hasExtra("call_price")) {
			// % Spot Price to Call Level
			float underlyingPrice = stock.getFloatExtra("underlying_price", 0);
			float callPrice = stock.getFloatExtra("call_price", 0);
			if (underlyingPrice > 0) {
				float pctSpotPriceCallLevel = (underlyingPrice - callPrice) / underlyingPrice * 100f;
				stock.putExtra("pct_spot_price_call_level", Math.abs(pctSpotPriceCallLevel));
			} else {
				stock.removeExtra("pct_spot_price_call_level");
			}
		} else {
			stock.removeExtra("underlying_price");
			stock.removeExtra("pct_spot_price_call_level");
		}
	}

	/**
	 * Feed 0 is ready when any index handler answers true for its own registered request, without
	 * pruning. Feeds 1 to 3 prune handlers that answer false; if none stays ready, this request
	 * becomes the matching stop request (1 to 5, 2 to 6, 3 to 7), goes to
	 * dispatcher.startStreaming with no handler, and false is returned, so the caller's request
	 * object is changed. Stop types 5 to 7 are always ready; any other type is not.
	 */
	@Override
	public boolean isReady(Request request) {

		RequestHandler handler = null;
		int key = 0;
		Set<Request> keySet;
		Map<Request, RequestHandler> mapListener = null;
		int feedMsgType = request.getIntExtra("feed_message", -1);
		switch (feedMsgType) {
		case 0:
			mapListener = listeners.get(0);
			if (mapListener == null) {
				return false;
			}
			keySet = mapListener.keySet();
			for (Request tmp : keySet) {
				handler = mapListener.get(tmp);
				if (handler.handles(tmp)) {
					return true;
				}
			}
			return false;
		case 1:
		case 2:
		case 3:
			key = request.getIntExtra("code", -1);
			if (key <= 0) {
				return false;
			}
			int id = streamId(key, feedMsgType);
			Util.logInfo(LOG_TAG, "isReady streamId: " + id);
			boolean isReady = false;
			mapListener = listeners.get(id);
			if (mapListener != null) {
				// The key set is copied because handlers are removed from the map inside the loop.
				keySet = new HashSet<Request>(mapListener.keySet());
				for (Request tmp : keySet) {
					handler = mapListener.get(tmp);
					// Each handler is asked about the request it registered with; handlers
					// answering false are dropped.
					if (handler.handles(tmp)) {
						isReady = true;
					} else {
						key = request.getIntExtra("code", -1);
						Util.logInfo(LOG_TAG, "keyId : " + key + " failed.");
						mapListener.remove(tmp);
					}
				}
			}

			if (isReady) {
				return true;
			}

			Util.logInfo(LOG_TAG, "No " + feedMsgType + " Listener with this stock code: " + key);
			// no listener left: switch the stream to its stop request
			int feedMsgIdx = -1;
			switch (feedMsgType) {
			case 1:
				feedMsgIdx = 5;
				break;
			case 2:
				feedMsgIdx = 6;
				break;
			case 3:
				feedMsgIdx = 7;
				break;
			}

			if (-1 != feedMsgIdx) {
				request.putExtra("feed_message", feedMsgIdx);
				request.putExtra("code", key);
				dispatcher.startStreaming(request, null);
			}

			return false;
		case 5:
		case 6:
		case 7:
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Empties the stock cache and every handler map before dropping the registry keys, so neither
	 * cached stocks nor registrations survive the call.
	 */
	@Override
	public void init() {
		stocks.clear();
		for (int i = 0; i < listeners.size(); i++) {
			listeners.valueAt(i).clear();
		}
		listeners.clear();
	}

	/**
	 * Feed 0 needs index_future; 1 to 3 need language and code, falling through to the code check
	 * so both missing parameters get logged; 5 to 7 need only code; any other type is rejected.
	 * Only presence is checked, so a language outside 0 to 2 passes here and throws in buildUrls.
	 */
	@Override
	public boolean validateParams(Request request) {

		boolean result = true;

		int feedMsgType = request.getIntExtra("feed_message", -1);
		switch (feedMsgType) {
		case 0:
			if (!request.hasExtra("index_future")) {
				Util.logDebug(LOG_TAG, "MISSING PARAMETER: index_future");
				return false;
			}
			return true;
		case 1:
		case 2:
		case 3:
			if (false == request.hasExtra("language")) {
				Util.logDebug(LOG_TAG, "MISSING PARAMETER: language");
				result = false;
			}
			// fall through: the code is required as well
		case 5:
		case 6:
		case 7:
			if (false == request.hasExtra("code")) {
				result = false;
				Util.logDebug(LOG_TAG, "MISSING PARAMETER: code");
			}

			break;
		default:
			Util.logDebug(LOG_TAG, "UNKNOWN STREAMING REQUEST: " + request.getIntExtra("feed_message", -1));
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Returns one CRLF-terminated command line. Feed 0 sends A#I#1 when index_future is true, else
	 * A#I#2; 1, 2 and 3 send L, B or T, the language letter and the code; 5, 6 and 7 send D, then
	 * L, B or T, then the code; any other type sends the code alone. The code uses the 000000
	 * pattern and defaults to 1. Example: feed 2 with language 0 starts B#E#.
	 */
	@Override
	public String[] buildUrls(Request request) {

		StringBuilder urlBuilder = new StringBuilder();
		// Sets the shared static language read by updateStaticInfo for every request built; a
		// request without a language extra sets it to 0, which leaves descriptions undecoded.
		RequestDispatcher.LIMIT = request.getIntExtra("language", 0);

		int feedMsgType = request.getIntExtra("feed_message", -1);
		switch (feedMsgType) {

		case 0:
			urlBuilder.append("A#I#").append(request.getBooleanExtra("index_future", false) ? 1 : 2).append("\r\n");
			break;

		case 1:
			urlBuilder.append("L#");
			urlBuilder.append(LANGUAGE_CODES[request.getIntExtra("language", 0)] + "#");
			urlBuilder.append(Util.formatNumber(request.getIntExtra("code", 1), "000000")).append("\r\n");
			break;

		case 2:
			urlBuilder.append("B#");
			urlBuilder.append(LANGUAGE_CODES[request.getIntExtra("language", 0)] + "#");
			urlBuilder.append(Util.formatNumber(request.getIntExtra("code", 1), "000000")).append("\r\n");
			break;

		case 3:
			urlBuilder.append("T#");
			urlBuilder.append(LANGUAGE_CODES[request.getIntExtra("language", 0)] + "#");
			urlBuilder.append(Util.formatNumber(request.getIntExtra("code", 1), "000000")).append("\r\n");
			break;

		case 5:
			urlBuilder.append("D#");
			urlBuilder.append("L#");
			urlBuilder.append(Util.formatNumber(request.getIntExtra("code", 1), "000000")).append("\r\n");
			break;

		case 6:
			urlBuilder.append("D#");
			urlBuilder.append("B#");
			urlBuilder.append(Util.formatNumber(request.getIntExtra("code", 1), "000000")).append("\r\n");
			break;

		case 7:
			urlBuilder.append("D#");
			urlBuilder.append("T#");
			urlBuilder.append(Util.formatNumber(request.getIntExtra("code", 1), "000000")).append("\r\n");
			break;

		default:
			urlBuilder.append(Util.formatNumber(request.getIntExtra("code", 1), "000000")).append("\r\n");
			break;
		}
		return new String[] { urlBuilder.toString() };
	}

	/**
	 * Splits one feed line on '#': the first token's first character is the event, the second
	 * token the subtype. It also rewrites the request's feed_message, and for D and Q its code,
	 * the extras execute and onResponse use to pick a handler key. Status 0 marks a usable body,
	 * 12 a rejected index quote or a K message, 5 an unknown Q subtype or a Q update for an
	 * uncached stock, 7 a number that failed to parse; an unknown event sets no status, which
	 * onResponse reads as 5.
	 */
	@Override
	public Response parseResponse(Request request, String... rawData) {

		Response result = new Response();

		TokenReader reader = TokenizerFactory.createAuto(rawData[0], "#");

		// charAt(0) throws on an empty event or subtype token; subTypeCode keeps the whole second
		// token because the S event stores it as market status.
		char eventType = reader.nextToken().charAt(0);
		String subTypeCode = reader.nextToken();
		char subType = subTypeCode.charAt(0);

		int code = 0;

		Stock stock;
		ArrayList<Stock> stockList = new ArrayList<Stock>();
		
		switch (eventType) {

		case 'A':
			request.putExtra("feed_message", 0);
			switch (subType) {
			case 'I':
				String key = reader.nextToken();
				// A key starting with F opens a snapshot where every remaining token is a block
				// for parseStockInfo; otherwise the key is the code of one quote that follows.
				if (key.charAt(0) == 'F') {
					while (reader.hasNext()) {
						stock = parseStockInfo(reader.nextToken());
						if (null != stock && stock.getIntExtra("code", 0) > 0) {
							stockList.add(stock);
							// When 110000 arrives while 221000 is cached, 221000's pre_dis is
							// recomputed as in updateQuote and that stock is added to the body as
							// well.
							if (stocks.get(221000) != null) {
								if (stock.getIntExtra("code", 0) == 110000) {
									Stock item = stocks.get(221000);
									if (item.getFloatExtra("last", 0f) == 0) {
										item.putExtra("pre_dis", 0f);
									} else {
										float HHSI_last = stock.getFloatExtra("last", 0f);
										if (HHSI_last == 0) {
											HHSI_last = stock.getFloatExtra("prev_close", 0f);
										}
										float z = HHSI_last - item.getFloatExtra("last", 0f);
										item.putExtra("pre_dis", z);
									}
									stockList.add(item);
								}
							}
						}
					}
					result.putExtra("streaming_response", 1);
					result.putParcelableArrayListExtra("body", stockList);
					result.putExtra("status", 0);
				} else {
					stock = updateQuote(Integer.parseInt(key), reader.nextToken());
					if (stock != null) {
						result.putExtra("streaming_response", 2);
						stockList.add(stock);
						// Same recomputation for a single quote, except that a 221000 last of 0 is
						// not treated specially here.
						if (stocks.get(221000) != null) {
							if (stock.getIntExtra("code", 0) == 110000) {
								Stock item = stocks.get(221000);
								float HHSI_last = stock.getFloatExtra("last", 0.0F);
								if (HHSI_last == 0) {
									HHSI_last = stock.getFloatExtra("prev_close", 0f);
								}
								float z = HHSI_last - item.getFloatExtra("last", 0.0F);
								item.putExtra("pre_dis", z);
								stockList.add(item);
							}
						}
						result.putParcelableArrayListExtra("body", stockList);
						result.putExtra("status", 0);
					} else {
						result.putExtra("status", 12);
					}
				}
				break;
			// K sets status 12 and falls through to the default break with no body.
			case 'K':
				result.putExtra("status", 12);
			default:
				break;

			}
			break;

		case 'D':
			// D acknowledges a stop: L, B and T map to feed types 5, 6 and 7, and the body holds
			// the cached stock, a null element when the code is not cached.
			code = reader.nextInt();

			request.putExtra("code", code);

			switch (subType) {
			case 'L':
				request.putExtra("feed_message", 5);
				break;
			case 'B':
				request.putExtra("feed_message", 6);
				break;
			case 'T':
				request.putExtra("feed_message", 7);
				break;
			default:
				break;
			}
			stockList.add(stocks.get(code));
			result.putParcelableArrayListExtra("body", stockList);
			result.putExtra("status", 0);

			break;

		// Q carries updates for one code. X, Y and Z create the stock when absent; every other
		// subtype needs an existing entry and otherwise leaves stock null, giving status 5 with
		// the raw line as body. Subtypes set feed_message 1 for quote data, 2 for broker queues
		// (Y, A, B) and 3 for tickers (Z, T); streaming_response tells handlers which part
		// changed.
		case 'Q':
			Util.logInfo(LOG_TAG, "processResponse rawData: " + rawData[0]);

			code = reader.nextInt();

			request.putExtra("code", code);

			stock = stocks.get(code);

			try {
				switch (subType) {
				case 'X':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						stock = new Stock();
						stock.putExtra("code", code);
						stocks.put(code, stock);
					}
					updateStaticInfo(stock, reader.nextToken());
					updateQuoteDetail(stock, reader.nextToken());
					updateBidQueue(stock, reader.nextToken());
					updateAskQueue(stock, reader.nextToken());
					updateSuspense(stock, reader.nextToken());

					// The trailing blocks of X are nested: warrant data, then CAS and VCM as a
					// pair, then POS, each present only when the ones before it are.
					if (reader.hasNext()) {
						updateWarrantData(stock, reader.nextToken());

						if (reader.hasNext()) {
							updateCasDataBlock(stock, reader.nextToken());
							updateVcmDataBlock(stock, reader.nextToken());

							if (reader.hasNext()) {
								updatePosDataBlock(stock, reader.nextToken());
							}
						}
					}
					result.putExtra("streaming_response", 3);
					break;
				case 'Z':
					request.putExtra("feed_message", 3);
					if (null == stock) {
						stock = new Stock();
						stock.putExtra("code", code);
						stocks.put(code, stock);
					} else {
						// Removing the old lists keeps updateTradeTicker from merging earlier
						// ticks, so Z replaces the ticker while T merges.
						stock.removeExtra("trade_ticker_time");
						stock.removeExtra("trade_ticker_quantity");
						stock.removeExtra("trade_ticker_price");
						stock.removeExtra("trade_ticker_type");
						stock.removeExtra("trade_ticker_second");
					}
					updateTradeTicker(stock, reader.nextToken());
					result.putExtra("streaming_response", 13);
					break;
				case 'L':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updateQuoteDetail(stock, reader.nextToken());
					result.putExtra("streaming_response", 4);
					break;
				case 'F':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updateSuspense(stock, reader.nextToken());
					result.putExtra("streaming_response", 7);
					break;
				case 'Y':
					request.putExtra("feed_message", 2);
					if (null == stock) {
						stock = new Stock();
						stock.putExtra("code", code);
						stocks.put(code, stock);
					}
					updateBrokerBidQueue(stock, reader.nextToken());
					updateBrokerAskQueue(stock, reader.nextToken());
					result.putExtra("streaming_response", 10);
					break;
				case 'A':
					request.putExtra("feed_message", 2);
					if (null == stock) {
						break;
					}
					updateBrokerAskQueue(stock, reader.nextToken());
					result.putExtra("streaming_response", 12);
					break;
				case 'B':
					request.putExtra("feed_message", 2);
					if (null == stock) {
						break;
					}
					updateBrokerBidQueue(stock, reader.nextToken());
					result.putExtra("streaming_response", 11);
					break;
				case 'P':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updateAskQueue(stock, reader.nextToken());
					result.putExtra("streaming_response", 5);
					break;
				case 'Q':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updateBidQueue(stock, reader.nextToken());
					result.putExtra("streaming_response", 6);
					break;
				case 'C':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updatePrevClose(stock, reader.nextToken());
					result.putExtra("streaming_response", 9);
					break;
				case 'M':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updateWarrantData(stock, reader.nextToken());
					result.putExtra("streaming_response", 8);
					break;
				case 'R':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updateCasDataBlock(stock, reader.nextToken());
					result.putExtra("streaming_response", 16);
					break;
				case 'U':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updateVcmDataBlock(stock, reader.nextToken());
					result.putExtra("streaming_response", 17);
					break;
				case 'T':
					request.putExtra("feed_message", 3);
					if (null == stock) {
						break;
					}
					updateTradeTicker(stock, reader.nextToken());
					result.putExtra("streaming_response", 14);
					break;
				case 'E':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updatePosDataBlock(stock, reader.nextToken());
					result.putExtra("streaming_response", 18);
					break;
				case 'D':
					request.putExtra("feed_message", 1);
					if (null == stock) {
						break;
					}
					updateEtfData(stock, reader.nextToken());
					result.putExtra("streaming_response", 15);
					break;
				default:
					stock = null;
					break;
				}
			} catch (NumberFormatException e) {
				// Only NumberFormatException is caught; this break leaves the outer switch, so the
				// null-stock check below is skipped and status 7 stands.
				Util.logError(this.getClass().getCanonicalName(), e);
				result.putExtra("status", 7);
				result.putExtra("body", rawData[0]);
				break;
			}

			if (stock == null) {
				result.putExtra("status", 5);
				result.putExtra("body", rawData[0]);
				break;
			}

			stockList.add(stock);
			result.putParcelableArrayListExtra("body", stockList);
			result.putExtra("status", 0);

			break;
		// S stores the subtype token as market_status on every cached stock and returns status 0
		// with no body.
		case 'S':

			for (int i = 0; i < stocks.size(); i++) {
				Stock item = stocks.valueAt(i);

				item.putExtra("market_status", subTypeCode);
			}

			request.putExtra("feed_message", 1);
			result.putExtra("streaming_response", 19);
			result.putExtra("status", 0);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Feed 0 uses key 0 and 1 to 3 use streamId; a non-null handler first loses any earlier entry
	 * on that key, then is stored under this request, so one handler holds one request per stream,
	 * and a null handler registers nothing. For 5 to 7 the request is removed from its map, then
	 * channels 1, 2 and 3 are checked in order, pruning handlers that answer false and deleting
	 * empty maps; checking stops at the first channel with a ready handler, and with none the
	 * stock leaves the cache.
	 */
	@Override
	public void execute(Request request, RequestHandler handler) {
		int feedMsgType = request.getIntExtra("feed_message", -1);
		int keyId = request.getIntExtra("code", -1);

		int id = 0;
		Map<Request, RequestHandler> mapListener = null;
		Set<Request> keySet;

		if (feedMsgType == 0) {
			id = 0;
		} else {
			id = streamId(keyId, feedMsgType);
		}

		// start or add
		if (feedMsgType == 0 || feedMsgType == 1 || feedMsgType == 2 || feedMsgType == 3) {

			// only add listener to the streaming setup this time
			if (handler != null) {
				mapListener = listeners.get(id);
				if (mapListener == null) {
					mapListener = new HashMap<Request, RequestHandler>();
					listeners.put(id, mapListener);
				}

				// Entries are matched by handler equality, so registering the same handler with a
				// new request replaces the old entry.
				keySet = new HashSet<Request>(mapListener.keySet());
				for (Request tmp : keySet) {
					if (handler.equals(mapListener.get(tmp))) {
						mapListener.remove(tmp);
					}
				}

				// add
				Util.logInfo(LOG_TAG, "add mapListener: " + id + " listener: " + handler);
				mapListener.put(request, handler);
			}

		} else if (feedMsgType == 5 || feedMsgType == 6 || feedMsgType == 7) {

			boolean isRemove = false;

			mapListener = listeners.get(id);
			if (mapListener != null) {
				// Removal matches on the Request key; streamId gives the stop type the same key as
				// its start type, so this reaches the map filled at start.
				mapListener.remove(request);
			}

			int lastId = streamId(keyId, 1);
			mapListener = listeners.get(lastId);
			if (null != mapListener && !mapListener.isEmpty()) {
				Iterator<Request> it = new HashSet<Request>(mapListener.keySet()).iterator();

				while (it.hasNext()) {
					Request iterRequest = it.next();
					if (mapListener.get(iterRequest).handles(iterRequest)) {
						isRemove = true;
					} else {
						mapListener.remove(iterRequest);
					}
				}
			}

			if (null == mapListener || mapListener.isEmpty()) {
				listeners.remove(lastId);
			}

			// isRemove turns true as soon as a ready handler is found, and then the later channels
			// are neither checked nor pruned in this call.
			if (!isRemove) {
				lastId = streamId(keyId, 2);
				mapListener = listeners.get(lastId);
				if (null != mapListener && !mapListener.isEmpty()) {
					Iterator<Request> it = new HashSet<Request>(mapListener.keySet()).iterator();

					while (it.hasNext()) {
						Request iterRequest = it.next();
						if (mapListener.get(iterRequest).handles(iterRequest)) {
							isRemove = true;
						} else {
							mapListener.remove(iterRequest);
						}
					}
				}

				if (null == mapListener || mapListener.isEmpty()) {
					listeners.remove(lastId);
				}
			}

			if (!isRemove) {
				// Broker stream
				lastId = streamId(keyId, 3);
				mapListener = listeners.get(lastId);
				if (null != mapListener && !mapListener.isEmpty()) {
					Iterator<Request> it = new HashSet<Request>(mapListener.keySet()).iterator();

					while (it.hasNext()) {
						Request iterRequest = it.next();
						if (mapListener.get(iterRequest).handles(iterRequest)) {
							isRemove = true;
						} else {
							mapListener.remove(iterRequest);
						}
					}
				}

				if (null == mapListener || mapListener.isEmpty()) {
					listeners.remove(lastId);
				}
			}

			// No channel kept a handler, so the stock is dropped; a later X, Y or Z message
			// creates it again.
			if (!isRemove) {
				Util.logInfo(LOG_TAG, "remove stock record: " + keyId);
				stocks.remove(keyId);
			}
		}
	}

	/**
	 * Acts only on status 0, picking the key from the request stored in the response. Before each
	 * onResponse2 call the response's request extra is replaced with that handler's own registered
	 * request, so one Response object is reused and its request changes between calls. Feed 0 also
	 * prunes handlers that answer false, feeds 1 to 3 deliver to every registered handler, and 5
	 * to 7 deliver nothing and only tidy the registry and cache.
	 */
	@Override
	public void onResponse(Response response) {
		int status = response.getIntExtra("status", 5);

		if (status == 0) {
			Request request = response.getParcelableExtra("request");

			int feedMsgType = request.getIntExtra("feed_message", -1);

			int id = 0;
			Map<Request, RequestHandler> mapListener = null;

			switch (feedMsgType) {
			case 0:

				mapListener = listeners.get(0);

				// Removal goes through the iterator because the loop walks the live key set.
				for (Iterator<Request> itListener = mapListener.keySet().iterator(); itListener.hasNext();) {
					Request tmp = itListener.next();

					if (!mapListener.get(tmp).handles(tmp)) {
						itListener.remove();
						continue;
					}

					response.putExtra("request", tmp);
					mapListener.get(tmp).onResponse2(response);
				}

				break;

			case 1:
			case 2:
			case 3:
				int keyId = request.getIntExtra("code", 0);

				if (keyId > 0) {
					id = streamId(keyId, feedMsgType);
					mapListener = listeners.get(id);

					if (mapListener != null) {
						// No pruning here; isReady and execute remove handlers that stop answering
						// true.
						for (Request tmp : mapListener.keySet()) {
							response.putExtra("request", tmp);
							mapListener.get(tmp).onResponse2(response);
						}
					}
				}

				break;
			case 5:
			case 6:
			case 7:
				keyId = request.getIntExtra("code", 0);
				if (keyId > 0) {
					boolean isRemove = false;

					int lastId = streamId(keyId, feedMsgType);
					mapListener = listeners.get(lastId);

					// drop listeners that are no longer ready
					if (mapListener != null) {
						for (Request tmp : new HashSet<Request>(mapListener.keySet())) {
							if (!mapListener.get(tmp).handles(tmp)) {
								mapListener.remove(tmp);
							}
						}
					}

					// Apart from the stopped channel pruned above, these checks only test whether
					// a map is empty, without asking its handlers again.
					lastId = streamId(keyId, 1);
					mapListener = listeners.get(lastId);

					// keep the stock while any stream of it still has listeners
					if (null != mapListener && !mapListener.isEmpty()) {
						isRemove = true;
					} else {
						listeners.remove(lastId);
					}

					if (!isRemove) {
						lastId = streamId(keyId, 2);
						mapListener = listeners.get(lastId);

						if (null != mapListener && !mapListener.isEmpty()) {
							isRemove = true;
						} else {
							listeners.remove(lastId);
						}

					}

					if (!isRemove) {
						lastId = streamId(keyId, 3);
						mapListener = listeners.get(lastId);

						if (null != mapListener && !mapListener.isEmpty()) {
							isRemove = true;
						} else {
							listeners.remove(lastId);
						}
					}

					// The stock is dropped when none of its three channels has a registered
					// handler.
					if (!isRemove) {
						Util.logInfo(LOG_TAG, "onResponse remove stock record: " + keyId);
						stocks.remove(keyId);
					}
				}

				break;
			}

		}
	}
}
