/*
 * Builds a signed quote request for one stock and turns the control-character-delimited reply into
 * a single Stock inside a Response. buildUrls picks field-set numbers and a host letter from the
 * language extra. It then forms two URL-encoded group parameters, for either the 308 A-share path
 * or the .HK path, and appends the member id, timestamp and digest from signedQuery. parseResponse
 * reads the reply's first field as a fixed sequence of quote tokens, with extra tokens only when
 * the main flag is 312. It reads the second field as countdown and dividend history, then derives
 * change, ratios and quote type from the parsed values.
 */
package com.valletro.android.dm.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CacheTypeMapper extends DataDownloadTask {
	public CacheTypeMapper(Context context, Request parameter,
			RequestHandler successCallback, RequestHandler errorCallback) {
		super(context, parameter, successCallback, errorCallback);
	}

	/**
	 * The four separators nest in parseResponse: 0x1C splits the whole reply, 0x1D splits its
	 * first part, 0x1E splits the first group into records, and 0x1F splits the first record into
	 * quote fields.
	 */
	char unitSeparator = 0x1F;
	char fieldSeparator = 0x1C;
	char recordSeparator = 0x1E;
	char groupSeparator = 0x1D;

	/**
	 * Passes the item and one raw token to StockStreamingTask.updateVcmDataBlock and returns its
	 * result; parseResponse calls it only under main flag 312, on the token after
	 * cas_order_imbalance_quantity.
	 */
	private Stock applyExtraFields(Stock item, String data) {
		return StockStreamingTask.updateVcmDataBlock(item, data);
	}

	@Override
	protected boolean validateParams(Request parameter) {
		// Every required extra is checked instead of stopping at the first, so each missing one
		// (language, code) is logged before false is returned.
		boolean valid = true;
		if (!parameter.hasExtra("language")) {
			valid = false;
			Util.logDebug("BasicQuoteDownloadTask", "MISSING PARAMETER: language");
		}

		if (!parameter.hasExtra("code")) {
			valid = false;
			Util.logDebug("BasicQuoteDownloadTask", "MISSING PARAMETER: code");
		}
		return valid;
	}

	@Override
	protected String[] buildUrls(Request parameter) {
		// Language 0, language 1 and any other value each pick three field-set numbers and a host
		// letter together; e.g. language 1 gives 5, 91, 14 and host letter s. field0 is used only
		// on the 308 path and field1 only on the other path, while field3 goes into grp1 on both.
		int langType = parameter.getIntExtra("language", 0);
		StringBuilder builder = new StringBuilder();
		int field0;
		int field1;
		int field3;
		String lang = "";
		switch (langType) {
		case 0:
			field0 = 6;
			field1 = 92;
			field3 = 15;
			lang = "a";
			break;
		case 1:
			field0 = 5;
			field1 = 91;
			field3 = 14;
			lang = "s";
			break;
		default:
			field0 = 4;
			field1 = 90;
			field3 = 13;
			lang = "t";
			break;
		}

		String baseUrl = "posthttp://fc[language]data.marketdata.example/g2ce/Quote/getQuote".replace("[language]", lang);
		// The scheme is switched to https only when the https extra is true and the main flag is
		// not 308, so A-share requests always keep the http form.
		builder.append(parameter.getBooleanExtra("https", false) && parameter.getMainFlags() != 308 ? baseUrl.replace("http://", "https://") : baseUrl);

		String grp0 = "";
		String grp1 = "";
		String stockCode = "";
		if (parameter.getMainFlags() == 308) {
			// A-share codes: positive for Shanghai, negative for Shenzhen
			stockCode += AppUtils.formatFixed(Math.abs(parameter.getIntExtra(
					"code", 0)), 6, false);
			stockCode += parameter.getIntExtra("code", 0) > 0 ? ".SH" : ".SZ";
			// A-share grp0 has the form code|field0,28,-1|U3,-1,-1| and grp1 the form
			// code|3,field3,-1; with language 0, grp1 ends in 3,15,-1.
			grp0 += stockCode
					+ "|"
					+ field0
					+ ",28,-1"
					+ "|U3,-1,-1|";
			grp1 += stockCode + "|" + 3 + "," + field3 + ",-1";
		} else {
			// Other flags use the code formatted five wide with a .HK suffix; with language 1,
			// grp0 becomes <code>.HK|91,37,-1,5|U3,-1,-1| and grp1 becomes <code>.HK|3,14,-1.
			stockCode = AppUtils.formatFixed(parameter.getIntExtra("code", 0),
					5, false) + ".HK";
			grp0 += stockCode + "|" + field1 + ",37,-1,5" + "|U3,-1,-1|";
			grp1 += stockCode + "|" + 3 + "," + field3 + ",-1";
		}

		try {
			// The groups are URL-encoded because they contain | and , characters; the signing
			// parameters go last because signedQuery returns a string that starts with &.
			builder.append("?" + "grp0=" + URLEncoder.encode(grp0, "UTF-8")
					+ "&" + "format=text");
			builder.append("&" + "grp1=" + URLEncoder.encode(grp1, "UTF-8"));
			builder.append(signedQuery(parameter.getStringExtra("member_id")));
		} catch (UnsupportedEncodingException e) {
			// pass, not expected
		}

		return new String[] { builder.toString() };
	}

	@Override
	protected Response parseResponse(Request parameter, String... data) {
		Response response = new Response();
		try {
			// Status starts at 0. It becomes 3 when the first record has no fields, or 5 when any
			// step throws; both failure cases put the raw reply in body.
			response.putExtra("status", 0);

			TokenReader fullTokenizer = TokenizerFactory.createAuto(data[0],
					String.valueOf(fieldSeparator));

			TokenReader tokenizer0 = TokenizerFactory.createAuto(fullTokenizer
					.nextToken(), String.valueOf(groupSeparator));
			TokenReader grp0Tokenizer = TokenizerFactory.createAuto(
					tokenizer0.nextToken(), String.valueOf(recordSeparator));
			TokenReader dataTokenizer = TokenizerFactory.createAuto(
					grp0Tokenizer.nextToken(), String.valueOf(unitSeparator));

			if (!dataTokenizer.hasNext()) {
				response.putExtra("status", 3);
				response.putExtra("body", data[0]);
				return response;
			}

			String underlyingSymbol = "";
			// An optional second record carries the underlying symbol, and only the part before
			// its first dot is kept, so e.g. 1234.HK becomes 1234.
			if (grp0Tokenizer.hasNext()) {
				underlyingSymbol = grp0Tokenizer.nextToken();
				TokenReader underlyingSymbolTokenizer = TokenizerFactory.createAuto(underlyingSymbol, ".");
				if (underlyingSymbolTokenizer.hasNext()) {
					underlyingSymbol = underlyingSymbolTokenizer.nextToken();
				}
			}

			List<Parcelable> bodyList = new ArrayList<Parcelable>();
			Stock item = new Stock();
			// From here tokens are consumed strictly in order, so adding, removing or reordering a
			// read shifts every later field. The second token holds code.exchange and is split on
			// the dot into an int code and an exchange string.
			item.putExtra("id", dataTokenizer.nextToken());
			TokenReader stockCodeReader = TokenizerFactory.createAuto(
					dataTokenizer.nextToken(), ".");
			item.putExtra("code", stockCodeReader.nextInt());
			item.putExtra("exchange", stockCodeReader.nextToken());
			item.putExtra("desp", Util.unescapeHtml(dataTokenizer.nextToken()));
			item.putExtra("currency", dataTokenizer.nextToken());
			// An unparseable lot size or quote market id falls back to 0 instead of aborting the
			// parse; quoteMarketId is kept for the quote_type switch at the end.
			try {
				item.putExtra("lot_size", dataTokenizer.nextLong());
			} catch (Exception e) {
				item.putExtra("lot_size", 0L);
			}
			item.putExtra("market_id", dataTokenizer.nextToken());
			int quoteMarketId = 0;
			try {
				quoteMarketId = dataTokenizer.nextInt();
			} catch (Exception e) {
			}
			item.putExtra("aa_market_id", quoteMarketId);

			float dividend = Util.parseFloatOrNaN(dataTokenizer.nextToken());
			item.putExtra("dividend", dividend);
			float eps = Util.parseFloatOrNaN(dataTokenizer.nextToken());
			item.putExtra("eps", eps);
			float nav = Util.parseFloatOrNaN(dataTokenizer.nextToken());
			item.putExtra("nav", nav);
			String buffer = dataTokenizer.nextToken();
			List<String> symbolList = new ArrayList<String>();
			// Symbols in other exchanges are semicolon-separated, and the extra is set only for a
			// non-empty token, so a missing list leaves the key absent.
			if (buffer != null && !buffer.equals("")) {
				TokenReader t = TokenizerFactory.createAuto(buffer, ";");
				while (t.hasNext()) {
					symbolList.add(t.nextToken());
				}
				item.putExtra("symbols_in_other_exchanges",
						(ArrayList<String>) symbolList);
			}
			// This event_countdown may be replaced later by the value found in the reply's second
			// field.
			item.putExtra("event_countdown", dataTokenizer.nextToken());

			item.putExtra("call_price",
					Util.parseFloatOrNaN(dataTokenizer.nextToken()));
			item.putExtra("strike",
					Util.parseFloatOrNaN(dataTokenizer.nextToken()));
			// lastTradeTime stays -1 when the date can't be parsed, which later makes
			// remaining_day -1.
			long lastTradeTime;
			try {
				lastTradeTime = LogonConfig.dateTimeSecondsFormat.parse(
						dataTokenizer.nextToken()).getTime();
			} catch (Exception e) {
				lastTradeTime = -1;
			}
			item.putExtra("last_trade_data", lastTradeTime);
			item.putExtra("exp_r_pct",
					Util.parseFloatOrNaN(dataTokenizer.nextToken()));
			item.putExtra("52_week_high",
					Util.parseFloatOrNaN(dataTokenizer.nextToken()));
			item.putExtra("52_week_low",
					Util.parseFloatOrNaN(dataTokenizer.nextToken()));
			item.putExtra("outbound_eligible", dataTokenizer.nextToken());
			// Main flag 312 expects six extra tokens here; for any other flag they are absent and
			// the next token is read as last_update.
			if (parameter.getMainFlags() == 312) {
				item.putExtra("is_cas_eligible", dataTokenizer.nextToken());
				item.putExtra("is_vcm_eligible", dataTokenizer.nextToken());
				item.putExtra("outbound_eligible_szhk", dataTokenizer.nextToken());
				item.putExtra("lower_strike", Util.parseFloatOrNaN(dataTokenizer.nextToken()));
				item.putExtra("upper_strike", Util.parseFloatOrNaN(dataTokenizer.nextToken()));
				item.putExtra("is_pos_eligible", dataTokenizer.nextToken());
			}
			try {
				item.putExtra("last_update",
						LogonConfig.dateTimeSecondsFormat.parse(
								dataTokenizer.nextToken()).getTime());
			} catch (Exception e) {
				item.putExtra("last_update", 0L);
			}
			// Prev close, open, high and low use parseFloatNonZero, while last, turnover and
			// volume use parseFloatOrNaN; prevClose and last feed change, pct_change, pe, pb and
			// yield below.
			float prevClose = Util.parseFloatNonZero(dataTokenizer.nextToken());
			item.putExtra("prev_close", prevClose);

			float last = Util.parseFloatOrNaN(dataTokenizer.nextToken());
			item.putExtra("last", last);
			item.putExtra("open", Util
					.parseFloatNonZero(dataTokenizer.nextToken()).floatValue());
			item.putExtra("high",
					Util.parseFloatNonZero(dataTokenizer.nextToken()));
			item.putExtra("low",
					Util.parseFloatNonZero(dataTokenizer.nextToken()));
			float turnover = Util.parseFloatOrNaN(dataTokenizer.nextToken());
			item.putExtra("turnover", turnover);

			float volume = Util.parseFloatOrNaN(dataTokenizer.nextToken());
			item.putExtra("volume", volume);

			// 9.99999E7 marks a missing value
			float premiumPct = Util.parseFloatOrNaN(dataTokenizer.nextToken());
			if (premiumPct == 9.99999E7f) {
				item.putExtra("premium_pct", Float.NaN);
			} else {
				item.putExtra("premium_pct", premiumPct);
			}
			float impVolatility = Util
					.parseFloatOrNaN(dataTokenizer.nextToken());
			if (impVolatility == 9.99999E7f) {
				item.putExtra("imp_volatility", Float.NaN);
			} else {
				item.putExtra("imp_volatility", impVolatility);
			}
			float etfNav = Util.parseFloatOrNaN(dataTokenizer.nextToken());
			item.putExtra("etf_nav", etfNav);

			// Each int counter falls back to 0 when its token isn't an integer, so one bad counter
			// doesn't fail the whole quote.
			try {
				item.putExtra("high_low_indicator", dataTokenizer.nextInt());
			} catch (Exception e) {
				item.putExtra("high_low_indicator", 0);
			}
			try {
				item.putExtra("news_counter_tc", dataTokenizer.nextInt());
			} catch (Exception e) {
				item.putExtra("news_counter_tc", 0);
			}
			try {
				item.putExtra("news_counter_sc", dataTokenizer.nextInt());
			} catch (Exception e) {
				item.putExtra("news_counter_sc", 0);
			}
			try {
				item.putExtra("news_counter_en", dataTokenizer.nextInt());
			} catch (Exception e) {
				item.putExtra("news_counter_en", 0);
			}
			item.putExtra("suspense", dataTokenizer.nextToken());
			// The 312 layout continues with cas and pos fields and re-reads high_low_indicator,
			// overwriting the value set above; other flags read one trailing high_low_indicator
			// only if a token remains.
			if (parameter.getMainFlags() == 312) {
					String casReferencePrice = dataTokenizer.nextToken();
					String casLowerPrice = dataTokenizer.nextToken();
					String casUpperPrice = dataTokenizer.nextToken();
					item.putExtra("cas_reference_price", casReferencePrice);
					item.putExtra("cas_lower_price", casLowerPrice);
					item.putExtra("cas_upper_price", casUpperPrice);
					item.putExtra("cas_order_imbalance_direction", dataTokenizer.nextToken());
					item.putExtra("cas_order_imbalance_quantity", dataTokenizer.nextToken());
					
					applyExtraFields(item, dataTokenizer.nextToken());
					
					item.putExtra("nominal_type", dataTokenizer.nextToken());
					item.putExtra("iep", Util.parseFloatOrNaN(dataTokenizer.nextToken()));
					item.putExtra("iev", Util.parseFloatOrNaN(dataTokenizer.nextToken()));
					try {
						item.putExtra("high_low_indicator", dataTokenizer.nextInt());
					} catch (Exception e) {
						item.putExtra("high_low_indicator", 0);
					}
					item.putExtra("pos_reference_price", dataTokenizer.nextToken());
					item.putExtra("pos_buy_lower_price", dataTokenizer.nextToken());
					item.putExtra("pos_buy_upper_price", dataTokenizer.nextToken());
					item.putExtra("pos_sell_upper_price", dataTokenizer.nextToken());
					item.putExtra("pos_sell_lower_price", dataTokenizer.nextToken());
					item.putExtra("pos_order_imbalance_direction", dataTokenizer.nextToken());
					item.putExtra("pos_order_imbalance_quantity", dataTokenizer.nextToken());
					// two unused fields
					dataTokenizer.nextToken();
					dataTokenizer.nextToken();
					item.putExtra("market_status", dataTokenizer.nextToken());    // market status
			} else {
				if (dataTokenizer.hasNext()) {
					try {
						item.putExtra("high_low_indicator", dataTokenizer.nextInt());
					} catch (Exception e) {
						item.putExtra("high_low_indicator", 0);
					}
				}
			}
			item.putExtra("underlying_symbol", underlyingSymbol);

			// countdown
			String countdownData = fullTokenizer.nextToken();
			// The reply's second 0x1C field holds #-separated parts. The first part is skipped,
			// the second is description;countdown, and an optional third is a |-separated dividend
			// history list; with no # nothing is added.
			if (countdownData.contains("#")) {
				TokenReader eventTokenizer = TokenizerFactory.createAuto(
						countdownData, "#");
				eventTokenizer.nextToken();

				TokenReader countdownTokenizer = TokenizerFactory.createAuto(eventTokenizer
						.nextToken(), ";");
				if (countdownTokenizer.hasNext()) {
					item.putExtra("event_countdown_desp", countdownTokenizer.nextToken());
				}
				if (countdownTokenizer.hasNext()) {
					item.putExtra("event_countdown", countdownTokenizer.nextToken());
				}
				if (eventTokenizer.hasNext()) {

					// Each dividend record is ;-separated in the order code, name, announced date,
					// event, year end, type, particular, ex date, close period, pay date, and an
					// unparseable date becomes 0L.
					TokenReader dividendTokenizer = TokenizerFactory.createAuto(eventTokenizer
							.nextToken(), "|");
					List<DividendHistory> dividendHistoryList = new ArrayList<DividendHistory>();
					while (dividendTokenizer.hasNext()) {
						String dh = dividendTokenizer.nextToken();
						DividendHistory dividendHistory = new DividendHistory();
						TokenReader dhtokenizer = TokenizerFactory.createAuto(
								dh, ";");
						String code = dhtokenizer.nextToken();
						// A code containing a dot is split into an int code and an exchange; a
						// bare code takes its exchange from AppUtils.parseMarket.
						if (code.contains(".")) {
							TokenReader codeTokenizer = TokenizerFactory.createAuto(code, ".");
							dividendHistory.putExtra("code",
							   	codeTokenizer.nextInt());
 							dividendHistory.putExtra("exchange",
							   	codeTokenizer.nextToken());
						} else {
							 	dividendHistory.putExtra("code",
							   	Integer.parseInt(code));
 							dividendHistory.putExtra("exchange",
 							   	AppUtils.parseMarket(code).toString());
						}
						dividendHistory.putExtra("name", dhtokenizer.nextToken());
						try {
							dividendHistory.putExtra("announced_date",
									   LogonConfig.dateSlashFormat
											   .parse(dhtokenizer.nextToken()).getTime());
						} catch (Exception e) {
							dividendHistory.putExtra("announced_date", 0L);
						}
						dividendHistory.putExtra("event", dhtokenizer
								.nextToken());
						dividendHistory.putExtra("year_end", dhtokenizer
								.nextToken());
						dividendHistory.putExtra("type", dhtokenizer
								.nextToken());
						dividendHistory.putExtra("particular", dhtokenizer
								.nextToken());
						try {
							dividendHistory.putExtra("ex_date",
									LogonConfig.dateSlashFormat.parse(
											dhtokenizer.nextToken()).getTime());
						} catch (Exception e) {
							dividendHistory.putExtra("ex_date", 0L);
						}
						dividendHistory.putExtra("close_period",
								dhtokenizer.nextToken());
						try {
							dividendHistory.putExtra("pay_date", LogonConfig.dateSlashFormat
									.parse(dhtokenizer.nextToken()).getTime());
						} catch (Exception e) {
							dividendHistory.putExtra("pay_date", 0L);
						}
						dividendHistoryList.add(dividendHistory);
					}
					item.putParcelableArrayListExtra("dividend_hisory", (ArrayList<? extends Parcelable>) dividendHistoryList);
				}
			}

			// Average price is turnover over volume, with an exact 0 stored as NaN; e.g. turnover
			// 1,050,000 over volume 100,000 gives 10.5.
			float avgPrice = turnover / volume;
			item.putExtra("avg_price", Float.compare(avgPrice, 0f) == 0 ? Float
					.NaN : avgPrice);
			// With prevClose 10 and last 10.5, change is 0.5 and pct_change is 5; a zero prevClose
			// forces change to 0 and pct_change to NaN.
			float change = last - prevClose;
			change = prevClose == 0 ? 0f : change;
			item.putExtra("change", change);

			item.putExtra("pct_change",
					prevClose == 0 ? Float.NaN : change / prevClose * 100f);
			// pe and pb divide last by eps and by nav, giving NaN when the divisor is 0. yield is
			// dividend over last in percent, e.g. 0.42 over 10.5 gives 4, and is NaN when it comes
			// out 0 or when last is 0.
			item.putExtra("pe", eps == 0 ? Float.NaN : last / eps);
			item.putExtra("pb", nav == 0 ? Float.NaN : last / nav);
			float yield = dividend / last * 100f;
			item.putExtra("yield",
					(yield == 0 || last == 0) ? Float.NaN : yield);
			// Days to the last trade date are the millisecond gap to server time, divided down to
			// days and rounded up; e.g. 36 hours ahead is 1.5, so 2.
			float remainingDay = ((float) (lastTradeTime - AppUtils
					.getServerTime())) / 1000 / 60 / 60 / 24;
			if (lastTradeTime == -1) {
				item.putExtra("remaining_day", -1);
			} else {
				item.putExtra("remaining_day", (int) Math.ceil(remainingDay));
			}
			// Quote market 4 sets quote type 12 and replaces premium_pct with the premium of last
			// over ETF NAV, e.g. last 10.2 and NAV 10 give about 2. Markets 21 to 23 are all
			// stored as 23 with quote type 3, 24 gives 10, 25 gives 3, and anything else gives 1.
			switch (quoteMarketId) {
			case 4:
				item.putExtra("quote_type", 12);
				if (!Float.isNaN(last) && !Float.isNaN(etfNav) && last > 0 && etfNav > 0) {
					item.putExtra("premium_pct", (last / etfNav - 1f) * 100f);	
				} else {
					item.putExtra("premium_pct", Float.NaN);
				}
				break;
			case 21:
			case 22:
			case 23:
				item.putExtra("aa_market_id", 23);
				item.putExtra("quote_type", 3);
				break;
			case 24:
				item.putExtra("quote_type", 10);
				break;
			case 25:
				item.putExtra("quote_type", 3);
				break;
			default:
				item.putExtra("quote_type", 1);
				break;
			}
			bodyList.add(item);
			response.putParcelableArrayListExtra("body", (ArrayList<? extends Parcelable>) bodyList);
		} catch (Exception e) {
			e.printStackTrace();
			response.putExtra("status", 5);
			response.putExtra("body", data[0]);
		}

		return response;
	}

	/**
	 * The digest is the first 8 characters, uppercased, of Util.sha1 over the member id, a fixed
	 * salt and the timestamp. The result is &u=, &t= and &d= in that order, so it must be appended
	 * after a parameter that begins with ?.
	 */
	@SuppressLint("SimpleDateFormat")
	protected String signedQuery(String memberId) {
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// Fixing the zone at GMT+8 and taking the time from AppUtils.getServerTime makes the
		// timestamp independent of the device's zone and clock.
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		String timeStamp = format.format(new Date(AppUtils.getServerTime()));
		String key = Util.sha1(memberId + "SIGNING_SALT_PLACEHOLDER" + timeStamp).substring(
				0, 8).toUpperCase();

		String u = "&u=" + memberId;
		String t = "&t=" + timeStamp;
		String d = "&d=" + key;

		return u + t + d;
	}
}
