/*
 * Downloads one page of A-share dividend history and turns the server's delimited text into
 * DividendHistory records. validateParams requires language, page_no, page_size and code.
 * buildUrls turns those extras into a single query URL. parseResponse reads the reply in
 * sResult[0], returns early for the bare replies "2" and "1", and otherwise splits the text into a
 * paging header followed by one record per '|' segment. Record dates are stored as epoch
 * milliseconds, and 0 is stored when a date cannot be read.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.util.TokenReader;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class AShareDividendHistoryDownloadTask extends DataDownloadTask {

  public AShareDividendHistoryDownloadTask
(Context context,
   Request request,
   RequestHandler requestHandler,
   RequestHandler errorHandler)
  {
   super(context, request, requestHandler, errorHandler);
  }

  @Override
  protected boolean validateParams(Request request) {
    // Every extra is checked and logged before returning, so one call reports all absent
    // parameters rather than only the first.
    boolean result = true;
    if(!request.hasExtra("language"))
    {
     Util.logDebug("AShareDividendHistoryDownloadTask", "MISSING PARAMETER: language");
     result = false;
    }
   
    if(!request.hasExtra("page_no"))
    {
     Util.logDebug("AShareDividendHistoryDownloadTask", "MISSING PARAMETER: page_no");
     result = false;
    }
    
    if(!request.hasExtra("page_size"))
    {
     Util.logDebug("AShareDividendHistoryDownloadTask", "MISSING PARAMETER: page_size");
     result = false;
    }
    
    if(!request.hasExtra("code"))
    {
     Util.logDebug("AShareDividendHistoryDownloadTask", "MISSING PARAMETER: code");
     result = false;
    }
    
    return result;
  }
  /**
   * Builds the dividend history URL; filters by market and symbol when a code is given,
   * otherwise asks for both Shanghai and Shenzhen.
   */
   @Override
   protected String[] buildUrls(Request request) {
     StringBuilder	sbURL = new StringBuilder();
  	 sbURL.append("http://www.marketdata.example/apps/data/iphone/getdividendhistory.ashx");
  	 // The language extra is an index into LogonConfig.LANGUAGE_NAMES and defaults to index 0 when
  	 // absent.
  	 sbURL.append("?language="+LogonConfig.LANGUAGE_NAMES[request.getIntExtra("language", 0)]);
  	
	 
	 String code = request.getStringExtra("code");
	 if (code != null && !TextUtils.isEmpty(code)){
	  	 StockCodes.Market market = StockCodes.detectMarket(code);
	  	 // When detectMarket yields neither SH nor SZ, exch stays empty and only the symbol is
	  	 // appended, so that URL carries no period or market filter.
	  	 String exch = "";
	  	 switch (market){
		 	case SH: exch = "&period=5&market=SH"; break;
		 	case SZ: exch = "&period=5&market=SZ"; break;
		 	default: break;
	  	 }
		 sbURL.append(exch + "&symbol=" + code);
	  	 
 	 }else{
 		 // With no code, both markets are requested together under market=SHSZ.
 		 sbURL.append("&period=5&market=SHSZ");
	 }

	 // Paging extras default to 0 when missing; for example, page_no 2 and page_size 20 add
	 // "&pageno=2&pagesize=20".
	 sbURL.append("&pageno=" + String.valueOf(request.getIntExtra("page_no", 0)));
	 sbURL.append("&pagesize=" + String.valueOf(request.getIntExtra("page_size", 0)));
  	 
  	 return new String[]{sbURL.toString()};
   }
   
   @Override
   protected Response parseResponse(Request request, String... sResult) {
     Response response = new Response();
     
     // A reply of exactly "2" is passed back unparsed as the body with status 3. A reply of "1"
     // below gives status 6 with an empty list as body instead of the raw text.
     if (sResult[0].equals("2")){
      response.putExtra("status", 3);
      response.putExtra("body", sResult[0]);
      return response;
     }
     
     if (sResult[0].equals("1")){
      response.putExtra("status", 6);
      response.putParcelableArrayListExtra("body", new ArrayList<Parcelable>());
      return response;
     }

     response.putExtra("status", 0);
     
     // Trim data 
     if (sResult[0].contains("#")){
      // Only the first '#'-separated token is kept and written back into sResult[0], so anything
      // after the first '#' is dropped.
      TokenReader token = TokenizerFactory.createAuto(sResult[0], "#");
      sResult[0] = token.nextToken();
     }
     
     ArrayList<Parcelable> list = new ArrayList<Parcelable>();
     TokenReader allReportStrings = TokenizerFactory.createAuto(sResult[0], "|");
     
     // Header
     String header = allReportStrings.nextToken();
     // The first '|' segment is "current;last". "3;3" sets last_data true and "2;5" sets it false,
     // so last_data is true once currentIndex reaches or passes lastIndex.
     TokenReader headerTokenizer = TokenizerFactory.createAuto(header, ";");
     int currentIndex = headerTokenizer.nextInt();
     int lastIndex = headerTokenizer.nextInt();
     response.putExtra("last_data", (currentIndex >= lastIndex));
     
     while(allReportStrings.hasNext())
     {
     	header = allReportStrings.nextToken();
     	// Each later segment is one record, in the fixed order code;name;announced
     	// date;year_end;particular;record;ex_date;pay_date.
     	TokenReader token = TokenizerFactory.createAuto(header, ";");
      
      DividendHistory dividendHistory = new DividendHistory();
      
      dividendHistory.putExtra("code", token.nextToken());
      dividendHistory.putExtra("name", token.nextToken());
      
      try
      {
    	 // Parsing with LogonConfig.DIVIDEND_DATE_FORMAT gives epoch milliseconds. The broad catch
    	 // also covers a missing token, so an unreadable or absent date becomes 0L.
    	 dividendHistory.putExtra("announced_date", 
    			 LogonConfig.DIVIDEND_DATE_FORMAT.parse(token.nextToken()).getTime());
      }
      catch(Exception ex)
      {
    	  dividendHistory.putExtra("announced_date", 0L);
      }
      
      // year_end and particular are read with no fallback, so a record too short to reach them
      // makes parseResponse fail instead of skipping the record.
      dividendHistory.putExtra("year_end", token.nextToken());
      dividendHistory.putExtra("particular", token.nextToken());
      // record may be absent. If it is, the reader is exhausted, and ex_date and pay_date below
      // also fall back to 0L.
      dividendHistory.putExtra("record", nextTokenOrEmpty(token));
      
      try
      {
        dividendHistory.putExtra("ex_date", 
    		LogonConfig.DIVIDEND_DATE_FORMAT.parse(token.nextToken()).getTime());
      }
      catch(Exception ex)
      {
    	  dividendHistory.putExtra("ex_date", 0L);
      }
      
      try
      {
    	  dividendHistory.putExtra("pay_date", 
    			  LogonConfig.DIVIDEND_DATE_FORMAT.parse(token.nextToken()).getTime());
      }
      catch(Exception ex)
      {
    	  dividendHistory.putExtra("pay_date", 0L);
      }
      // exchange is derived from the code already stored in the record, not read from the reply.
      dividendHistory.putExtra("exchange", AppUtils.parseMarket(dividendHistory.getStringExtra("code")).toString());
      list.add(dividendHistory);
     }
     response.putParcelableArrayListExtra("body", list);
     return response;
   }
   /**
    * Returns the reader's next token, or "" when nextToken throws NoSuchElementException because
    * no token remains.
    */
   private String nextTokenOrEmpty(TokenReader tk){
    String token = "";
    try{
     token = tk.nextToken();
    } catch (NoSuchElementException e){}
    return token;
   }
  
}
