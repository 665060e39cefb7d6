/*
 * Downloads a live pick list for a given rating and model and parses the delimited reply into a
 * Header plus a list of LivePick items. buildUrls puts language, rating and model_id in the query.
 * parseResponse returns early for the bare replies "2" and "1". It then reads an optional quality
 * prefix, a header segment with the update time and model id, and one code;name;run_id segment per
 * pick. The header goes under the "header" extra and the picks go under "body".
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.LivePick;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class LivePickDownloadTask extends DataDownloadTask {

 public LivePickDownloadTask (Context context,
   									   Request request, 
   									   RequestHandler requestHandler,
   									   RequestHandler errorHandler){
  super(context, request, requestHandler, errorHandler);
 }

 @Override
 protected boolean validateParams(Request request) {
  // All three extras are checked and logged before returning, so one call reports every missing
  // one.
  boolean result = true;
  if(!request.hasExtra("language"))
  {
   Util.logDebug("LivePickDownloadTask", "MISSING PARAMETER: language");
   result = false;
  }
  
  if(!request.hasExtra("rating"))
  {
   Util.logDebug("LivePickDownloadTask", "MISSING PARAMETER: rating");
   result = false;
  }
  
  if(!request.hasExtra("model_id"))
  {
   Util.logDebug("LivePickDownloadTask", "MISSING PARAMETER: model_id");
   result = false;
  }
  
  return result;
 }
 
 @Override
 protected String[] buildUrls(Request request) {
  String[] sURL = new String[1];
  sURL[0] = "http://www.marketdata.example/apps/data/iphone/getailivepickcdf.ashx";
  sURL[0] += "?language=" + LogonConfig.LANGUAGE_NAMES[request.getIntExtra("language", 0)];
  // rating and model_id fall back to 5 when absent, although validateParams already requires both.
  sURL[0] += "&rating=" + request.getIntExtra("rating", 5);
  sURL[0] += "&model_id=" + request.getIntExtra("model_id", 5);
  return sURL;
 }

 @Override
 protected Response parseResponse(Request request, String... sResult) {
  	 Response response = new Response();
	  
	 if (sResult[0].equals("2")){
	  response.putExtra("status", 3);
	  response.putExtra("body", sResult[0]);
	  return response;
	 }
	  
	 if (sResult[0].equals("1")){
	  response.putExtra("status", 6);
	  response.putExtra("body", sResult[0]);
	  return response;
	 }
	  
	 response.putExtra("status", 0);
	  
	 Header header = new Header();
	 // When a '#' is present, the text before it becomes the header's quality and the next section
	 // replaces sResult[0] as the data to parse.
	 if(sResult[0].contains("#"))
	 {
	   TokenReader token = TokenizerFactory.createAuto(sResult[0], "#");
	   header.putExtra("quality", token.nextToken());
	  
	   sResult[0] = token.nextToken();
	 }
	  
	 ArrayList<Parcelable> lstParcelable = new ArrayList<Parcelable>();
	 TokenReader allReportStrings = TokenizerFactory.createAuto(sResult[0], "|");
	  
	 //Header
	 String track = allReportStrings.nextToken();
	 // The first '|' segment is "time;model_id". The time is parsed with
	 // LogonConfig.QUOTE_DATE_FORMAT into epoch milliseconds.
	 TokenReader trackToken = TokenizerFactory.createAuto(track, ";");
	  
	 try {
	   String tokenzier = trackToken.nextToken();
       header.putExtra("last_update", LogonConfig.QUOTE_DATE_FORMAT.parse(tokenzier).getTime());
	   
	 } catch (ParseException e) {
	   // On a ParseException, last_update is simply left unset and parsing continues with
	   // model_id.
	   e.printStackTrace();
	 }

	 header.putExtra("model_id", trackToken.nextInt());
	 response.putExtra("header", header);
	  
	 while(allReportStrings.hasNext())
	 {
	   track = allReportStrings.nextToken();
	   trackToken = TokenizerFactory.createAuto(track, ";");
	    
	   LivePick livePick = new LivePick();
	    
	   // The code field is either plain digits or digits followed by a dot and a suffix.
	   // Integer.parseInt on the plain form throws NumberFormatException for anything non-numeric,
	   // which ends parseResponse.
	   String tokenizer = trackToken.nextToken();
	   
	   // A code with a suffix such as "00700.HK" keeps only the number before the dot
	   if (tokenizer.contains(".")){
		   TokenReader token = TokenizerFactory.createAuto(tokenizer, ".");
		   // Storing the code as an int drops leading zeros, so "00700.HK" is stored as 700.
		   livePick.putExtra("code", token.nextInt());
	   } else
		   livePick.putExtra("code", Integer.parseInt(tokenizer));
	   
	   livePick.putExtra("name", trackToken.nextToken());
	   livePick.putExtra("run_id", trackToken.nextInt());

	   lstParcelable.add(livePick);
	 }
	 response.putParcelableArrayListExtra("body", lstParcelable);
	 return response;
  }
}
