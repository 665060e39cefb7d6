/*
 * Builds the URL for one of two short-selling queries from a Request's extras and parses the text
 * reply into a Response holding a list of Stock records and a Header. The "type_id" extra selects
 * the job in both hasCompleteParameter and processRequest, and both default to JOB_SHORT_SELL when
 * it is absent. The three overridden hooks keep no shared state between calls.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class ShortSellDownloadTask extends HttpDownloadTask {

	/**
	 * Job ids are read from the "type_id" extra; any other id passes validation with only language
	 * checked and yields an empty URL.
	 */
	public final static int JOB_SHORT_SELL = 0;
	public final static int JOB_SHORT_SELL_BASIC_FUNDAMENTAL = 1;
	private final String BASE_URL = "http://www.quotes.example/apps/data/iphone/GetShortSelling.ashx";
	private final String BASE_URL_RECORD = "http://www.quotes.example/apps/data/iphone/GetShortSellingRecords.ashx";

	public ShortSellDownloadTask(Context context, Request request, int retry, OnResponseListener listener, OnResponseListener feedbackListener) {
		super(context, request, retry, listener, feedbackListener);
	}

	public ShortSellDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener feedbackListener) {
		super(context, request, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		boolean hasComplete = true;

		int typeId = request.getIntExtra("type_id", JOB_SHORT_SELL);

		if (!request.hasExtra("language")) {
			hasComplete = false;
			Util.w(TAG, "MISSING PARAMETER: language");
		}

		// Only the record job needs "code"; "language" is checked above for every job.
		switch (typeId) {
		case JOB_SHORT_SELL_BASIC_FUNDAMENTAL:
			if (!request.hasExtra("code")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: code");
			}
			break;
		}

		return hasComplete;
	}

	@Override
	protected String[] processRequest(Request request) {
		StringBuilder strBuilder = new StringBuilder();

		int typeId = request.getIntExtra("type_id", JOB_SHORT_SELL);

		// An unmatched id leaves the builder empty, so the returned array holds one empty string.
		switch (typeId) {
		case JOB_SHORT_SELL:
			strBuilder.append(BASE_URL);
			// The language extra is an index into LogonConfig.languageCodes and must be in range;
			// absent, index 0 is used.
			strBuilder.append("?" + "language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
			break;
		case JOB_SHORT_SELL_BASIC_FUNDAMENTAL:
			strBuilder.append(BASE_URL_RECORD);
			strBuilder.append("?" + "language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
			// The code is formatted to 5 places by com.valletro.mwinner.Util.format. The default
			// code 1 applies only when the extra is absent.
			strBuilder.append("&" + "symbol=" + com.valletro.mwinner.Util.format(request.getIntExtra("code", 1), 5, false));
			break;
		}

		return new String[] { strBuilder.toString() };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();
		// A bare "1" or "2" reply maps to status 6 or 3 with the raw text as body; anything else
		// is parsed as data with status 0.
		if (rawData[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", rawData[0]);
		}
		else if (rawData[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", rawData[0]);
		}
		else {
			response.putExtra("status", 0);
			ArrayList<Stock> stockList = new ArrayList<Stock>();

			// stock type ; stock
			IStringTokenizer stockTypeTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
			// The first '#' field is skipped; the second holds the records, separated by '|'.
			stockTypeTokenizer.nextToken();
			stockTypeTokenizer = UtilitiesFactory.createTokenizer(stockTypeTokenizer.nextToken(), "|");
			String headerLastUpdate = "";
			while (stockTypeTokenizer.hasMoreTokens()) {
				// Each record has seven ';' fields in fixed order: code, desp, short_sell,
				// total_turn, short_sell_pct, last_update, then the header timestamp.
				IStringTokenizer stockTokenizer = UtilitiesFactory.createTokenizer(stockTypeTokenizer.nextToken(), ";");

				Stock stock = new Stock();
				stock.putExtra("code", stockTokenizer.nextToken2I());
				stock.putExtra("desp", stockTokenizer.nextToken());
				stock.putExtra("short_sell", Util.convertStringToFloat(stockTokenizer.nextToken()));
				stock.putExtra("total_turn", Util.convertStringToFloat(stockTokenizer.nextToken()));
				stock.putExtra("short_sell_pct", Util.convertStringToFloat(stockTokenizer.nextToken()));
				try {
					stock.putExtra("last_update", LogonConfig.dateTimeSlashFormat.parse(stockTokenizer.nextToken()).getTime());
				}
				catch (ParseException e) {
					// An unparsable record time is stored as 0 so the stock is still added.
					stock.putExtra("last_update", 0l);
				}
				// Overwritten on every record, so the header time comes from the last record; with
				// no records it stays empty.
				headerLastUpdate = stockTokenizer.nextToken();

				stockList.add(stock);
			}
			Header header = new Header();
			try {
				header.putExtra("last_update", LogonConfig.dateTimeSlashFormat.parse(headerLastUpdate).getTime());
			}
			catch (ParseException e) {
				// If parsing fails, the header is returned without last_update.
				e.printStackTrace();
			}
			response.putParcelableArrayListExtra("body", stockList);
			response.putExtra("header", header);
		}
		return response;
	}

}
