/*
 * Builds a dynamic-quote request for one stock and turns the '#'-separated reply into fields on a
 * Stock taken from getCachedStock. validateParams checks the request extras, buildUrls turns them
 * into one URL, and parseBody splits the reply into sections and hands each one to a fill method.
 * Every fill method reads its tokens in a fixed order, and which fields it expects depends on the
 * "levels" and "is_update" extras and on the "quote_type" that parseBody stores first. A section
 * that is skipped or read out of turn shifts every later field.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;

public class StockSingleQuoteDownloadTask extends DynamicQuoteDownloadTask {

	public StockSingleQuoteDownloadTask(Context context, Request request, int download, OnResponseListener listener,
			OnResponseListener feedbackListener) {
		super(context, request, download, listener, feedbackListener);
	}

	public StockSingleQuoteDownloadTask(Context context, Request request, OnResponseListener onResponseListener,
			OnResponseListener onFeedbackListener) {
		super(context, request, onResponseListener, onFeedbackListener);
	}

	/**
	 * Starts from the superclass result and runs every check even after one fails, so one pass
	 * logs all of the problems it finds. "levels" must be 1 to 3, and "language" is needed only
	 * for a non-update request, because only then does buildUrls add a lang parameter.
	 */
	@Override
	protected boolean validateParams(Request request) {
		boolean isValid = super.validateParams(request);

		if (!request.hasExtra("is_update")) {
			Util.w(tag, "MISSING PARAMETER: type_id");
			isValid = false;
		}

		if (!request.hasExtra("code")) {
			Util.w(tag, "MISSING PARAMETER: type_id");
			isValid = false;
		}

		if (!request.hasExtra("member_id")) {
			Util.w(tag, "MISSING PARAMETER: type_id");
			isValid = false;
		}

		if (!request.hasExtra("levels") || request.getIntExtra("levels", 0) < 1 || request.getIntExtra("levels", 0) > 3) {
			Util.w(tag, "MISSING PARAMETER: type_id");
			isValid = false;
		}

		if (!request.getBooleanExtra("is_update", false) && !request.hasExtra("language")) {
			Util.w(tag, "MISSING PARAMETER: type_id");
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Returns a one-element array. For example, code 700, levels 2, is_update false and no
	 * bid_ask_queue gives
	 * "/servlet/getDynamicQuote?ls=2&a=1&<auth>&stockid=700&lang=<code>&type=25&baq=5".
	 */
	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder url = new StringBuilder();

		url.append("/servlet/getDynamicQuote");
		url.append("?ls=2&a=1&" + buildAuthQuery(request.getStringExtra("member_id")));
		url.append("&stockid=" + request.getIntExtra("code", 0));

		if (!request.getBooleanExtra("is_update", false)) {
			// The "language" extra is used directly as an index into LogonConfig.languageCodes, so
			// it must lie within that array's bounds.
			url.append("&lang=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		}
		// Each level has a snapshot type code and an update code one higher: 21/22, 25/26 and
		// 28/29. Levels 2 and 3 also send the bid/ask queue depth (default 5). Level 3 adds the
		// broker queue (default 10) and the trade ticker count (default 5). Any other level adds
		// no type.
		switch (request.getIntExtra("levels", 0)) {
		case 1:
			url.append("&type=" + (request.getBooleanExtra("is_update", false) ? "22" : "21"));
			break;
		case 2:
			url.append("&type=" + (request.getBooleanExtra("is_update", false) ? "26" : "25"));
			url.append("&baq=" + request.getIntExtra("bid_ask_queue", 5));
			break;
		case 3:
			url.append("&type=" + (request.getBooleanExtra("is_update", false) ? "29" : "28"));
			url.append("&baq=" + request.getIntExtra("bid_ask_queue", 5));
			url.append("&brq=" + request.getIntExtra("broker_queue", 10));
			url.append("&trade=" + request.getIntExtra("trade", 5));
			break;
		default:
		}

		return new String[] { url.toString() };
	}

	/**
	 * Reply sections come in this order: message type, stock id, quote type letter, then a static
	 * section only when the message type is "W", then the dynamic, ask and bid sections. Next come
	 * the transaction section (levels 2 and 3) and the two broker sections (level 3 only), or two
	 * free-text sections for a level-1 non-update reply.
	 */
	@Override
	protected Response parseBody(Response response, Request request, String... rawData) {
		response.putExtra("status", 0);
		IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
		String messageType = rawDataTokenizer.nextToken();
		Stock stock = getCachedStock(rawDataTokenizer.nextToken2I());
		String type = rawDataTokenizer.nextToken();
		// Maps "S" to 1, "W" to 3, "C" to 10 and any other letter to 12. This must be stored
		// before the fill calls, because they read quote_type to choose which fields to expect.
		stock.putExtra("quote_type", type.equals("S") ? 1 : type.equals("W") ? 3 : type.equals("C") ? 10 : 12);
		if (messageType.equals("W")) {
			fillStaticQuoteData(request, stock, rawDataTokenizer.nextToken());
		}
		fillDynamicQuoteData(request, stock, rawDataTokenizer.nextToken());
		fillAskData(request, stock, rawDataTokenizer.nextToken());
		fillBidData(request, stock, rawDataTokenizer.nextToken());

		int requestLevel = request.getIntExtra("levels", 1);

		if (requestLevel > 1) {
			fillTransactionData(request, stock, rawDataTokenizer.nextToken());

			if (requestLevel == 3) {
				fillBrokerAskData(request, stock, rawDataTokenizer.nextToken());
				fillBrokerBidData(request, stock, rawDataTokenizer.nextToken());
			}
		} else {
			if (!request.getBooleanExtra("is_update", false)) {
				fillFreeText(request, stock, rawDataTokenizer.nextToken(), rawDataTokenizer.nextToken());
			}
		}

		response.putExtra("body", stock);
		return response;
	}

	/**
	 * Fields are ';'-separated. Level 3 reads only desp and the 52-week high and low. Level 2
	 * reads desp and lot_size. Level 1 with quote_type 1 reads desp, lot_size, eps, shares_issued,
	 * dividend, the 52-week high and low, and currency. Other level-1 types read strike,
	 * underlying, conversion and warrant details in between.
	 */
	protected Stock fillStaticQuoteData(Request request, Stock stock, String staticData) {
		int requestLevel = request.getIntExtra("levels", 1);
		int stockType = stock.getIntExtra("quote_type", 1);

		IStringTokenizer staticTokenizer = UtilitiesFactory.createTokenizer(staticData, ";");

		stock.putExtra("desp", staticTokenizer.nextToken());

		if (requestLevel == 3) {
			stock.putExtra("52_week_high", staticTokenizer.nextToken2F());
			stock.putExtra("52_week_low", staticTokenizer.nextToken2F());
		}

		if (requestLevel == 1) {
			if (stockType != 1) {
				stock.putExtra("strike", staticTokenizer.nextToken2F());
				stock.putExtra("last_trade_data", staticTokenizer.nextToken2F());
				// The underlying field is itself a comma-separated list, and only its first entry
				// is kept, as an int.
				stock.putExtra("underlying_symbol", UtilitiesFactory.createTokenizer(staticTokenizer.nextToken(), ",").nextToken2I());
				if (stockType == 10) {
					stock.putExtra("call_price", staticTokenizer.nextToken2F());
				}
			}
		}

		if (requestLevel != 3) {
			stock.putExtra("lot_size", staticTokenizer.nextToken2I());
		}

		if (requestLevel == 1) {
			if (stockType == 1) {
				stock.putExtra("eps", staticTokenizer.nextToken2F());
				stock.putExtra("shares_issued", staticTokenizer.nextToken2L());
				stock.putExtra("dividend", staticTokenizer.nextToken2F());
				stock.putExtra("52_week_high", staticTokenizer.nextToken2F());
				stock.putExtra("52_week_low", staticTokenizer.nextToken2F());
			} else {
				stock.putExtra("conv_ratio", staticTokenizer.nextToken2F());
				stock.putExtra("hist_vol", staticTokenizer.nextToken2F());
				stock.putExtra("warrant_type", staticTokenizer.nextToken());
				String type = staticTokenizer.nextToken();
				// quote_type 10 maps "C" to 3 and anything else to 4. Other non-stock types map
				// "C" to 1 and anything else to 2.
				if (stockType == 10) {
					stock.putExtra("type", type.equals("C") ? 3 : 4);
				} else {
					stock.putExtra("type", type.equals("C") ? 1 : 2);
				}
			}
			stock.putExtra("currency", staticTokenizer.nextToken());
		}

		return stock;
	}

	/**
	 * Nine leading fields are read at every level. At level 1, types other than 1 add premium and
	 * moneyness, and type 3 adds effective gearing, implied volatility and delta. Snapshot
	 * (non-update) replies also carry gearing, the call-level percentage for type 10, iep/iev, and
	 * outstanding quantity and percentage for non-stock types. An update therefore leaves those
	 * keys on this Stock as they were.
	 */
	protected Stock fillDynamicQuoteData(Request request, Stock stock, String dynamicData) {
		int requestLevel = request.getIntExtra("levels", 1);
		int stockType = stock.getIntExtra("quote_type", 1);
		boolean update = request.getBooleanExtra("is_update", false);

		IStringTokenizer dynamicTokenizer = UtilitiesFactory.createTokenizer(dynamicData, ";");

		stock.putExtra("last_update", dynamicTokenizer.nextToken());
		stock.putExtra("high", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
		stock.putExtra("low", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
		stock.putExtra("open", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
		stock.putExtra("prev_close", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
		stock.putExtra("last", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
		stock.putExtra("last", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
		stock.putExtra("volume", Util.parseNum(dynamicTokenizer.nextToken()));
		stock.putExtra("turnover", Util.parseNum(dynamicTokenizer.nextToken()));

		if (requestLevel == 1) {
			if (stockType != 1) {
				stock.putExtra("premium_pct", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
				stock.putExtra("moneyness", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
				if (stockType == 3) {
					stock.putExtra("eff_gearing", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
					stock.putExtra("imp_volatility", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
					stock.putExtra("delta", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
				}
				if (!update) {
					stock.putExtra("gearing", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
					if (stockType == 10) {
						stock.putExtra("pct_spot_price_call_level", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
					}
				}
			}
			if (!update) {
				stock.putExtra("iep", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
				stock.putExtra("iev", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
			}
			if (stockType != 1 && !update) {
				stock.putExtra("outstanding_qty", dynamicTokenizer.nextToken2I());
				stock.putExtra("outstanding_pct", Util.convertStringToFloat(dynamicTokenizer.nextToken()));
			}
		}

		return stock;
	}

	/**
	 * The first token is the best ask. At levels 2 and 3, (order count, shares) pairs follow, up
	 * to "bid_ask_queue" of them. The loop stops when tokens run out, so with depth 5 and three
	 * pairs, indexes 3 and 4 stay 0. Only the first token of each pair is checked for presence.
	 */
	protected Stock fillAskData(Request request, Stock stock, String askData) {
		int requestLevel = request.getIntExtra("levels", 1);

		IStringTokenizer askTokenizer = UtilitiesFactory.createTokenizer(askData, ";");

		stock.putExtra("ask", Util.convertStringToFloat(askTokenizer.nextToken()));

		if (requestLevel != 1) {
			int[] askOrderQueue = new int[request.getIntExtra("bid_ask_queue", 5)];
			float[] askSharesQueue = new float[request.getIntExtra("bid_ask_queue", 5)];

			for (int i = 0; i < askOrderQueue.length && askTokenizer.hasMoreTokens(); i++) {
				askOrderQueue[i] = askTokenizer.nextToken2I();
				askSharesQueue[i] = Util.convertStringToFloat(askTokenizer.nextToken());
			}

			stock.putExtra("ask_order_queue", askOrderQueue);
			stock.putExtra("ask_shares_queue", askSharesQueue);
		}

		return stock;
	}

	/**
	 * Mirrors fillAskData for the bid side, using the same "bid_ask_queue" depth and leaving
	 * unread slots at 0.
	 */
	protected Stock fillBidData(Request request, Stock stock, String bidData) {
		int requestLevel = request.getIntExtra("levels", 1);

		IStringTokenizer bidTokenizer = UtilitiesFactory.createTokenizer(bidData, ";");

		stock.putExtra("bid", Util.convertStringToFloat(bidTokenizer.nextToken()));

		if (requestLevel != 1) {
			int[] bidOrderQueue = new int[request.getIntExtra("bid_ask_queue", 5)];
			float[] bidSharesQueue = new float[request.getIntExtra("bid_ask_queue", 5)];

			for (int i = 0; i < bidOrderQueue.length && bidTokenizer.hasMoreTokens(); i++) {
				bidOrderQueue[i] = bidTokenizer.nextToken2I();
				bidSharesQueue[i] = Util.convertStringToFloat(bidTokenizer.nextToken());
			}

			stock.putExtra("bid_order_queue", bidOrderQueue);
			stock.putExtra("bid_shares_queue", bidSharesQueue);
		}

		return stock;
	}

	/**
	 * Tickers are '|'-separated, and each holds ';'-separated time, quantity (kept as text), price
	 * and type. The arrays are sized by "trade" (default 5). If fewer tickers arrive, the
	 * remaining slots stay 0 or null, and any extra tickers are ignored.
	 */
	protected Stock fillTransactionData(Request request, Stock stock, String transactionData) {
		IStringTokenizer tradeTokenizer = UtilitiesFactory.createTokenizer(transactionData, "|");
		int tradeTickerQty = request.getIntExtra("trade", 5);
		int[] tickerTime = new int[tradeTickerQty];
		String[] tickerQuantity = new String[tradeTickerQty];
		float[] tickerPrice = new float[tradeTickerQty];
		String[] tickerType = new String[tradeTickerQty];
		for (int i = 0; i < tradeTickerQty && tradeTokenizer.hasMoreTokens(); i++) {
			IStringTokenizer tickerTokenizer = UtilitiesFactory.createTokenizer(tradeTokenizer.nextToken(), ";");
			tickerTime[i] = tickerTokenizer.nextToken2I();
			tickerQuantity[i] = tickerTokenizer.nextToken();
			tickerPrice[i] = Util.convertStringToFloat(tickerTokenizer.nextToken());
			tickerType[i] = tickerTokenizer.nextToken();
		}
		stock.putExtra("trade_ticker_time", tickerTime);
		stock.putExtra("trade_ticker_quantity", tickerQuantity);
		stock.putExtra("trade_ticker_price", tickerPrice);
		stock.putExtra("trade_ticker_type", tickerType);

		return stock;
	}

	/**
	 * Tokens starting with "+" mark a new price level, and every other token is a broker number
	 * added to the current level, which begins as "+0". Reaching a marker stores the current list
	 * even when it is empty. For example, "+1;1234;5678;+2;9999" stores "+0" as [], "+1" as [1234,
	 * 5678] and "+2" as [9999], with order ["+0", "+1", "+2"].
	 */
	protected Stock fillBrokerAskData(Request request, Stock stock, String brokerAskData) {
		IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(brokerAskData, ";");
		String brokerAskLevel = "+0";
		ArrayList<Integer> brokerAskQueue = new ArrayList<Integer>();
		ArrayList<String> brokerAskOrder = new ArrayList<String>();

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.startsWith("+")) {
				// Put to extra
				stock.putIntegerArrayListExtra("broker_ask_queue" + brokerAskLevel, brokerAskQueue);
				brokerAskOrder.add(brokerAskLevel);

				brokerAskQueue = new ArrayList<Integer>();
				brokerAskLevel = token;
			} else {
				// Integer.parseInt throws NumberFormatException on any non-marker token that is
				// not a whole number.
				brokerAskQueue.add(Integer.parseInt(token));
			}
		}
		// The last level is stored only if it collected at least one broker, unlike levels closed
		// by a marker.
		if (!brokerAskQueue.isEmpty()) {
			// Put to extra
			stock.putIntegerArrayListExtra("broker_ask_queue" + brokerAskLevel, brokerAskQueue);
			brokerAskOrder.add(brokerAskLevel);
		}

		stock.putStringArrayListExtra("broker_ask_order", brokerAskOrder);

		return stock;
	}

	/**
	 * Same scheme as fillBrokerAskData, with "-" markers and a starting level of "-0"; for
	 * example, "-1;42" stores "-0" as [] and "-1" as [42].
	 */
	protected Stock fillBrokerBidData(Request request, Stock stock, String brokerBidData) {
		IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(brokerBidData, ";");
		String brokerBidLevel = "-0";
		ArrayList<Integer> brokerBidQueue = new ArrayList<Integer>();
		ArrayList<String> brokerBidOrder = new ArrayList<String>();

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.startsWith("-")) {
				// Put to extra
				stock.putIntegerArrayListExtra("broker_bid_queue" + brokerBidLevel, brokerBidQueue);
				brokerBidOrder.add(brokerBidLevel);

				brokerBidQueue = new ArrayList<Integer>();
				brokerBidLevel = token;
			} else {
				brokerBidQueue.add(Integer.parseInt(token));
			}
		}
		if (!brokerBidQueue.isEmpty()) {
			// Put to extra
			stock.putIntegerArrayListExtra("broker_bid_queue" + brokerBidLevel, brokerBidQueue);
			brokerBidOrder.add(brokerBidLevel);
		}

		stock.putStringArrayListExtra("broker_bid_order", brokerBidOrder);

		return stock;
	}

	/**
	 * Sets "suspense" when either text contains either phrase, ignoring case. It never sets the
	 * flag to false, so an earlier true on the same Stock remains.
	 */
	private Stock fillFreeText(Request request, Stock stock, String freeText1, String freeText2) {
		if (freeText1.toUpperCase().contains("TRADING SUSPENDED") || freeText1.toUpperCase().contains("TRADING CEASED")) {
			stock.putExtra("suspense", true);
		}
		if (freeText2.toUpperCase().contains("TRADING SUSPENDED") || freeText2.toUpperCase().contains("TRADING CEASED")) {
			stock.putExtra("suspense", true);
		}

		return stock;
	}

}
