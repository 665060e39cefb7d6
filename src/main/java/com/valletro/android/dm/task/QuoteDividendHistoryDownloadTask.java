/*
 * Fetches a stock's corporate-event countdown together with its dividend and event history, and
 * packs both into one Stock. buildUrls sends the zero-padded symbol and the language.
 * parseResponse returns early for the bare replies "2" and "1" and unescapes HTML in the reply. It
 * then reads '#'-separated sections: the first is skipped, the second gives the countdown text,
 * and an optional third lists events as '|'-separated rows of ';' fields. On status 0 the body is
 * a one-element list holding that Stock, which gets none of these extras when the reply has no
 * '#'.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import convert.CountParser;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class QuoteDividendHistoryDownloadTask extends DataDownloadTask{

	public QuoteDividendHistoryDownloadTask(Context context, Request request, 
			RequestHandler requestHandler, RequestHandler errorHandler){
		super(context, request, requestHandler, errorHandler);
	}

	@Override
	protected boolean validateParams(Request request) {
		
		// This method returns at the first missing extra, so only that one is logged.
		if(!request.hasExtra("language"))
		{
			Util.logDebug("QuoteDividendHistoryDownloadTask", 
					"MISSING PARAMETER: language");
			return false;
		}

		if(!request.hasExtra("code"))
		{
			Util.logDebug("QuoteDividendHistoryDownloadTask", "MISSING PARAMETER: code");
			return false;
		}
		
		return true;
	}

	@Override
	protected String[] buildUrls(Request request){
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("http://www.marketdata.example/apps/data/iphone/getcorpeventscountdown.ashx");
		
		// The code is read as an int and zero-padded to five digits, so 5 becomes "00005". A code
		// of 0, or an absent one, adds no symbol parameter.
		if (request.getIntExtra("code", 0) != 0)
			strBuilder.append("?symbol=" + String.format("%1$05d", 
					request.getIntExtra("code", 0)));
		
		strBuilder.append("&language="+LogonConfig.LANGUAGE_NAMES[request.getIntExtra("language", 0)]);
		
		return new String[]{ 
				strBuilder.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... sResult){
		Response response = new Response();
		
		if (sResult[0].equals("2"))
		{
			response.putExtra("status", 3);
			response.putExtra("body", sResult[0]);
			return response;
		}
		
		if (sResult[0].equals("1"))
		{
			response.putExtra("status", 6);
			response.putExtra("body", sResult[0]);
			return response;
		}
		
		response.putExtra("status", 0);
		
		ArrayList<Parcelable> arrParcelable = new ArrayList<Parcelable>();
		Stock stock = new Stock();
		
		// A null result from Util.unescapeHtml and a reply without '#' both leave the Stock with
		// no extras.
		String sDividendHistory = Util.unescapeHtml(sResult[0]);
		if (sDividendHistory != null){
			
			if (sDividendHistory.contains("#")){
				Util.logWarning("QuoteDividendHistoryDownloadTask", "sDividendHistory: " + sDividendHistory);
				TokenReader trackTokenReader = TokenizerFactory.createAuto(sDividendHistory, "#");
				
				trackTokenReader.nextToken(); // skip the first section
				
				// Events countdown description
				String sEventsCountdown = trackTokenReader.nextToken();
				// The countdown section is "description;countdown", and each part is stored only
				// if present. The whole section is also kept as the history header.
				TokenReader eventsCountDown = TokenizerFactory.createAuto(sEventsCountdown, ";");
				if (eventsCountDown.hasNext())
					stock.putExtra("event_countdown_desp", eventsCountDown.nextToken());
				if (eventsCountDown.hasNext())
					stock.putExtra("event_countdown", eventsCountDown.nextToken());
				
				// Dividend history header
				stock.putExtra("dividend_hisory_header", sEventsCountdown);
				
				// Dividend history / events list
				if (trackTokenReader.hasNext()){
					String sDividendHistories = trackTokenReader.nextToken();
					Util.logWarning("QuoteDividendHistoryDownloadTask", "eventDetails: " + sDividendHistories);
					
					// The third section is optional. Without it, no dividend_hisory extra is set
					// at all, rather than an empty list.
					TokenReader tokenReader = TokenizerFactory.createAuto(sDividendHistories, "|");				
					
					ArrayList<Parcelable> arrParcelables = new ArrayList<Parcelable>();
					
					while (tokenReader.hasNext()){
						String trackTokenizer = tokenReader.nextToken();
						DividendHistory dividendHistory = new DividendHistory();
						
						// Each row holds, in order: code, name, announced date, event, year_end,
						// type, particular, ex_date, close_period and pay_date.
						TokenReader tokenReader2 = TokenizerFactory.createAuto(trackTokenizer, ";");
						
						// Symbol
						String sCodeTokenizer = tokenReader2.nextToken();
						TokenReader codeTokenReader;
						// A dotted code splits into a number and an exchange suffix. A bare code
						// takes its exchange from StockCodes.detectMarket instead. Both paths pass
						// the number through CountParser.parse.
						if (sCodeTokenizer.contains(".")){
							codeTokenReader = TokenizerFactory.createAuto(sCodeTokenizer, ".");
							dividendHistory.putExtra("code", CountParser.parse(codeTokenReader.nextToken()));
							dividendHistory.putExtra("exchange", codeTokenReader.nextToken());
						}else{
							dividendHistory.putExtra("code", CountParser.parse(sCodeTokenizer));
							dividendHistory.putExtra("exchange", StockCodes.detectMarket(sCodeTokenizer).toString());
						}
						
						dividendHistory.putExtra("name", tokenReader2.nextToken());
						
						// Date
						try{
							// The broad catch turns an unparseable or missing date into 0L, and
							// the same holds for ex_date and pay_date below. The text fields
							// between them have no fallback.
							dividendHistory.putExtra("announced_date", 
									LogonConfig.DIVIDEND_DATE_FORMAT.parse(tokenReader2.nextToken()).getTime());
						}catch (Exception ex){
							dividendHistory.putExtra("announced_date", 0L);
						}
						
						// Event
						dividendHistory.putExtra("event", tokenReader2.nextToken());
						
						// Year end
						dividendHistory.putExtra("year_end", tokenReader2.nextToken());
						
						// Type
						dividendHistory.putExtra("type", tokenReader2.nextToken());
						
						// Particular
						dividendHistory.putExtra("particular", tokenReader2.nextToken());
						
						// Ex-date
						try{
							dividendHistory.putExtra("ex_date", 
									LogonConfig.DIVIDEND_DATE_FORMAT.parse(tokenReader2.nextToken()).getTime());
						}catch (Exception ex){
							dividendHistory.putExtra("ex_date", 0L);
						}
						
						// Close Period
						dividendHistory.putExtra("close_period", tokenReader2.nextToken());
						
						// Payment Date
						try{
							dividendHistory.putExtra("pay_date", 
									LogonConfig.DIVIDEND_DATE_FORMAT.parse(tokenReader2.nextToken()).getTime());
						}catch (Exception ex){
							dividendHistory.putExtra("pay_date", 0L);
						}
						
						arrParcelables.add(dividendHistory);
					}
					
					// The key is spelled "dividend_hisory", as is the header key, and readers must
					// use that exact spelling.
					stock.putParcelableArrayListExtra("dividend_hisory", arrParcelables);
				}
			}
		}
		
		// The Stock is added even when nothing was parsed, so on status 0 the body always holds
		// exactly one element.
		arrParcelable.add(stock);
		response.putParcelableArrayListExtra("body", arrParcelable);
		return response;
	}
}
