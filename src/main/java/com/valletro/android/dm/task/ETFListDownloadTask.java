/*
 * Builds one ETF-list query URL from a request's language, type_id and data_type extras, and turns
 * the returned text into a Response. hasCompleteParameter checks that the three extras exist,
 * processRequest maps them into the query string, and processResponse reads rawData[0]. The text
 * "2" or "1" gives status 3 or 6 with the raw text as body. Any other text is parsed into an
 * optional quality header and a list of Stock records. Fields within a record are read strictly by
 * position.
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

/**
 * Download the ETF list.
 */
@Deprecated
public class ETFListDownloadTask extends HttpDownloadTask {

	private static final String TAG = "ETFListDownloadTask";

	private static final String BASE_URL_ETF_LIST = 
		"http://www.quotes.example/apps/data/iphone/GetETFListCDF.ashx";

	/**
	 * Maps the data_type extra, used as an index, to the value sent to the server: index 0 sends
	 * "1" and indices 1 and 2 send "0". Any other index makes processRequest throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] DATA_TYPE = new String[] {"1", "0", "0"};

	public ETFListDownloadTask(Context context, Request request, int retryTimes, 
			OnResponseListener listener, OnResponseListener feedbackListener) {

		super(context, request, retryTimes, listener, feedbackListener);
	}

	public ETFListDownloadTask(Context context, Request request, 
			OnResponseListener listener, OnResponseListener feedbackListener) {

		super(context, request, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {

		// Every check runs even after an earlier one fails, so each missing extra is logged, not
		// only the first.
		boolean isComplete = true;

		if (!request.hasExtra("language")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: language");
		}

		if (!request.hasExtra("type_id")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: type_id");
		}

		if (!request.hasExtra("data_type")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: data_type");
		}

		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {

		// The language extra is an index into LogonConfig.languageCodes, not the code itself; if
		// it is absent, index 0 is used.
		String language = LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		String languagePart = "?language=" + language;

		int typeId = request.getIntExtra("type_id", 0);
		String typeIdPart = "&typeid=" + typeId;

		int dataTypeIndex = request.getIntExtra("data_type", 0);
		String dataType = DATA_TYPE[dataTypeIndex];
		String dataTypePart = "&datatype=" + dataType;

		// Example: language 0, type_id 5 and data_type 0 give "?language=" plus languageCodes[0],
		// then "&typeid=5&datatype=1".
		String query = languagePart + typeIdPart + dataTypePart;

		return new String[] { BASE_URL_ETF_LIST + query };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {

		Response response = new Response();

		// #VALIDITY: 2
		if (rawData[0].equals("2")) {

			// STATUS: EXCEPTION
			response.putExtra("status", 3);

			// BODY: VALIDITY
			response.putExtra("body", rawData[0]);

			// #VALIDITY: 1
		} else if (rawData[0].equals("1")) {

			// STATUS: EXCEPTION
			response.putExtra("status", 6);

			// BODY: VALIDITY
			response.putExtra("body", rawData[0]);

		} else {

			// STATUS: OK
			response.putExtra("status", 0);

			// HEADER: QUALITY
			Header header = new Header();

			// Text before the first "#" becomes the header's quality and the next token overwrites
			// rawData[0], so the caller's array is changed and the body parser sees only that
			// part. Without a "#", the header is stored empty.
			if (rawData[0].contains("#")) {

				IStringTokenizer t = UtilitiesFactory.createTokenizer(rawData[0], "#");

				header.putExtra("quality", t.nextToken());

				rawData[0] = t.nextToken();
			}

			response.putExtra("header", header);

			// BODY: ETF list
			ArrayList<Stock> stockList = new ArrayList<Stock>();

			// Records are separated by "|" and fields within a record by ";".
			IStringTokenizer t1 = UtilitiesFactory.createTokenizer(rawData[0], "|");

			while (t1.hasMoreTokens()) {

				IStringTokenizer t2 = UtilitiesFactory.createTokenizer(t1.nextToken(), ";");

				// Issue code
				Stock stock = new Stock();
				// The code and description are read outside any try block, so a failure here
				// escapes processResponse instead of producing a default value.
				stock.putExtra("code", t2.nextToken2I());

				// Issue description
				stock.putExtra("desp", t2.nextToken());

				// Last price
				try {

					// Commas are stripped first, so "1,234.5" parses as 1234.5; any failure stores
					// NaN.
					float fLast = Float.parseFloat(t2.nextToken().replaceAll(",", ""));
					stock.putExtra("last", fLast);

				} catch (Exception e) {

					stock.putExtra("last", Float.NaN);
				}

				// Change
				try {

					float fChange = t2.nextToken2F();
					stock.putExtra("change", fChange);

				} catch (Exception e) {

					stock.putExtra("change", Float.NaN);
				}

				// Percent change
				try {

					float fPctChange = t2.nextToken2F();
					stock.putExtra("pct_change", fPctChange);

				} catch (Exception e) {

					stock.putExtra("pct_change", Float.NaN);
				}

				// Last update
				try {

					// Only ParseException is caught, and it leaves "last_update" unset rather than
					// defaulted. Any other exception from this line escapes the method.
					long dtLastUpdate = LogonConfig.dateTimeSecondsFormat.parse(t2.nextToken()).getTime();
					stock.putExtra("last_update", dtLastUpdate);

				} catch (ParseException e) {

					e.printStackTrace();
				}

				// Volume
				try {

					// parseNum's result is cast to long, which drops any fraction; any failure
					// stores 0L.
					long lVolume = (long) Util.parseNum(t2.nextToken());
					stock.putExtra("volume", lVolume);

				} catch (Exception e) {

					stock.putExtra("volume", 0L);
				}

				// Turnover
				try {

					long lTurnover = (long) Util.parseNum(t2.nextToken());
					stock.putExtra("turnover", lTurnover);

				} catch (Exception e) {

					stock.putExtra("turnover", 0L);
				}

				// Ask
				try {

					// Ask and bid follow the same rule as last: commas are removed and a failure
					// stores NaN.
					String sAsk = t2.nextToken().replaceAll(",", "");
					float fAsk = Float.parseFloat(sAsk);
					stock.putExtra("ask", fAsk);

				} catch (Exception e) {

					stock.putExtra("ask", Float.NaN);
				}

				// Bid
				try {

					String sBid = t2.nextToken().replaceAll(",", "");
					float fBid = Float.parseFloat(sBid);
					stock.putExtra("bid", fBid);

				} catch (Exception e) {

					stock.putExtra("bid", Float.NaN);
				}

				stockList.add(stock);
			}

			response.putParcelableArrayListExtra("body", stockList);
		}

		return response;
	}
}
