/*
 * Builds the dynamic-quote URL for an industry's top-20 list and parses the '#'-delimited reply
 * into Stock objects plus a last-update Header. validateParams adds market_id, quote_detail and
 * language to the checks made by the parent. buildUrls clears the cache once per Request, then
 * assembles the host, query and auth part. parseBody reads a stock count and walks five tokens per
 * stock, handing them to the inherited parse helpers. The timestamp that follows the last stock
 * goes into the header.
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

public class IndustryTop20DownloadTask extends DynamicQuoteDownloadTask {

    public IndustryTop20DownloadTask(Context context, Request request, int retry, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, retry, listener, feedbackListener);
    }
    
    public IndustryTop20DownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, listener, feedbackListener);
    }
    
    @Override
    protected boolean validateParams(Request request) {
        // The parent's result seeds the flag. Every check below still runs, so each missing extra
        // is logged even when the parent already failed.
        boolean isComplete = super.validateParams(request);
        if (!request.hasExtra("market_id")) {
            Util.w(tag, "MISSING PARAMETER: market_id");
            isComplete = false;
        }
        if (!request.hasExtra("quote_detail")) {
            Util.w(tag, "MISSING PARAMETER: quote_detail");
            isComplete = false;
        }
        if (!request.hasExtra("language")) {
            Util.w(tag, "MISSING PARAMETER: language");
            isComplete = false;
        }
        return isComplete;
    }
    
    @Override
    protected String[] buildUrls(Request request) {
        // clean old data
        if (!request.getBooleanExtra("cleared_cache", false)) {
            clearCache();
            request.putExtra("cleared_cache", true);
        }
        
        // construct URL string
        StringBuilder urlBuilder = new StringBuilder();
        // quality 0, 1 or 2 selects the host; without the extra it defaults to 2.
        switch (request.getIntExtra("quality", 2)) {
        case 0:
            urlBuilder.append("http://mpdata.quotes.example");
            break;
        case 1:
            urlBuilder.append("http://fpdata.quotes.example");
            break;
        case 2:
            urlBuilder.append("http://dpdata1.quotes.example");
            break;
        }
        urlBuilder.append("/servlet/getDynamicQuote");
        urlBuilder.append("?industryconstid=" + request.getIntExtra("market_id", 0));
        urlBuilder.append("&q=" + request.getIntExtra("quote_detail", 511));
        urlBuilder.append("&lang=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // These fixed parameters are sent unchanged. The trailing '&' lets the auth query from
        // buildAuthQuery follow directly.
        urlBuilder.append("&s=2070&f=28&prc=100&industrytop=20&");
        urlBuilder.append(buildAuthQuery(request.getStringExtra("member_id")));
        
        return new String[] { urlBuilder.toString() };
    }

    @Override
    protected Response parseBody(Response response, Request request, String... rawData) {
        response.putExtra("status", 0);
        
        // The body layout is count#code#description#dividend#closes#quote, with the last five
        // repeated per stock, then one timestamp. For example, "1#700#D#V#C#Q#T" yields a single
        // stock with code 700, followed by timestamp T.
        IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
        
        // first token: no. of stock
        int noOfStock = rawDataTokenizer.nextToken2I();
        
        ArrayList<Stock> stockList = new ArrayList<Stock>();
        // The loop stops at the stated count or when no token is left before a stock's code,
        // whichever comes first.
        for (int i = 0; i < noOfStock && rawDataTokenizer.hasMoreTokens(); ++i) {
            // The stock is looked up by code through getCachedStock rather than created, so the
            // helpers below write into the object that call returns.
            Stock stock = getCachedStock(rawDataTokenizer.nextToken2I());
            
            // general info
            parseDescription(stock, rawDataTokenizer.nextToken());
            
            // dividend, eps and shares infomation
            parseDividend(stock, rawDataTokenizer.nextToken());
            
            // price range and close infomation
            parseCloses(stock, rawDataTokenizer.nextToken());
            
            // quote info
            parseQuoteRow(stock, rawDataTokenizer.nextToken());
            
            // calculated info
            computeDerivedMetrics(stock);
            
            stockList.add(stock);
        }
        
        Header header = new Header();
        try {
            // The token after the last stock is parsed as the list's update time. On failure the
            // error is logged and the header lacks last_update, but the stocks are still returned.
            header.putExtra("last_update", LogonConfig.dateTimeSecondsSlashFormat.parse(rawDataTokenizer.nextToken()).getTime());
        } catch (ParseException e) {
            Util.e(tag, e);
        }
        
        response.putExtra("body", stockList);
        response.putExtra("header", header);
        return response;
    }
}
