/*
 * Downloads a market's dynamic quote list. The URL picks a host by quality and carries the market,
 * the detail mask, the language and the auth query. The reply is a '#'-separated list parsed into
 * cached Stocks, and the shared stock cache is cleared once per request before the URL is built.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class StockQuoteTask extends StockDataTask {

	public StockQuoteTask(Context context, Request request,
			RequestHandler callback, RequestHandler listener) {
		super(context, request, callback, listener);
	}
	
	@Override
	protected Response parseBody(Response response, Request request,
			String... params) {
		// Status 0 is set up front. Parse failures other than the timestamp are not caught here,
		// so they reach fetch, which reports status 5.
		response.putExtra("status", 0);
		
		TokenReader stockTr = TokenizerFactory.createAuto(params[0], "#");
        // Layout: a count, then five tokens per stock (code, description, dividend, closes, quote
        // row), then a final timestamp.
        int totalStocks = stockTr.nextInt();
        
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        for (int i = 0; i < totalStocks; i++) {
        	// Stops early if the text holds fewer stocks than the count claims.
        	if (!stockTr.hasNext()) {
        		break;
        	}

        	Stock stock = getCachedStock(stockTr.nextInt());
        	parseDescription(stock, stockTr.nextToken());
			parseDividend(stock, stockTr.nextToken());
			parseCloses(stock, stockTr.nextToken());
        	parseQuoteRow(stock, stockTr.nextToken());
        			
        	// Runs after the four parsers because it reads the last price, EPS, dividend, shares
        	// issued and closes they just set.
        	computeDerivedMetrics(stock);

        	stocks.add(stock);
        }
        
        Header header = new Header();
		try {
			long lastUpdate = LogonConfig.dateTimeSecondsSlashFormat.parse(
					stockTr.nextToken()).getTime();
			header.putExtra("last_update", lastUpdate);
		} catch (ParseException ex) {
			Util.logError(tag, ex);
		}
		
		response.putExtra("body", stocks);
		response.putExtra("header", header);
		return response;
	}

	@Override
	protected boolean validateParams(Request request) {
		boolean result = super.validateParams(request);
		
		if (!request.hasExtra("market_id")) {
			Util.logDebug(tag, "MISSING PARAMETER: market_id");
			result = false;
		}
		
		if (!request.hasExtra("quote_detail")) {
			Util.logDebug(tag, "MISSING PARAMETER: quote_detail");
			result = false;
		}
		
		if (!request.hasExtra("language")) {
			Util.logDebug(tag, "MISSING PARAMETER: language");
			result = false;
		}
		
		return result;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// The flag makes later buildUrls calls for the same request skip clearing the cache.
		if (!request.getBooleanExtra("cleared_cache", false)) {
			clearCache();
			request.putExtra("cleared_cache", true);
		}
		
		StringBuilder baseDomainUrlSb = new StringBuilder();
		
		// Quality defaults to 2 when absent; a value outside 0–2 appends no host.
		switch (request.getIntExtra("quality", 2)) {
			case 0:
				baseDomainUrlSb.append("http://mpdata.quotefeed.example");
				break;
			case 1:
				baseDomainUrlSb.append("http://fpdata.quotefeed.example");
				break;
			case 2:
				baseDomainUrlSb.append("http://dpdata1.quotefeed.example");
				break;
			}
			
		StringBuilder sb = new StringBuilder();
        sb.append(baseDomainUrlSb);
        sb.append("/servlet/getDynamicQuote");
        sb.append("?industryconstid=" + request.getIntExtra("market_id", 0));
        sb.append("&q=" + request.getIntExtra("quote_detail", 0x01FF));
        sb.append("&lang=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        sb.append("&s=2070&f=28&prc=100&industrytop=20&");
        sb.append(buildAuthQuery(request.getStringExtra("member_id")));
        return new String[] { sb.toString() };
	}

}
