/*
 * Reads or writes a device's list of portfolios over HTTP, and the type_id extra chooses which:
 * type 0 fetches the list, type 1 stores it. processRequest builds one fetch URL, or one store URL
 * for each MyPortfolioRecord in portfolio_list, each carrying the portfolio's id, name, realtime
 * flag and stock codes. processResponse parses a fetch reply into records under body. That reply
 * is '#'-separated text whose second field holds '|'-separated portfolios of ';'-separated fields.
 * For a store, processResponse only checks the reply. In names, the '|', ';' and '#' characters
 * are swapped for control characters on the way out and restored on the way in.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MyPortfolioListDownloanTask extends HttpDownloadTask {
	public static final int TYPE_GET_PORTFOLIO_LIST = 0;
	public static final int TYPE_SET_PORTFOLIO_LIST = 1;

	private static final String BASE_URL = "http://www.valletro.com/apps/data/iphone/";
	/**
	 * Indexed by type_id: 0 selects the fetch endpoint and 1 the store endpoint.
	 */
	private static final String[] GET_SET_PORTFOLIO = {
			"getmyportfolio.ashx", "setmyportfolio.ashx"
		};

	public MyPortfolioListDownloanTask(Context context, Request request,
			int retry, OnResponseListener listener,
			OnResponseListener feedbackListener) {
		super(context, request, retry, listener, feedbackListener);
	}

	public MyPortfolioListDownloanTask(Context context, Request request,
			OnResponseListener listener, OnResponseListener feedbackListener) {
		super(context, request, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		boolean isComplete = true;
		if (!request.hasExtra("type_id")) {
			isComplete = false;
		}
		if (!request.hasExtra("device_id")) {
			isComplete = false;
		}
		// A missing type_id reads as the fetch type, so portfolio_list is required only when a
		// store is asked for.
		if (request.getIntExtra("type_id", TYPE_GET_PORTFOLIO_LIST) == TYPE_SET_PORTFOLIO_LIST) {
			if (!request.hasExtra("portfolio_list")) {
				isComplete = false;
			}
		}
		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(BASE_URL);
		strBuilder.append(GET_SET_PORTFOLIO[request
				.getIntExtra("type_id", TYPE_GET_PORTFOLIO_LIST)]);
		// Product id is fixed to 2
		strBuilder.append("?Productid=2&Uid=" + request.getStringExtra("device_id"));


		String[] urls;
		// Any type above the fetch type builds one URL per record, and an empty portfolio_list
		// gives an empty array.
		if (request.getIntExtra("type_id", TYPE_GET_PORTFOLIO_LIST) > TYPE_GET_PORTFOLIO_LIST) {
			ArrayList<MyPortfolioRecord> recordList = request.getParcelableArrayListExtra("portfolio_list");
			urls = new String[recordList.size()];
			for (int i = 0; i < urls.length; i++) {
				MyPortfolioRecord record = recordList.get(i);
				urls[i] = new String();
				urls[i] += strBuilder.toString();
				urls[i] += "&PortfolioID=" + record.getIntExtra("my_portfolio_id", 0);
				try {
					// Delimiters in the name become control characters first, so they cannot split
					// the reply format when the name is read back; e.g. the name A|B is sent as
					// A%1EB. If encoding throws, the whole Name parameter is left out.
					urls[i] += "&Name="
							+ URLEncoder.encode(
									record.getStringExtra("my_portfolio_name").replaceAll("\\|", "\u001E")
													.replaceAll(";", "\u001D")
													.replaceAll("#", "\u001C"),
											"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urls[i] += "&Realtime=" + (record
						.getBooleanExtra("my_portfolio_realtime",	false) ? "1" : "0");
				urls[i] += "&StockList=";

				String stockList = "";
				ArrayList<Integer> codeList = record.getIntegerArrayListExtra("my_portfolio_list");
				// Codes are joined with commas, e.g. [1, 2] gives StockList=1,2, and an empty list
				// leaves StockList blank.
				for (Integer code : codeList) {
					if (stockList.length() > 0) {
						stockList += ",";
					}
					stockList += code;
				}
				urls[i] += stockList;
			}
		} else {
			urls = new String[] { strBuilder.toString() };
		}

		return urls;
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();
		// A type_id other than 0 or 1 matches no case and returns a response with no extras.
		switch (request.getIntExtra("type_id", TYPE_GET_PORTFOLIO_LIST)) {
        case TYPE_GET_PORTFOLIO_LIST:
            // Fetch replies always get status 0, even when no portfolio could be parsed.
            response.putExtra("status", 0);

            IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(
                    rawData[0], "#");
            ArrayList<MyPortfolioRecord> portfolioRecordList = new ArrayList<MyPortfolioRecord>();

            // Skip the first field
            rawDataTokenizer.nextToken();
            if (rawDataTokenizer.hasMoreTokens()) {
                rawDataTokenizer = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), "|");
                while (rawDataTokenizer.hasMoreTokens()) {
                    IStringTokenizer portfolioTokenizer = 
                            UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), ";");
                    // A portfolio whose fields fail to parse is dropped by the empty catch below,
                    // and the loop goes on to the next one.
                    try {
                        MyPortfolioRecord record = new MyPortfolioRecord();
                        // Fields are read in the order id, name, realtime flag, then any number of
                        // comma-separated code fields; e.g. 5;A;T;1,2 gives id 5, name A, realtime
                        // true and codes 1 and 2. Realtime is true only for the text T, in either
                        // case.
                        record.putExtra("my_portfolio_id", 
                                portfolioTokenizer.nextToken2I());
                        record.putExtra("my_portfolio_name",
                                portfolioTokenizer.nextToken()
                                        .replaceAll("\u001E", "\\|")
                                        .replaceAll("\u001D", ";")
                                        .replaceAll("\u001C", "#"));
                        record.putExtra("my_portfolio_realtime", 
                                portfolioTokenizer.nextToken().equalsIgnoreCase("T"));
                        ArrayList<Integer> portfolioCodeList = new ArrayList<Integer>();
                        while (portfolioTokenizer.hasMoreTokens()) {
                            IStringTokenizer stockCodeTokenizer = 
                            		UtilitiesFactory.createTokenizer(portfolioTokenizer.nextToken(), ",");
                            while (stockCodeTokenizer.hasMoreTokens()) {
                                portfolioCodeList.add(stockCodeTokenizer.nextToken2I());
                            }
                        }
                        record.putIntegerArrayListExtra("my_portfolio_list", portfolioCodeList);
                        portfolioRecordList.add(record);
                    } catch (Exception e) {
                    }
                }
            }
            response.putExtra("body", portfolioRecordList);
			break;
		case TYPE_SET_PORTFOLIO_LIST:
			// A store reply of exactly 1, in either case, means success and gives status 0; any
			// other text gives status 5.
			if (rawData[0].equalsIgnoreCase("1")) {
				response.putExtra("status", 0);
			} else {
				response.putExtra("status", 5);
			}
			break;
		}

		return response;
	}
}
