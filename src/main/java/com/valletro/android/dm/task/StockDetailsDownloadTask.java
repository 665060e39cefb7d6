/*
 * Builds one quote-details URL from a request's language, quality and code extras, then parses the
 * text reply into Stock objects for the response. The three overrides give HttpDownloadTask the
 * parameter check, the URL list and the reply parser. In the reply, records are split on "#" and
 * fields on ";", and a Stock is filled in a fixed field order chosen by its type letter. Trailing
 * fields hold dividend events, split on "|" and "^" into DividendHistory objects. A single Header,
 * shared across all records, keeps the newest last_update seen.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class StockDetailsDownloadTask extends HttpDownloadTask {

	/**
	 * Log tag for the missing-parameter warnings in hasCompleteParameter.
	 */
	private static final String TAG = "StockDetailsDownloadTask";

	/**
	 * Indexed directly by the request's "quality" extra. Index 0 has its own endpoint, indexes 1
	 * to 3 share one, and index 4 has another. A quality outside 0 to 4 makes processRequest throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] BASE_URL =
		{ "http://www.quote-service.example/apps/data/iphone/GetRTQuoteCDF.ashx",
		  "http://www.quote-service.example/apps/data/iphone/GetDelayQuoteCDF.ashx",
		  "http://www.quote-service.example/apps/data/iphone/GetDelayQuoteCDF.ashx",
		  "http://www.quote-service.example/apps/data/iphone/GetDelayQuoteCDF.ashx",
		  "http://www.quote-service.example/apps/data/iphone/getsnapshotquote.ashx" };

	/**
	 * Passes the retry count on to HttpDownloadTask along with both listeners.
	 */
	public StockDetailsDownloadTask(Context context, Request request, int retryTimes,
			OnResponseListener callback, OnResponseListener feedback) {
		super(context, request, retryTimes, callback, feedback);
	}

	/**
	 * Leaves the retry count to whatever the matching HttpDownloadTask constructor sets.
	 */
	public StockDetailsDownloadTask(Context context, Request request,
			OnResponseListener callback, OnResponseListener feedback) {
		super(context, request, callback, feedback);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		// Every extra is checked and each missing one is logged separately, so one call reports
		// all gaps rather than only the first.
		boolean isComplete = true;
		if (! request.hasExtra("language")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: language");
		}
		if (! request.hasExtra("quality")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: quality");
		}
		if (! request.hasExtra("code")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: code");
		}
		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {
		// A missing "quality" extra falls back to index 0, which is the endpoint that differs from
		// indexes 1 to 3.
		String URL = BASE_URL[request.getIntExtra("quality", 0)];
		// The code is read as an int, so code 5 yields "?Symbol=5" with no padding.
		String symbol = "?Symbol=" + request.getIntExtra("code", 0);
		// The language extra indexes LogonConfig.languageCodes, so an index outside that array
		// throws here.
		String language = "&DataType=1&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		// Returns exactly one URL, matching processResponse, which reads only result[0]. For
		// quality 1 and code 5 it is the index-1 endpoint followed by
		// "?Symbol=5&DataType=1&language=", the language code, and "&ls=3&format=1".
		return new String[] { URL + symbol + language + "&ls=3&format=1" };
	}

	@Override
	protected Response processResponse(Request request, String... result) {
		Response response = new Response();
		// Bodies that are exactly "101", "1" or "2" (case-insensitive) are status replies, not
		// data. "101" gives status 6, "1" and "2" give status 3, and the raw text is kept as
		// "body".
		if (result[0].equalsIgnoreCase("101")) {
			response.putExtra("status", 6);
			response.putExtra("body", result[0]);
		} else if (result[0].equalsIgnoreCase("1") || result[0].equalsIgnoreCase("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", result[0]);
		} else {
			// Any other body is parsed as data with status 0. From here a malformed record can
			// throw out of this method, except at the fields wrapped in try blocks.
			response.putExtra("status", 0);

			IStringTokenizer tokenOfStock = UtilitiesFactory.createTokenizer(result[0], "#");
			// Starts with no last_update, so the first record with a parsed time always sets it.
			Header header = new Header();
			ArrayList<Stock> body = new ArrayList<Stock>();
			while (tokenOfStock.hasMoreTokens()) {
				String t = tokenOfStock.nextToken();
				// Each nextToken call consumes one field, so the reads below must stay in the
				// exact order the reply sends them. Adding or dropping a single read shifts every
				// later field of the record.
				IStringTokenizer tokenOfData = UtilitiesFactory.createTokenizer(t, ";");

				Stock stock = new Stock();
				// The first two fields of every record are the int code and the type letter that
				// selects the layout below.
				stock.putExtra("code", tokenOfData.nextToken2I());
				String quoteType = tokenOfData.nextToken();
				// "S" records are stored as quote_type 1.
				if (quoteType.equals("S")) {
					stock.putExtra("quote_type", 1);
					stock.putExtra("desp", tokenOfData.nextToken());
					stock.putExtra("last", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("bid", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("ask", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("open", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("prev_close", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("change", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("pct_change", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("high", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("low", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("volume", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("turnover", Util.convertStringToFloat(tokenOfData.nextToken()));
					// avg_price is set only when turnover and volume are both positive, which
					// avoids dividing by zero. For example, turnover 1000 and volume 400 give 2.5.
					// Otherwise the key is left unset.
					if (stock.getFloatExtra("turnover", 0) > 0 && stock.getFloatExtra("volume", 0) > 0) {
						stock.putExtra("avg_price", stock.getFloatExtra("turnover", 0) / stock.getFloatExtra("volume", 0));
					}
					stock.putExtra("eps", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("yield", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("pe", Util.convertStringToFloat(tokenOfData.nextToken()));
					// A lot size that fails to convert is stored as 0 instead of aborting the
					// record.
					try {
						stock.putExtra("lot_size", tokenOfData.nextToken2L());
					} catch (Exception e) {
						stock.putExtra("lot_size", 0L);
					}
					stock.putExtra("market_cap", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("52_week_high", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("52_week_low", Util.convertStringToFloat(tokenOfData.nextToken()));
					try {
						// The time is parsed with LogonConfig.dateTimeFormat. On any failure it is
						// stored as 0 and the header is not touched.
						stock.putExtra("last_update", LogonConfig.dateTimeFormat.parse(tokenOfData.nextToken()).getTime());
						// The header keeps the largest time across all records. Records stamped
						// 100 and 250, in either order, leave 250.
						if (stock.getLongExtra("last_update", 0) > header.getLongExtra("last_update", 0)) {
							header.putExtra("last_update", stock.getLongExtra("last_update", 0));
						}
					} catch (Exception e) {
						stock.putExtra("last_update", 0L);
					}
					stock.putExtra("dividend", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("suspense", tokenOfData.nextToken());
					stock.putExtra("currency", tokenOfData.nextToken());
					stock.putExtra("pb", Util.convertStringToFloat(tokenOfData.nextToken()));

					// These four fields are read and discarded so that the next token is the
					// dividend history header.
					tokenOfData.nextToken();
					tokenOfData.nextToken();
					tokenOfData.nextToken();
					tokenOfData.nextToken();
					
				} else if (quoteType.equals("W")) {
					// "W" records, stored as quote_type 3, send prev_close, change and pct_change
					// before bid and ask, unlike "S".
					stock.putExtra("quote_type", 3);
					stock.putExtra("desp", tokenOfData.nextToken());
					stock.putExtra("last", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("prev_close", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("change", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("pct_change", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("bid", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("ask", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("open", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("high", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("low", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("volume", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("turnover", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("moneyness", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("strike", Util.convertStringToFloat(tokenOfData.nextToken()));
					try {
						stock.putExtra("last_update", LogonConfig.dateTimeFormat.parse(tokenOfData.nextToken()).getTime());
						if (stock.getLongExtra("last_update", 0) > header.getLongExtra("last_update", 0)) {
							header.putExtra("last_update", stock.getLongExtra("last_update", 0));
						}
					} catch (Exception e) {
						stock.putExtra("last_update", 0L);
					}
					stock.putExtra("premium_pct", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("eff_gearing", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("delta", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("imp_volatility", Util.convertStringToFloat(tokenOfData.nextToken()));
					// A numeric underlying is stored as the int "underlying_symbol", and any other
					// text as the string "underlying_index". Only one of the two keys is set per
					// record.
					String underlying = tokenOfData.nextToken();
					try {
						stock.putExtra("underlying_symbol", Integer.parseInt(underlying));
					} catch (Exception e) {
						stock.putExtra("underlying_index", underlying);
					}
					stock.putExtra("moneyness_desp", tokenOfData.nextToken());
					try {
						// remaining_day and lot_size each fall back to 0 separately when their
						// token fails to convert.
						stock.putExtra("remaining_day", tokenOfData.nextToken2L());
					} catch (Exception e) {
						stock.putExtra("remaining_day", 0L);
					}
					try {
						stock.putExtra("lot_size", tokenOfData.nextToken2L());
					} catch (Exception e) {
						stock.putExtra("lot_size", 0L);
					}
					stock.putExtra("suspense", tokenOfData.nextToken());
					stock.putExtra("currency", tokenOfData.nextToken());

				} else if (quoteType.equals("C")) {
					// "C" records, stored as quote_type 10, match "W" up to strike. After
					// last_update they carry call-level fields instead of delta and
					// imp_volatility.
					stock.putExtra("quote_type", 10);
					stock.putExtra("desp", tokenOfData.nextToken());
					stock.putExtra("last", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("prev_close", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("change", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("pct_change", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("bid", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("ask", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("open", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("high", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("low", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("volume", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("turnover", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("moneyness", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("strike", Util.convertStringToFloat(tokenOfData.nextToken()));
					// Only ParseException is caught in this branch and in "E", so any other
					// exception from the parse leaves this method.
					try {
						stock.putExtra("last_update", LogonConfig.dateTimeFormat.parse(tokenOfData.nextToken()).getTime());
						if (stock.getLongExtra("last_update", 0) > header.getLongExtra("last_update", 0)) {
							header.putExtra("last_update", stock.getLongExtra("last_update", 0));
						}
					} catch (ParseException e) {
						stock.putExtra("last_update", 0L);
					}
					stock.putExtra("call_price", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("pct_spot_price_call_level", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("premium_pct", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("eff_gearing", Util.convertStringToFloat(tokenOfData.nextToken()));
					String underlying = tokenOfData.nextToken();
					try {
						stock.putExtra("underlying_symbol", Integer.parseInt(underlying));
					} catch (Exception e) {
						stock.putExtra("underlying_index", underlying);
					}
					stock.putExtra("moneyness_desp", tokenOfData.nextToken());
					try {
						stock.putExtra("remaining_day", tokenOfData.nextToken2L());
					} catch (Exception e) {
						stock.putExtra("remaining_day", 0L);
					}
					try {
						stock.putExtra("lot_size", tokenOfData.nextToken2L());
					} catch (Exception e) {
						stock.putExtra("lot_size", 0L);
					}
					stock.putExtra("suspense", tokenOfData.nextToken());
					stock.putExtra("currency", tokenOfData.nextToken());
					
				} else if (quoteType.equals("E")) {
					// "E" records, stored as quote_type 12, follow the "S" layout up to
					// last_update, then carry payout and NAV fields.
					stock.putExtra("quote_type", 12);
					stock.putExtra("desp", tokenOfData.nextToken());
					stock.putExtra("last", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("bid", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("ask", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("open", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("prev_close", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("change", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("pct_change", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("high", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("low", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("volume", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("turnover", Util.convertStringToFloat(tokenOfData.nextToken()));
					if (stock.getFloatExtra("turnover", 0) > 0 && stock.getFloatExtra("volume", 0) > 0) {
						stock.putExtra("avg_price", stock.getFloatExtra("turnover", 0) / stock.getFloatExtra("volume", 0));
					}
					stock.putExtra("eps", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("yield", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("pe", Util.convertStringToFloat(tokenOfData.nextToken()));
					try {
						stock.putExtra("lot_size", tokenOfData.nextToken2L());
					} catch (Exception e) {
						stock.putExtra("lot_size", 0L);
					}
					stock.putExtra("market_cap", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("52_week_high", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("52_week_low", Util.convertStringToFloat(tokenOfData.nextToken()));
					try {
						stock.putExtra("last_update", LogonConfig.dateTimeFormat.parse(tokenOfData.nextToken()).getTime());
						if (stock.getLongExtra("last_update", 0) > header.getLongExtra("last_update", 0)) {
							header.putExtra("last_update", stock.getLongExtra("last_update", 0));
						}
					} catch (ParseException e) {
						stock.putExtra("last_update", 0L);
					}
					stock.putExtra("div_payout", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("suspense", tokenOfData.nextToken());
					// The currency is trimmed once and stored under both currency and
					// nav_currency.
					String currency = tokenOfData.nextToken().trim();
					stock.putExtra("currency", currency);
					stock.putExtra("nav_currency", currency);
					stock.putExtra("premium_pct", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("etf_nav", Util.convertStringToFloat(tokenOfData.nextToken()));
					stock.putExtra("nav_update", tokenOfData.nextToken());
					stock.putExtra("exp_r_pct", Util.convertStringToFloat(tokenOfData.nextToken()));

					// As in "S", four fields are skipped before the dividend section.
					tokenOfData.nextToken();
					tokenOfData.nextToken();
					tokenOfData.nextToken();
					tokenOfData.nextToken();
				}

				// Dividend history header.
				if (tokenOfData.hasMoreTokens()) {
					// For a type letter that matches no branch, this picks up the third field of
					// the record, because nothing else was read after the type.
					stock.putExtra("dividend_hisory_header", tokenOfData.nextToken());
				}

				// Dividend history data
				ArrayList<DividendHistory> listDividendHistory = new ArrayList<DividendHistory>();
				// Every remaining field is scanned, and fields without "^" are dropped silently.
				while (tokenOfData.hasMoreTokens()) {
					String data = tokenOfData.nextToken();

					// If data contains event detail
					if (data.contains("^")) {
						// One field can hold several events separated by "|", and each event's
						// parts are separated by "^".
						IStringTokenizer tokenOfDiv2 = UtilitiesFactory.createTokenizer(data, "|");
						while (tokenOfDiv2.hasMoreTokens()) {
							String data2 = tokenOfDiv2.nextToken();

							// Create dividend history object to store data
							DividendHistory dividendHistory = new DividendHistory();
							IStringTokenizer tokenOfDiv3 = UtilitiesFactory.createTokenizer(data2, "^");
							String symbol = tokenOfDiv3.nextToken();
							// For a dotted symbol only the part before the first dot is kept as
							// the int code, so "12.A" gives 12.
							if (symbol.contains(".")) {
								IStringTokenizer tokenOfDot = UtilitiesFactory.createTokenizer(symbol, ".");
								dividendHistory.putExtra("code", tokenOfDot.nextToken2I());
							} else {
								// A symbol that is not numeric throws NumberFormatException here,
								// and nothing catches it, so the whole parse fails.
								dividendHistory.putExtra("code", Integer.parseInt(symbol));
							}
							dividendHistory.putExtra("name", tokenOfDiv3.nextToken());
							try {
								// Announced, ex and pay dates use LogonConfig.dateSlashFormat, and
								// each one falls back to 0 independently when parsing fails.
								dividendHistory.putExtra("announced_date",
										LogonConfig.dateSlashFormat.parse(tokenOfDiv3.nextToken()).getTime());
							} catch (Exception e) {
								dividendHistory.putExtra("announced_date", 0L);
							}
							dividendHistory.putExtra("event", tokenOfDiv3.nextToken());
							dividendHistory.putExtra("year_end", tokenOfDiv3.nextToken());
							dividendHistory.putExtra("type", tokenOfDiv3.nextToken());
							dividendHistory.putExtra("particular", tokenOfDiv3.nextToken());
							try {
								dividendHistory.putExtra("ex_date",
										LogonConfig.dateSlashFormat.parse(tokenOfDiv3.nextToken()).getTime());
							} catch (Exception e) {
								dividendHistory.putExtra("ex_date", 0L);
							}
							dividendHistory.putExtra("close_period", tokenOfDiv3.nextToken());
							try {
								dividendHistory.putExtra("pay_date",
										LogonConfig.dateSlashFormat.parse(tokenOfDiv3.nextToken()).getTime());
							} catch (Exception e) {
								dividendHistory.putExtra("pay_date", 0L);
							}

							// Events are appended in reply order. A record with no "^" fields
							// still gets an empty list, not a missing one.
							listDividendHistory.add(dividendHistory);
						}
					}
				}

				// Put the dividend history list into the stock object
				stock.putParcelableArrayListExtra("dividend_hisory", listDividendHistory);

				// put the stock object into the array list
				body.add(stock);
			}

			// Only data replies carry a Stock list and a header. Status replies keep the raw
			// string under "body" and set no header.
			response.putParcelableArrayListExtra("body", body);
			response.putExtra("header", header);
		}

		return response;
	}

}
