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
 * The {@code YearHighLowDownloadTask} is responsible for download the year high low data
 * from the server.<br>
 * <br>
 * 
 * @see HttpDownloadTask
 */
@Deprecated
public class YearHighLowDownloadTask extends HttpDownloadTask {	
	
	private final static String BASE_URL_YEAR_HIGH_LOW = "http://www.stockdata.example/apps/data/iPhone/get52weekhighlowcdf.ashx";
	
	
	private final static String TAG = "YearHighLowDownloadTask";
	
	/**
	 * The data type array of year high low. It is used to convert the 
	 * data type parameter to a string which can direct be applied as an 
	 * url parameter.
	 */
	public final static String[] DATA_TYPE = new String[] {"1", "0", "0"};

	/**
	 * Create a new {@code YearHighLowDownloadTask} object with additional retry parameter. 
	 * 
	 * @param context	the running context
	 * @param request	the request object wrapping the parameters for download
	 * @param retry		the number of retry allowed for this download task
	 * @param listener	the response listener which should return the constructed to response
	 * for the request
	 * @param feedbackListener	the listener to provide the internal state and status of this object
	 */
	public YearHighLowDownloadTask(Context context, Request request, int retry, OnResponseListener listener,
			OnResponseListener feedbackListener) {
		super(context, request, retry, listener, feedbackListener);
		
	}
	
	/**
	 * Create a new {@code YearHighLowDownloadTask} object without a retry parameter. 
	 * 
	 * @param context	the running context
	 * @param request	the request object wrapping the parameters for download
	 * @param listener	the response listener which should return the constructed to response
	 * for the request
	 * @param feedbackListener	the listener to provide the internal state and status of this object
	 */
	public YearHighLowDownloadTask(Context context, Request request, OnResponseListener listener,
			OnResponseListener feedbackListener) {
		
		super(context, request, listener, feedbackListener);
		
	}
	
	@Override
	protected boolean hasCompleteParameter(Request request) {
		
		// Every parameter is checked without returning early, so all missing ones are logged in
		// one pass.
		boolean isComplete = true;
		
		if (!request.hasExtra("language")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: language");
			
		}
		
		if (!request.hasExtra("market_id")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: market_id");
			
		}
		
		if (!request.hasExtra("category_id")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: category_id");
			
		}
		
		if (!request.hasExtra("page_size")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: page_size");
			
		}
		
		if (!request.hasExtra("page_no")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: page_no");
			
		}
		
		if (!request.hasExtra("data_type")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: data_type");
			
		}
		
		return isComplete;
		
	}
	
	@Override
	protected String[] processRequest(Request request) {
		
		// The language and data_type extras are array indexes. DATA_TYPE only accepts 0 to 2, and
		// a value outside the array throws ArrayIndexOutOfBoundsException.
		String langPara = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		String mktPara = "&market_id=" + request.getIntExtra("market_id", 0);
		// The URL parameter is named categoryID, but the request extra is category_id.
		String catPara = "&categoryID=" + request.getStringExtra("category_id");
		String dataTypPara = "&datatype=" + DATA_TYPE[request.getIntExtra("data_type", 0)];
		String pageNPara = "&pageno=" + request.getIntExtra("page_no", 0);
		String pageSPara = "&pagesize=" + request.getIntExtra("page_size", 0);
		
		return new String[] {BASE_URL_YEAR_HIGH_LOW + langPara + mktPara + catPara + dataTypPara + pageNPara + pageSPara};
	}
	
	@Override
	protected Response processResponse(Request request, String... rawData) {
		
		Response response = new Response();
		
		// A body of exactly "2" or "1" is a status code, not data, and is checked before any
		// parsing. It maps to status 3 or 6, and the raw code is kept as the body.
		if (rawData[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", rawData[0]);
			
		} else if (rawData[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", rawData[0]);
			
		} else {
			// Status 0 is set even when no records follow, and the header is attached even when
			// the body has no '#'.
			response.putExtra("status", 0);
			Header header = new Header();
			// Optional header part: quality#<skipped>#data
			if (rawData[0].contains("#")) {
				IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
				header.putExtra("quality", rawDataTokenizer.nextToken());
				rawDataTokenizer.nextToken();
				rawData[0] = rawDataTokenizer.nextToken();
			
			}
			
			response.putExtra("header", header);
			
			final ArrayList<Stock> stockList = new ArrayList<Stock>();
		
			IStringTokenizer typeTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "|");
			// Category "Q" stores the fourth and fifth fields under the high keys. Every other
			// category stores them under the low keys.
			boolean requestHigh = request.getStringExtra("category_id").equals("Q");
			while (typeTokenizer.hasMoreTokens()) {
				
				// Records are separated by '|' and fields by ';', in a fixed order: desp, code,
				// last, high/low, 52-week value, volume, update time. For example,
				// "X;5;1.2;1.3;1.4;1000;t" gives code 5 and last 1.2.
				IStringTokenizer itemTokenizer = UtilitiesFactory.createTokenizer(typeTokenizer.nextToken(), ";");
				Stock stock = new Stock();
				stock.putExtra("desp", itemTokenizer.nextToken());
				stock.putExtra("code", itemTokenizer.nextToken2I());
				stock.putExtra("last", itemTokenizer.nextToken2F());
				stock.putExtra(requestHigh ? "high" : "low", itemTokenizer.nextToken2F());
				stock.putExtra(requestHigh ? "52_week_high" : "52_week_low", itemTokenizer.nextToken2F());
				// The parsed volume is cast to long, so any fraction is truncated.
				stock.putExtra("volume", (long) Util.parseNum(itemTokenizer.nextToken()));
				
				// If the date fails to parse, only the stack trace is printed. The stock is still
				// added, just without last_update.
				try {
					stock.putExtra("last_update", LogonConfig.dateTimeFormat.parse(itemTokenizer.nextToken()).getTime());
					
				} catch (ParseException e) {
					e.printStackTrace();
					
				}
				stockList.add(stock);
			
			}
			
			response.putParcelableArrayListExtra("body", stockList);
			
		}
		
		return response;
		
	}

}
