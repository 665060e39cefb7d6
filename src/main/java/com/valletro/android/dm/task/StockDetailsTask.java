/*
 * Downloads the detail quote for one symbol and parses it into Stock objects. buildUrls picks the
 * endpoint from the quality extra and adds the symbol and language. parseResponse first maps the
 * error replies "101", "1" and "2" to status codes. Otherwise it splits the reply into '#' records
 * whose ';' fields are read in a fixed order chosen by a type letter: S, W, C or E. Trailing
 * fields of a record become its dividend history, and one shared Header keeps the newest
 * last-update time across all records.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;

import java.text.ParseException;
import java.util.ArrayList;

public class StockDetailsTask extends DataDownloadTask {
	/**
	 * Indexed by the quality extra: indices 0 to 3 select the same endpoint and 4 the snapshot
	 * one, so any other value makes buildUrls throw.
	 */
	private static final String[] qualityUrls = new String[] {
			"http://www.quote-data.example/apps/data/iphone/getdelayquotecdf.ashx",
			"http://www.quote-data.example/apps/data/iphone/getdelayquotecdf.ashx",
			"http://www.quote-data.example/apps/data/iphone/getdelayquotecdf.ashx",
			"http://www.quote-data.example/apps/data/iphone/getdelayquotecdf.ashx",
			"http://www.quote-data.example/apps/data/iphone/getsnapshotquote.ashx" };

	public StockDetailsTask(Context context, Request request,
			RequestHandler callback, RequestHandler listener) {
		super(context, request, callback, listener);
	}

	@Override
	protected boolean validateParams(Request request) {
		// All three extras are checked and each missing one is logged before the combined result
		// is returned.
		boolean valid = true;

		// check language
		if (!request.hasExtra("language")) {
			Util.logDebug("StockDetailsDownloadTask",
					"MISSING PARAMETER: language");
			valid = false;
		}

		// check quality
		if (!request.hasExtra("quality")) {
			Util.logDebug("StockDetailsDownloadTask",
					"MISSING PARAMETER: quality");
			valid = false;
		}

		// check code
		if (!request.hasExtra("code")) {
			Util.logDebug("StockDetailsDownloadTask",
					"MISSING PARAMETER: code");
			valid = false;
		}

		return valid;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// The symbol goes out as an integer; for code 5 and language 1 the query reads
		// ?Symbol=5&DataType=1&language= followed by languageCodes[1] and then &ls=3&format=1.
		String url = qualityUrls[request.getIntExtra("quality", 0)];
		url += "?Symbol=" + request.getIntExtra("code", 0);
		url += "&DataType=1&language="
				+ LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		url += "&ls=3&format=1";
		return new String[] { url };
	}

	@Override
	protected Response parseResponse(Request request, String... params) {
		Response response = new Response();

		// error code 101
		if (params[0].equalsIgnoreCase("101")) {
			response.putExtra("status", 6);
			response.putExtra("body", params[0]);
			return response;
		}

		// error codes 1 and 2
		if (params[0].equalsIgnoreCase("1") || params[0].equalsIgnoreCase("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", params[0]);
			return response;
		}

		// Status 0 is set before parsing; if the tokenizer throws below, the exception leaves the
		// method and this response is never returned.
		response.putExtra("status", 0);

		// make token reader
		TokenReader tk = TokenizerFactory.createAuto(params[0], "#");

		// tradeDataInfo is shared by all records and ends up holding the largest parsed
		// last_update; dualCurrecy holds the currency of the most recent E record.
		String tmp, quoteType, dualCurrecy = "";
		Header tradeDataInfo = new Header();
		ArrayList<Stock> stockList = new ArrayList<Stock>();

		// Each '#' record starts with the integer code and a type letter, and every nextToken call
		// moves the cursor by one field. The fields after the letter must therefore be read in
		// exactly the server's order for that letter. A letter other than S, W, C or E reads no
		// further fields, so the rest of that record is scanned as dividend-history data.
		while (tk.hasNext()) {
			// make another token reader
			TokenReader tk2 = TokenizerFactory
					.createAuto(tk.nextToken(), ";");

			Stock stock = new Stock();

			// code
			stock.putExtra("code", tk2.nextInt());

			// quote type
			quoteType = tk2.nextToken();

			// if it's stock
			if (quoteType.equals("S")) {
				// S records carry bid and ask right after last, while W and C records carry them
				// after the change percent, so the read order differs between branches.
				stock.putExtra("quote_type", 1);

				// desp
				stock.putExtra("desp", tk2.nextToken());

				// last
				stock.putExtra("last", Util.parseFloatOrNaN(tk2.nextToken()));

				// bid
				stock.putExtra("bid", Util.parseFloatOrNaN(tk2.nextToken()));

				// ask
				stock.putExtra("ask", Util.parseFloatOrNaN(tk2.nextToken()));

				// open
				stock.putExtra("open", Util.parseFloatOrNaN(tk2.nextToken()));

				// prev close
				stock.putExtra("prev_close",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// change
				stock.putExtra("change",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// change percent
				stock.putExtra("pct_change",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// high
				stock.putExtra("high", Util.parseFloatOrNaN(tk2.nextToken()));

				// low
				stock.putExtra("low", Util.parseFloatOrNaN(tk2.nextToken()));

				// volume
				stock.putExtra("volume",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// turnover
				stock.putExtra("turnover",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// avg price
				if (stock.getFloatExtra("turnover", 0) > 0
						&& stock.getFloatExtra("volume", 0) > 0) {
					// Average price is computed only when both turnover and volume are above zero,
					// which keeps the division defined; turnover 1000 and volume 200 give 5.
					stock.putExtra("avg_price", stock.getFloatExtra("turnover", 0)
							/ stock.getFloatExtra("volume", 0));
				}

				// eps
				stock.putExtra("eps", Util.parseFloatOrNaN(tk2.nextToken()));

				// yield
				stock.putExtra("yield",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// pe
				stock.putExtra("pe", Util.parseFloatOrNaN(tk2.nextToken()));

				// boardlot
				try {
					// An unreadable lot size is stored as 0 so the rest of the record keeps
					// parsing.
					stock.putExtra("lot_size", tk2.nextLong());
				} catch (Exception e) {
					stock.putExtra("lot_size", 0L);
				}

				// market cap
				stock.putExtra("market_cap",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// 52 week high
				stock.putExtra("52_week_high",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// 52 week low
				stock.putExtra("52_week_low",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// last update
				try {
					// A timestamp that fails to parse stores 0 and leaves the header untouched.
					stock.putExtra("last_update",
							LogonConfig.dateTimeFormat.parse(tk2.nextToken())
									.getTime());
					// Keeps the header at the maximum across records; the header starts without
					// this extra, so the first positive timestamp replaces the default 0.
					if (stock.getLongExtra("last_update", 0) > tradeDataInfo
							.getLongExtra("last_update", 0)) {
						tradeDataInfo.putExtra("last_update",
								stock.getLongExtra("last_update", 0));
					}
				} catch (Exception e) {
					stock.putExtra("last_update", 0L);
				}

				// dividend
				stock.putExtra("dividend",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// suspend
				stock.putExtra("suspense", tk2.nextToken());

				// currency
				stock.putExtra("currency", tk2.nextToken());

				// pb
				stock.putExtra("pb", Util.parseFloatOrNaN(tk2.nextToken()));

				// skip four unused fields
				tk2.nextToken();
				tk2.nextToken();
				tk2.nextToken();
				tk2.nextToken();
			} else if (quoteType.equals("W")) {
				// warrant
				stock.putExtra("quote_type", 3);

				// desp
				stock.putExtra("desp", tk2.nextToken());

				// last
				stock.putExtra("last", Util.parseFloatOrNaN(tk2.nextToken()));

				// prev close
				stock.putExtra("prev_close",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// change
				stock.putExtra("change",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// change percent
				stock.putExtra("pct_change",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// bid
				stock.putExtra("bid", Util.parseFloatOrNaN(tk2.nextToken()));

				// ask
				stock.putExtra("ask", Util.parseFloatOrNaN(tk2.nextToken()));

				// open
				stock.putExtra("open", Util.parseFloatOrNaN(tk2.nextToken()));

				// high
				stock.putExtra("high", Util.parseFloatOrNaN(tk2.nextToken()));

				// low
				stock.putExtra("low", Util.parseFloatOrNaN(tk2.nextToken()));

				// volume
				stock.putExtra("volume",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// turnover
				stock.putExtra("turnover",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// moneyness
				stock.putExtra("moneyness",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// strike
				stock.putExtra("strike",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// last update
				try {
					// W records share the S timestamp handling. From here on their layout adds
					// premium, gearing, delta, volatility, the underlying, moneyness text,
					// remaining days, lot size, suspense and currency.
					stock.putExtra("last_update",
							LogonConfig.dateTimeFormat.parse(tk2.nextToken())
									.getTime());
					if (stock.getLongExtra("last_update", 0) > tradeDataInfo
							.getLongExtra("last_update", 0)) {
						tradeDataInfo.putExtra("last_update",
								stock.getLongExtra("last_update", 0));
					}
				} catch (Exception e) {
					stock.putExtra("last_update", 0L);
				}

				// premium percent
				stock.putExtra("premium_pct",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// effective gearing
				stock.putExtra("eff_gearing",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// delta
				stock.putExtra("delta", Util.parseFloatOrNaN(tk2.nextToken()));

				// implict volatility
				stock.putExtra("imp_volatility", Util.parseFloatOrNaN(tk2.nextToken()));
				
				// under lying symbol or index
				tmp = tk2.nextToken();

				// An integer token is stored as underlying_symbol and anything else as
				// underlying_index, so "700" becomes symbol 700 while a token with letters stays a
				// string.
				try {
					// if there are no exception, then it will be symbol
					stock.putExtra("underlying_symbol",
							Integer.parseInt(tmp));
				} catch (Exception e) {
					// it's index
					stock.putExtra("underlying_index", tmp);
				}

				// money ness descript
				stock.putExtra("moneyness_desp", tk2.nextToken());

				// remaining day
				try {
					// A remaining-day value that is not a number falls back to 0.
					stock.putExtra("remaining_day", tk2.nextLong());
				} catch (Exception e) {
					stock.putExtra("remaining_day", 0L);
				}

				// boardlot
				try {
					stock.putExtra("lot_size", tk2.nextLong());
				} catch (Exception e) {
					stock.putExtra("lot_size", 0L);
				}

				// suspense
				stock.putExtra("suspense", tk2.nextToken());

				// currency
				stock.putExtra("currency", tk2.nextToken());
			} else if (quoteType.equals("C")) {
				// CBBC
				stock.putExtra("quote_type", 10);

				// desp
				stock.putExtra("desp", tk2.nextToken());

				// last
				stock.putExtra("last", Util.parseFloatOrNaN(tk2.nextToken()));

				// prev close
				stock.putExtra("prev_close",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// change
				stock.putExtra("change",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// change percent
				stock.putExtra("pct_change",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// bid
				stock.putExtra("bid", Util.parseFloatOrNaN(tk2.nextToken()));

				// ask
				stock.putExtra("ask", Util.parseFloatOrNaN(tk2.nextToken()));

				// open
				stock.putExtra("open", Util.parseFloatOrNaN(tk2.nextToken()));

				// high
				stock.putExtra("high", Util.parseFloatOrNaN(tk2.nextToken()));

				// low
				stock.putExtra("low", Util.parseFloatOrNaN(tk2.nextToken()));

				// volume
				stock.putExtra("volume",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// turnover
				stock.putExtra("turnover",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// moneyness
				stock.putExtra("moneyness",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// strike
				stock.putExtra("strike",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// last update
				try {
					// C records follow the W layout up to this timestamp. After it they carry call
					// price and call-level percent ahead of premium and gearing, and they have no
					// delta or volatility fields.
					stock.putExtra("last_update",
							LogonConfig.dateTimeFormat.parse(tk2.nextToken())
									.getTime());
					if (stock.getLongExtra("last_update", 0) > tradeDataInfo
							.getLongExtra("last_update", 0)) {
						tradeDataInfo.putExtra("last_update",
								stock.getLongExtra("last_update", 0));
					}
				} catch (ParseException e) {
					// Only ParseException is caught here, so any other exception from this block
					// propagates out of parseResponse, whereas the S and W branches catch every
					// Exception at this step.
					stock.putExtra("last_update", 0L);
				}

				// call price
				stock.putExtra("call_price",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// pct call price call level
				stock.putExtra("pct_spot_price_call_level",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// premium percent
				stock.putExtra("premium_pct",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// effective gearing
				stock.putExtra("eff_gearing",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// under lying symbol or index
				tmp = tk2.nextToken();

				try {
					// if there are no exception, then it will be symbol
					stock.putExtra("underlying_symbol",
							Integer.parseInt(tmp));
				} catch (Exception e) {
					// it's index
					stock.putExtra("underlying_index", tmp);
				}

				// money ness descript
				stock.putExtra("moneyness_desp", tk2.nextToken());

				// remaining day
				try {
					stock.putExtra("remaining_day", tk2.nextLong());
				} catch (Exception e) {
					stock.putExtra("remaining_day", 0L);
				}

				// boardlot
				try {
					stock.putExtra("lot_size", tk2.nextLong());
				} catch (Exception e) {
					stock.putExtra("lot_size", 0L);
				}

				// suspense
				stock.putExtra("suspense", tk2.nextToken());

				// currency
				stock.putExtra("currency", tk2.nextToken());
			} else if (quoteType.equals("E")) {
				// E records follow the S layout through the 52-week low. After the timestamp they
				// carry dividend payout, suspense and currency, followed by premium, net asset
				// value, its update text and expected return, in place of dividend and pb.
				stock.putExtra("quote_type", 12);

				// desp
				stock.putExtra("desp", tk2.nextToken());

				// last
				stock.putExtra("last", Util.parseFloatOrNaN(tk2.nextToken()));

				// bid
				stock.putExtra("bid", Util.parseFloatOrNaN(tk2.nextToken()));

				// ask
				stock.putExtra("ask", Util.parseFloatOrNaN(tk2.nextToken()));

				// open
				stock.putExtra("open", Util.parseFloatOrNaN(tk2.nextToken()));

				// prev close
				stock.putExtra("prev_close",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// change
				stock.putExtra("change",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// change percent
				stock.putExtra("pct_change",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// high
				stock.putExtra("high", Util.parseFloatOrNaN(tk2.nextToken()));

				// low
				stock.putExtra("low", Util.parseFloatOrNaN(tk2.nextToken()));

				// volume
				stock.putExtra("volume",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// turnover
				stock.putExtra("turnover",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// avg price
				if (stock.getFloatExtra("turnover", 0) > 0
						&& stock.getFloatExtra("volume", 0) > 0) {
					stock.putExtra("avg_price", stock.getFloatExtra("turnover", 0)
							/ stock.getFloatExtra("volume", 0));
				}

				// eps
				stock.putExtra("eps", Util.parseFloatOrNaN(tk2.nextToken()));

				// yield
				stock.putExtra("yield",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// pe
				stock.putExtra("pe", Util.parseFloatOrNaN(tk2.nextToken()));

				// boardlot
				try {
					stock.putExtra("lot_size", tk2.nextLong());
				} catch (Exception e) {
					stock.putExtra("lot_size", 0L);
				}

				// market cap
				stock.putExtra("market_cap",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// 52 week high
				stock.putExtra("52_week_high",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// 52 week low
				stock.putExtra("52_week_low",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// last update
				try {
					stock.putExtra("last_update",
							LogonConfig.dateTimeFormat.parse(tk2.nextToken())
									.getTime());
					if (stock.getLongExtra("last_update", 0) > tradeDataInfo
							.getLongExtra("last_update", 0)) {
						tradeDataInfo.putExtra("last_update",
								stock.getLongExtra("last_update", 0));
					}
				} catch (ParseException e) {
					stock.putExtra("last_update", 0L);
				}

				// dividend payout
				stock.putExtra("div_payout",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// suspend
				stock.putExtra("suspense", tk2.nextToken());

				// currency
				dualCurrecy = tk2.nextToken().trim();
				// The trimmed currency is stored under both currency and nav_currency.
				stock.putExtra("currency", dualCurrecy);
				stock.putExtra("nav_currency", dualCurrecy);

				// premium pct
				stock.putExtra("premium_pct",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// etf nav
				stock.putExtra("etf_nav",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// etf nav update
				stock.putExtra("nav_update", tk2.nextToken());

				// etf expected return %
				stock.putExtra("exp_r_pct",
						Util.parseFloatOrNaN(tk2.nextToken()));

				// skip four unused fields
				tk2.nextToken();
				tk2.nextToken();
				tk2.nextToken();
				tk2.nextToken();
			}

			// After the type fields, the next token, if any, is the dividend-history header; the
			// four skipped reads at the end of S and E records leave the cursor at this token.
			if (tk2.hasNext()) {
				// dividend history :: header
				stock.putExtra("dividend_hisory_header", tk2.nextToken());
			}

			ArrayList<DividendHistory> dividendHistoryList = new ArrayList<DividendHistory>();

			// Every remaining token is scanned, but only those containing '^' are parsed. Each is
			// split on '|' into entries whose '^' fields are read in the fixed order code, name,
			// announced date, event, year end, type, particular, ex date, close period and pay
			// date.
			while (tk2.hasNext()) {
				tmp = tk2.nextToken();
				if (tmp.contains("^")) {
					TokenReader tk3 = TokenizerFactory.createAuto(tmp,
							"|");

					while (tk3.hasNext()) {
						TokenReader tk4 = TokenizerFactory.createAuto(tk3.nextToken(),
								"^");
						DividendHistory dh = new DividendHistory();

						String code = tk4.nextToken();
						// A code with a dot keeps only its integer part before the dot, so "12.A"
						// gives 12; otherwise the whole token must parse as an integer or the
						// exception leaves the method.
						if (code.contains(".")) {
							dh.putExtra("code", TokenizerFactory
									.createAuto(code, ".").nextInt());
						} else {
							dh.putExtra("code", Integer.parseInt(code));
						}

						// name
						dh.putExtra("name", tk4.nextToken());

						// announce date
						try {
							// Unparseable announced, ex and pay dates are stored as 0 rather than
							// aborting the entry.
							dh.putExtra("announced_date", LogonConfig.dateSlashFormat
									.parse(tk4.nextToken()).getTime());
						} catch (Exception e) {
							dh.putExtra("announced_date", 0L);
						}

						// which event season
						dh.putExtra("event", tk4.nextToken());

						// year
						dh.putExtra("year_end", tk4.nextToken());

						// type
						dh.putExtra("type", tk4.nextToken());

						// particular
						dh.putExtra("particular", tk4.nextToken());

						// ex date
						try {
							dh.putExtra("ex_date", LogonConfig.dateSlashFormat
									.parse(tk4.nextToken()).getTime());
						} catch (Exception e) {
							dh.putExtra("ex_date", 0L);
						}

						// close period
						dh.putExtra("close_period", tk4.nextToken());

						// pay date
						try {
							dh.putExtra("pay_date", LogonConfig.dateSlashFormat
									.parse(tk4.nextToken()).getTime());
						} catch (Exception e) {
							dh.putExtra("pay_date", 0L);
						}

						dividendHistoryList.add(dh);
					}
				}
			}

			// Every stock gets a history list, which is empty when no '^' token was found.
			stock.putParcelableArrayListExtra("dividend_hisory", dividendHistoryList);

			stockList.add(stock);
		}

		// The body holds the stocks in reply order; the header carries only the newest
		// last_update, or no such extra when no timestamp parsed.
		response.putParcelableArrayListExtra("body", stockList);
		response.putExtra("header", tradeDataInfo);

		return response;
	}

}
