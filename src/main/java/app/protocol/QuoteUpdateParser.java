/*
 * Turns "#"-delimited streaming quote messages into field updates on Quote objects held by a
 * StreamingManager, and reports which quote codes changed. applyUpdate reads the query type and
 * content view from the first two tokens, then looks up or creates the target quote. It hands the
 * remaining tokens to section parsers that split their text on ";" (or "|" for lists) and write
 * fields in a fixed positional order. Parsers read values that others wrote on the same quote, so
 * call order matters: parseDetails sets what parsePriceData and parseWarrantInfo read, and both
 * level parsers feed computeLadders.
 */
package app.protocol;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import app.config.AppEnvironment;
import app.model.Quote;
import org.apache.commons.text.StringTokenizer;
import app.streaming.StreamingManager;
import app.util2.StockUtil;

/**
 * A class for parsing incoming quote messages and applying
 * the data to existing and new Quote objects.
 */
public class QuoteUpdateParser extends MarketCodes {
	
	/**
	 * Tag used when logging the NumberFormatExceptions caught in applyUpdate's 'Q' branch.
	 */
	private static final String LOG_TAG = "c";
	
	/**
	 * Gives the ticker for a compact quote: two index codes map to fixed ticker strings, and any
	 * other code is returned unchanged, so for ordinary instruments the ticker equals the code.
	 */
	private static String mapIndexCode(String xcode) {
		switch (xcode) {
		case "110000":
			return "HSI.HK";
		case "110010":
			return "HSCEI.HK";
		default:
			return xcode;
		}
	}

	/**
	 * Applies an incoming message to Quote objects, adding new quotes to the
	 * streaming manager where needed.
	 * 
	 * @param ds the streaming manager holding the quotes
	 * @param msg the message to process
	 * @return the set of quote codes that were updated
	 */
	public static Set<String> applyUpdate(StreamingManager ds, String msg) {
		// The first token is the query type and the second the content view; only their first
		// characters choose the branch. The chosen branch consumes the remaining tokens in order.
		StringTokenizer topLevel = StockUtil.tokenize(msg, "#");
		
		String queryType = topLevel.nextToken();
		char queryTypeChar = queryType.charAt(0);
		String contentView = topLevel.nextToken();
		char contentViewChar = contentView.charAt(0);
		
		Set<String> updateCodes = new HashSet<>();
		
		// A type or view character that matches no case leaves the set empty; the set is always
		// returned, never null.
		switch (queryTypeChar) {
		case 'S':
			// 'S' changes only the view tag, yet every subscribed quote is reported as updated.
			for (Quote q : ds.getSubscriptions().values()) {
				q.contentView = contentView;
				updateCodes.add(q.code);
			}
			break;
		case 'A':
			if (contentViewChar == 'I') {
				String subtype = topLevel.nextToken();
				char subtypeChar = subtype.charAt(0);
				// Subtype 'F' means every remaining token is a compact quote record; otherwise the
				// subtype itself is a quote code and the next token holds its details.
				if (subtypeChar == 'F') {
					while (topLevel.hasNext()) {
						Quote q = parseCompactQuote(ds, topLevel.nextToken());
						// Blank records give null and are skipped; quotes with an empty code are
						// not stored.
						if (q != null && ! TextUtils.isEmpty(q.code)) {
							
							// update the difference on quote 221000 when index 110000 is received
							final Quote hsi = ds.getQuote("221000");
							// When code 110000 arrives, indexChange on quote 221000 is refreshed.
							// It is the index's last price, or its previous close when the last
							// price is 0, minus 221000's last price: an index at 20000 against
							// 19950 gives 50. If 221000's last price is 0, indexChange is forced
							// to 0.
							if (hsi != null) {
								switch (q.code) {
								case "110000":
									if (hsi.lastPrice == 0.0)
										hsi.indexChange = 0;
									else
										hsi.indexChange = (q.lastPrice == 0f ? q.prevClose : q.lastPrice) - hsi.lastPrice;
									updateCodes.add(hsi.code);
									break;
								}
							}
							
							ds.putQuote(q.code, q);
							updateCodes.add(q.code);
						}
					}
				} else {
					// parseQuote already stores the quote, so only the 221000 cross-update and
					// reporting happen here. A null result reports nothing: either blank details
					// for a code not held, or a status other than 1 on the two special codes.
					final Quote q = parseQuote(ds, subtype, topLevel.nextToken());
					if (q != null) {
						// update the difference on quote 221000 when index 110000 is received
						if (ds.getQuote("221000") != null) {
							switch (q.code) {
							case "110000":
								final Quote hsi = ds.getQuote("221000");
								hsi.indexChange = (q.lastPrice == 0f ? q.prevClose : q.lastPrice) - hsi.lastPrice;
								updateCodes.add(hsi.code);
								break;
							}
						}
						
						updateCodes.add(q.code);
					}
				}
			}
			break;
		case 'Q': {
			// The third token is the raw code, padded to five digits so it matches the keys quotes
			// are stored under.
			String rawCode = topLevel.nextToken();
			String code = formatCode(rawCode);
			Quote q = ds.getQuote(code);
			try {
				// Most views update only a quote already held and silently ignore unknown codes;
				// 'Y', 'Z' and 'X' create and store a new quote first, so they can introduce a
				// code.
				switch (contentViewChar) {
				case 'C': {
					if (q != null) {
						parsePrice(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'P': {
					if (q != null) {
						parseBidLevels(q, topLevel.nextToken());
						// The ladders derive from both best prices, so they are rebuilt whenever
						// either side changes.
						computeLadders(q);
						updateCodes.add(q.code);
					}
					break;
				}
				case 'Q': {
					if (q != null) {
						parseAskLevels(q, topLevel.nextToken());
						computeLadders(q);
						updateCodes.add(q.code);
					}
					break;
				}
				case 'D': {
					if (q != null) {
						parseTurnover(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'E': {
					if (q != null) {
						parseCompanyInfo(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'F': {
					if (q != null) {
						parseSuspended(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'M': {
					if (q != null) {
						parseWarrantInfo(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'L': {
					if (q != null) {
						parsePriceData(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'T': {
					if (q != null) {
						parseTradeHistory(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'U': {
					if (q != null) {
						parseBrokerQueues(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'R': {
					if (q != null) {
						parseLabels(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'Y': {
					// Down levels and up levels arrive as two consecutive tokens, down first.
					if (q == null) {
						q = new Quote();
						q.code = code;
						ds.putQuote(code, q);
					}
					parseDownLevels(q, topLevel.nextToken());
					parseUpLevels(q, topLevel.nextToken());
					updateCodes.add(q.code);
					break;
				}
				case 'Z': {
					if (q == null) {
						q = new Quote();
						q.code = code;
						ds.putQuote(code, q);
					}
					// Unlike 'T', which appends, 'Z' discards the held trades so the message
					// replaces the whole history.
					if (q.trades != null) {
						q.trades.clear();
					}
					parseTradeHistory(q, topLevel.nextToken());
					updateCodes.add(q.code);
					break;
				}
				case 'X': {
					// A quote first seen in a full snapshot gets the stock-code ticker and fixed
					// HK market and HKD currency; an existing quote keeps its own values.
					if (q == null) {
						q = new Quote();
						q.ticker = StockUtil.toStockCode(code);
						q.market = "HK";
						q.currency = "HKD";
						q.code = code;
						ds.putQuote(code, q);
					}
					// Sections arrive in a fixed order: details, price data, ask levels, bid
					// levels and suspension text. Up to three optional tails follow, each guarded
					// by hasNext: warrant info, then labels with broker queues, then company info.
					// Details must come first because parsePriceData uses its share counts and lot
					// size, and parseWarrantInfo uses its product type and conversion value.
					parseDetails(ds, q, topLevel.nextToken());
					parsePriceData(q, topLevel.nextToken());
					parseAskLevels(q, topLevel.nextToken());
					parseBidLevels(q, topLevel.nextToken());
					computeLadders(q);
					parseSuspended(q, topLevel.nextToken());
					
					if (topLevel.hasNext()) {
						parseWarrantInfo(q, topLevel.nextToken());
						
						if (topLevel.hasNext()) {
							parseLabels(q, topLevel.nextToken());
							parseBrokerQueues(q, topLevel.nextToken());
							
							if (topLevel.hasNext()) {
								parseCompanyInfo(q, topLevel.nextToken());
							}
						}
					}
					
					updateCodes.add(q.code);
					break;
				}
				case 'B': {
					if (q != null) {
						parseDownLevels(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				case 'A': {
					if (q != null) {
						parseUpLevels(q, topLevel.nextToken());
						updateCodes.add(q.code);
					}
					break;
				}
				}
			} catch (NumberFormatException e) {
				StockUtil.logError(LOG_TAG, e);
			}
			break;
		}
		case 'D':
			formatCode(topLevel.nextToken());
			break;
		}
		return updateCodes;
	}
	
	/**
	 * Parses the text as an int and zero-pads it to at least five digits, so "700" becomes
	 * "00700"; longer numbers keep their full length.
	 */
	private static String formatCode(String s) {
		return String.format(Locale.US, "%05d", StockUtil.parseInt(s));
	}
	
	/**
	 * Tokens starting with "+" open a new group keyed by that token; plain numbers join the
	 * current group, and numbers before the first marker go under "+0". For example "5;6;+1;7"
	 * yields {"+0":[5,6], "+1":[7]}, while a leading marker leaves "+0" with an empty list. Blank
	 * input keeps the previous map.
	 */
	private static void parseUpLevels(Quote q, String levels) {
		if (levels.trim().length() == 0) {
			return;
		}
		if (q.upLevels == null) {
			q.upLevels = new LinkedHashMap<String, List<Integer>>();
		}
		// Because the map is cleared before parsing, a non-numeric token leaves only the groups
		// that were closed before it.
		q.upLevels.clear();
		
		final StringTokenizer st = StockUtil.tokenize(levels, ";");
		List<Integer> numbers = new ArrayList<Integer>();
		String key = "+0";
		while (st.hasNext()) {
			String token = st.nextToken();
			if (token.startsWith("+")) {
				q.upLevels.put(key, numbers);
				numbers = new ArrayList<Integer>();
				key = token;
			} else {
				numbers.add(Integer.parseInt(token));
			}
		}
		q.upLevels.put(key, numbers);
	}
	
	/**
	 * Mirrors parseUpLevels, using "-" markers and a "-0" default key.
	 */
	private static void parseDownLevels(Quote q, String levels) {
		if (levels.trim().length() == 0) {
			return;
		}
		if (q.downLevels == null) {
			q.downLevels = new LinkedHashMap<String, List<Integer>>();
		}
		q.downLevels.clear();
		
		final StringTokenizer st = StockUtil.tokenize(levels, ";");
		List<Integer> numbers = new ArrayList<Integer>();
		String key = "-0";
		while (st.hasNext()) {
			String token = st.nextToken();
			if (token.startsWith("-")) {
				q.downLevels.put(key, numbers);
				numbers = new ArrayList<Integer>();
				key = token;
			} else {
				numbers.add(Integer.parseInt(token));
			}
		}
		q.downLevels.put(key, numbers);
	}
	
	private static void parseLabels(Quote q, String labelList) {
		// Null or blank input clears all five labels; otherwise five fields are read in order.
		if (labelList == null || labelList.trim().equals("")) {
			q.label1 = "";
			q.label2 = "";
			q.label3 = "";
			q.label4 = "";
			q.label5 = "";
			return;
		}
		
		final StringTokenizer st = StockUtil.tokenize(labelList, ";");
		q.label1 = st.nextToken();
		q.label2 = st.nextToken();
		q.label3 = st.nextToken();
		q.label4 = st.nextToken();
		q.label5 = st.nextToken();
	}
	
	private static void parseSuspended(Quote q, String suspendedInfo) {
		// Case-insensitive substring test for any of three phrases. The flag is rebuilt on every
		// call, so text without them clears an earlier suspension.
		q.suspended = suspendedInfo.toUpperCase().contains("TRADING SUSPENDED");
		q.suspended |= suspendedInfo.toUpperCase().contains("TRADING CEASED");
		q.suspended |= suspendedInfo.toUpperCase().contains("HALTED");
	}
	
	/**
	 * Any parse failure yields NaN instead of an exception. NaN then fails every comparison, so
	 * checks such as prevClose > 0 treat it like a missing value.
	 */
	private static double nextDouble(StringTokenizer st) {
		try {
			return Double.parseDouble(st.nextToken());
		} catch (Exception e) {
			return Double.NaN;
		}
	}
	
	/** The lot size as a number, NaN when the quote's lot size text is not one. */
	private static double lotSizeOf(Quote q) {
		try {
			return Double.parseDouble(q.lotSize);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/**
	 * Unlike nextDouble, a failure gives 0, so a missing count reads as zero.
	 */
	private static long nextLong(StringTokenizer st) {
		try {
			return Long.parseLong(st.nextToken());
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Applies a short price record to the quote stored under code, creating one if absent. Blank
	 * details return the stored quote, possibly null, untouched.
	 */
	private static Quote parseQuote(StreamingManager ds, String code, String details) {
		Quote q = ds.getQuote(code);
		if (details.trim().length() == 0)
			return q;
		if (q == null) {
			q = new Quote();
			q.ticker = code;
			q.code = code;
		}
		StringTokenizer st = StockUtil.tokenize(details, ";");
		switch (code) {
		// The two special codes carry a current value, a count stored in turnoverShares, a status,
		// a skipped field and the previous close. Only status 1 is applied; any other status
		// returns null without storing. The quote is stored under its ticker, which equals the
		// code for a newly created quote.
		case "221000":
		case "221006":
			double current = nextDouble(st);
			long broker = nextLong(st);
			int status = StockUtil.parseInt(st.nextToken());
			st.nextToken();
			double prevClose = nextDouble(st);
			if (status == 1) {
				q.lastPrice = current;
				q.turnoverShares = broker;
				q.prevClose = prevClose;
				ds.putQuote(q.ticker, q);
				
				// For 221000, indexChange is quote 110000's last price (or its previous close when
				// that is 0) minus the current value, e.g. 20000 - 19950 = 50. A missing 110000
				// with a non-zero current value gives 0. A zero current value gives 0 only when
				// 110000 is held; otherwise the old value stays.
				if (code.equals("221000")) {
					if (current == 0) {
						Quote hsi = ds.getQuote("110000");
						if (hsi != null) {
							q.indexChange = 0;
						}
					} else {
						Quote hsi = ds.getQuote("110000");
						if (hsi != null) {
							q.indexChange = (hsi.lastPrice == 0f ? hsi.prevClose : hsi.lastPrice) - current;
						} else {
							q.indexChange = 0;
						}
					}
				}
			} else {
				return null;
			}
			break;
		default:
			// Other codes read last price, volume and previous close, skip one field, then read
			// optional high and low.
			q.lastPrice = nextDouble(st);
			q.volume = nextLong(st);
			q.prevClose = nextDouble(st);
			if (st.hasNext()) {
				st.nextToken();	// unused field
			}
			if (st.hasNext()) {
				q.highPrice = nextDouble(st);
			}
			if (st.hasNext()) {
				q.lowPrice = nextDouble(st);
			}
			ds.putQuote(code, q);
			break;
		}
		
		// The change needs a positive previous close: a move from 100 to 105 gives change 5 and
		// 5%. A zero, negative or NaN close zeroes both.
		double delta = q.lastPrice - q.prevClose;
		
		if (q.prevClose > 0) {
			q.change = delta;
			q.changePercent = delta / q.prevClose * 100.0;
		} else {
			q.changePercent = 0.0;
			q.change = 0.0;
		}

		return q;
	}
	
	/**
	 * Reads up to two optional groups. The first holds the price bounds and their time; the second
	 * holds average cost, last refresh time, day high, low and open, and next refresh time.
	 */
	private static void parseTurnover(Quote q, String s) {
		if (s.trim().length() == 0) {
			return;
		}
		final StringTokenizer st = StockUtil.tokenize(s, ";");
		if (st.hasNext()) {
			q.lowerBound = nextDouble(st);
			q.upperBound = nextDouble(st);
			q.boundsTime = st.nextToken();
		}
		if (st.hasNext()) {
			q.avgCost = nextDouble(st);
			String lastRefresh = st.nextToken();
			try {
				// Times use the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone;
				// unparsable text stores 0.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				q.lastUpdate = sdf.parse(lastRefresh).getTime();
			} catch (Exception e) {
				q.lastUpdate = 0L;
			}
			q.dayHigh = nextDouble(st);
			q.dayLow = nextDouble(st);
			q.dayOpen = nextDouble(st);
			String nextRefresh = st.nextToken();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				q.nextUpdate = sdf.parse(nextRefresh).getTime();
			} catch (Exception e) {
				q.nextUpdate = 0L;
			}
		}
	}
	
	/**
	 * Blank input leaves the quote untouched. Field order: time text, high, low, open, last,
	 * turnover shares, volume, best bid, best ask. The derived values below use share counts and
	 * lot size from parseDetails.
	 */
	private static void parsePriceData(Quote q, String data) {
		if (data.trim().length() == 0) {
			return;
		}
		
		
		final StringTokenizer st = StockUtil.tokenize(data, ";");
		q.timeString = st.nextToken(); 
		q.highPrice = nextDouble(st);
		q.lowPrice = nextDouble(st);
		q.openPrice = nextDouble(st);
		q.lastPrice = nextDouble(st);
		try {
			q.turnoverShares = nextLong(st);
			q.volume = nextLong(st);
		} catch (Exception e) {
			q.volume = 0;
			q.turnoverShares = 0;
		}
		q.bestBid = nextDouble(st);
		q.bestAsk = nextDouble(st);
		
		// Each ratio below gives NaN or a fallback when its divisor is zero or non-positive;
		// averagePrice divides by 1 when turnoverShares is 0 or less.
		q.marketValue = (long) (q.lastPrice * q.shares);
		q.issuedPercent = q.issued <= 0 || q.lastPrice <= 0.0 ? Double.NaN : (q.issued / q.lastPrice) * 100.0;
		q.floatPercent = q.floatShares == 0.0 || q.lastPrice <= 0.0 ? Double.NaN : (q.floatShares / q.lastPrice) * 100.0;
		q.averagePrice = (double) q.volume / (q.turnoverShares <= 0 ? 1.0 : q.turnoverShares);
		
		double lot = lotSizeOf(q);
		// A lot size that is not a number gives NaN here, not 0, because NaN == 0.0 is false.
		q.lotRatio = lot == 0.0 ? 0.0 : (q.lastPrice / lot);
		
		/*
		 * If either last price or previous close is not positive, zero the change.
		 */
		if (q.prevClose > 0 && q.lastPrice > 0) {
			q.change = q.lastPrice - q.prevClose;
		} else {
			q.change = 0.0;
		}
		
		if (q.prevClose > 0) {
			q.changePercent = (q.change / q.prevClose) * 100.0;
		} else {
			q.changePercent = 0.0;
		}
		
		q.pe = q.totalShares == 0 ? Double.NaN : (q.lastPrice / q.totalShares);
		q.pb = q.shares == 0 ? Double.NaN : ((double) q.turnoverShares / q.shares) * 100.0;
	}
	
	/**
	 * Parses one record from an 'F' batch: code, Big5-encoded name, plain name, last price,
	 * volume, previous close, a skipped field, GB2312-encoded display name, and optional high and
	 * low. Blank records return null. The held quote is updated in place or a new one is built;
	 * the caller stores it.
	 */
	private static Quote parseCompactQuote(StreamingManager ds, String data) {
		if (data.trim().length() == 0) {
			return null;
		}
		
		final StringTokenizer st = StockUtil.tokenize(data, ";");
		String code = formatCode(st.nextToken());
		Quote q = ds.getQuote(code);
		if (q == null) {
			q = new Quote();
		}
		q.rawCode = code;
		q.code = code;
		q.ticker = mapIndexCode(code);
		q.nameBig5 = StockUtil.decodeBig5(st.nextToken());
		q.name = st.nextToken();
		q.lastPrice = nextDouble(st);
		q.volume = nextLong(st);
		q.prevClose = nextDouble(st);
		st.next();
		q.displayName = StockUtil.decodeGb2312(st.nextToken());
		if (st.hasNext()) {
			q.highPrice = nextDouble(st);
		}
		if (st.hasNext()) {
			q.lowPrice = nextDouble(st);
		}
		
		final double change = q.lastPrice - q.prevClose;
		q.change = change;
		
		// With a non-positive previous close, change is still written but changePercent keeps its
		// earlier value.
		if (q.prevClose > 0) {
			q.changePercent = change / q.prevClose * 100.0;
		}
		
		return q;
	}
	
	/**
	 * The first token is the best bid price, followed by up to ten pairs of broker count and
	 * volume. "10.5;3;1000;2;500" gives bidPrice 10.5, counts [3,2], volumes [1000,500],
	 * bidLevelCount 2 and bidTotal 1500. A trailing count without a volume is stored but not
	 * counted as a level. The arrays are replaced on every call, so blank input resets counts and
	 * total while bidPrice keeps its old value.
	 */
	private static void parseBidLevels(Quote q, String data) {
		long total = 0;
		q.bidBrokerCounts = new int[10];
		q.bidVolumes = new long[10];
		q.bidLevelCount = 0;
		
		if (data.trim().length() != 0) {
			final StringTokenizer st = StockUtil.tokenize(data, ";");
			q.bidPrice = nextDouble(st);
			
			for (int i = 0 ; i < 10 && st.hasNext(); i++) {
				try {
					q.bidBrokerCounts[i] = StockUtil.parseInt(st.nextToken());
				} catch (Exception e) {
					q.bidBrokerCounts[i] = 0;
				}
				
				if (st.hasNext()) {
					// A NaN volume casts to 0 under Java's narrowing rules.
					q.bidVolumes[i] = (long) nextDouble(st);
				} else {
					break;
				}
				
				total += q.bidVolumes[i];
				q.bidLevelCount++;
			}
		}
		
		q.bidTotal = total;
	}
	
	/**
	 * Builds ten-step price ladders: the bid ladder starts at askPrice and steps down, and the ask
	 * ladder starts at bidPrice and steps up. Each later step uses the tick size AppEnvironment
	 * reports at the previous entry's price, so spacing can change across price bands. With a tick
	 * of 0.02 at every level, an askPrice of 10.0 gives 10.0, 9.98, 9.96 and so on.
	 */
	public static void computeLadders(Quote q) {
		// tick sizes at the last price
		double bidStart = AppEnvironment.getInstance().getTickSize(true, q.code, q.lastPrice);
		double askStart = AppEnvironment.getInstance().getTickSize(false, q.code, q.lastPrice);
		
		// ten price steps on each side, spaced by the tick size at each step
		q.bidLadder = new double[10];
		q.askLadder = new double[10];
		
		double price = q.askPrice;
		for (int i=0; i<10; i++) {
			double prev = i == 0 ? price : q.bidLadder[i - 1];
			double increment = i == 0 ? bidStart : AppEnvironment.getInstance().getTickSize(true, q.code, prev);
			if (i > 0) {
				price -= increment;
			}
			q.bidLadder[i] = price;
		}
		
		price = q.bidPrice;
		for (int i=0; i<10; i++) {
			double prev = i == 0 ? price : q.askLadder[i - 1];
			double increment = i == 0 ? askStart : AppEnvironment.getInstance().getTickSize(false, q.code, prev);
			if (i > 0) {
				price += increment;
			}
			q.askLadder[i] = price;
		}
	}
	
	/**
	 * Follows the same layout and rules as parseBidLevels, for the ask side.
	 */
	private static void parseAskLevels(Quote q, String data) {
		long total = 0;
		q.askBrokerCounts = new int[10];
		q.askVolumes = new long[10];
		q.askLevelCount = 0;
		
		if (data.trim().length() != 0) {
			final StringTokenizer st = StockUtil.tokenize(data, ";");
			q.askPrice = nextDouble(st);
			
			for (int i = 0 ; i < 10 && st.hasNext(); i++) {
				try {
					q.askBrokerCounts[i] = StockUtil.parseInt(st.nextToken());
				} catch (Exception e) {
					q.askBrokerCounts[i] = 0;
				}
				
				if (st.hasNext()) {
					q.askVolumes[i] = (long) nextDouble(st);
				} else {
					break;
				}
				
				total += q.askVolumes[i];
				q.askLevelCount++;
			}
		}
		
		q.askTotal = total;
	}
	
	private static void parseCompanyInfo(Quote q, String data) {
		// Null or empty text clears all seven fields; otherwise seven fields are read in order.
		if (TextUtils.isEmpty(data)) {
			q.companyName = "";
			q.companyCode = "";
			q.industry = "";
			q.listingDate = "";
			q.website = "";
			q.address = "";
			q.phone = "";
			return;
		}
		
		final StringTokenizer st = StockUtil.tokenize(data, ";");
		q.companyName = st.nextToken();
		q.companyCode = st.nextToken();
		q.industry = st.nextToken();
		q.listingDate = st.nextToken();
		q.website = st.nextToken();
		q.address = st.nextToken();
		q.phone = st.nextToken();
	}
	
	private static void parsePrice(Quote q, String s) {
		// Only the previous close changes. Non-numeric text throws NumberFormatException, which
		// applyUpdate logs.
		q.prevClose = Double.parseDouble(s);
	}

	/**
	 * Reads an instrument's descriptive record in a fixed positional order. Each later group is
	 * read only when tokens remain, so a shorter record leaves those fields as they were.
	 */
	private static void parseDetails(StreamingManager ds, Quote q, String details) {
		if (details.trim().length() == 0) {
			return;
		}
		
		final StringTokenizer st = StockUtil.tokenize(details, ";");
		String name = st.nextToken();
		// The name's decoding follows the manager's mode: 1 decodes GB2312, 2 decodes Big5, and
		// any other mode keeps the text as sent.
		switch (ds.getMode()) {
		case 1:
			name = StockUtil.decodeGb2312(name);
			break;
		case 2:
			name = StockUtil.decodeBig5(name);
			break;
		}
		q.name = name;
		q.prevClose = StockUtil.parseDoubleOr(st.nextToken());
		q.secondaryName = st.nextToken();
		q.yearHigh = nextDouble(st);
		q.yearLow = nextDouble(st);
		q.typeCode = StockUtil.parseInt(st.nextToken());
		q.issuer = st.nextToken();
		q.issued = nextDouble(st);
		q.lotSize = st.nextToken();
		q.shares = StockUtil.parseAmount(st.nextToken());
		q.priceBase = q.priceEquity = nextDouble(st);
		q.dividendYield = nextDouble(st);
		q.tradingStatus = st.nextToken();
		
		if (st.hasNext()) {
			q.eps = nextDouble(st);
			q.categoryCode = StockUtil.parseInt(st.nextToken());
			q.strikeValue = q.conversionValue = nextDouble(st);
			
			// compute derivative premium percent
			if (!Double.isNaN(q.premiumReference)) {
				if (q.premiumReference > 0) {
					q.premiumPercent = 100.0 * (Math.abs(q.premiumReference - q.strikeValue) / q.premiumReference);
				} else {
					q.premiumPercent = Double.NaN;
				}
			}
			
			q.underlying = st.nextToken();
			q.expiryDate = st.nextToken();
		}
		
		if (st.hasNext()) {
			q.isDerivative = st.nextToken().equalsIgnoreCase("Y");
			String related = st.nextToken();
			List<String> relatedCodes = new ArrayList<String>();
			if (! TextUtils.isEmpty(related)) {
				if (related.contains(";")) {
					relatedCodes.add(related);
				} else {
					StringTokenizer st2 = StockUtil.tokenize(related, ";");
					while (st2.hasNext()) {
						relatedCodes.add(st2.nextToken());
					}
				}
			}
			// Category 0 also lists the underlying among the related codes.
			if (q.categoryCode == 0) {
				relatedCodes.add(q.underlying);
			}
			q.relatedCodes = relatedCodes.toArray(new String[0]);
			
			q.floatShares = nextDouble(st);
			q.totalShares = nextDouble(st);
			q.volumeRatio = nextDouble(st);
		}
		
		if (st.hasNext()) {
			q.lowerBound = nextDouble(st);
			q.upperBound = nextDouble(st);
			q.boundsTime = st.nextToken();
		}
		
		if (st.hasNext()) {
			q.avgCost = nextDouble(st);
			String lastRefresh = st.nextToken();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				q.lastUpdate = sdf.parse(lastRefresh).getTime();
			} catch (Exception e) {
				q.lastUpdate = 0L;
			}
			q.dayHigh = nextDouble(st);
			q.dayLow = nextDouble(st);
			q.dayOpen = nextDouble(st);
			String nextRefresh = st.nextToken();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				q.nextUpdate = sdf.parse(nextRefresh).getTime();
			} catch (Exception e) {
				q.nextUpdate = 0L;
			}
		}
		
		if (st.hasNext()) {
			q.isShortable = st.nextToken().equalsIgnoreCase("Y");
			q.isMarginable = st.nextToken().equalsIgnoreCase("Y");
			q.isStockConnect = st.nextToken().equalsIgnoreCase("Y");
			q.contentView = st.nextToken();
		}
		
		double lotSize = lotSizeOf(q);
		// NaN when issued or the numeric lot size is 0; a non-numeric lot size also gives NaN
		// through the division.
		q.turnoverRatio = q.issued == 0.0 || lotSize == 0.0 ? Double.NaN : ((q.issued / lotSize) * 100);
		
		// Categories 21 and 22 are normalised to 23, so later code sees one warrant category. 25
		// is also a warrant, 4 an ETF, 24 a CBBC, and anything else a stock.
		switch (q.categoryCode) {
		case 4:
			q.productType = Quote.ProductType.ETF;
			break;
		case 23:
		case 22:
		case 21:
			q.categoryCode = 23;
			q.productType = Quote.ProductType.WARRANT;
			break;
		case 24:
			q.productType = Quote.ProductType.CBBC;
			break;
		case 25:
			q.productType = Quote.ProductType.WARRANT;
			break;
		default:
			q.productType = Quote.ProductType.STOCK;
			break;
		}
		
		if (q.expiryDate != null) {
			Calendar expiry = StockUtil.parseDate(q.expiryDate);
			if (expiry != null) {
				// Days remaining are counted against the current time in zone Etc/GMT-8, which
				// under the POSIX sign convention is UTC+8. A date StockUtil cannot parse leaves
				// daysToExpiry unchanged.
				Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8"));
				q.daysToExpiry = StockUtil.daysBetween(expiry, now);
			}
		}
	}

	/**
	 * Entries separated by "|" are walked from last to first and appended, so the message's last
	 * entry is added first. Each entry supplies four ";" fields to the Trade constructor, and
	 * entries with an empty id are dropped.
	 */
	private static void parseTradeHistory(Quote q, String tradeData) {
		final StringTokenizer st = StockUtil.tokenize(tradeData, "|");
		
		if (q.trades == null) {
			// The list is created once and then kept across messages, so 'T' messages accumulate
			// trades.
			q.trades = Collections.synchronizedList(new ArrayList<Quote.Trade>());
		}
		
		if (st.size() > 0) {
			String[] trades = new String[st.size()];
			int idx = 0;
			while (st.hasNext()) {
				trades[idx++] = st.nextToken();
			}

			for (int i=trades.length-1; i>=0; i--) {
				StringTokenizer st2 = StockUtil.tokenize(trades[i], ";");
				Quote.Trade t = new Quote.Trade(st2.nextToken(), st2.nextToken(), nextDouble(st2), st2.nextToken());
				if (! TextUtils.isEmpty(t.id)) {
					q.trades.add(t);
				}
			}
			
			// Keeps only the newest 100 trades by removing from the front: with 130 entries, the
			// first 30 go.
			if (q.trades.size() > 100) {
				q.trades.subList(0, q.trades.size() - 100).clear();
			}
		}
	}
	
	/**
	 * Parses broker queue info and populates the broker queue arrays of the
	 * quote.  Entries are delimited by |, each holding five fields delimited by ;.
	 * 
	 * @param q the quote to update
	 * @param data the broker queue data
	 */
	private static void parseBrokerQueues(Quote q, String data) {
		// Null leaves the queues unchanged; any other input replaces all five arrays, sized to the
		// count of non-blank entries.
		if (data==null) {
			return;
		}
		
		final StringTokenizer st = StockUtil.tokenize(data, "|");
		List<String> brokerDetails = new ArrayList<String>();
		while (st.hasNext()) {
			String s = st.nextToken().trim();
			if (!TextUtils.isEmpty(s)) {
				brokerDetails.add(s);
			}
		}
		
		q.brokerCount = brokerDetails.size();
		q.brokerCodes = new String[q.brokerCount];
		q.brokerNames = new String[q.brokerCount];
		q.brokerVolumes = new String[q.brokerCount];
		q.brokerTimes = new String[q.brokerCount];
		q.brokerTypes = new String[q.brokerCount];
		for (int i=0; i<brokerDetails.size(); i++) {
			String entry = brokerDetails.get(i);
			final StringTokenizer st2 = StockUtil.tokenize(entry, ";");
			
			q.brokerCodes[i] = st2.nextToken();
			q.brokerNames[i] = st2.nextToken();
			q.brokerVolumes[i] = st2.nextToken();
			q.brokerTimes[i] = st2.nextToken();
			q.brokerTypes[i] = st2.nextToken();
		}
	}
	
	/**
	 * Fields in order: leverage, conversion ratio, premium value, four skipped fields, delta,
	 * premium reference, theta, vega. Blank input leaves the quote untouched.
	 */
	private static void parseWarrantInfo(Quote q, String warrantInfo) {
		if (warrantInfo.trim().length() == 0) {
			return;
		}
		
		final StringTokenizer st = StockUtil.tokenize(warrantInfo, ";");
		q.leverage = nextDouble(st);
		q.conversionRatio = nextDouble(st);
		q.premiumValue = nextDouble(st);

		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		q.delta = nextDouble(st);
		q.premiumReference = nextDouble(st);
		q.theta = nextDouble(st);
		q.vega = nextDouble(st);
		
		// The sign of delta picks the moneyness; a NaN delta fails both comparisons and yields
		// ATM.
		if (q.delta < 0) {
			q.moneyness = Quote.Moneyness.OTM;
		} else if (q.delta > 0) {
			q.moneyness = Quote.Moneyness.ITM;
		} else {
			q.moneyness = Quote.Moneyness.ATM;
		}
		
		// Only a CBBC with a known conversion value keeps its premium: a reference of 25 and a
		// conversion value of 24 give 4%. Any other product sets both premiumPercent and
		// premiumReference to NaN, which also stops parseDetails from recomputing the premium
		// later.
		if (q.productType == Quote.ProductType.CBBC && !Double.isNaN(q.conversionValue)) {
			if (q.premiumReference > 0) {
				q.premiumPercent = 100.0 * (Math.abs(q.premiumReference - q.conversionValue) / q.premiumReference);
			} else {
				q.premiumPercent = Double.NaN;
			}
		} else {
			q.premiumPercent = Double.NaN;
			q.premiumReference = Double.NaN;
		}
	}
	
}
