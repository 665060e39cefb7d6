/*
 * Fetches two lists and combines them into one SpreadInfo object. parseResponse reads strs[0] as
 * '|'-separated "step;price" pairs, which fill two parallel float arrays. It reads strs[1] as a
 * ';'-separated list of integers for special_stocks. Fewer than two bodies returns status 5 with
 * no body.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.SpreadInfo;
import com.valletro.util.TokenReader;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class SpreadInfoDownloadTask extends DataDownloadTask {

	public SpreadInfoDownloadTask(Context context, Request request, RequestHandler success, RequestHandler error) {
		super(context, request, success, error);
	}

	@Override
	protected boolean validateParams(Request request) {
		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {

		// parseResponse reads the bodies in this order: strs[0] as the pair list and strs[1] as
		// the integer list.
		return new String[] { "http://data1.valletro.com/dataservice/getSpreadInfo.asp",
				"http://data1.valletro.com/dataservice/getSpreadTable3Stocks.asp" };
	}

	@Override
	protected Response parseResponse(Request request, String... strs) {
		Response response = new Response();
		// This check guards the strs[1] read below; with only one body, nothing is parsed.
		if (strs.length < 2) {
			response.putExtra("status", 5);
			return response;
		}
		
		float prices[];
		float spreads[];
		Tokenizer tokenizer = TokenizerFactory.createAuto(strs[0], "|");
		TokenReader tokenizerArr;
		int len = tokenizer.getLength();
		// Both arrays are sized by the token count, and the loop stops at either bound, so any
		// slot that is not filled stays 0.0f.
		prices = new float[len];
		spreads = new float[len];
		for (int i = 0; i < len && tokenizer.hasNext(); i++) {
			tokenizerArr = TokenizerFactory.createAuto(tokenizer.nextToken(), ";");
			// The step comes first in each pair: "0.01;0.25|0.05;0.5" gives spread_step [0.01,
			// 0.05] and spread_price [0.25, 0.5].
			spreads[i] = Util.parseFloatOrNaN(tokenizerArr.nextToken());
			prices[i] = Util.parseFloatOrNaN(tokenizerArr.nextToken());
		}

		TokenReader tokenizerList = TokenizerFactory.createAuto(strs[1], ";");
		ArrayList<Integer> specialStockList = new ArrayList<Integer>();
		while (tokenizerList.hasNext()) {
			// Each ';' token becomes one Integer, in reply order.
			specialStockList.add(tokenizerList.nextInt());
		}

		SpreadInfo spreadInfo = new SpreadInfo();
		spreadInfo.putExtra("spread_price", prices);
		spreadInfo.putExtra("spread_step", spreads);
		spreadInfo.putIntegerArrayListExtra("special_stocks", specialStockList);

		response.putExtra("body", spreadInfo);
		response.putExtra("status", 0);
		return response;
	}
}
