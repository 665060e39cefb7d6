/*
 * Fetches the top-ten list for one industry and parses it into Stock objects with a last-update
 * Header. hasCompleteParameter requires the language and type_id extras, and processRequest turns
 * them into one URL. processResponse reads rawData[0]. It maps the bare replies "2" and "1" to
 * statuses 3 and 6. Otherwise it takes an optional quality token before '#', then a timestamp,
 * then ';'-separated rows separated by '|'.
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

@Deprecated
public class IndustryTopTenListDownloadTask extends HttpDownloadTask {

    private static final String TAG = "IndustryTopTenListDownloadTask";
    
    private static final String BASE_URL_INDUSTRY_TOP_TEN_LIST = "http://www.quotes.example/apps/data/iphone/GetTopIndustry.ashx";
    
    public IndustryTopTenListDownloadTask(Context context, Request request, int retry, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, retry, listener, feedbackListener);
    }
    
    public IndustryTopTenListDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, listener, feedbackListener);
    }
    
    @Override
    protected boolean hasCompleteParameter(final Request request) {
        // Both checks run without an early return, so each missing extra is logged separately.
        boolean isComplete = true;
        if (!request.hasExtra("language")) {
            isComplete = false;
            Util.w(TAG, "MISSING PARAMETER: language");
        }
        if (!request.hasExtra("type_id")) {
            isComplete = false;
            Util.w(TAG, "MISSING PARAMETER: type_id");
        }
        return isComplete;
    }
    
    @Override
    protected String[] processRequest(Request request) {
        // The language extra indexes LogonConfig.languageCodes, so it must lie within that array's bounds.
        String languageQuery = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        String indCodeQuery = "&indcode=" + request.getIntExtra("type_id", 0);
        // Example: language 0 and type_id 5 give the base URL + "?language=" + languageCodes[0] +
        // "&indcode=5".
        String url = BASE_URL_INDUSTRY_TOP_TEN_LIST + languageQuery + indCodeQuery;
        return new String[] { url };
    }

    @Override
    protected Response processResponse(Request request, String... rawData) {
        Response response = new Response();
        // A reply that is exactly "2" or "1" becomes status 3 or 6, with the raw string as the
        // body. Only other replies reach the list parser.
        if (rawData[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", rawData[0]);
        } else if (rawData[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", rawData[0]);
        } else {
            response.putExtra("status", 0);
            
            // extract header
            Header header = new Header();
            // "Q#T|r1" yields quality "Q" and body "T|r1". Only the first two '#' tokens are used.
            if (rawData[0].contains("#")) {
                IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
                header.putExtra("quality", rawDataTokenizer.nextToken());
                rawData[0] = rawDataTokenizer.nextToken();
            }
            
            // extract body
            ArrayList<Stock> stockList = new ArrayList<Stock>();
            IStringTokenizer typeTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "|");
            // The first '|' token is the list's timestamp. In "T|r1|r2", T becomes last_update and
            // r1, r2 become stocks. If T fails to parse, last_update is left out and the rows are
            // still read.
            try {
                header.putExtra("last_update", LogonConfig.dateTimeFormat.parse(typeTokenizer.nextToken()).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The header is attached before the rows are read. That is enough, because it carries
            // only quality and last_update.
            response.putExtra("header", header);
            while (typeTokenizer.hasMoreTokens()) {
                // Row fields come in this order: code, desp, market_cap, last, pe, pct_change,
                // two_week_pct_change, change.
                IStringTokenizer itemTokenizer = UtilitiesFactory.createTokenizer(typeTokenizer.nextToken(), ";");
                Stock stock = new Stock();
                stock.putExtra("code", itemTokenizer.nextToken2I());
                stock.putExtra("desp", itemTokenizer.nextToken());
                stock.putExtra("market_cap", Util.parseNum(itemTokenizer.nextToken()));
                stock.putExtra("last", itemTokenizer.nextToken2F());
                try {
                    // Any exception while reading pe stores Float.NaN, so a missing or non-numeric
                    // P/E does not abort the row.
                    stock.putExtra("pe", itemTokenizer.nextToken2F());
                } catch (Exception e) {
                    stock.putExtra("pe", Float.NaN);
                }
                // The percent sign is removed before parsing, so "-1.25%" is stored as -1.25f. A
                // NumberFormatException here is not caught and ends the parse.
                stock.putExtra("pct_change", Float.parseFloat(itemTokenizer.nextToken().replaceAll("%", "")));
                stock.putExtra("two_week_pct_change", Float.parseFloat(itemTokenizer.nextToken().replaceAll("%", "")));
                stock.putExtra("change", itemTokenizer.nextToken2F());
                stockList.add(stock);
            }
            
            // write response data
            response.putParcelableArrayListExtra("body", stockList);
        }

        return response;
    }

}
