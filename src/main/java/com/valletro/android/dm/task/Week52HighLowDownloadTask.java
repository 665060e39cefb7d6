/*
 * Fetches a ranked quote list for a category and market and parses the '#'-separated reply into
 * Stock objects. Each Stock also records how far its high and low sit from its 52-week high and
 * low. An optional last-update time goes into a Header. The task uses the stock cache inherited
 * from DynamicQuoteDownloadTask: buildUrls clears it once per request, and parseBody fills Stocks
 * through getCachedStock.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class Week52HighLowDownloadTask extends DynamicQuoteDownloadTask {

	public static final String YEAR_HIGH = "Q";
	public static final String YEAR_LOW = "K";

	public Week52HighLowDownloadTask(Context context, Request request, RequestHandler listener, RequestHandler feedback) {
		super(context, request, listener, feedback);
	}

	public Week52HighLowDownloadTask(Context context, Request request, int attempt, RequestHandler listener, RequestHandler feedback) {
		super(context, request, attempt, listener, feedback);
	}

	/**
	 * Each of the four extras is checked even after one fails, so every missing parameter is
	 * logged. The result is combined with the base stock checks.
	 */
	@Override
	protected boolean validateParams(Request request) {
		// no related stock here: the stock data checks, not the related quotes'
		boolean isComplete = validateStockParams(request);
		if (!request.hasExtra("category_id")) {
			Util.w(tag, "MISSING PARAMETER: category_id");
			isComplete = false;
		}

		if (!request.hasExtra("market_id")) {
			Util.w(tag, "MISSING PARAMETER: market_id");
			isComplete = false;
		}

		if (!request.hasExtra("quote_detail")) {
			Util.w(tag, "MISSING PARAMETER: quote_detail");
			isComplete = false;
		}

		if (!request.hasExtra("language")) {
			Util.w(tag, "MISSING PARAMETER: language");
			isComplete = false;
		}
		return isComplete;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// The flag is stored on the request, so later calls with the same Request object skip
		// clearing the cache.
		if (!request.getBooleanExtra("cleared_cache", false)) {
			clearCache();
			request.putExtra("cleared_cache", true);
		}

		StringBuilder builder = new StringBuilder();
		// Quality defaults to 2. A value outside 0 to 2 appends no host, so the URL starts with
		// "/servlet".
		switch (request.getIntExtra("quality", 2)) {
		case 0:
			builder.append("http://mpdata.quotes.example");
			break;
		case 1:
			builder.append("http://fpdata.quotes.example");
			break;
		case 2:
			builder.append("http://dpdata1.quotes.example");
			break;
		default:
			break;
		}
		builder.append("/servlet/getDynamicQuote");
		builder.append("?toprank=" + request.getStringExtra("category_id"));
		// The market_id default of 1 and the quote_detail default of 511 apply only when the extra
		// is absent.
		builder.append("&marketid=" + request.getIntExtra("market_id", 1));
		builder.append("&q=" + request.getIntExtra("quote_detail", 511));
		// The language extra indexes LogonConfig.languageCodes, defaulting to 0; an out-of-range
		// index throws.
		builder.append("&lang=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		builder.append("&s=2070&f=3&" + buildAuthQuery(request.getStringExtra("member_id")));

		return new String[] { builder.toString() };
	}

	@Override
	protected Response parseBody(Response res, Request req, String... response) {
		// Status is set to 0 before parsing, so a reply that parses gives 0.
		res.putExtra("status", 0);

		IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(response[0], "#");

		// The first token is the declared stock count. The loop also stops if tokens run out, so a
		// short reply yields fewer stocks.
		int noOfStock = rawDataTokenizer.nextToken2I();

		ArrayList<Stock> stockList = new ArrayList<Stock>();

		// Each stock takes four tokens in a fixed order: id, description, 52-week high/low, then
		// the quote row.
		for (int i = 0; i < noOfStock && rawDataTokenizer.hasMoreTokens(); ++i) {
			Stock stock = getCachedStock(rawDataTokenizer.nextToken2I());
			super.parseDescription(stock, rawDataTokenizer.nextToken());
			super.parse52WeekHighLow(stock, rawDataTokenizer.nextToken());
			super.parseQuoteRow(stock, rawDataTokenizer.nextToken());

			float high = stock.getFloatExtra("high", 0);
			float low = stock.getFloatExtra("low", 0);
			float year_high = stock.getFloatExtra("52_week_high", 0);
			float year_low = stock.getFloatExtra("52_week_low", 0);
			// These are fractions, not percentages. A high of 110 against a 52-week high of 100
			// gives 0.1, and a low of 95 against a 52-week low of 100 gives -0.05. A zero 52-week
			// value gives 0 instead of dividing by zero.
			stock.putExtra("high_pct_chg", year_high != 0 ? (high - year_high) / year_high : 0f);
			stock.putExtra("low_pct_chg", year_low != 0 ? (low - year_low) / year_low : 0f);
			stockList.add(stock);
		}

		Header header = new Header();
		// A trailing token, if present and not blank, is parsed as epoch milliseconds. On a
		// ParseException the error is logged and the header has no last_update.
		if (rawDataTokenizer.hasMoreTokens()) {
			String date = rawDataTokenizer.nextToken();
			if (date.trim().length() > 0) {
				try {
					header.putExtra("last_update", LogonConfig.dateTimeSecondsSlashFormat.parse(date).getTime());
				} catch (ParseException e) {
					Util.e(tag, e);
				}
			}
		}

		res.putExtra("body", stockList);
		res.putExtra("header", header);

		return res;
	}
}
