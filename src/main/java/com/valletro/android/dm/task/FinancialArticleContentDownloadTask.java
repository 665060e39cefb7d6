/*
 * Fetches one financial article's content by its news_id in the chosen language and hands the
 * reply back as a plain string. buildUrls appends language and artid to a fixed endpoint.
 * parseResponse only sets the status and keeps the raw text as body in every branch: "2" gives
 * status 3, "1" gives status 6, and anything else gives status 0.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

public class FinancialArticleContentDownloadTask extends DataDownloadTask {

  public FinancialArticleContentDownloadTask (Context context,
  											  Request request, 
  											  RequestHandler requestHandler,
  											  RequestHandler errorHandler)
  {
   super(context, request, requestHandler, errorHandler);
  }

  @Override
  protected boolean validateParams(Request request) {
   // Both checks run and log before the result is returned, so every missing extra is reported in
   // one call.
   boolean result = true;
   if(!request.hasExtra("language"))
   {
    Util.logDebug("FinancialArticleContentDownloadTask", "MISSING PARAMETER: language");
    result = false;
   }
   
   if(!request.hasExtra("news_id"))
   {
    Util.logDebug("FinancialArticleContentDownloadTask", "MISSING PARAMETER: news_id");
    result = false;
   }
   
   return result;
  }

  @Override
  protected String[] buildUrls(Request request) {
   String[] sUrl = new String[1];
   sUrl[0] =  "http://www.marketdata.example/apps/data/iphone/finarticle/facontent.aspx";
   
   
   sUrl[0] += "?language="+LogonConfig.LANGUAGE_NAMES[request.getIntExtra("language", 0)];
   // news_id is read as a string and appended exactly as given after artid=.
   sUrl[0] += "&artid="+request.getStringExtra("news_id");
   
   return sUrl;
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
   response.putExtra("body", sResult[0]);
   
   return response;
  }

  @Override
  protected String[] processResults(String... sTokens) throws Exception {
   return sTokens;
  }
}
