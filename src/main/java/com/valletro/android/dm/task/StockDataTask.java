/*
 * Shared base for quote tasks that read '#'- and ';'-separated text feeds. It checks member_id and
 * quality, builds the time-stamped auth query, and maps single-character error replies to statuses
 * before passing other text to the subclass's parseBody. It also provides section parsers that
 * fill a Stock's extras. Stocks come from a static cache keyed by code, so every instance updates
 * the same objects, and fields from earlier downloads remain until they are overwritten or
 * clearCache runs. computeDerivedMetrics reads the fields the parsers set, so it must run after
 * them.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.util.SparseArray;

import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockExtensions;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class StockDataTask extends DataDownloadTask {
	
	/**
	 * Static, so one map is shared by every subclass and instance for the life of the process.
	 */
	private static SparseArray<Stock> stockCache = new SparseArray<Stock>();
	
	public StockDataTask(Context context, Request request,
			RequestHandler callback, RequestHandler listener) {
		super(context, request, callback, listener);
	}

	public StockDataTask(Context context, Request request, int retryCount,
			RequestHandler callback, RequestHandler listener) {
		super(context, request, retryCount, callback, listener);
	}

	// Member id, GMT+8 timestamp and a truncated digest of both as query parameters.
	protected String buildAuthQuery(String memberId) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		// The time comes from AppUtils.getServerTime() rather than the device clock and is
		// formatted in GMT+8 as a 14-digit value.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String dateStr = sdf.format(new Date(
				AppUtils.getServerTime()));
		// d is the first 8 characters of Util.sha1 over the member id, a fixed string and the same
		// timestamp, uppercased. The result has the shape "&u=<id>&t=<14 digits>&d=<8 chars>&a=1".
		String digestStr = Util.sha1(memberId + "AUTH_SALT_PLACEHOLDER" + dateStr)
				.substring(0, 8).toUpperCase();

		StringBuilder sb = new StringBuilder();
		sb.append("&u=" + memberId);
		sb.append("&t=" + dateStr);
		sb.append("&d=" + digestStr);
		sb.append("&a=1");
		return sb.toString();
	}
	
	/**
	 * Repeated codes map to one shared object; the first use creates and stores a Stock carrying
	 * only its code.
	 */
	protected Stock getCachedStock(int stockCode) {
		Stock stock = stockCache.get(stockCode);
		if (stock == null) {
			stock = new Stock();
			stock.putExtra("code", stockCode);
			stockCache.put(stockCode, stock);
		}
		return stock;
	}
	
	@Override
	protected boolean validateParams(Request request) {
		boolean result = true;
		if (!request.hasExtra("member_id")) {
			Util.logDebug(tag, "MISSING PARAMETER: member_id");
			result = false;
		}
		
		if (!request.hasExtra("quality")) {
			Util.logDebug(tag, "MISSING PARAMETER: quality");
			result = false;
		}
		
		return result;
	}
	
	@Override
	protected Response parseResponse(Request request, String... params) {
		Response response = new Response();
		
		// Only exact-match sentinel replies become statuses here, with the raw text kept as body.
		// Any other text, including a sentinel with surrounding spaces, goes to parseBody with
		// this fresh response.
		if (params[0].equals("")) {
			response.putExtra("status", 6);
			response.putExtra("body", params[0]);
		} else if (params[0].equals("1")) {
			response.putExtra("status", 8);
			response.putExtra("body", params[0]);
		} else if (params[0].equals("A")) {
			response.putExtra("status", 9);
			response.putExtra("body", params[0]);
		} else if (params[0].equals("B")) {
			response.putExtra("status", 10);
			response.putExtra("body", params[0]);
		} else if (params[0].equals("C")) {
			response.putExtra("status", 5);
			response.putExtra("body", params[0]);
		} else {
			response = parseBody(response, request, params);
		}
		
		return response;
	}
	
	protected abstract Response parseBody(Response response, Request request,
			String... params);
	
	public void clearCache() {
		stockCache.clear();
	}
	
	/**
	 * Unset fields read as 0, and each ratio is written only when its divisor is nonzero, so
	 * absent inputs leave earlier values in the cached stock. NaN inputs pass the != 0 tests and
	 * give NaN results, except pe, where the >= 0 test sends NaN to 0.
	 */
	protected Stock computeDerivedMetrics(Stock stock) {
		float last = stock.getFloatExtra("last", 0f);
		
		float eps = stock.getFloatExtra("eps", 0f);
		float dividend = stock.getFloatExtra("dividend", 0f);
		float etfNav = stock.getFloatExtra("etf_nav", 0f);
		float sharesIssued = stock.getFloatExtra("shares_issued", 0f);
		
		float tenDayClose = stock.getFloatExtra("10_day_close", 0f);
		float oneMonthClose = stock.getFloatExtra("1_month_close", 0f);
		float twoMonthClose = stock.getFloatExtra("2_month_close", 0f);
		
		if (eps != 0) {
			// last 20 and eps 2 give pe 10; eps -1 gives -20, which is stored as 0.
			float pe = last / eps;			
			
			if (pe >= 0) {
				stock.putExtra("pe", pe);		
			} else {
				stock.putExtra("pe", 0);
			}
		} else {
			stock.putExtra("pe", 0);
		}
		
		if (dividend != 0 && last != 0) {
			// Stored as a percentage: dividend 1 and last 20 give 5.
			float yield = dividend / last;
			stock.putExtra("yield", yield * 100);
		}
		
		if (etfNav != 0) {
			if (etfNav > 0 && last > 0) {
				// last 10.5 over a NAV of 10 gives 5; a negative NAV or a non-positive last gives
				// 0.
				stock.putExtra("premium_pct", (last - etfNav) / etfNav * 100);
			} else {
				stock.putExtra("premium_pct", 0);
			}
		}
		
		if (sharesIssued != 0) {
			// sharesIssued 2.5 and last 4 give 10,000,000; the cast to long drops any fraction.
			long marketCap = (long) (sharesIssued * last * 1000000);
			stock.putExtra("market_cap", marketCap);
		}
		
		if (tenDayClose != 0) {
			// last 11 against a ten-day close of 10 gives 10; the one- and two-month changes use
			// the same formula.
			stock.putExtra("10_day_change", (last - tenDayClose) / tenDayClose * 100);
		}
		
		if (oneMonthClose != 0) {
			stock.putExtra("1_month_change", (last - oneMonthClose) / oneMonthClose * 100);
		}
		
		if (twoMonthClose != 0) {
			stock.putExtra("2_month_change", (last - twoMonthClose) / twoMonthClose * 100);
		}
		
		return stock;
	}
	
	protected Stock parseDividend(Stock stock, String subParam) {
		TokenReader divDataTr = TokenizerFactory.createAuto(subParam, ";");
		
		// Tokens are positional: dividend, EPS, then an optional shares-issued count. Unparsable
		// tokens are stored as NaN.
		stock.putExtra("dividend", Util.parseFloatOrNaN(divDataTr.nextToken()));
		stock.putExtra("eps", Util.parseFloatOrNaN(divDataTr.nextToken()));
		if (divDataTr.hasNext()) {
			stock.putExtra("shares_issued", Util.parseFloatOrNaN(divDataTr.nextToken()));
		}
		
		return stock;
	}
	
	protected Stock parseEtfNav(Stock stock, String subParam) {
		TokenReader navDataTr = TokenizerFactory.createAuto(subParam, ";");
		
		float etfNav = Util.parseFloatOrNaN(navDataTr.nextToken());
		// A NaN or zero ETF NAV falls back to the stock's nav extra, so the fallback only has a
		// value if parseNav ran on this stock earlier.
		stock.putExtra("etf_nav", !Float.isNaN(etfNav) && etfNav != 0f ? etfNav : stock.getFloatExtra("nav", 0f));
		stock.putExtra("nav_update", navDataTr.nextToken().trim());
		stock.putExtra("nav_currency", navDataTr.nextToken().trim());
		
		return stock;
	}
	
	protected Stock parseNav(Stock stock, String subParam) {
		TokenReader navDataTr = TokenizerFactory.createAuto(subParam, ";");
		
		stock.putExtra("nav", Util.parseFloatOrNaN(navDataTr.nextToken()));
		
		return stock;
	}

	protected Stock parse52WeekHighLow(Stock stock, String subParam) {
		TokenReader rangeDataTr = TokenizerFactory.createAuto(subParam, ";");
		
		stock.putExtra("52_week_high", Util.parseFloatOrNaN(rangeDataTr.nextToken()));
		stock.putExtra("52_week_low", Util.parseFloatOrNaN(rangeDataTr.nextToken()));
		
		return stock;
	}

	protected Stock parseCloses(Stock stock, String subParam) {
		TokenReader closeDataTr = TokenizerFactory.createAuto(subParam, ";");
		
		stock.putExtra("10_day_close", Util.parseFloatOrNaN(closeDataTr.nextToken()));
		stock.putExtra("1_month_close", Util.parseFloatOrNaN(closeDataTr.nextToken()));
		stock.putExtra("2_month_close", Util.parseFloatOrNaN(closeDataTr.nextToken()));
		
		return stock;
	}

	protected Stock parseDescription(Stock stock, String subParam) {
		TokenReader descDataTr = TokenizerFactory.createAuto(subParam, ";");
		
		stock.putExtra("desp", descDataTr.nextToken());
		if (descDataTr.hasNext()) {
			// Market id and the bull/bear flag are optional trailing tokens; when they are absent
			// the cached values stay as they were.
			stock.putExtra("market_id", descDataTr.nextInt());
		}
		if (descDataTr.hasNext()) {
			stock.putExtra("bull_bear", descDataTr.nextToken());
		}
		
		return stock;
	}
	
	protected Stock parseQuoteRow(Stock stock, String subParam) {
		TokenReader quoteTr = TokenizerFactory.createAuto(subParam, ";");
		
		float last = Util.parseFloatOrNaN(quoteTr.nextToken());
		float ref = Util.parseFloatOrNaN(quoteTr.nextToken());
		
		stock.putExtra("last", last);
		stock.putExtra("prev_close", ref);
		
		// Change is recomputed only for a nonzero reference: last 10.5 and ref 10 give change 0.5
		// and pct_change 5. A NaN ref passes this test and gives NaN.
		if (ref != 0) {
			float change = last - ref;
			stock.putExtra("change", change);
			stock.putExtra("pct_change", change / ref * 100f);
		}
		
		stock.putExtra("high", Util.parseFloatOrNaN(quoteTr.nextToken()));
		stock.putExtra("low", Util.parseFloatOrNaN(quoteTr.nextToken()));
		stock.putExtra("open", Util.parseFloatOrNaN(quoteTr.nextToken()));
		// Volume and turnover are parsed as floats and truncated to long; in Java NaN casts to 0.
		stock.putExtra("volume", (long) Util.parseFloatOrNaN(quoteTr.nextToken()).floatValue());
		stock.putExtra("turnover", (long) Util.parseFloatOrNaN(quoteTr.nextToken()).floatValue());
		stock.putExtra("ask", Util.parseFloatOrNaN(quoteTr.nextToken()));
		stock.putExtra("bid", Util.parseFloatOrNaN(quoteTr.nextToken()));
		
		StockExtensions.computeChangeFromLast(stock);
		return stock;
	}
}
