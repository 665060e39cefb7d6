/*
 * Builds quote-request URLs from a request's code list and quality settings, then turns the JSON
 * replies into Stock objects. buildUrls sorts codes into a realtime group and a delayed group,
 * stores both lists on the request under the post_response_verification keys, and emits one URL
 * per 200 codes when the total exceeds 200. parseResponse walks each reply's groups, fills a
 * cached Stock per record id, derives change, PE, yield and premium figures, and records the
 * newest update time per group in a header. It then adds placeholder Stocks for requested codes
 * that no reply returned, which relies on buildUrls having stored those lists on the same request.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.IndexCodes;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.StockExtensions;

import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;
import app.dto.TextTable;
import convert.CountParser;
import news.parse.StockParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class QuoteRequestTask extends DataDownloadTask {
	/**
	 * Static, so it is shared by every task instance: a record id always maps to the same Stock
	 * object, and keys that a later parse doesn't write (is_ipo, yield, nav_update and others set
	 * only in some branches) keep their earlier values.
	 */
	protected final static HashMap<String, Stock> stockCache = com.google.common.collect.Maps.newHashMap();

	public QuoteRequestTask(Context context, Request request, RequestHandler callback, RequestHandler fallbackCallback) {
		super(context, request, callback, fallbackCallback);
	}

	/**
	 * Joins list1 then list2 and cuts the result into consecutive views of at most chunkSize
	 * entries. For example, 150 realtime and 120 delayed codes with size 200 give [0,200) holding
	 * 150 realtime plus 50 delayed, and [200,270) holding 70 delayed. chunkSize must be positive,
	 * or start never advances and the loop does not end.
	 */
	private ArrayList<List<String>> splitIntoChunks(ArrayList<String> list1, ArrayList<String> list2, int chunkSize) {
		ArrayList<List<String>> queryList = com.google.common.collect.Lists.newArrayList();
		ArrayList<String> tmp = com.google.common.collect.Lists.newArrayList();
		tmp.addAll(list1);
		tmp.addAll(list2);
		int start = 0;
		while (start < tmp.size()) {
			queryList.add(tmp.subList(start, Math.min(start + chunkSize, tmp.size())));
			start += chunkSize;
		}
		return queryList;
	}

	@Override
	protected boolean validateParams(Request request) {
		// Each missing extra is tracked on its own rather than returning at the first one. Quality
		// counts as present either through the single quality extra or when all three per-market
		// extras exist.
		boolean isValid = true;

		if (!request.hasExtra("code_list")) {
			AppUtils.trackEvent(tag, "MISSING PARAMETER: code_list");
			isValid = false;
		}

		if (!request.hasExtra("language")) {
			AppUtils.trackEvent(tag, "MISSING PARAMETER: language");
			isValid = false;
		}

		if (!request.hasExtra("quality") && (!request.hasExtra("hk_quality") || !request.hasExtra("cn_quality") || !request.hasExtra("us_quality"))) {
			AppUtils.trackEvent(tag, "MISSING PARAMETER: quality");
			isValid = false;
		}

		return isValid;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// The [language] placeholder in the host is replaced by the language letter chosen below
		// when each URL is built.
		final String apiHost = "fc[language]data.quotes.example", apiPath = "/g2ce/Quote/getQuote",
				apiKey = "API_KEY_PLACEHOLDER", apiUrl = "posthttp://" + apiHost + apiPath;

		String language, rtFields, delayFields;
		// The language extra picks the host letter and the two field-set values inserted into the
		// grp strings. Any value other than 0 or 1 falls through default into the case 2 values.
		switch (request.getIntExtra("language", 0)) {
			case 0:
				language = "a";
				rtFields = "86";
				delayFields = "45";
				break;
			case 1:
				language = "s";
				rtFields = "85";
				delayFields = "44";
				break;
			default:
			case 2:
				language = "t";
				rtFields = "84";
				delayFields = "43";
				break;
		}
		String indexCodes = IndexCodes.forLanguage(request.getIntExtra("language", 0));

		int hk_quality, cn_quality, us_quality;
		ArrayList<String> codeList = request.getStringArrayListExtra("code_list");
		ArrayList<String> rtList = com.google.common.collect.Lists.newArrayList(), delayList = com.google.common.collect.Lists.newArrayList(), undefinedCodeList = com.google.common.collect.Lists.newArrayList();
		// A single quality extra overrides all three per-market values. Per-market extras that are
		// missing default to 2, which sends that market to the delayed list.
		if (request.hasExtra("quality")) {
			hk_quality = cn_quality = us_quality = request.getIntExtra("quality", 2);
		} else {
			hk_quality = request.getIntExtra("hk_quality", 2);
			cn_quality = request.getIntExtra("cn_quality", 2);
			us_quality = request.getIntExtra("us_quality", 2);
		}
		// With 999, market sorting is skipped. Every convertible code_list entry goes realtime,
		// every convertible code_list_delay entry goes delayed, and codes that don't convert go to
		// the undefined list. With per-market extras, only hk_quality is tested here.
		if (hk_quality == 999) {
			for (String codeMarket : codeList) {
				String code = StockCodes.toRequestCode(codeMarket);
				if (code == null) {
					undefinedCodeList.add(codeMarket);
				} else {
					rtList.add(code);
				}
			}
			ArrayList<String> delayCodeList = request.getStringArrayListExtra("code_list_delay");
			if (delayCodeList != null) {
				for (String codeMarket : delayCodeList) {
					String code = StockCodes.toRequestCode(codeMarket);
					if (code == null) {
						undefinedCodeList.add(codeMarket);
					} else {
						delayList.add(code);
					}
				}
			}
		} else {
			ArrayList<String> hkList = com.google.common.collect.Lists.newArrayList(), shList = com.google.common.collect.Lists.newArrayList(), szList = com.google.common.collect.Lists.newArrayList(),
					usList = com.google.common.collect.Lists.newArrayList();
			for (String code : codeList) {
				// Each code is converted to its market form and added to that market's list. Codes
				// whose conversion returns null, or whose market is UNDEFINE, are collected as
				// undefined.
				switch (StockCodes.getMarket(code)) {
					case HK:
						String hkCode = StockCodes.toMarketCode(code, StockCodes.Market.HK);
						if (hkCode == null) {
							undefinedCodeList.add(code);
						} else {
							hkList.add(hkCode);
						}
						break;
					case SH:
						String shCode = StockCodes.toMarketCode(code, StockCodes.Market.SH);
						if (shCode == null) {
							undefinedCodeList.add(code);
						} else {
							shList.add(shCode);
						}
						break;
					case SZ:
						String szCode = StockCodes.toMarketCode(code, StockCodes.Market.SZ);
						if (szCode == null) {
							undefinedCodeList.add(code);
						} else {
							szList.add(szCode);
						}
						break;
					case US:
						usList.add(StockCodes.toMarketCode(code, StockCodes.Market.US));
						break;
					case UNDEFINE:
						undefinedCodeList.add(code);
						break;
				}
			}
			if (!hkList.isEmpty()) {
				// Quality 0 or 4 makes every HK code realtime. Quality 1 keeps the first 20
				// realtime and delays the rest in their original order, so 25 HK codes give 20
				// realtime and 5 delayed. Quality 2 or any other value delays them all.
				switch (hk_quality) {
					case 0:
					case 4:
						rtList.addAll(hkList);
						break;
					case 1:
						int MAX_HK_RT_COUNT = 20;
						if (hkList.size() <= MAX_HK_RT_COUNT) {
							rtList.addAll(hkList);
						} else {
							rtList.addAll(hkList.subList(0, MAX_HK_RT_COUNT));
							delayList.addAll(hkList.subList(MAX_HK_RT_COUNT, hkList.size()));
						}
						break;
					default:
					case 2:
						delayList.addAll(hkList);
						break;
				}
			}
			if (!shList.isEmpty()) {
				// Shanghai follows cn_quality with the same cap of 20 realtime codes under quality
				// 1.
				switch (cn_quality) {
					case 0:
					case 4:
						rtList.addAll(shList);
						break;
					case 1:
						int MAX_SH_RT_COUNT = 20;
						if (shList.size() <= MAX_SH_RT_COUNT) {
							rtList.addAll(shList);
						} else {
							rtList.addAll(shList.subList(0, MAX_SH_RT_COUNT));
							delayList.addAll(shList.subList(MAX_SH_RT_COUNT, shList.size()));
						}
						break;
					default:
					case 2:
						delayList.addAll(shList);
						break;
				}
			}
			if (!szList.isEmpty()) {
				// Shenzhen also follows cn_quality, but quality 1 sends every code realtime with
				// no cap.
				switch (cn_quality) {
					case 0:
					case 1:
					case 4:
						rtList.addAll(szList);
						break;
					default:
					case 2:
						delayList.addAll(szList);
						break;
				}
			}
			if (!usList.isEmpty()) {
				// US codes follow us_quality with the same rules as Shenzhen: 0, 1 and 4 are
				// realtime, everything else is delayed.
				switch (us_quality) {
					case 0:
					case 1:
					case 4:
						rtList.addAll(usList);
						break;
					default:
					case 2:
						delayList.addAll(usList);
						break;
				}
			}
		}

		AppUtils.logDebug(tag, "[processRequest] rt code list: (" + rtList.size() + ") " + rtList);
		AppUtils.logDebug(tag, "[processRequest] delay code list: (" + delayList.size() + ") " + delayList);
		// Undefined codes are only logged. They are not requested and not stored for verification,
		// so parseResponse adds no placeholder for them.
		AppUtils.logMessage(tag, "[processRequest] undefined code list: (" + undefinedCodeList.size() + ") " + undefinedCodeList);
		// parseResponse reads these lists back to add placeholder Stocks for codes that are
		// missing from the replies.
		request.putStringArrayListExtra("post_response_verification_rt", rtList);
		request.putStringArrayListExtra("post_response_verification_delay", delayList);

		// The split applies only above 200 codes; exactly 200 still yields a single URL. Because
		// chunks keep realtime codes ahead of delayed ones, only one chunk can hold both kinds.
		if (rtList.size() + delayList.size() > 200) {
			ArrayList<List<String>> queryList = splitIntoChunks(rtList, delayList, 200);
			String[] urlArray = new String[queryList.size()];
			for (int i = 0; i < queryList.size(); i++) {
				ArrayList<String> rtCodes = com.google.common.collect.Lists.newArrayList();
				ArrayList<String> delayCodes = com.google.common.collect.Lists.newArrayList();
				List<String> sublist = queryList.get(i);
				for (int j = 0; j < sublist.size(); j++) {
					String code = sublist.get(j);
					// Each chunk's codes are sorted again by membership, checking rtList first, so
					// a code present in both lists goes to rtCodes.
					if (rtList.contains(code)) {
						rtCodes.add(code);
					} else if (delayList.contains(code)) {
						delayCodes.add(code);
					}
				}
				AppUtils.trackEvent(tag, "[processRequest] split@" + i + " - rt code list: (" + rtCodes.size() + ") " + rtCodes);
				AppUtils.trackEvent(tag, "[processRequest] split@" + i + " - delay code list: (" + delayCodes.size() + ") " + delayCodes);
				// build query, remember to set the parameter key
				Uri.Builder queryBuilder = Uri.parse(apiUrl.replace("[language]", language)).buildUpon();
				// grp0 is always sent, as an empty value when there are no realtime codes, while
				// grp1 is added only when delayed codes exist. grp0 carries both field sets plus
				// |F=Y; grp1 puts -1 where the realtime fields would go.
				queryBuilder.appendQueryParameter("grp0", rtCodes.isEmpty() ? "" :
						String.format("%s|%s,%s,%s,6|F=Y", com.google.common.base.Joiner.on(",").join(rtCodes), indexCodes, rtFields, delayFields));
				if (!delayCodes.isEmpty()) {
					queryBuilder.appendQueryParameter("grp1",
							String.format("%s|%s,-1,%s,6", com.google.common.base.Joiner.on(",").join(delayCodes), indexCodes, delayFields));
				}
				queryBuilder.appendQueryParameter("format", "json");
				// Signed parameters are appended after the grp and format parameters, using the
				// request's member_id.
				appendSignedParams(queryBuilder, request.getStringExtra("member_id"), apiKey);

				// assign output and return
				String urlstr = queryBuilder.toString();
				urlArray[i] = urlstr;
			}
			return urlArray;
		} else {
			// build query, remember to set the parameter key
			Uri.Builder queryBuilder = Uri.parse(apiUrl.replace("[language]", language)).buildUpon();
			queryBuilder.appendQueryParameter("grp0", rtList.isEmpty() ? "" :
					String.format("%s|%s,%s,%s,6|F=Y", com.google.common.base.Joiner.on(",").join(rtList), indexCodes, rtFields, delayFields));
			if (!delayList.isEmpty()) {
				queryBuilder.appendQueryParameter("grp1",
						String.format("%s|%s,-1,%s,6", com.google.common.base.Joiner.on(",").join(delayList), indexCodes, delayFields));
			}
			queryBuilder.appendQueryParameter("format", "json");
			appendSignedParams(queryBuilder, request.getStringExtra("member_id"), apiKey);

			// assign outputs and return
			String urlstr = queryBuilder.toString();
			return new String[]{urlstr};
		}
	}

	@Override
	protected Response parseResponse(final Request request, final String... responses) {
		Response response = new Response();
		Intent header = new Header();
		try {
			response.putExtra("status", 0);
			ArrayList<Stock> bodyData = com.google.common.collect.Lists.newArrayList();
			int language = request.getIntExtra("language", 0);
			for (String body : responses) {
				// Each body yields a list of groups, and each group is a list of records. A record
				// from group index 1 is always marked delayed below.
				List<List<TextTable>> data = StockParser.parseGroups(body, TextTable.class);
				// Reset for each body, so group 0 of every chunk writes last_update, group 1
				// writes last_update1, and so on. A null group is skipped before the increment, so
				// the next group takes its key.
				int lastUpdateIndex = 0;
				for (int groupIndex = 0; groupIndex < data.size(); groupIndex++) {
					List<TextTable> recordLi = data.get(groupIndex);
					if (recordLi == null) continue;
					long lastUpdate = 0;

					for (TextTable obj : recordLi) {
						// Records without an id are dropped. They are neither cached nor returned,
						// and are only restored later as placeholders if their code was requested.
						if (TextUtils.isEmpty(obj.getId())) {
							continue;
						}

						// Set stock id, code and exchange
						Stock item = stockCache.get(obj.getId());
						if (item == null) {
							item = new Stock().markAsStockCode();
							stockCache.put(obj.getId(), item);
						}
						item.putExtra("id", obj.getId());
						String code = obj.getSymbol();
						// The symbol splits at its last dot, so 0005.HK gives code 0005 and
						// exchange HK. A symbol with no dot makes substring(0, -1) throw, which
						// ends the whole parse with status 3.
						String exchange = code.substring(code.lastIndexOf(".") + 1);
						code = code.substring(0, code.lastIndexOf("."));
						item.putExtra("code", code);
						item.putExtra("stock_code_type", 1);
						item.putExtra("exchange", exchange);

						// Set generic info
						item.putExtra("desp", Util.unescapeHtml(obj.getDescription(language)));
						item.putExtra("desp_2", Util.unescapeHtml(obj.getSecondDescription(language)));
						item.putExtra("aa_market_id", CountParser.INSTANCE.parseInt(obj.getMarketId()));
						item.putExtra("dividend", CountParser.INSTANCE.parseFloat(obj.getDividend()));
						item.putExtra("eps", CountParser.INSTANCE.parseFloat(obj.getEps()));
						item.putExtra("nav", CountParser.INSTANCE.parseFloat(obj.getNav()));
						item.putExtra("etf_nav_currency", obj.getNavCurrency());
						item.putExtra("nav_currency", obj.getNavCurrency());
						item.putExtra("currency", obj.getCurrency());
						item.putExtra("open", CountParser.INSTANCE.parseFloat(obj.getOpen()));
						item.putExtra("high", CountParser.INSTANCE.parseFloat(obj.getHigh()));
						item.putExtra("low", CountParser.INSTANCE.parseFloat(obj.getLow()));
						item.putExtra("nav", CountParser.INSTANCE.parseFloat(obj.getNav()));
						// US turnover is always stored as 0, whatever the record holds.
						item.putExtra("turnover", "US".equalsIgnoreCase(exchange) ? 0 : CountParser.INSTANCE.parseLong(obj.getTurnover()));
						item.putExtra("volume", CountParser.INSTANCE.parseLong(obj.getVolume()));
						item.putExtra("premium", CountParser.INSTANCE.parseFloat(obj.getPremium()));
						item.putExtra("etf_nav", CountParser.INSTANCE.parseFloat(obj.getEtfNav()));
						try {
							// If the ETF NAV time fails to parse, 0 is stored and nav_update is
							// not written, so a cached item keeps its previous nav_update.
							long etf_nav_last_update = LogonConfig.QUOTE_DATE_FORMAT.parse(obj.getEtfNavLastUpdate()).getTime();
							item.putExtra("etf_nav_last_update", etf_nav_last_update);
							item.putExtra("nav_update", LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(etf_nav_last_update)));
						} catch (Exception e) {
							item.putExtra("etf_nav_last_update", 0L);
						}
						// Six per-language news counts are summed, and the same total is stored
						// under all three language keys.
						int newsCounter = CountParser.INSTANCE.parseInt(obj.getFirstNewsCount(language)) +
								CountParser.INSTANCE.parseInt(obj.getSecondNewsCount(language)) +
								CountParser.INSTANCE.parseInt(obj.getThirdNewsCount(language)) +
								CountParser.INSTANCE.parseInt(obj.getFourthNewsCount(language)) +
								CountParser.INSTANCE.parseInt(obj.getFifthNewsCount(language)) +
								CountParser.INSTANCE.parseInt(obj.getSixthNewsCount(language));
						item.putExtra("news_counter_en", newsCounter);
						item.putExtra("news_counter_tc", newsCounter);
						item.putExtra("news_counter_sc", newsCounter);
						item.putExtra("high_low_indicator", CountParser.INSTANCE.parseInt(obj.getHighLowIndicator()));
						item.putExtra("period_high_low", CountParser.INSTANCE.parseInt(obj.getHighLowIndicator()));
						item.putExtra("suspense", "Y".equals(obj.getSuspendFlag()));
						item.putExtra("is_ex_date", CountParser.INSTANCE.parseInt(obj.getExDateFlag()) == 1);

						// Period highs and lows
						item.putExtra("_1_month_high", CountParser.INSTANCE.parseFloat(obj.getOneMonthHigh()));
						item.putExtra("_3_month_high", CountParser.INSTANCE.parseFloat(obj.getThreeMonthHigh()));
						item.putExtra("_6_month_high", CountParser.INSTANCE.parseFloat(obj.getSixMonthHigh()));
						item.putExtra("52_week_high", CountParser.INSTANCE.parseFloat(obj.getFiftyTwoWeekHigh()));
						item.putExtra("3y_high", CountParser.INSTANCE.parseFloat(obj.getThreeYearHigh()));
						item.putExtra("record_high", CountParser.INSTANCE.parseFloat(obj.getRecordHigh()));
						item.putExtra("_1_month_low", CountParser.INSTANCE.parseFloat(obj.getOneMonthLow()));
						item.putExtra("_3_month_low", CountParser.INSTANCE.parseFloat(obj.getThreeMonthLow()));
						item.putExtra("_6_month_low", CountParser.INSTANCE.parseFloat(obj.getSixMonthLow()));
						item.putExtra("52_week_low", CountParser.INSTANCE.parseFloat(obj.getFiftyTwoWeekLow()));
						item.putExtra("3y_low", CountParser.INSTANCE.parseFloat(obj.getThreeYearLow()));
						item.putExtra("record_low", CountParser.INSTANCE.parseFloat(obj.getRecordLow()));

						// Set quote info
						int quality = request.getIntExtra("quality", -1);
						if (quality < 0) {
							switch (exchange) {
								case "HK":
									quality = request.getIntExtra("hk_quality", 0);
									break;
								case "US":
									quality = request.getIntExtra("us_quality", 0);
									break;
								default:
									quality = request.getIntExtra("cn_quality", 0);
									break;
							}
						} else if (quality == 999) {
							ArrayList<String> delayList = request.getStringArrayListExtra("code_list_delay");
							quality = (delayList != null && delayList.contains(obj.getSymbol())) ? 2 : 1;
						}
						// A record counts as delayed if it came from the second group, has a
						// positive delay flag, or resolved to quality 2. That choice selects the
						// delayed or live last price, previous close and update time.
						item.putExtra("is_delay",
								groupIndex == 1 ||
										CountParser.INSTANCE.parseInt(obj.getDelayFlag()) > 0 ||
										quality == 2);
						if (item.getBooleanExtra("is_delay", false)) {
							item.putExtra("last", CountParser.INSTANCE.parseFloat(obj.getDelayedLast()));
							item.putExtra("prev_close", CountParser.INSTANCE.parseFloat(obj.getDelayedPrevClose()));
						} else {
							item.putExtra("last", CountParser.INSTANCE.parseFloat(obj.getLast()));
							item.putExtra("prev_close", CountParser.INSTANCE.parseFloat(obj.getPrevClose()));
						}
						try {
							String lastUpdateStr = item.getBooleanExtra("is_delay", false) ? obj.getDelayedLastUpdate() : obj.getLastUpdate();
							// US times go through Util.parseNewYorkTime and all others through
							// QUOTE_DATE_FORMAT. Any parse failure stores 0.
							item.putExtra("last_update",
									"US".equalsIgnoreCase(exchange) ?
											Util.parseNewYorkTime(lastUpdateStr) :
											LogonConfig.QUOTE_DATE_FORMAT.parse(lastUpdateStr).getTime());
						} catch (Exception e) {
							item.putExtra("last_update", 0L);
						}

						// Update IPO data
						String ipoStartDateStr = obj.getIpoStartDate();
						// Runs only for market id 0 with a non-empty start date. Both the start
						// date and today are taken in UTC+8, so is_ipo is true only on that
						// calendar day there, and the offer price is NaN on other days. An
						// unparseable date throws and ends the parse with status 3.
						if (!TextUtils.isEmpty(ipoStartDateStr) && CountParser.INSTANCE.parseInt(obj.getMarketId()) == 0) {
							DateTime ipoStartDate = DateTime.parse(ipoStartDateStr, org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(8)));
							DateTime today = DateTime.now(DateTimeZone.forOffsetHours(8));
							boolean isIpo = ipoStartDate.toLocalDate().isEqual(today.toLocalDate());
							item.putExtra("is_ipo", isIpo); // GMT+8
							item.putExtra("ipo_offer_price", isIpo ? CountParser.INSTANCE.parseFloat(obj.getIpoOfferPrice()) : Float.NaN);
						}

						// Update US market data
						item.putExtra("market_status", obj.getMarketStatus());
						item.putExtra("us_pre_last", CountParser.INSTANCE.parseFloat(obj.getUsPreLast()));
						item.putExtra("us_pre_open", CountParser.INSTANCE.parseFloat(obj.getUsPreOpen()));
						item.putExtra("us_pre_high", CountParser.INSTANCE.parseFloat(obj.getUsPreHigh()));
						item.putExtra("us_pre_low", CountParser.INSTANCE.parseFloat(obj.getUsPreLow()));
						item.putExtra("us_pre_turnover", CountParser.INSTANCE.parseLong(obj.getUsPreTurnover()));
						item.putExtra("us_pre_volume", CountParser.INSTANCE.parseLong(obj.getUsPreVolume()));
						item.putExtra("us_post_last", CountParser.INSTANCE.parseFloat(obj.getUsPostLast()));
						item.putExtra("us_post_open", CountParser.INSTANCE.parseFloat(obj.getUsPostOpen()));
						item.putExtra("us_post_high", CountParser.INSTANCE.parseFloat(obj.getUsPostHigh()));
						item.putExtra("us_post_low", CountParser.INSTANCE.parseFloat(obj.getUsPostLow()));
						item.putExtra("us_post_turnover", CountParser.INSTANCE.parseLong(obj.getUsPostTurnover()));
						item.putExtra("us_post_volume", CountParser.INSTANCE.parseLong(obj.getUsPostVolume()));
						item.putExtra("dual_counter_symbol", obj.getDualCounterSymbol());
						try {
							// Pre- and post-market times are read as New York local time. A parse
							// failure writes nothing, so a cached item keeps its old value.
							item.putExtra("us_pre_timestamp", org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
									.withZone(DateTimeZone.forID("America/New_York"))
									.parseDateTime(obj.getUsPreTimestamp())
									.getMillis());
						} catch (Exception e) {
							// Ignore
						}
						try {
							item.putExtra("us_post_timestamp", org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
									.withZone(DateTimeZone.forID("America/New_York"))
									.parseDateTime(obj.getUsPostTimestamp())
									.getMillis());
						} catch (Exception e) {
							// Ignore
						}

						// Calculate PE & yield & change & etc.
						float prevClose = item.getFloatExtra("prev_close", 0f);
						float last = item.getFloatExtra("last", 0f);
						float prevClose_us = CountParser.INSTANCE.parseFloat(obj.getUsPrevClose());
						float eps = item.getFloatExtra("eps", 0f);
						float dividend = item.getFloatExtra("dividend", 0f);
						float nav = item.getFloatExtra("etf_nav", 0f);
						float us_pre_last = item.getFloatExtra("us_pre_last", 0f);
						float us_post_last = item.getFloatExtra("us_post_last", 0f);
						// Post-market change is measured against last, and pre-market change
						// against the US previous close. For example, last 10 and post 10.5 give
						// change 0.5 and 5 percent.
						if (us_post_last != 0f && !Float.isNaN(us_post_last)) {
							float change = us_post_last - last;
							item.putExtra("us_post_change", change);
							item.putExtra("us_post_pct_change", change / last * 100);
						}
						if (us_pre_last != 0f && !Float.isNaN(us_pre_last)) {
							float change = us_pre_last - prevClose_us;
							item.putExtra("us_pre_change", change);
							item.putExtra("us_pre_pct_change", change / prevClose_us * 100);
						}
						item.putExtra("has_adj_closing", "Y".equalsIgnoreCase(obj.getAdjClosingFlag()));
						// Change normally uses the previous close. On an IPO day without one, the
						// offer price is used instead: last 12 against offer 10 gives 2 and 20
						// percent. A zero offer stores NaN, and last ≤ 0 leaves earlier values in
						// place.
						if (prevClose != 0f && !Float.isNaN(prevClose)) {
							float change = last - prevClose;
							item.putExtra("change", change);
							item.putExtra("pct_change", change / prevClose * 100);
						} else if (item.getBooleanExtra("is_ipo", false) && !TextUtils.isEmpty(obj.getIpoOfferPrice())) {
							float initPrice = CountParser.INSTANCE.parseFloat(obj.getIpoOfferPrice());
							if (initPrice != 0) {
								if (last > 0) {
									float change = last - initPrice;
									item.putExtra("change", change);
									item.putExtra("pct_change", change / initPrice * 100);
								}
							} else {
								item.putExtra("change", Float.NaN);
								item.putExtra("pct_change", Float.NaN);
							}
						}
						float pe;
						// PE is last/eps when eps is nonzero and the result is not negative, so
						// last 20 with eps 2 gives 10. Negative results and NaN give 0.
						if (eps != 0 && (pe = (last / eps)) >= 0) {
							item.putExtra("pe", pe);
						} else {
							item.putExtra("pe", 0);
						}
						// US records with market id 4 get NaN yield. For others, yield is written
						// only when dividend > 0 and last ≠ 0 (dividend 1 at last 25 gives 4);
						// otherwise any cached value stays.
						if (exchange.equalsIgnoreCase("US") && CountParser.INSTANCE.parseInt(obj.getMarketId()) == 4) {
							item.putExtra("yield", Float.NaN);
						} else {
							if (dividend > 0 && last != 0) {
								item.putExtra("yield", (dividend / last * 100));
							}
						}
						// The ratio is computed first and then replaced with NaN when the TTM
						// dividend or last is 0, or the result is negative.
						float ttmYield = CountParser.INSTANCE.parseFloat(obj.getDividendTtm()) / last * 100;
						if (CountParser.INSTANCE.parseFloat(obj.getDividendTtm()) == 0 || last == 0 || ttmYield < 0) {
							ttmYield = Float.NaN;
						}
						item.putExtra("tield_ttm", ttmYield);

						// With a positive etf_nav and a positive last, the premium is the
						// percentage gap. A negative or NaN nav, or last ≤ 0, stores 0, and a nav
						// of exactly 0 leaves premium_pct untouched.
						if (nav != 0) {
							if (nav > 0 && last > 0) {
								item.putExtra("premium_pct", (((last - nav) / nav) * 100));
							} else {
								item.putExtra("premium_pct", 0);
							}
						}

						// Fall back to NAV when the ETF NAV is missing
						if (TextUtils.isEmpty(obj.getEtfNav())) {
							float _nav = CountParser.INSTANCE.parseFloat(obj.getNav());
							if (last > 0 && _nav > 0) {
								float _diff = (((last - _nav) / _nav) * 100);
								item.putExtra("etf_nav", _nav);
								item.putExtra("premium", _diff);
								item.putExtra("premium_pct", _diff);
							}
						}
						//US ETF special handling
						if (exchange.equalsIgnoreCase("US") && "4".equals(obj.getMarketId())) {
							float _nav = CountParser.INSTANCE.parseFloat(obj.getUsNav());
							item.putExtra("etf_nav", _nav);
							item.putExtra("raw:etf_nav", obj.getUsNav());
							item.putExtra("etf_nav_currency", obj.getUsNavCurrency());
							item.putExtra("nav_currency", obj.getUsNavCurrency());
							item.putExtra("etf_nav_last_update", DateTimeUtils.parseToMillis(obj.getUsNavDate(), "yyyy-MM-dd", DateTimeUtils.newYorkZone()));
							if (!Float.isNaN(last) && !Float.isNaN(_nav) && last > 0 && _nav > 0) {
								float _diff = (((last - _nav) / _nav) * 100);
								item.putExtra("premium_pct", _diff);
							} else {
								item.putExtra("premium_pct", Float.NaN);
							}
						}

						//Set quote_type
						switch (item.getIntExtra("aa_market_id", 0)) {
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
							case 4:
								item.putExtra("quote_type", 12);
								break;
							default:
								item.putExtra("quote_type", 1);
								if (exchange.equalsIgnoreCase("US")) {
									if (Float.isNaN(CountParser.INSTANCE.parseFloat(obj.getEps()))) {
										item.putExtra("eps", CountParser.INSTANCE.parseFloat(obj.getUsEps()));
										item.putExtra("eps_currency", obj.getUsCurrency());
										item.putExtra("pe", CountParser.INSTANCE.parseFloat(obj.getUsPe()));
									}
									if (Float.isNaN(CountParser.INSTANCE.parseFloat(obj.getDividend()))) {
										item.putExtra("dividend", CountParser.INSTANCE.parseFloat(obj.getUsDividend()));
										item.putExtra("dps_currency", obj.getUsCurrency());
										item.putExtra("yield", CountParser.INSTANCE.parseFloat(obj.getUsYield()) * 100);
									}
								}
								break;
						}

						StockExtensions.applyPriceChange(item, obj);
						StockExtensions.applyFundMetrics(item, obj, language);
						StockExtensions.applyHkEtfMetrics(item, obj, language);

						bodyData.add(item);
						// Tracks the newest last_update across this group's records; placeholder
						// Stocks added later do not affect it.
						lastUpdate = Math.max(lastUpdate, item.getLongExtra("last_update", 0));
					}
					String lastUpdateKey = "last_update" + (lastUpdateIndex > 0 ? lastUpdateIndex : "");
					// Taking the max with the existing header value merges the same group index
					// across all response bodies.
					header.putExtra(lastUpdateKey, Math.max(header.getLongExtra(lastUpdateKey, 0), lastUpdate));
					lastUpdateIndex++;
				}
			}

			// Each requested code is formatted, stripped of its market suffix and compared
			// case-insensitively with the parsed codes. Missing ones get an uncached Stock holding
			// only the code. Placeholders added here also count as present in the delayed pass, so
			// a code in both lists gets one placeholder.
			if (request.hasExtra("post_response_verification_rt")) {
				for (String code : request.getStringArrayListExtra("post_response_verification_rt")) {
					String formattedCode = StockCodes.removeMarketSuffix(StockCodes.formatCode(code));
					boolean exist = false;
					for (Stock stock : bodyData) {
						if (formattedCode.equalsIgnoreCase(stock.getStringExtra("code"))) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						Stock stock = new Stock();
						stock.putExtra("code", formattedCode);
						bodyData.add(stock);
					}
				}
			}
			if (request.hasExtra("post_response_verification_delay")) {
				for (String code : request.getStringArrayListExtra("post_response_verification_delay")) {
					String formattedCode = StockCodes.removeMarketSuffix(StockCodes.formatCode(code));
					boolean exist = false;
					for (Stock stock : bodyData) {
						if (formattedCode.equalsIgnoreCase(stock.getStringExtra("code"))) {
							exist = true;
							break;
						}
					}
					// Placeholders for delayed codes are also marked is_delay so they match how
					// the code was requested.
					if (!exist) {
						Stock stock = new Stock();
						stock.putExtra("code", formattedCode);
						stock.putExtra("is_delay", true);
						bodyData.add(stock);
					}
				}
			}

			AppUtils.logDebug(tag, "Total processed stocks: " + bodyData.size());
			// Header and body are attached only when every body parsed without an exception.
			response.putExtra("header", header);
			response.putExtra("body", bodyData);
		} catch (Exception e) {
			response.putExtra("status", 3);
			AppUtils.logThrowable(tag, e);
		}
		return response;
	}
}
