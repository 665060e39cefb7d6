/*
 * Downloads the tradable stock list for one category. The reply's first '#' section holds
 * '|'-separated records, and each record is a ';'-separated code and description that becomes a
 * TradableStock entry.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.TradableStock;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class TradableStockListTask extends DataDownloadTask {

	public TradableStockListTask(Context context, Request request,
			RequestHandler callback, RequestHandler listener) {
		super(context, request, callback, listener);
	}

	@Override
	protected boolean validateParams(Request request) {
		boolean result = true;
		
		if (!request.hasExtra("category_id")) {
			Util.logDebug("TradableStockTask", "MISSING PARAMETER: category_id");
			result = false;
		}
		
		if (!request.hasExtra("language")) {
			Util.logDebug("TradableStockTask", "MISSING PARAMETER: language");
			result = false;
		}
		
		return result;
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder sb = new StringBuilder();
        sb.append("http://www.quotefeed.example/apps/data/iphone/getstocklist.ashx");
        sb.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // category_id is read as a string, while language is an index into
        // LogonConfig.languageCodes that defaults to 0.
        sb.append("&market_id=" + request.getStringExtra("category_id"));
        sb.append("&showdesp=1");
        sb.append("&appversion=" + "6.58.1");
        return new String[] { sb.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... params) {
		Response response = new Response();
		ArrayList<TradableStock> stocks = new ArrayList<TradableStock>();
		
		TokenReader resultTr = TokenizerFactory.createAuto(params[0], "#");
		TokenReader stockTr = TokenizerFactory.createAuto(resultTr.nextToken(), "|");
		
		// The "1" check is needed because a reply of "1" still yields one record token. A first
		// section with no records is also reported as status 6.
		if (params[0].trim().equals("1") || !stockTr.hasNext()) {
			response.putExtra("status", 6);
		} else {
			response.putExtra("status", 0);
			
			while (stockTr.hasNext()) {
				TokenReader dataTr;
				TradableStock stock = new TradableStock();
				dataTr = TokenizerFactory.createAuto(stockTr.nextToken(), ";");
				// Only the first two fields of a record are read; any further fields are ignored.
				stock.putExtra("code", dataTr.nextToken());
				// A record with no description keeps its code, logs the error and gets an empty
				// description.
				try {
					stock.putExtra("desp", dataTr.nextToken());
				} catch (NoSuchElementException ex) {
					Util.logError("TradableStockTask", ex);
					stock.putExtra("desp", "");
				}
				stocks.add(stock);
			}
		}
		
		// The body is put even on status 6, as an empty list.
		response.putParcelableArrayListExtra("body", stocks);
		return response;
	}

}
