package com.valletro.android.dm.task;

import android.content.Context;
import android.util.SparseArray;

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
 * Downloads the constituent stocks of an index. Stocks are kept in a per-instance cache keyed by
 * code, so every code maps to one Stock object until the cache is cleared.
 */
@Deprecated
public class IndexConstituentListDownloadTask extends HttpDownloadTask {
	
	// ************************************************************************************
	//
	// CLASS VARIABLE
	//
	// ************************************************************************************
	
	private static final String TAG = "IndexConstituentListDownloadTask";
	
	private static final String BASE_URL_INDUSTRY_CONSTITUENT_LIST = "http://www.quotes.example/apps/data/iphone/GetIndexConstituentCDF.ashx";

	/**
	 * Indexed by the data_type extra: 0 sends "1", and 1 or 2 send "0". Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] DATA_TYPE = new String[] {
		"1",
		"0",
		"0"
	};
	
	
	// ************************************************************************************
	//
	// CACHE VARIABLE
	//
	// ************************************************************************************
	
	private SparseArray<Stock> mListStock = new SparseArray<Stock>();

	// ************************************************************************************
	//
	// STOCK DOWNLOAD TASK METHOD
	//
	// ************************************************************************************
	
	/**
	 * Construct the stock download task. 
	 * 
	 * @param context
	 * 	the context, must subclass of context, e.g. Activity, Service
	 * @param request
	 * 	the request to be passed as parameter
	 * @param retryCount
	 * 	the max retry count of this task when request failed
	 * @param listener
	 * 	the response listener
	 * @param progressListener
	 * 	the progress listener
	 */
	public IndexConstituentListDownloadTask(Context context, Request request, int retryCount, OnResponseListener listener, OnResponseListener progressListener) {
		super(context, request, retryCount, listener, progressListener);
	}
	
	/**
	 * Construct the stock download task. 
	 * 
	 * @param context
	 * 	the context, must subclass of context, e.g. Activity, Service
	 * @param request
	 * 	the request to be passed as parameter
	 * @param listener
	 * 	the response listener
	 * @param progressListener
	 * 	the progress listener
	 */
	public IndexConstituentListDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener progressListener) {
		super(context, request, listener, progressListener);
	}
	
	@Override
	protected boolean hasCompleteParameter(Request request) {
		// Every check runs, so all missing parameters are logged together.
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
	
	/**
	 * Returns the Stock cached for code. On first use it creates one with "code" set and stores
	 * it, so later responses update the same object.
	 */
	protected Stock getCachedStock(int code) {
		Stock stock = mListStock.get(code);
		if (stock == null) {
			stock = new Stock();
			stock.putExtra("code", code);
			mListStock.put(code, stock);
		}
		return stock;
	}
	
	public void cleanCachedStock() {
		mListStock.clear();
	}

	@Override
	protected String[] processRequest(Request request) {

		// create url string buffer
		StringBuilder urlBuilder = new StringBuilder();
		
		// clean the cache on a new request
		if (!request.getBooleanExtra("cleared_cache", false)) {
			// The flag stored on the request limits clearing to the first processRequest call for
			// a given Request. Later calls with that Request keep the cache.
			cleanCachedStock();
			request.putExtra("cleared_cache", true);
		}
		
		urlBuilder.append(BASE_URL_INDUSTRY_CONSTITUENT_LIST);
		urlBuilder.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		// The type_id extra is sent as the symbol parameter.
		urlBuilder.append("&symbol=" + request.getIntExtra("type_id", 0));
		urlBuilder.append("&datatype=" + DATA_TYPE[request.getIntExtra("data_type", 0)]);

		return new String[]{ urlBuilder.toString() };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();
		// A body of exactly "2" or "1" is returned unparsed with status 3 or 6. Anything else is
		// parsed with status 0.
		if (rawData[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", rawData[0]);
		}
		else if (rawData[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", rawData[0]);
		}
		else {
			// parsing
			response.putExtra("status", 0);
			Header header = new Header();
			if (rawData[0].contains("#")) {
				IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
				// The section before "#" becomes the header quality and the next one becomes the
				// data. Without "#", the header stays empty and the whole body is parsed.
				header.putExtra("quality", rawDataTokenizer.nextToken());
				rawData[0] = rawDataTokenizer.nextToken();
			}
			response.putExtra("header", header);
			
			// create list
			ArrayList<Stock> stockList = new ArrayList<Stock>();
			
			// create string tokenizer on the array of data
			IStringTokenizer typeTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "|");
			
			// each item holds the fields of one stock separated by ";"
			while (typeTokenizer.hasMoreTokens()) {
				
				IStringTokenizer itemTokenizer = UtilitiesFactory.createTokenizer(typeTokenizer.nextToken(), ";");
				
				// Fields are read by position: code, desp, last, change, pct_change, last_update,
				// volume, turnover, ask, bid. Reordering any of them breaks every field after it.
				Stock stock = getCachedStock(itemTokenizer.nextToken2I());
				stock.putExtra("desp", itemTokenizer.nextToken());
				stock.putExtra("last", itemTokenizer.nextToken2F());
				stock.putExtra("change", itemTokenizer.nextToken2F());
				stock.putExtra("pct_change", itemTokenizer.nextToken2F());
				// Because stocks are cached, a failed time parse leaves any last_update set by an
				// earlier response in place.
				try {
					stock.putExtra(
							"last_update",
							LogonConfig.dateTimeFormat.parse(itemTokenizer.nextToken()).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				stock.putExtra("volume", (long) Util.parseNum(itemTokenizer.nextToken()));
				stock.putExtra("turnover", (long) Util.parseNum(itemTokenizer.nextToken()));
				stock.putExtra("ask", itemTokenizer.nextToken2F());
				stock.putExtra("bid", itemTokenizer.nextToken2F());
				
				stockList.add(stock);
			}
			
			response.putParcelableArrayListExtra("body", stockList);
		}
		
		return response;
	}
}
