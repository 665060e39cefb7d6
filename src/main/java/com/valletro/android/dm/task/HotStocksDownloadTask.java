/*
 * Fetches a fixed JSON file of hot stocks and returns its text as the body, always with status 0.
 * The text is parsed into ExchangeSymbols only to check that it is valid. If that parse throws, a
 * fallback object with empty HK, CN and US arrays is returned instead.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.google.gson.Gson;

import exchange.ExchangeSymbols;

import java.util.Random;

public class HotStocksDownloadTask extends DataDownloadTask {

	public HotStocksDownloadTask(Context context, Request request, RequestHandler success, RequestHandler error) {
		super(context, request, success, error);
	}

	@Override
	protected boolean validateParams(Request request) {
		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("http://wdata.valletro.com/json/hotstocks.json");
			sb.append("?appversion=6.58.1");
			// A time-seeded random long is added to the query, so repeated calls produce different
			// URLs.
			sb.append("&ARAND=" + new Random(System.currentTimeMillis()).nextLong());
		} catch (Exception e) {
		}

		return new String[] { sb.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... strs) {
		Response response = new Response();
		response.putExtra("status", 0);
		try {
			// parsed only to check that the body is valid JSON
			Gson gson = new Gson();
			ExchangeSymbols exchangeSymbols = gson.fromJson(strs[0], ExchangeSymbols.class);
			response.putExtra("body", strs[0]);
		} catch (Exception e) {
			// The fallback keeps the same three market keys with empty arrays, so callers always
			// receive JSON in that shape.
			response.putExtra("body", "{\"HK\": [],\"CN\": [],\"US\": []}");
		}
		return response;
	}

}
