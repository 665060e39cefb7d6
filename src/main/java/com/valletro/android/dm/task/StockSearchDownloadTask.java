/*
 * Searches stocks by keyword. validateParams checks the required extras, and buildUrls assembles
 * one search URL from the keyword, market, language and paging extras. parseResponse reads the
 * first reply as XML. It returns status 6 with the raw reply when the document holds an error_code
 * element or anything throws. Otherwise it returns status 0 with a list of Stock entries whose
 * code is stored according to the market detected from the code text.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StockSearchDownloadTask extends DataDownloadTask {
	public StockSearchDownloadTask(Context context,
								   Request request,
								   RequestHandler successHandler,
								   RequestHandler errorHandler) {
		super(context, request, successHandler, errorHandler);
	}
	
	@Override
	protected boolean validateParams(Request req) {
		// Every check runs even after one fails, so each missing extra gets its own log line.
		boolean valid = true;
		if(!req.hasExtra("language")) {
			valid = false;
			Util.logDebug("StockSearchDownloadTask",
						  "MISSING PARAMETER: " + "language");
		}
		if(!req.hasExtra("keyword")) {
			valid = false;
			Util.logDebug("StockSearchDownloadTask",
						  "MISSING PARAMETER: " + "keyword");
		}
		if(!req.hasExtra("market_id")) {
			valid = false;
			Util.logDebug("StockSearchDownloadTask",
						  "MISSING PARAMETER: " + "market_id");
		}
		if(!req.hasExtra("page_size")) {
			valid = false;
			Util.logDebug("StockSearchDownloadTask",
						  "MISSING PARAMETER: " + "page_size");
		}
		// Paging is satisfied by either page_no or category_id; the log line names only page_no.
		if(!req.hasExtra("page_no") && !req.hasExtra("category_id")) {
			valid = false;
			Util.logDebug("StockSearchDownloadTask",
						  "MISSING PARAMETER: " + "page_no");
		}
		
		return valid;
	}
	
	@Override
	protected String[] buildUrls(Request req) {
		String keyword = "";
		// If encoding throws, keyword stays empty and the URL is still built with an empty Keyword
		// value.
		try {
			keyword = Util.urlEncode(req.getStringExtra("keyword"), "UTF-8");
		} catch(Exception ignore) {
		}
		StringBuilder urls = new StringBuilder();
		urls.append("http://www.marketdata.example/apps/data/iphone/getstocksearch.ashx");
		urls.append("?Keyword=" + keyword);
		// The market_id maps to a region list: 1 gives hk, 2 gives sh,sz, 3 gives hk,sh,sz, 7
		// gives us and 8 gives hk,sh,sz,us. A missing extra defaults to 1, and any other id sends
		// an empty region.
		String region = "";
		int marketId = req.getIntExtra("market_id",
									   1);
		if(marketId == 1) {
			region = "hk";
		} else if(marketId == 2) {
			region = "sh,sz";		
		} else if(marketId == 7) {
			region = "us";
		} else if(marketId == 3) {
			region = "hk,sh,sz";
		} else if(marketId == 8) {
			region = "hk,sh,sz,us";
		}
		urls.append("&market_id=" + region);
		// For market 7 the language index is forced to 0, whatever the request holds.
		int languageId = marketId==7?0:req.getIntExtra("language", 0);
		String language = LogonConfig.languageCodes[languageId];
		urls.append("&Language=" + language);
		int pageSize = req.getIntExtra("page_size",
									   0);
		// The page size is repeated four times, e.g. page_size 20 gives "&PageSize=20,20,20,20".
		urls.append("&PageSize=" + pageSize + "," + pageSize + "," + pageSize + "," + pageSize);
		// Both page_no and category_id are appended when both are present.
		if(req.hasExtra("page_no")) {
			int pageNo = req.getIntExtra("page_no",
										 0);
			urls.append("&PageNo=" + pageNo);
		}
		if(req.hasExtra("category_id")) {
			String categoryId = req.getStringExtra("category_id");
			urls.append("&categoryid=" + categoryId);
		}
		return new String[] {urls.toString()}; 
	}
	
	@Override
	protected Response parseResponse(Request req,
									 String... result) {
		Response parsedResponse = new Response();
		ArrayList<Stock> stocks = new ArrayList<Stock>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities out of the parsed server response
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch(Exception ignoreFeature) {
			}
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(Exception ignoreFeature) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new ByteArrayInputStream(result[0].getBytes("UTF-8")));
			Element rootNode = document.getDocumentElement();
			// An error_code element anywhere under the root turns the whole reply into an error,
			// even if Stock elements are present too.
			Node errorNode = rootNode.getElementsByTagName("error_code").item(0);
			if(errorNode!=null){
				parsedResponse.putExtra("status",
										6);
				parsedResponse.putExtra("body",
										result[0]);
				return parsedResponse;	
			}
			parsedResponse.putExtra("status",
									0);
			NodeList nodeList = rootNode.getElementsByTagName("Stock");
			for(int i=0; i<nodeList.getLength(); ++i) {
				// Child nodes are read by position: item(0) holds the code and item(1) the
				// description.
				NodeList values = (nodeList.item(i)).getChildNodes();
				Stock aStock = new Stock();
				String code = values.item(0).getTextContent().trim();
				StockCodes.Market market = StockCodes.detectMarket(code);
				switch(market){
				case HK:
				case SH:
					aStock.putExtra("code",
									AppUtils.parseIntSafe(code));
					break;
				// Example: "000002" parses to 2 and is stored as -2.
				case SZ:
					// Shenzhen codes are stored negated
					aStock.putExtra("code",
									AppUtils.parseIntSafe(code) * -1);
					break;
				case US:
					aStock.markAsStockCode().putExtra("code", code);
					aStock.putExtra("us_code", code);
					break;
				// For any other market no "code" extra is stored, though us_code and exchange are
				// still set below.
				default:
					break;
				}
				// us_code is written for every stock, whatever the market; for US this repeats the
				// put made in the switch.
				aStock.putExtra("us_code",
								code);
				aStock.putExtra("exchange",
								market.toString());
				aStock.putExtra("desp",
								Util.unescapeHtml(values.item(1).getTextContent()));
				stocks.add(aStock);
			}
		}catch(Exception ignore) {
			ignore.printStackTrace();
			parsedResponse.putExtra("status",
									6);
			parsedResponse.putExtra("body",
									result.length > 0 ? result[0] : null);
			return parsedResponse;
		}
		parsedResponse.putParcelableArrayListExtra("body",
												   stocks);
		return parsedResponse;
	}
}
